/*
 * Hosts the auto-change preference screen and reacts to its changes while the fragment is resumed.
 * Toggling the switch or changing the interval schedules or cancels the alarm through AutoChange,
 * after a file-permission check. A "catalog" multi-select is shown only when "switch_from" equals
 * "catalog", and its summary lists the display titles of the chosen values.
 */
package com.velralio.velralio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.velralio.velralio.Utils.FilePermission;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoChangeSettingsActivity extends BaseActivity {
    private SharedPreferences catalogsPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, new AutoChangeSettingsPreferenceFragment())
            .commitAllowingStateLoss();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    public static class AutoChangeSettingsPreferenceFragment
            extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private AutoChange autoChange;
        private SharedPreferences sharedPreferences;
        private MultiSelectListPreference catalogList;
        private FilePermission filePermission;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.autochange_settings, rootKey);
            filePermission = new FilePermission(getActivity());
            // Constructing AutoChange here also enables the boot receiver each time the
            // preferences are created.
            autoChange = new AutoChange(getActivity());

            catalogList = findPreference("catalog");
            sharedPreferences = getPreferenceManager().getSharedPreferences();
            updateCatalog();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Either key reschedules or cancels, so changing the interval while the switch is on
            // re-arms the alarm with the new value.
            if (key.equals("auto_switch") || key.equals("auto_switch_time")) {
                SwitchPreferenceCompat autoSwitch = findPreference("auto_switch");
                if(!filePermission.verify()) {
                    // Without permission the switch is forced off and the value is stored, so the
                    // branch below takes the off path and cancels the alarm.
                    autoSwitch.setChecked(false);
                    filePermission.ask();
                }

                if (autoSwitch.isChecked()) {
                    autoChange.onAutoChange();
                    AppMetrica.reportEvent("AutoChange", "{\"act\":\"on\"}");
                } else {
                    autoChange.offAutoChange();
                    AppMetrica.reportEvent("AutoChange", "{\"act\":\"off\"}");
                }
            }

            if (key.equals("switch_from") || key.equals("catalog")) {
                updateCatalog();
            }
        }

        private void updateCatalog() {
            String switchFrom = sharedPreferences.getString("switch_from", "");
            // A "switch_from" value other than "catalog", including the empty default, hides the
            // catalog list.
            if (switchFrom.equals("catalog")) {
                Set<String> selectedCatalogs = sharedPreferences.getStringSet("catalog", new HashSet<>(new ArrayList<String>()));
                catalogList.setSummary(TextUtils.join(", ", getSummaryListFromValueList(selectedCatalogs)));
                catalogList.setVisible(true);
            } else {
                catalogList.setVisible(false);
            }
        }

        /**
         * Titles and values are matched by index, so the two arrays must line up. The result
         * follows the values array order, not set order; selected values absent from the array are
         * dropped. Example: values ["a","b"], titles ["A","B"], selection {"b","x"} gives ["B"].
         */
        private List<String> getSummaryListFromValueList(Set<String> valueList) {
            String[] titles     = getResources().getStringArray(R.array.pref_catalog_titles);
            String[] values     = getResources().getStringArray(R.array.pref_catalog_values);
            List<String> result = new ArrayList<>();

            for (int i = 0; i < values.length; i++) {
                for (String value : valueList) {
                    if (values[i].equals(value)) {
                        result.add(titles[i]);
                    }
                }
            }

            return result;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered only between onResume and onPause, so preference changes
            // made while paused are not acted on here.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }
    }
}
