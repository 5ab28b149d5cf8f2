/*
 * Gives the paged grid a FavoriteGridImageAdapter that also receives the repository, which arrives
 * through the five-argument base constructor. The adapter hides the progress bar when data arrives
 * or the list is empty, and then shows the empty layout.
 */
package com.velralio.velralio.Builders;

import android.content.Context;
import android.view.View;

import com.velralio.velralio.Adapters.FavoriteGridImageAdapter;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Repositories.IRepository;

import java.util.ArrayList;

public class FavoriteGrid extends WallpaperGrid {
    public FavoriteGrid(View rt, Context ctx, GlideRequests gl, GridParams gridParams, IRepository repository) {
        super(rt, ctx, gl, gridParams, repository);
    }

    @Override
    protected GridImageAdapter getImageAdapter() {
        // Built from the base constructor before emptyLayout is assigned; the overrides read that
        // field only when they run, so they still see it.
        return new FavoriteGridImageAdapter(ctx, glide, gridParamsPaginator, repository, new ArrayList<>()) {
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
}
