package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Paginators.GridParamsPaginator;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.UUID;

public class WallpaperScreenTest extends ServerTest {

    /** Opens WallpaperActivity on id as a grid tile does: the list in the memory cache under bag_hash, the paginator as an extra. */
    static WallpaperActivity open(ArrayList<Quads<Integer, String, String, String>> items, GridParamsPaginator paginator, int id) {
        // A fresh random key on each call keeps lists from different tests apart in the shared
        // cache.
        String hash = UUID.randomUUID().toString();
        GlobalContext.getInstance().memoryCache.set(hash, items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("id", id).putExtra("bag_hash", hash).putExtra("paginator", paginator);
        // setup runs the activity through create, start and resume, so the pager and its adapter
        // exist when this returns.
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    /** A list of wallpapers by id, as a grid hands it over (id, image, colour, size). */
    static ArrayList<Quads<Integer, String, String, String>> items(int... ids) {
        ArrayList<Quads<Integer, String, String, String>> res = new ArrayList<>();
        for (int id : ids) {
            res.add(new Quads<>(id, "img" + id, "#ff9900", ""));
        }
        return res;
    }

    static ViewPager pager(WallpaperActivity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    /** The page at position, once its GET fon/N/ has filled it. */
    static View loaded(WallpaperActivity activity, int position) {
        // The adapter hands back the fragment for a position; its view may still be null if the
        // pager has not built that page yet.
        WallpaperFragment fragment = (WallpaperFragment) ((ViewPagerAdapter) pager(activity).getAdapter()).getItem(position);
        // Both checks are needed: the view is null until the fragment is created, and the size
        // line turns visible only after the wallpaper's data has arrived.
        waitFor("wallpaper page " + position, () -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.size).getVisibility() == View.VISIBLE);
        return fragment.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheWallpaperAndTheLastPageLoadsTheNextOne() throws Exception {
        GridParamsPaginator paginator = new GridParamsPaginator(new GridParams());
        // page(1) fetches the first result page from the test server; its first id is 101, so the
        // screen opens on position 0.
        ArrayList<Quads<Integer, String, String, String>> list = paginator.page(1);
        assertEquals(101, (int) list.get(0).first);
        WallpaperActivity activity = open(list, paginator, 101);

        View page = loaded(activity, 0);
        assertTrue(server.log().contains("GET /api/mobile/fon/101/"));
        // The size line is the dimensions and the file size, joined by " | ".
        assertEquals("3840x2160 | 2.4 MB", text(page, R.id.size));
        assertEquals("1", text(page, R.id.stat_favorite));
        // Large counts are grouped with a space, so 1240 downloads read "1 240".
        assertEquals("1 240", text(page, R.id.stat_download));
        ViewGroup tags = page.findViewById(R.id.tags);
        assertEquals(5, tags.getChildCount());
        assertEquals("sunset", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("nature", ((TextView) tags.getChildAt(4)).getText().toString());
        assertTrue(((ViewGroup) page.findViewById(R.id.similar)).getChildCount() > 0);
        View user = page.findViewById(R.id.user_block);
        assertEquals("alice", text(user, R.id.user_block_name));
        assertFalse(text(user, R.id.user_block_date).isEmpty());
        // The colour block holds three children for this wallpaper.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.color_block)).getChildCount());
        ViewGroup favorites = page.findViewById(R.id.favorites);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        // The last child of the favorites row must be an image, not a text.
        assertTrue(favorites.getChildAt(favorites.getChildCount() - 1) instanceof ImageView);

        // Swipe to the next page, then to the last one, which asks the paginator for page 2.
        pager(activity).setCurrentItem(1);
        loaded(activity, 1);
        assertTrue(server.log().contains("GET /api/mobile/fon/" + list.get(1).first + "/"));
        pager(activity).setCurrentItem(list.size() - 1);
        // A count of 40 shows that page 2's items were appended after page 1's once the pager
        // reached the last page.
        waitFor("page 2 added", () -> pager(activity).getAdapter().getCount() == 40);
        // Only the start of the request is fixed; the rest of the query after page=2& is not
        // checked.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/fon/?page=2&")));
    }

    @Test
    public void tapOnTheImageOpensTheScreenCappedFullViewAndBackClosesItFirst() {
        // With a null paginator and a one-item list, the screen has nothing further to page to.
        WallpaperActivity activity = open(items(101), null, 101);
        View page = loaded(activity, 0);
        ImageView image = page.findViewById(R.id.imageView);
        waitFor("the preview", () -> image.getDrawable() != null);
        View full = page.findViewById(R.id.fullRelativeLayoutView);

        image.performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // 3840x2160 on the 470 px high screen asks for 835x470.
        waitFor("the full image", () -> full.findViewById(R.id.fullImageLoad).getVisibility() == View.GONE);
        assertTrue(server.log().contains("GET /img/fon/101/835x470/sunset-over-the-lake-101.jpg"));

        // The first back press only hides the full view; the activity must not finish yet.
        activity.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(activity.isFinishing());
        image.performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // Tapping the full image closes it too, just as back does.
        page.findViewById(R.id.fullImageView).performClick();
        assertEquals(View.GONE, full.getVisibility());

        // With the full view closed, back finishes the screen. The result code is
        // BACK_FROM_WALLPAPER, and the result intent carries the id of the wallpaper on screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals((int) ResultCode.BACK_FROM_WALLPAPER, shadowOf(activity).getResultCode());
        assertEquals(101, shadowOf(activity).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void copyrightLinkOpensTheDialog() {
        WallpaperActivity activity = open(items(101), null, 101);
        loaded(activity, 0).findViewById(R.id.user_copyright).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.user_copyright_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.user_copyright_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** The size line caps the longer side at 4096 (getRash); the full view caps the height at the screen's. */
    @Test
    public void sizesAreCapped() {
        // Each expected size has its longer side at most 4096. 240x320 is below both caps, so it
        // stays as it is.
        int[] ids = {101, 103, 111, 124, 144, 126};
        String[] sizes = {"3840x2160", "4096x2304", "2457x4096", "4096x4096", "2304x4096", "240x320"};
        // Opening on 111 starts at position 2, but loaded still reaches every page by its position
        // in the list.
        WallpaperActivity activity = open(items(ids), null, 111);
        for (int i = 0; i < ids.length; i++) {
            // Only the dimensions are compared: the text before the first space of the size line.
            assertEquals(sizes[i], text(loaded(activity, i), R.id.size).split(" ")[0]);
        }
        ImageView image = loaded(activity, 5).findViewById(R.id.imageView);
        waitFor("the preview", () -> image.getDrawable() != null);
        image.performClick();
        // The 320 px height is under the 470 px screen height, so the full view asks for 240x320
        // unchanged.
        waitFor("the full image", () -> server.log().stream().anyMatch(l -> l.startsWith("GET /img/fon/126/240x320/")));
    }
}
