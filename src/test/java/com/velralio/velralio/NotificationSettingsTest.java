/*
 * Drives the notification settings screen, reached from MainActivity's menu, and checks which
 * messaging topics its switches leave subscribed. It also checks that FirebaseIDService.onNewToken
 * subscribes exactly the topics the switches allow. The messaging instance lives for the whole
 * process, so topics left by other tests are removed first.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationSettingsTest extends ServerTest {

    private final FirebaseMessaging messaging = FirebaseMessaging.getInstance();

    /** The messaging stand-in is one per process. */
    private void forgetTopics() {
        for (String topic : messaging.getTopics()) {
            messaging.unsubscribeFromTopic(topic);
        }
    }

    @Test
    public void switchesSubscribeTopicsAndANewTokenFollowsThem() {
        // Earlier tests in the same process may have left topics, and the string comparisons below
        // need an empty start.
        forgetTopics();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) Robolectric
                .buildActivity(NotificationSettingsActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);

        screen.findPreference("notification_new").performClick();
        screen.findPreference("notification_best_day").performClick();
        assertEquals("[new_new]", messaging.getTopics().toString());

        // "notification" acts as a master switch: turning it off clears every topic, and a new
        // token arriving while it is off subscribes nothing.
        screen.findPreference("notification").performClick();
        assertEquals("[]", messaging.getTopics().toString());
        FirebaseIDService ids = Robolectric.buildService(FirebaseIDService.class).create().get();
        ids.onNewToken("token-1");
        assertEquals("[]", messaging.getTopics().toString());

        // Turning the master switch back on subscribes three topics. After they are removed by
        // hand, the second token brings the same three back, so the token path works from the
        // saved switches and not from the current subscriptions.
        screen.findPreference("notification").performClick();
        assertEquals("[best_week, new_collection, new_new]", messaging.getTopics().toString());
        forgetTopics();
        ids.onNewToken("token-2");
        assertEquals("[best_week, new_collection, new_new]", messaging.getTopics().toString());
    }
}
