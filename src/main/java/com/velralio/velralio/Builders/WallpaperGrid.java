/*
 * Builds a paged two-column wallpaper grid that loads more pages as the user scrolls. The
 * constructor finds the progress bar, the swipe-refresh layout, the RecyclerView and an optional
 * empty layout. It also makes a GridParamsPaginator from the given GridParams and gets the adapter
 * from the overridable getImageAdapter. Build attaches the adapter along with scroll and
 * pull-to-refresh listeners, and Refresh clears the adapter and starts an UpdateGridTask for page
 * 1. The adapter's lock flag is set before every load and keeps the scroll listener from starting
 * another load while it stays set.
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
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Paginators.GridParamsPaginator;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Repositories.IRepository;
import com.velralio.velralio.Tasks.UpdateGridTask;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public class WallpaperGrid implements IWallpaperGrid {
    protected GlideRequests glide;
    private RecyclerView recycleView;
    protected IPaginator gridParamsPaginator;

    public GridImageAdapter imgAdapter;
    protected GridLayoutManager mGridLayoutManager;
    protected IRepository repository;
    protected Context ctx;
    protected ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected LinearLayout emptyLayout;

    public WallpaperGrid(View rt, Context ctx, GlideRequests gl, GridParams gridParams) {
        // Without a repository the default adapter is used; subclasses that need one call the
        // five-argument constructor.
        this(rt, ctx, gl, gridParams, null);
    }

    public WallpaperGrid(View rt, Context ctx, GlideRequests gl, GridParams gridParams, IRepository repository) {
        LinearLayout rtLoad = (LinearLayout) rt;
        this.ctx = ctx;
        this.glide = gl;
        this.repository = repository;
        progressBar = rtLoad.findViewById(R.id.grid_progress_bar);
        swipeRefreshLayout = rtLoad.findViewById(R.id.grid_swiperefresh);
        recycleView = swipeRefreshLayout.findViewById(R.id.grid_view);
        recycleView.setHasFixedSize(true);
        recycleView.setItemViewCacheSize(36);
        recycleView.setDrawingCacheEnabled(true);
        recycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Must exist before getImageAdapter runs, since the adapters receive it.
        gridParamsPaginator = new GridParamsPaginator(gridParams);
        // getImageAdapter is overridable and is called during construction, so overrides can use
        // only the fields assigned above it; emptyLayout is assigned later.
        imgAdapter = getImageAdapter();
        mGridLayoutManager = new GridLayoutManager(ctx, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return imgAdapter.getSpan(position);
            }
        });

        recycleView.setLayoutManager(mGridLayoutManager);
        // May be null if the root view lacks R.id.empty, and every use checks for that.
        emptyLayout = rtLoad.findViewById(R.id.empty);
    }

    @Override
    public void SetSelection(Integer index) {
        // The adapter turns index into a list position before the scroll.
        recycleView.smoothScrollToPosition(imgAdapter.getPosition(index));
    }

    @Override
    public void AddItems(ArrayList<Quads<Integer, String, String, String>> items) {
        imgAdapter.AddItems(items);
    }

    protected GridImageAdapter getImageAdapter() {
        return new GridImageAdapter(ctx, glide, gridParamsPaginator, new ArrayList<>()) {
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

    public WallpaperGrid Build() {
        recycleView.setAdapter(imgAdapter);

        // Each call to Build adds one more scroll listener.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mGridLayoutManager.getChildCount();
                int totalItemCount = mGridLayoutManager.getItemCount();
                int pastVisibleItems = mGridLayoutManager.findFirstVisibleItemPosition();
                if (!imgAdapter.IsLock()) {
                    // Loads the next page once the last visible item is within 7 of the end: with
                    // 20 items, the first visible at 8 and 6 on screen, 6 + 8 + 7 = 21 >= 20
                    // starts a load.
                    if (visibleItemCount + pastVisibleItems + 7 >= totalItemCount) {
                        // Lock before starting the task so that later scroll events skip this
                        // branch while the flag is set.
                        imgAdapter.Lock();
                        // Requests the page after the paginator's current one.
                        new UpdateGridTask(gridParamsPaginator, imgAdapter, ctx).execute(gridParamsPaginator.GetCurrent() + 1);
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
                // The swipe spinner stops at once; the progress bar shown by Refresh marks the
                // loading state instead.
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
        // Locking first keeps the scroll listener from asking for a page while the list is cleared
        // and reloaded from page 1.
        imgAdapter.Lock();
        imgAdapter.ClearItems();
        new UpdateGridTask(gridParamsPaginator, imgAdapter, ctx).execute(1);
    }
}
