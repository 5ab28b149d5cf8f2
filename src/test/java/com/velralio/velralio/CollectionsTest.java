/*
 * Checks collections. The main screen's fourth tab pages its list 20 at a time and opens
 * CollectionActivity on a click. A page that fails shows a toast and is asked for again on a later
 * scroll. The collection screen shows its grid and a blurred toolbar, and it votes. Each vote is
 * checked in three places: the local collection_marks database, the visible count and buttons, and
 * the PUT request in the server log.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CollectionsTest extends ServerTest {

    @Test
    public void collectionsTabPagesRowsAndOpensACollection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        // ViewPagerAdapter returns the very fragment it was given, so that fragment's view holds
        // the tab's list.
        RecyclerView list = ((ViewPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.collection_recyclerView);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 20);
        assertTrue(server.log().contains("GET /api/mobile/collection/?page=1"));

        View first = CatalogListTest.row(list, 0);
        assertEquals("Warm evenings", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("6", ((TextView) first.findViewById(R.id.count)).getText().toString());

        // At the end the next page comes: 24 collections in all.
        CatalogListTest.row(list, 19);
        // Reaching row 19, the last of page 1, loads page 2, which brings the total to 24.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 24);
        assertTrue(server.log().contains("GET /api/mobile/collection/?page=2"));

        // The 24th row carries collection id 24.
        CatalogListTest.row(list, 23).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(24, ((Collection) started.getSerializableExtra("collection")).id.intValue());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        RecyclerView list = ((ViewPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.collection_recyclerView);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 20);

        // Points the client at an address that does not answer, so the next page fails.
        GlobalContext.SetBaseURL(deadUrl());
        CatalogListTest.row(list, 19);
        // Runs the pending work so the failure and its toast arrive before the checks.
        drainTasks();
        assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        // The failed page adds no rows.
        assertEquals(20, list.getAdapter().getItemCount());

        GlobalContext.SetBaseURL(server.baseUrl());
        // Scrolling back to the top and down to the end again fires the next-page load anew, now
        // against the working server.
        CatalogListTest.row(list, 0);
        CatalogListTest.row(list, 19);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 24);
    }

    static String storedMark(CollectionActivity activity, int id) {
        // Reads the stored mark straight from the activity's SQLite database, opened read-only.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("collection_marks.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select mark from collection_marks where collection_id = ?", new String[]{"" + id})) {
            // Returns null for no row or for more than one, so a duplicate mark also fails the
            // test.
            return c.moveToFirst() && c.getCount() == 1 ? c.getString(0) : null;
        }
    }

    static void assertButtons(CollectionActivity activity, boolean upChosen) {
        ImageView up = activity.findViewById(R.id.vote_up), down = activity.findViewById(R.id.vote_down);
        // The chosen button is disabled at full alpha 255, while the other stays enabled and
        // dimmed to 125.
        assertEquals(!upChosen, up.isEnabled());
        assertEquals(upChosen, down.isEnabled());
        assertEquals(upChosen ? 255 : 125, up.getImageAlpha());
        assertEquals(upChosen ? 125 : 255, down.getImageAlpha());
    }

    @Test
    public void collectionScreenShowsItsGridAndVotes() throws Exception {
        // Fetches collection 24 through the app's client, so the expected count starts from the
        // server's current mark.
        Collection collection = VelraLioApi.GetCollection(24);
        int mark = collection.mark;
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class,
                new Intent().putExtra("collection", collection)).setup().get();
        assertEquals(collection.name.toUpperCase(), activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.findViewById(R.id.grid_view);
        waitFor("the collection's grid", () -> grid.getAdapter().getItemCount() > 0);
        assertTrue(server.log().contains("GET /api/mobile/collection/24/fons/?page=1"));
        assertEquals(22, grid.getAdapter().getItemCount());
        View toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar gets a bitmap background once the blur finishes, drawn at alpha 160.
        waitFor("the blurred header", () -> toolbar.getBackground() instanceof BitmapDrawable);
        assertEquals(160, toolbar.getBackground().getAlpha());

        TextView count = activity.findViewById(R.id.vote);
        assertEquals("+" + mark, count.getText().toString());
        // With no vote yet, both buttons are enabled.
        assertTrue(activity.findViewById(R.id.vote_up).isEnabled() && activity.findViewById(R.id.vote_down).isEnabled());

        activity.findViewById(R.id.vote_up).performClick();
        // The mark is stored and the count updated at once, while the PUT is only awaited
        // afterwards.
        assertEquals("1", storedMark(activity, 24));
        assertEquals("+" + (mark + 1), count.getText().toString());
        assertButtons(activity, true);
        waitFor("the up vote", () -> server.log().contains("PUT /api/mobile/collection/24/vote/ {mark=1}"));

        activity.findViewById(R.id.vote_down).performClick();
        assertEquals("-1", storedMark(activity, 24));
        // Switching to down stores -1, and the count shows the original mark rather than one below
        // it, so the display is the server mark plus the local vote.
        assertEquals("+" + mark, count.getText().toString());
        assertButtons(activity, false);
        // The switch sends a second PUT with mark -1.
        waitFor("the down vote", () -> server.log().contains("PUT /api/mobile/collection/24/vote/ {mark=-1}"));
    }
}
