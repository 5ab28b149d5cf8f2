/*
 * Shows the catalog list in a vertical RecyclerView. CatalogTask fills the list through a
 * CatalogAdapter, and the progress bar is hidden once the task finishes.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.Adapters.CatalogAdapter;
import com.velralio.velralio.DomainModel.CatalogGroup;
import com.velralio.velralio.Tasks.CatalogTask;

public class CatalogListFragmentList extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState)
    {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_catalog, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.catalog_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Up to ten off-screen item views are cached for reuse without rebinding.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this fragment to GlideApp ties image loads to its lifecycle.
        CatalogAdapter adapter = new CatalogAdapter(getContext(), GlideApp.with(this));
        recyclerView.setAdapter(adapter);

        // The anonymous subclass hides the progress bar before calling the parent's onPostExecute,
        // using the inflated view captured as final.
        new CatalogTask(getContext(), adapter, null)
        {
            @Override
            protected void onPostExecute(CatalogGroup catalogGroup)
            {
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                super.onPostExecute(catalogGroup);
            }
        }.execute();

        return view;
    }
}
