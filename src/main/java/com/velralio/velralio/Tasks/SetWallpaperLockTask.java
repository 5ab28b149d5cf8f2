/*
 * Sets the file at path params[0] as the lock-screen wallpaper only, returning true on success.
 * The FileInputStream is wrapped by Sentry's file instrumentation and closed in finally even if
 * setStream throws. An IOException is recorded with Crashlytics and turned into false.
 */
package com.velralio.velralio.Tasks;

import android.app.WallpaperManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SetWallpaperLockTask extends BaseAsyncTask<String, Void, Boolean> {
    private WallpaperManager wallpaperManager;

    public SetWallpaperLockTask(WallpaperManager wallpaperManager) {
        this.wallpaperManager = wallpaperManager;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            File file = new File(params[0]);
            FileInputStream fs = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
            try {
                // The null crop hint uses the whole image, and false disallows backing up this
                // wallpaper.
                wallpaperManager.setStream(fs, null, false, WallpaperManager.FLAG_LOCK);
            } finally {
                fs.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }
}
