/*
 * Lists downloaded wallpapers. onCreate opens the downloads repository and removes records whose
 * file path no longer exists. It then builds a DownloadGrid from that repository and refreshes it,
 * so the grid starts from records that have files. onActivityResult appends items returned from
 * the wallpaper screen through the memory cache and selects the returned id.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.os.Bundle;

import com.velralio.velralio.Builders.DownloadGrid;
import com.velralio.velralio.Builders.WallpaperGridIds;
import com.velralio.velralio.DomainModel.Download;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Utils.ResultCode;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {

    private WallpaperGridIds wallpaperGridIds;
    private DownloadsRepository downloadsRepository;

    // Drops records whose files no longer exist on disk
    private void CheckDownloads() {
        List<Download> list = downloadsRepository.getAll();
        for (Download download: list) {
            File file = new File(download.getPath());
            // A missing file deletes the record with that fon id; records with existing files are
            // left as they are.
            if (!file.exists())
                downloadsRepository.delete(download.getFonId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the application context, and the repository is opened here before the cleanup and
        // the grid use it.
        downloadsRepository = new DownloadsRepository(getApplicationContext());
        downloadsRepository.open();

        // Must run before the grid is built and refreshed, or deleted files would still be listed.
        CheckDownloads();

        wallpaperGridIds = new DownloadGrid(
                findViewById(R.id.grid_linear),
                this,
                GlideApp.with(this),
                downloadsRepository
        ).Build();
        wallpaperGridIds.Refresh();

        AppMetrica.reportEvent("DownloadActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
            // Items handed back from the wallpaper screen through the memory cache
            String bagHash = data.getStringExtra("bag_hash");
            ArrayList wallpapers = (ArrayList) GlobalContext.getInstance().memoryCache.get(bagHash);
            // Removing the entry after reading hands the list over only once per hash.
            GlobalContext.getInstance().memoryCache.remove(bagHash);
            // Falls back to 0 when the result carries no "id".
            Integer selection = data.getIntExtra("id", 0);
            wallpaperGridIds.AddItems(wallpapers);
            wallpaperGridIds.SetSelection(selection);
        }
    }
}
