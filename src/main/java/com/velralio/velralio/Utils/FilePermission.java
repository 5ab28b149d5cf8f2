package com.velralio.velralio.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the storage permission that saving wallpapers needs. From API 30 files are
 * written to the public Documents folder without it, so it counts as granted there.
 */
public class FilePermission {
    private static final int REQUEST_CODE = 1001;

    private Activity activity;

    public FilePermission(Activity activity) {
        this.activity = activity;
    }

    public boolean verify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return true;

        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the system dialog. The answer is not awaited: the caller's action is tapped again
     * after granting.
     */
    public void ask() {
        if (verify())
            return;

        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
