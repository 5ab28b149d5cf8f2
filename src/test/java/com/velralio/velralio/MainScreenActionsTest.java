/*
 * Checks what the main screen's toolbar search, drawer and shake start, using the test server and
 * Robolectric shadows. idle moves the main looper's simulated clock, runFor lets real time pass,
 * and requests counts logged requests by prefix. The tests cover tag suggestions while typing and
 * the three search result tabs. They also cover the on-air screen adding tiles each second until
 * paused, an empty on-air answer, a shake opening a random wallpaper, and the drawer's external
 * links and screen items.
 */
package com.velralio.velralio;

import static com.velralio.velralio.WallpaperLinksTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.DomainModel.AuthUser;
import com.velralio.velralio.DomainModel.Color;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.Tasks.LastGridTask;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** What the main screen's toolbar search, drawer and shake start. */
public class MainScreenActionsTest extends ServerTest {

    static void idle(long ms) {
        // Runs whatever falls due within ms on the main looper's simulated clock, so scheduled
        // delays pass without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Keeps the main looper running for ms of real time. */
    static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(ms + " ms", () -> System.currentTimeMillis() > end);
    }

    static long requests(String start) {
        // Counts logged requests that begin with this prefix, e.g. "GET /api/mobile/tags/".
        return server.log().stream().filter(l -> l.startsWith(start)).count();
    }

    @Test
    public void searchSuggestsTagsAndShowsTheSubmittedQuery() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work before the toolbar menu is read.
        idle(10);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The query is typed one letter at a time with pauses of 300, 150 and 150 ms; no tag
        // request has gone out by the end of these pauses.
        search.setQuery("s", false);
        idle(300);
        search.setQuery("su", false);
        idle(150);
        search.setQuery("sun", false);
        idle(150);
        assertEquals(0, requests("GET /api/mobile/tags/"));
        // The suggestion request goes out later, so the test waits in real time for its single
        // result.
        waitFor("suggestions", () -> search.getSuggestionsAdapter().getCount() == 1);
        assertEquals(1, requests("GET /api/mobile/tags/"));
        // Only the final query, "sun", was ever requested.
        assertEquals(1, requests("GET /api/mobile/tags/?q=sun"));

        AutoCompleteTextView text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // Clicks suggestion 0 through the text field's listener, as a tap on the list would.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("sunset", search.getQuery().toString());
        // Picking a suggestion fills the query with the tag and clears the suggestions.
        assertNull(search.getSuggestionsAdapter().getCursor());

