/*
 * Gives the id-based grid a FavoriteGridIdsImageAdapter that, unlike the base
 * RemoveGridImageAdapter, also receives the repository. Its overrides hide the progress bar when
 * data arrives or the list is empty, and reveal the empty layout in the empty case.
 */
package com.velralio.velralio.Builders;

import android.content.Context;
import android.view.View;

import com.velralio.velralio.Adapters.FavoriteGridIdsImageAdapter;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Repositories.IRepository;

import java.util.ArrayList;

public class FavoriteGridIds extends WallpaperGridIds {
    public FavoriteGridIds(View rt, Context ctx, GlideRequests gl, IRepository repository) {
        super(rt, ctx, gl, repository);
    }

    @Override
    protected GridImageAdapter getImageAdapter() {
        // Runs during the base constructor, after the paginator has been built from every stored
        // id.
        return new FavoriteGridIdsImageAdapter(ctx, glide, gridParamsPaginator, repository, new ArrayList<>()) {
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
