package com.velralio.velralio;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Common parent of every screen. Also holds the cache helpers that the settings screen uses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Total size in bytes of all files under dir, counted recursively. A missing or unreadable
     * directory counts as 0.
     */
    public static long folderSize(File dir) {
        long length = 0;
        File[] files = dir == null ? null : dir.listFiles();

        if (files == null)
            return 0;

        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }

        return length;
    }

    /**
     * Deletes everything inside dir, but keeps dir itself, so the cache directory stays usable.
     */
    public static void clearCacheDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();

        if (files == null)
            return;

        for (File file : files) {
            if (file.isDirectory())
                clearCacheDir(file);
            file.delete();
        }
    }
}
