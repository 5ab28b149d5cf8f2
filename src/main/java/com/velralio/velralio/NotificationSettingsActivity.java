/*
 * Shows a notification settings screen built from an XML preference resource and keeps
 * push-messaging topic subscriptions in step with its switches. While the fragment is resumed it
 * listens for shared-preference changes and maps each topic switch key to a fixed topic name. A
 * topic is subscribed when its switch and the master "notification" switch are on, and
 * unsubscribed otherwise, with an analytics event either way. Changing the master switch re-runs
 * the check for all four topics, so turning it off drops every subscription while leaving each
 * topic switch's own state alone.
 */
package com.velralio.velralio;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import io.appmetrica.analytics.AppMetrica;

public class NotificationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Allowing state loss keeps the commit from throwing if the activity's state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new NotificationSettingsPreferenceFragment()).commitAllowingStateLoss();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    public static class NotificationSettingsPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.notification_settings, rootKey);
        }

       // Subscribes to the topic only when both its own switch and the master switch are on.
       private void subUnTopic(String key, String topic){
            SwitchPreferenceCompat masterSwitch = findPreference("notification");
            SwitchPreferenceCompat topicSwitch = findPreference(key);
            if(topicSwitch.isChecked()&&masterSwitch.isChecked()) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                // The topic is spliced into the JSON text unescaped, which gives valid JSON only
                // because every caller passes a fixed name without quotes, e.g. "best_day" gives
                // {"type":"best_day"}.
                AppMetrica.reportEvent("NotificationSub", "{\"type\":\""+topic+"\"}");
            }else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                AppMetrica.reportEvent("NotificationUnSub", "{\"type\":\""+topic+"\"}");
            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
           if(key.equals("notification_best_week")){
              subUnTopic(key,"best_week");
           }else if(key.equals("notification_best_day")){
               subUnTopic(key,"best_day");
           }else if(key.equals("notification_new")){
               subUnTopic(key,"new_new");
           }else if(key.equals("notification_collection")){
               subUnTopic(key,"new_collection");
           }else if (key.equals("notification")){
               // The master switch changed: re-apply every topic.
               onSharedPreferenceChanged(null,"notification_best_week");
               // Passing null for the preferences is fine because this method only reads the key.
               onSharedPreferenceChanged(null,"notification_best_day");
               onSharedPreferenceChanged(null,"notification_collection");
               onSharedPreferenceChanged(null,"notification_new");
               // This extra "all" event is reported only when the master switch ends up off, on
               // top of the four per-topic unsubscribe events just sent.
               SwitchPreferenceCompat notification = findPreference(key);
               if(!notification.isChecked())
                   AppMetrica.reportEvent("NotificationUnSub", "{\"type\":\"all\"}");
           }

        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering here and unregistering in onPause means changes are only acted on while
            // the screen is in the foreground.
            getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }
    }
}
