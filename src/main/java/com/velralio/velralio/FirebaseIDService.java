/*
 * On each new messaging token, subscribes to push topics according to the saved preferences, and
 * does nothing while the "notification" switch is off.
 */
package com.velralio.velralio;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        SharedPreferences sharedPreferences = GlobalContext.GetSharedPreferences();

        // A missing master switch counts as on.
        boolean notificationsOn = sharedPreferences.getBoolean("notification", true);
        if (!notificationsOn)
            return;

        FirebaseMessaging fm = FirebaseMessaging.getInstance();

        // Missing switches default to on for these three topics and off for "new_new". A switch
        // that is off only skips the subscription; it does not unsubscribe.
        if (sharedPreferences.getBoolean("notification_best_week", true))
            fm.subscribeToTopic("best_week");

        if (sharedPreferences.getBoolean("notification_collection", true))
            fm.subscribeToTopic("new_collection");

        if (sharedPreferences.getBoolean("notification_best_day", true))
            fm.subscribeToTopic("best_day");

        if (sharedPreferences.getBoolean("notification_new", false))
            fm.subscribeToTopic("new_new");
    }
}
