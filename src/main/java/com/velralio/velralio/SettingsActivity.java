/*
 * Hosts the app's preference screen as a fragment and fills in read-only summaries: the version,
 * the screen size in pixels and the size of the cache directory. Tapping the cache entry empties
 * that directory. The fragment replaces the window content directly, so the activity has no layout
 * of its own.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        setupActionBar();

        getSupportFragmentManager()
                .beginTransaction().replace(android.R.id.content, new SettingsPreferenceFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Set up the action bar, if it is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat
    {

        /**
         * Picks the unit from the highest set bit. For 1536, bit 10 is the highest, so exp is 10 /
         * 10 = 1 and the divisor is 1024, which gives "1.5 KB". Sizes under 1024, negatives
         * included, print as whole bytes. String.format uses the default locale, so the decimal
         * mark may be a comma.
         */
        private static String formatSize(long size) {
            String suffix = null;

            if (size >= 1024) {
                suffix = " KMGTPE";
                int exp = (63 - Long.numberOfLeadingZeros(size)) / 10;
                long divisor = 1L << exp * 10;
                return String.format("%.1f %sB", (double)size / divisor, suffix.charAt(exp));
            }
            return size + " B";
        }


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);

            // Each key looked up here must exist in the settings XML, or the setSummary call after
            // it throws.
            Preference myPref = findPreference("version");
            myPref.setSummary("3.7.0");

            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            myPref=findPreference("wallpaper_size");
            myPref.setSummary(displaymetrics.widthPixels + "x" + displaymetrics.heightPixels);

            myPref= findPreference("cache");
            myPref.setSummary(formatSize(BaseActivity.folderSize(this.getActivity().getCacheDir())));
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BaseActivity.clearCacheDir(SettingsPreferenceFragment.this.getActivity().getCacheDir());
                    // After clearing, the summary is set to zero rather than measured again.
                    preference.setSummary("0 B");
                    return true;
                }
            });
        }
    }


}
