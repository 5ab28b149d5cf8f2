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

        // The "catalog" extra is required; without it, the next lines throw.
        Catalog catalog=(Catalog) getIntent().getSerializableExtra("catalog");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(catalog.name.toUpperCase());

        RecyclerView wallpaperRecycleView = findViewById(R.id.catalog_recyclerView);
        wallpaperRecycleView.setHasFixedSize(true);
        // Keeps up to 10 off-screen rows bound, so scrolling back does not rebind them.
        wallpaperRecycleView.setItemViewCacheSize(10);
        wallpaperRecycleView.setDrawingCacheEnabled(true);
        wallpaperRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        wallpaperRecycleView.setLayoutManager(new LinearLayoutManager(this));
        CatalogAdapter wallpaperAdapter = new CatalogAdapter(this, GlideApp.with(this));
        wallpaperRecycleView.setAdapter(wallpaperAdapter);

        // The list starts empty; the task fills the adapter for this catalog.
        new CatalogTask(this,wallpaperAdapter,catalog).execute();

    }
}
