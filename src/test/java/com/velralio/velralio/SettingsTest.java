/*
 * Opens SettingsActivity and checks the summaries for version, wallpaper size and cache size, and
 * that clicking the cache preference empties the cache dir. fillCache writes files of exact
 * lengths, the first at the top level and the rest in sub-folders, so the size shown must include
 * nested files.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

public class SettingsTest extends ServerTest {

    /**
     * Each call builds a new activity, so the summary is computed from the cache as it is at that
     * moment.
     */
    private static Preference cachePref(Intent intent) {
        return ((PreferenceFragmentCompat) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("cache");
    }

    /** Empties the cache dir and puts files of these sizes in it, all but the first in sub-folders. */
    private static File fillCache(long... sizes) throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Emptying the dir first keeps files left by earlier tests out of the sum.
        BaseActivity.clearCacheDir(cache);
        for (int i = 0; i < sizes.length; i++) {
            File f = new File(i == 0 ? cache : new File(cache, "sub" + i), "f" + i);
            f.getParentFile().mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                // setLength gives the file exactly that length without writing any data into it.
                raf.setLength(sizes[i]);
            }
        }
        return cache;
    }

    @Test
    public void menuSettingsShowsVersionScreenAndCacheAndClearsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The cache is filled before the settings screen is built, so its summary sees these
        // files.
        File cache = fillCache(1024, 512);
        Preference cachePref = cachePref(intent);
        assertEquals("3.7.0", cachePref.getPreferenceManager().findPreference("version").getSummary());
        assertEquals("320x470", cachePref.getPreferenceManager().findPreference("wallpaper_size").getSummary());
        // 1024 + 512 = 1536 bytes, which is 1.5 KB; String.format uses the same default locale as
        // the app, so the decimal separator matches.
        assertEquals(String.format("%.1f KB", 1.5), cachePref.getSummary());

        // Clicking clears the cache and sets the summary to "0 B".
        cachePref.performClick();
        assertEquals("0 B", cachePref.getSummary());
        assertEquals(0, cache.list().length);
    }

    @Test
    public void cacheSizeIsShownInBinaryUnits() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        fillCache(1000, 23);
        // 1000 + 23 = 1023 bytes is below 1024, so it stays in bytes.
        assertEquals("1023 B", cachePref(intent).getSummary());
        fillCache(3L << 20, 1L << 19);
        // 3 MiB + 512 KiB = 3670016 bytes, shown as 3.5 MB, so each unit step is a factor of 1024.
        assertEquals(String.format("%.1f MB", 3.5), cachePref(intent).getSummary());
    }
}
