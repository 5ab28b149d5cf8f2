/*
 * Shows the wallpaper grid for one tag passed in the launch intent, and merges back the items a
 * wallpaper viewer paged through when it returns. The returned list travels through the shared
 * in-memory cache under a key taken from the result extras.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.os.Bundle;

import com.velralio.velralio.Builders.WallpaperGrid;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.DomainModel.Tag;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.ResultCode;

import io.appmetrica.analytics.AppMetrica;

import org.json.JSONObject;

import java.util.ArrayList;

public class TagActivity extends BaseActivity {

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 together with BACK_FROM_WALLPAPER marks a return from the wallpaper viewer,
    // whose result extras carry the cache key and the id of the last shown item.
    if (requestCode == 1) {
      if (resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
        String bag_hash = data.getStringExtra("bag_hash");
        ArrayList<Quads<Integer, String, String, String>> fons = (ArrayList<Quads<Integer, String, String, String>>) GlobalContext.getInstance().memoryCache.get(bag_hash);
        // The entry is removed right after it is read, so the cache stops holding the list once
        // the grid has it.
        GlobalContext.getInstance().memoryCache.remove(bag_hash);
        Integer id = data.getIntExtra("id", 0);
        wallpaperGrid.AddItems(fons);
        wallpaperGrid.SetSelection(id);
      }
    }
  }

  private WallpaperGrid wallpaperGrid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tag);

    Tag tag = (Tag)getIntent().getSerializableExtra("tag");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("#" + tag.name.toUpperCase());

    GridParams gridParams = new GridParams();
    gridParams.tagId = tag.id;
    wallpaperGrid = new WallpaperGrid(findViewById(R.id.grid_linear), this, GlideApp.with(this), gridParams).Build();
    wallpaperGrid.Refresh();

    // JSONObject.quote escapes quotes and backslashes in the tag name, so the event payload stays
    // valid JSON.
    AppMetrica.reportEvent("TagActivity", "{\"name\":"+JSONObject.quote(tag.name)+"}");
  }

}
