/*
 * Builds a two-column grid over ids that are all read up front from the repository, then shows
 * them page by page as the user scrolls. The constructor reads every id through getAllIds into an
 * IdsPaginator, makes the adapter through the overridable getImageAdapter and sets up the layout
 * manager. Build attaches the adapter along with scroll and pull-to-refresh listeners. Refresh
 * reads all ids again into a new paginator, clears the adapter and starts an UpdateGridIdsTask for
 * page 1. The adapter's lock flag is set before each load and stops the scroll listener from
 * starting another load while it stays set.
 */
package com.velralio.velralio.Builders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Adapters.RemoveGridImageAdapter;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Paginators.IdsPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Repositories.IRepository;
import com.velralio.velralio.Tasks.UpdateGridIdsTask;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGridIds implements IWallpaperGrid {
    protected Context ctx;
    protected GlideRequests glide;
    protected GridImageAdapter imgAdapter;
    protected RecyclerView recycleView;
    protected IRepository repository;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected IPaginator gridParamsPaginator;
    protected GridLayoutManager mGridLayoutManager;
    protected LinearLayout emptyLayout;
    protected ProgressBar progressBar;
    // No page is loaded until Refresh, which starts at 1.
    protected Integer page = 0;

    /**
     * The repository must be non-null, because getAllIds reads from it during construction.
     */
    public WallpaperGridIds(View rt, Context ctx, GlideRequests gl, IRepository repository) {
        LinearLayout rtLoad = (LinearLayout) rt;
        this.ctx = ctx;
        this.glide = gl;
        this.repository = repository;
        progressBar = rtLoad.findViewById(R.id.grid_progress_bar);
        swipeRefreshLayout = rtLoad.findViewById(R.id.grid_swiperefresh);
        // Looked up before the adapter is built; may be null if the root view has no R.id.empty.
        emptyLayout = rtLoad.findViewById(R.id.empty);
        recycleView = swipeRefreshLayout.findViewById(R.id.grid_view);
        recycleView.setHasFixedSize(true);
        recycleView.setItemViewCacheSize(36);
        recycleView.setDrawingCacheEnabled(true);
        recycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Built before getImageAdapter runs, since the adapters receive it.
        gridParamsPaginator = new IdsPaginator(getAllIds());
        imgAdapter = getImageAdapter();
        mGridLayoutManager = new GridLayoutManager(ctx, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return imgAdapter.getSpan(position);
            }
        });
        recycleView.setLayoutManager(mGridLayoutManager);
    }

    @Override
    public void SetSelection(Integer index) {
        recycleView.smoothScrollToPosition(imgAdapter.getPosition(index));
    }

    @Override
    public void AddItems(ArrayList<Quads<Integer, String, String, String>> items) {
        imgAdapter.AddItems(items);
    }

    /**
     * Queries page after page until one comes back empty: if pages 1 and 2 hold 10 and 4 ids and
     * page 3 holds none, three queries return 14 ids.
     */
    private List<Integer> getAllIds() {
        List<Integer> ids = new ArrayList<>();
        repository.open();
        // This local counter shadows the page field and leaves that field untouched.
        Integer page = 1;
        try {
            List<Integer> pageIds;
            do {
                pageIds = repository.IdsByPage(page);
                ids.addAll(pageIds);
                page++;
            } while (pageIds.size() > 0);
        } finally {
            // Closes the repository even if a query throws.
            repository.close();
        }
        return ids;
    }

    protected GridImageAdapter getImageAdapter() {
        // The default adapter gets no repository; subclasses return adapters that do.
        return new RemoveGridImageAdapter(ctx, glide, gridParamsPaginator, new ArrayList<>()) {
            @Override
            public void IsEmpty() {
                progressBar.setVisibility(View.GONE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void refreshData() {
                progressBar.setVisibility(View.GONE);
                super.refreshData();
            }
        };
    }

    public WallpaperGridIds Build() {
        recycleView.setAdapter(imgAdapter);

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mGridLayoutManager.getChildCount();
                int totalItemCount = mGridLayoutManager.getItemCount();
                int pastVisibleItems = mGridLayoutManager.findFirstVisibleItemPosition();
                if (!imgAdapter.IsLock()) {
                    // The margin here is 3 items, against 7 in WallpaperGrid: with 12 items, the
                    // first visible at 4 and 6 on screen, 6 + 4 + 3 = 13 >= 12 starts a load.
                    if (visibleItemCount + pastVisibleItems + 3 >= totalItemCount) {
                        imgAdapter.Lock();
                        // page only counts requests; the page number that is sent comes from the
                        // paginator's current page plus one.
                        page++;
                        new UpdateGridIdsTask(gridParamsPaginator, imgAdapter, ctx).execute(gridParamsPaginator.GetCurrent() + 1);
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
                // Stops the swipe spinner at once; the progress bar shown by Refresh marks the
                // loading state.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return this;
    }

    public void Refresh() {
        progressBar.setVisibility(View.VISIBLE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        imgAdapter.Lock();
        imgAdapter.ClearItems();
        // Reading all ids again picks up ones added or removed since the last read. The scroll
        // listener reads this field on each event, so later page requests use the new paginator.
        gridParamsPaginator = new IdsPaginator(getAllIds());
        page = 1;
        new UpdateGridIdsTask(gridParamsPaginator, imgAdapter, ctx).execute(page);
    }
}
