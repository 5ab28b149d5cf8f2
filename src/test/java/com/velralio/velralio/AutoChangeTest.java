/*
 * Drives the automatic wallpaper change from end to end. The settings screen arms an alarm whose
 * broadcast reaches ChangeReceiver, which starts unique work named "change-wallpaper". That worker
 * fetches an image from the chosen source, saves it and sets it as wallpaper. The tests share the
 * application, its alarm shadow, the preferences and the wallpaper manager. A fresh WorkManager is
 * installed before each test, and waitForWork idles the main looper before it polls the work
 * state.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.sun.net.httpserver.HttpServer;
import com.velralio.velralio.DomainModel.AuthUser;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Repositories.FavoriteRepository;
import com.velralio.velralio.Utils.SavePath;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class AutoChangeTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * These are GlobalContext's preferences, which AutoChange and the worker read, so editing them
     * here steers which source and interval a run uses.
     */
    private final SharedPreferences prefs = GlobalContext.GetSharedPreferences();
    private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);

    /**
     * Host's part: a device starts WorkManager through the manifest's androidx.startup provider; Robolectric
     * creates providers only on first use and keeps WorkManager's statics from test to test.
     */
    @Before
    public void startWorkManager() {
        startWorkManager(app);
    }

    static void startWorkManager(Application app) {
        Configuration config = new Configuration.Builder().build();
        // Built with the default configuration and its own task executor, then installed as the
        // delegate, so that WorkManager.getInstance returns it rather than the instance an earlier
        // test left behind.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Waits until the unique work has finished (the query queues behind the enqueue). */
    static void waitForWork(Application app, String name) {
        // Idling first lets the receiver enqueue its work before the state query runs behind it.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(name, () -> {
            try {
                // Only the first work info under the name is read, and a finished state includes
                // failed and cancelled, so this waits for the run to end, not for it to succeed.
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState().isFinished();
            } catch (Exception e) {
                // Any exception from the lookup is wrapped so that it fails the test.
                throw new AssertionError(e);
            }
        });
    }

    private PreferenceFragmentCompat open(Intent intent) {
        // Runs the settings activity through its whole lifecycle and returns the preference
        // fragment placed in android.R.id.content.
        return (PreferenceFragmentCompat) Robolectric.buildActivity(AutoChangeSettingsActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private int bootReceiver() {
        // Reads the boot receiver's enabled state, which the switch is expected to toggle.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, VelraLioBootReceiver.class));
    }

    @Test
    public void switchArmsTheAlarmThatChangesTheWallpaperAndBootRearmsIt() throws Exception {
        // The activity is only created, which is enough to click its menu item and capture the
        // intent it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).clickMenuItem(R.id.action_autochange_settings);
        PreferenceFragmentCompat screen = open(shadowOf(main).getNextStartedActivity());
        ((ListPreference) screen.findPreference("auto_switch_set_type")).setValue("fix");
        // Picks the lock screen as the target. The later checks find a lock bitmap and no home
        // bitmap.
        screen.findPreference("auto_switch_on_lock").performClick();

        // Turning the switch on arms the alarm at the default hourly interval.
        screen.findPreference("auto_switch").performClick();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);
        ((ListPreference) screen.findPreference("auto_switch_time")).setValue("900000");
        // Changing the interval replaces the alarm instead of adding a second one: it is still a
        // single alarm, now 900000 ms (15 minutes) after the current elapsed realtime.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(900000, alarm.interval);
        assertEquals(SystemClock.elapsedRealtime() + 900000, alarm.triggerAtTime);
        // The alarm's pending intent names ChangeReceiver explicitly.
        assertEquals(ChangeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());

        FavoriteRepository favorites = new FavoriteRepository(app);
        favorites.open();
        // A guest's source is the local favourites, so storing wallpaper 103 gives the fired alarm
        // something to fetch.
        favorites.create(103);
        favorites.close();
        // Sending the pending intent does what the alarm does when it goes off.
        alarm.operation.send();
        waitFor("the lock wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        Bitmap lock = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK);
        assertEquals("320x470", lock.getWidth() + "x" + lock.getHeight());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The worker asks for the full-size image path of wallpaper 103.
        assertTrue(server.log().contains("GET /img/fon/103/4096x2304/red-sports-car-103.jpg"));
        DownloadsRepository downloads = new DownloadsRepository(app);
        downloads.open();
        // The download is recorded, and its file sits under the save folder, named after the slug.
        String path = downloads.getById(103).getPath();
        downloads.close();
        assertTrue(path.endsWith("/red-sports-car-103.jpg") && new File(path).isFile());

        // The alarm is cancelled first, so any alarm found after the boot broadcast can only come
        // from VelraLioBootReceiver re-arming it with the stored 15-minute interval.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued boot broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(900000, alarms.peekNextScheduledAlarm().interval);

        // A second click turns the switch off, which cancels the alarm and disables the boot
        // receiver.
        screen.findPreference("auto_switch").performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver());
    }

    @Test
    public void intervalComesFromThePreferenceAsMilliseconds() {
        AutoChange autoChange = new AutoChange(app);
        // The interval is stored as a string of milliseconds, and 86400000 parses to one day.
        prefs.edit().putString("auto_switch_time", "86400000").commit();
        autoChange.onAutoChange();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        prefs.edit().putString("auto_switch_time", "1 day").commit();
        // Text that is not a number is not caught, so the NumberFormatException leaves
        // onAutoChange.
        assertThrows(NumberFormatException.class, autoChange::onAutoChange);
    }

    @Test
    public void catalogChoiceShowsOnlyForTheCatalogSourceWithTitlesInListOrder() {
        PreferenceFragmentCompat screen = open(new Intent(app, AutoChangeSettingsActivity.class));
        MultiSelectListPreference catalogs = screen.findPreference("catalog");
        ListPreference source = screen.findPreference("switch_from");
        // The catalog choice stays hidden while the source is anything other than "catalog".
        assertFalse(catalogs.isVisible());
        source.setValue("catalog");
        assertTrue(catalogs.isVisible());
        assertEquals("", catalogs.getSummary().toString());
        // Values 1 and 6 give their titles in the entries' order, not the set's order, and "99"
        // matches no entry and adds nothing.
        catalogs.setValues(new HashSet<>(Arrays.asList("1", "99", "6")));
        assertEquals("Nature, Abstract", catalogs.getSummary().toString());
        source.setValue("all");
        assertFalse(catalogs.isVisible());
    }

    /** The alarm's broadcast, then the worker it started. */
    private void change() {
        // Sends the broadcast to ChangeReceiver directly, without an alarm.
        app.sendBroadcast(new Intent(app, ChangeReceiver.class));
        waitForWork(app, "change-wallpaper");
    }

    @Test
    public void workerTakesItsWallpaperFromTheChosenSource() {
        // Takes a snapshot of the log size so that only requests made by this change are counted.
        int sent = server.log().size();
        change();
        // With no signed-in user and no favourites, the worker makes no request and sets no
        // wallpaper.
        assertEquals("a guest with no favourites: nothing fetched", sent, server.log().size());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Choosing one catalog adds catalog=6 at the end of the list request's query.
        prefs.edit().putString("switch_from", "catalog").putStringSet("catalog", new HashSet<>(Arrays.asList("6"))).commit();
        change();
        assertTrue(server.last("fon/").query.endsWith("&catalog=6"));
        prefs.edit().putString("switch_from", "all").commit();
        change();
        assertFalse(server.last("fon/").query.contains("catalog"));

        AuthUser alice = new AuthUser();
        alice.id = 1;
        // Once a user with id 1 is signed in, the favourite source reads page 1 of the server's
        // favorite/1/ list.
        GlobalContext.SetUser(alice);
        prefs.edit().putString("switch_from", "favorite").commit();
        change();
        assertEquals("page=1&ordering=?", server.last("favorite/1/").query);
        // A home bitmap appearing shows that this run set the wallpaper.
        waitFor("the home wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    /** A download that breaks off leaves no file behind, so no later change takes it for the whole image. */
    @Test
    public void aBrokenDownloadLeavesNoFile() throws Exception {
        prefs.edit().putString("switch_from", "all").commit();
        // A private server lists one wallpaper, id 7, and returns its details with an image URL on
        // the same server. Every other path, which means the image, announces 100000 bytes but
        // sends only 1000 before the connection closes.
        HttpServer own = ownServer(ex -> {
            String path = ex.getRequestURI().getPath(), host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.endsWith("/fon/")) reply(ex, 200, "{\"results\":[{\"id\":7}]}");
            else if (path.endsWith("/fon/7/")) reply(ex, 200, "{\"id\":7,\"slug\":\"cut-7\",\"width\":64,\"height\":64,\"img_or\":\"" + host + "/-x-.jpg\"}");
            else {
                ex.sendResponseHeaders(200, 100000);
                ex.getResponseBody().write(new byte[1000]);
                ex.close();
            }
        });
        try {
            // The finally block stops the private server even when the change throws.
            GlobalContext.SetBaseURL(url(own));
            change();
        } finally {
            own.stop(0);
        }
        // No partial cut-7.jpg is left in the save folder, and no wallpaper was set from it.
        assertFalse(new File(new SavePath(app).GetPath(), "cut-7.jpg").exists());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
