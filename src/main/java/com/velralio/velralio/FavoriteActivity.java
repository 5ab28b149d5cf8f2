/*
 * Shows favorite wallpapers and picks the grid by login state. With a logged-in user it builds a
 * FavoriteGrid from GridParams carrying the user id. Otherwise it builds a FavoriteGridIds that
 * works from the local favorite repository. Both are used through IWallpaperGrid, so refresh and
 * result handling are the same either way.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.os.Bundle;

import com.velralio.velralio.Builders.FavoriteGrid;
import com.velralio.velralio.Builders.FavoriteGridIds;
import com.velralio.velralio.Builders.IWallpaperGrid;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Repositories.FavoriteRepository;
import com.velralio.velralio.Utils.ResultCode;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity {

    /**
     * Holds a FavoriteGrid or a FavoriteGridIds, depending on login state when the screen was
     * created.
     */
    private IWallpaperGrid wallpaperGrid;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
            // Items handed back from the wallpaper screen through the memory cache
            String bagHash = data.getStringExtra("bag_hash");
            ArrayList wallpapers = (ArrayList) GlobalContext.getInstance().memoryCache.get(bagHash);
            GlobalContext.getInstance().memoryCache.remove(bagHash);
            // Falls back to 0 when the result carries no "id".
            Integer selection = data.getIntExtra("id", 0);
            wallpaperGrid.AddItems(wallpapers);
            wallpaperGrid.SetSelection(selection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same repository is handed to whichever grid is built.
        FavoriteRepository repository = new FavoriteRepository(this);

        // IsAuth only checks that a user object is stored in GlobalContext.
        if (GlobalContext.IsAuth()) {
            GridParams gridParams = new GridParams();
            // GetUser is non-null here because IsAuth has just checked it.
            gridParams.SetFavoriteUserID(GlobalContext.GetUser().id);
            wallpaperGrid = new FavoriteGrid(
                    findViewById(R.id.grid_linear),
                    this,
                    GlideApp.with(this),
                    gridParams,
                    repository
            ).Build();
        } else {
            wallpaperGrid = new FavoriteGridIds(
                    findViewById(R.id.grid_linear),
                    this,
                    GlideApp.with(this),
                    repository
            ).Build();
        }

        wallpaperGrid.Refresh();

        AppMetrica.reportEvent("FavoriteActivity");
    }
}
