/*
 * Tests the links on wallpaper 101's page: a tag, a colour, the author and a favourite user.
 * follow taps the link, checks which activity the tap asked to start and builds that activity from
 * the same intent. grid reads a screen's wallpaper ids once the expected count has loaded, and
 * title reads its action bar title. Each test then checks the new screen's title, its grid and the
 * requests in the server log.
 */
package com.velralio.velralio;

import static com.velralio.velralio.WallpaperScreenTest.items;
import static com.velralio.velralio.WallpaperScreenTest.loaded;
import static com.velralio.velralio.WallpaperScreenTest.open;
import static com.velralio.velralio.WallpaperScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Screens that the wallpaper page links to: tag, colour and user. */
public class WallpaperLinksTest extends ServerTest {

    /** Taps the view on wallpaper 101's page and starts the activity that the tap asked for. */
    static <T extends Activity> T follow(int block, int child, Class<T> type) {
        WallpaperActivity wallpaper = open(items(101), null, 101);
        View view = loaded(wallpaper, 0).findViewById(block);
        // A negative child means the block itself is tapped; otherwise the wait lasts until the
        // block has that child.
        waitFor("the links", () -> child < 0 || ((ViewGroup) view).getChildCount() > child);
        (child < 0 ? view : ((ViewGroup) view).getChildAt(child)).performClick();
        Intent intent = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the exact intent the tap produced, so its extras are the ones
        // the page set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The ids of a grid's wallpapers once its first page has loaded. */
    static String grid(View root, int count) {
        RecyclerView grid = root.findViewById(R.id.grid_view);
        // Waits for exactly count items, then joins their ids with spaces.
        waitFor(count + " wallpapers", () -> ((GridImageAdapter) grid.getAdapter()).GetItems().size() == count);
        StringBuilder ids = new StringBuilder();
        ((GridImageAdapter) grid.getAdapter()).GetItems().forEach(q -> ids.append(q.first).append(' '));
        return ids.toString().trim();
    }

    static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void tagOpensItsGrid() {
        TagActivity tag = follow(R.id.tags, 0, TagActivity.class);
        assertEquals("#SUNSET", title(tag));
        assertEquals("101 131 135", grid(tag.getWindow().getDecorView(), 3));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/fon/tag/2/?page=1&width__gte=")));
    }

    @Test
    public void colourOpensItsGridAndBarAndAnotherColourSwitchesThem() {
        ColorActivity color = follow(R.id.color_block, 0, ColorActivity.class);
        assertEquals("SIGNAL ORANGE", title(color));
        View root = color.getWindow().getDecorView();
        assertEquals("101 105 112 115 131 135 141", grid(root, 7));
        ViewGroup bar = color.findViewById(R.id.color_block);
        // The bar's 20 colours come from a separate request to the colours list.
        waitFor("the colour bar", () -> bar.getChildCount() == 20);
        assertTrue(server.log().contains("GET /api/mobile/colors/"));

        // The bar's child with view id 3 is colour 3: tapping it switches the title, status bar
        // colour and grid in place, and the grid is then fetched from colour 3.
        bar.findViewById(3).performClick();
        assertEquals("TRAFFIC RED", title(color));
        assertEquals(0xffc1121c, color.getWindow().getStatusBarColor());
        assertEquals("101 103 116 130 134", grid(root, 5));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/fon/color/3/?page=1&")));
    }

    @Test
    public void authorOpensTheUserTabs() {
        // -1 taps the author block itself.
        UserActivity user = follow(R.id.user_block, -1, UserActivity.class);
        assertEquals("  alice", title(user));
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) user.findViewById(R.id.viewpager)).getAdapter();
        // Tab 0 lists the user's uploads and tab 1 the first page of their favourites.
        assertEquals("101 105 110 111 119 128 137", grid(tabs.getItem(0).getView(), 7));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/fon/?page=1&created_by=1&")));
        assertTrue(grid(tabs.getItem(1).getView(), 20).startsWith("129 136 130"));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/favorite/1/?page=1")));

        ViewGroup friends = tabs.getItem(2).getView().findViewById(R.id.friend_linerLayout);
        waitFor("friends", () -> friends.getChildCount() == 3);
        assertEquals("carol", text(friends.getChildAt(1), R.id.name));
        // A friend row's intent carries that User; row 1 is carol, with id 3.
        friends.getChildAt(1).performClick();
        Intent friend = shadowOf(user).getNextStartedActivity();
        assertEquals(3, (int) ((User) friend.getSerializableExtra("user")).id);

        View about = tabs.getItem(3).getView();
        waitFor("about", () -> text(about, R.id.url).length() > 0);
        // The about tab shows the upload count, and its link opens the user's page under base_url.
        assertEquals("8", text(about, R.id.uploads));
        about.findViewById(R.id.url).performClick();
        assertEquals(user.getString(R.string.base_url) + "/user/alice/", shadowOf(user).getNextStartedActivity().getDataString());

        // A favourite user's avatar opens that user on the favourites tab.
        UserActivity eva = follow(R.id.favorites, 1, UserActivity.class);
        assertEquals("  eva", title(eva));
        // The favourite user's screen opens on tab 1, the favourites.
        assertEquals(1, ((ViewPager) eva.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
