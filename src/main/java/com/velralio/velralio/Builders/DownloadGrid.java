/*
 * Gives the id-based grid a DownloadGridImageAdapter and keeps the base class's layout, paging and
 * refresh wiring. The anonymous adapter hides the progress bar once data arrives or the list turns
 * out empty, and shows the empty layout in the empty case.
 */
package com.velralio.velralio.Builders;

import android.content.Context;
import android.view.View;

import com.velralio.velralio.Adapters.DownloadGridImageAdapter;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Repositories.IRepository;

import java.util.ArrayList;

public class DownloadGrid extends WallpaperGridIds {
    public DownloadGrid(View rt, Context ctx, GlideRequests gl, IRepository repository) {
        super(rt, ctx, gl, repository);
    }

    @Override
    protected GridImageAdapter getImageAdapter() {
        // This runs inside the base constructor, where ctx, glide, gridParamsPaginator and
        // repository are already set.
        return new DownloadGridImageAdapter(ctx, glide, gridParamsPaginator, repository, new ArrayList<>()) {
            @Override
            public void IsEmpty() {
                progressBar.setVisibility(View.GONE);
                // emptyLayout is null when the root view has no R.id.empty child.
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void refreshData() {
                // Hide the spinner before handing off to the adapter's own refresh.
                progressBar.setVisibility(View.GONE);
                super.refreshData();
            }
        };
    }
}
