/*
 * Shows the entries of one catalog, received as a serializable intent extra, in a vertical list
 * titled with the catalog name in upper case. The list starts empty, and CatalogTask fills the
 * adapter.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.Adapters.CatalogAdapter;
import com.velralio.velralio.DomainModel.Catalog;
import com.velralio.velralio.Tasks.CatalogTask;

public class SubCatalogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catalog);

        // The catalog extra must be present, because a missing one fails on catalog.name just
        // below.
        Catalog catalog=(Catalog) getIntent().getSerializableExtra("catalog");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(catalog.name.toUpperCase());

        RecyclerView catalogRecyclerView = findViewById(R.id.catalog_recyclerView);
        catalogRecyclerView.setHasFixedSize(true);
        catalogRecyclerView.setItemViewCacheSize(10);
        catalogRecyclerView.setDrawingCacheEnabled(true);
        catalogRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        catalogRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CatalogAdapter catalogAdapter = new CatalogAdapter(this, GlideApp.with(this));
        catalogRecyclerView.setAdapter(catalogAdapter);

        new CatalogTask(this,catalogAdapter,catalog).execute();

    }
}