        // The host's part: the submit goes to the default searchable activity named in the manifest.
        String searchable = main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // The component name is the package name followed by the manifest value.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClassName(main, main.getPackageName() + searchable)
                .putExtra(SearchManager.QUERY, search.getQuery().toString());
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("sunset", results.getSupportActionBar().getTitle().toString());
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) results.findViewById(R.id.viewpager)).getAdapter();
        // The same three results appear in a different order on each tab.
        String[] expected = {"101 131 135", "131 101 135", "131 135 101"};
        for (int i = 0; i < 3; i++) {
            // grid reads the first three ids shown in a tab's grid.
            assertEquals(expected[i], grid(tabs.getItem(i).getView(), 3));
        }
        // A single page-1 search ordered by downloads was made.
        assertEquals(1, requests("GET /api/mobile/search/?page=1&q=sunset&ordering=-fon_stat__downloads&"));
    }

    @Test
    public void onAirAddsOneTileAtTheTopEachSecondUntilPaused() {
        LastGridTask.fons.clear();  // a fresh process starts with an empty queue
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_last, 0);
        ActivityController<OnAirActivity> controller =
                Robolectric.buildActivity(OnAirActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        OnAirActivity onAir = controller.get();
        GridImageAdapter adapter = (GridImageAdapter) ((RecyclerView) onAir.findViewById(R.id.grid_view)).getAdapter();
        // The first answer gives at least three tiles: 103 third from the end, and 101 last.
        waitFor("three tiles", () -> adapter.getItemCount() >= 3);
        assertEquals(103, (int) adapter.GetItems().get(adapter.getItemCount() - 3).first);
        assertEquals(101, (int) adapter.GetItems().get(adapter.getItemCount() - 1).first);
        // The screen fetched the list once.
        assertEquals(1, requests("GET /api/mobile/fon/last/"));

        onAir.onOptionsItemSelected(onAir.menu.findItem(R.id.action_pause));
        assertTrue(onAir.menu.findItem(R.id.action_start).isVisible());
        assertFalse(onAir.menu.findItem(R.id.action_pause).isVisible());
        // Half a second first lets any tick already running finish before the count is taken.
        runFor(500);
        int paused = adapter.getItemCount();
        // 1.5 s more spans at least one tick of the one-second timer, and the count must not move.
        runFor(1500);
        assertEquals(paused, adapter.getItemCount());

        onAir.onOptionsItemSelected(onAir.menu.findItem(R.id.action_start));
        waitFor("another tile", () -> adapter.getItemCount() > paused);
        // New tiles go to the top with id 100 plus their count: with 5 tiles at the pause, the
        // next tile is 106.
        assertEquals(100 + paused + 1, (int) adapter.GetItems().get(0).first);
        controller.pause();
    }

    /** With nothing new on the server the screen ends its spinner and shows nothing. */
    @Test
    public void onAirWithAnEmptyAnswerShowsNothing() throws Exception {
        // Clears the static queue again, so tiles left by another test cannot show.
        LastGridTask.fons.clear();
        HttpServer own = ownServer(ex -> reply(ex, 200, "{\"results\":[]}"));
        GlobalContext.SetBaseURL(url(own));
        ActivityController<OnAirActivity> controller = Robolectric.buildActivity(OnAirActivity.class).setup();
        try {
            View spinner = controller.get().findViewById(R.id.grid_progress_bar);
            // The spinner hides once the empty answer has been handled.
            waitFor("the empty answer", () -> spinner.getVisibility() == View.GONE);
            assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.grid_view)).getAdapter().getItemCount());
        } finally {
            // In finally, so the activity pauses and the server stops even when an assertion
            // fails.
            controller.pause();
            own.stop(0);
        }
    }

    @Test
    public void shakeVibratesAndOpensARandomWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);  // the device has one
        Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen registered exactly one sensor listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Three readings of ±30 on x, with gravity on z, are sent without moving the clock, so
        // they fall in one window and make a shake.
        for (float x : new float[]{30, -30, 30}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.81f}).build());
        }
        // A shake vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // After the shake the main screen no longer listens to the sensor.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        waitFor("the random wallpaper", () -> shadowOf(app).peekNextStartedActivity() != null);
        // One page-1 list request with the ordering "?" fetched the random wallpaper.
        assertEquals(1, requests("GET /api/mobile/fon/?page=1&ordering=?&"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        WallpaperScreenTest.loaded(wallpaper, 0);
        // The wallpaper screen loaded the id passed in the intent.
        assertEquals(1, requests("GET /api/mobile/fon/" + intent.getIntExtra("id", 0) + "/"));
    }

    @Test
    public void drawerLinksOpenTheirPages() {
        // A signed-in user, so the drawer shows the user item checked below.
        AuthUser alice = new AuthUser();
        alice.login = "alice";
        alice.id = 1;
        GlobalContext.SetUser(alice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        String base = main.getString(R.string.base_url);
        int[] links = {R.id.nav_facebook, R.id.nav_telegram, R.id.nav_instagram, R.id.nav_vk, R.id.user_agreement};
        String[] urls = {"https://www.facebook.com/examplewallpapers", "https://t.me/ExampleWallpapers",
                "https://www.instagram.com/examplewallpapers/", "https://vk.com/examplewallpapers", base + "/user_agreement/"};
        for (int i = 0; i < links.length; i++) {
            nav.getMenu().performIdentifierAction(links[i], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        nav.getHeaderView(0).performClick();
        // Tapping the drawer header opens the site's base URL.
        assertEquals(base, shadowOf(main).getNextStartedActivity().getDataString());

        int[] items = {R.id.menu_last, R.id.menu_downloads, R.id.menu_favorite, R.id.menu_colors, R.id.menu_user};
        Class<?>[] screens = {OnAirActivity.class, DownloadActivity.class, FavoriteActivity.class, ColorActivity.class, UserActivity.class};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            // All five items must be visible, the user item only because a user is signed in.
            assertTrue(nav.getMenu().findItem(items[i]).isVisible());
            nav.getMenu().performIdentifierAction(items[i], 0);
            started[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        Color color = (Color) started[3].getSerializableExtra("color");
        // The colour screen receives colour 18 as a Color extra.
        assertEquals(18 + " signal orange ff9900", color.id + " " + color.name + " " + color.color);
        User user = (User) started[4].getSerializableExtra("user");
        // The user screen receives a User built from the signed-in AuthUser, with the same id and
        // the login as username.
        assertEquals(1 + " alice", user.id + " " + user.username);
    }
}
