/*
 * Feeds data-only push messages to MyFirebaseMessagingService and checks the notifications it
 * posts, each with its title, text and the screen a tap opens. Setup marks the network as
 * validated and starts the work manager, because the posting runs as background work. A wallpaper
 * message (fonID with typeID) opens WallpaperActivity and a collection message opens
 * CollectionActivity. A fonID that is not a number throws, and an unknown typeID posts nothing and
 * sends no request to the server.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.firebase.messaging.RemoteMessage;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.Utils.Quads;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Map;

public class PushMessageTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * Built again before each test by startService, after the network state and the work manager
     * are set.
     */
    private MyFirebaseMessagingService service;

    @Before
    public void startService() {
        // Host's part: the device's network is up and validated, which the work's CONNECTED constraint asks.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities up = ShadowNetworkCapabilities.newInstance();
        shadowOf(up).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network the validated capability, so a network check in the app sees a
        // working connection.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), up);
        AutoChangeTest.startWorkManager(app);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Checks title and text; gives the intent that a tap starts. */
    private static Intent check(Notification n, String title, String text) {
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntents returns every intent held by the PendingIntent in order, and the last
        // one is taken as the screen that opens.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        return opens[opens.length - 1];
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() {
        // typeID "1" picks entry 1 of notification_types as the title; the text comes from what
        // the server returns for wallpaper 101.
        service.onMessageReceived(new RemoteMessage(Map.of("fonID", "101", "typeID", "1")));
        waitFor("the wallpaper notification", () -> notifications.getNotification(0) != null);
        Intent open = check(notifications.getNotification(0), app.getResources().getStringArray(R.array.notification_types)[1],
                "alice uploaded a 3840x2160 wallpaper");
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        // The wallpaper screen gets its items as a list under "items", and the first Quads in it
        // carries the pushed id 101 in its first field.
        assertEquals(101, ((Quads) ((ArrayList<?>) open.getSerializableExtra("items")).get(0)).first);

        service.onMessageReceived(new RemoteMessage(Map.of("collectionID", "3")));
        // The collection notification ends up in slot 0 as well, so the wait is on its text
        // changing and not on a notification being present.
        waitFor("the collection notification", () -> notifications.getNotification(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().equals("Fast cars"));
        open = check(notifications.getNotification(0), app.getString(R.string.notification_new_collection), "Fast cars");
        assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, (int) ((Collection) open.getSerializableExtra("collection")).id);
        // Only one notification remains after both messages.
        assertEquals(1, notifications.size());
    }

    @Test
    public void nonNumericIdOrUnknownTypePostsNothing() {
        // "10l" fails Integer-style parsing, and the exception comes straight out of
        // onMessageReceived rather than being caught.
        assertThrows(NumberFormatException.class,
                () -> service.onMessageReceived(new RemoteMessage(Map.of("fonID", "10l", "typeID", "1"))));
        // Records the request count so the test can show that unknown type 3 sends no request.
        int sent = server.log().size();
        service.onMessageReceived(new RemoteMessage(Map.of("fonID", "101", "typeID", "3")));
        // Waits for the "notify-fon" work to finish, so the empty checks below can't pass just
        // because the work has not run yet.
        AutoChangeTest.waitForWork(app, "notify-fon");
        assertEquals(0, notifications.size());
        assertEquals(sent, server.log().size());
    }
}
