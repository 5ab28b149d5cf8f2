/*
 * Shows a two-column wallpaper grid with no paging, whose contents come from a LastGridTask. The
 * constructor wires the views, adapter and layout manager. Build attaches the adapter to the
 * RecyclerView, and Refresh starts a new task that fills the adapter. Pull-to-refresh is disabled
 * and no scroll listener is installed, so the grid reloads only through Refresh.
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
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.R;
import com.velralio.velralio.Tasks.LastGridTask;

import java.util.ArrayList;

public class LastWallpaperGrid {
    protected GlideRequests glide;
    private RecyclerView recycleView;
    private Context ctx;
    protected GridLayoutManager mGridLayoutManager;
    private GridImageAdapter imgAdapter;
    private ProgressBar progressBar;

    public LastWallpaperGrid(View rt, Context ctx, GlideRequests gl) {
        LinearLayout rtLoad = (LinearLayout) rt;
        SwipeRefreshLayout srf = rtLoad.findViewById(R.id.grid_swiperefresh);
        // Disabled because no refresh listener is ever set here.
        srf.setEnabled(false);
        this.ctx = ctx;
        this.glide = gl;
        progressBar = rtLoad.findViewById(R.id.grid_progress_bar);
        recycleView = rt.findViewById(R.id.grid_view);
        recycleView.setHasFixedSize(true);
        recycleView.setItemViewCacheSize(36);
        recycleView.setDrawingCacheEnabled(true);
        recycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter gets a null paginator, because this class never requests further pages.
        imgAdapter = new GridImageAdapter(ctx, gl,null, new ArrayList<>()) {
            @Override
            public void refreshData() {
                // Hide the progress bar as soon as the adapter receives data.
                progressBar.setVisibility(View.GONE);
                super.refreshData();
            }
        };
        mGridLayoutManager = new GridLayoutManager(ctx, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides how many of the two columns each item takes.
                return imgAdapter.getSpan(position);
            }
        });
        recycleView.setLayoutManager(mGridLayoutManager);
    }

    public LastWallpaperGrid Build(){
        recycleView.setAdapter(imgAdapter);
        return this;
    }

    public void Refresh() {
        new LastGridTask(imgAdapter, ctx).execute();
    }
}
