/*
 * Sets the file at path params[0] as wallpaper, choosing the screens from the "set_on_lock"
 * preference, which counts as true when unset. The stream is wrapped by Sentry's file
 * instrumentation and closed in finally. An IOException is recorded with Crashlytics and returns
 * false; otherwise the result is true.
 */
package com.velralio.velralio.Tasks;

import android.app.WallpaperManager;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SetWallpaperTask extends BaseAsyncTask<String, Void, Boolean> {
    private WallpaperManager wallpaperManager;
    private SharedPreferences sharedPreferences;

    public SetWallpaperTask(WallpaperManager wallpaperManager, SharedPreferences sharedPreferences) {
        this.wallpaperManager = wallpaperManager;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            File file = new File(params[0]);
            FileInputStream fs = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
            try {
                // When on, one call sets both lock and home screen by OR-ing the two flags. Backup
                // is disallowed in this branch but allowed in the home-only branch below.
                if (this.sharedPreferences.getBoolean("set_on_lock", true)) {
                    wallpaperManager.setStream(fs, null, false, WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM);
                } else {
                    // When the preference is off, only the home screen is set (the single-argument
                    // overload sets the lock screen too).
                    wallpaperManager.setStream(fs, null, true, WallpaperManager.FLAG_SYSTEM);
                }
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
