/*
 * Drives the favourites screen for a signed-in user and for a guest, and holds screen helpers that
 * other screen tests reuse. fromDrawer yields the intent the main drawer starts, grid finds a
 * screen's adapter, remove taps a tile's remove button, and ids joins the shown wallpaper ids. A
 * signed-in user's favourites come from the server's paged favourite list, and a removal goes to
 * the server as a DELETE carrying the wallpaper id and the session. A guest's favourites come from
 * the local repository, are fetched by id, and are removed only locally.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velralio.stub.ApiServer;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.Repositories.FavoriteRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

public class FavoriteScreenTest extends ServerTest {

    /** The intent that the main screen's drawer item starts. */
    static Intent fromDrawer(int item) {
        // The main activity must be fully set up so that selecting the item makes it start an
        // activity, which its shadow then records.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    static GridImageAdapter grid(Activity activity) {
        return (GridImageAdapter) ((RecyclerView) activity.findViewById(R.id.grid_view)).getAdapter();
    }

    /** Taps the remove button of the tile at this position; returns the wallpaper id it showed. */
    static int remove(Activity activity, int position) {
        RecyclerView.LayoutManager tiles = ((RecyclerView) activity.findViewById(R.id.grid_view)).getLayoutManager();
        // A tile's view exists only after the RecyclerView has laid out that position, so the tap
        // waits for it.
        waitFor("tile " + position, () -> tiles.findViewByPosition(position) != null);
        // The id is read before the click because a removal shifts the remaining items.
        int id = grid(activity).GetItems().get(position).first;
        tiles.findViewByPosition(position).findViewById(R.id.remove).performClick();
        return id;
    }

    static String ids(Activity activity) {
        // The first value of each item is the wallpaper id, e.g. "104,101".
        return grid(activity).GetItems().stream().map(item -> item.first.toString()).collect(Collectors.joining(","));
    }

    @Test
    public void signedInShowsTheUsersFavouritesAndRemovesOnTheServer() throws Exception {
        GlobalContext.SetUser(VelraLioApi.LogIn("alice", "alice123"));
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, fromDrawer(R.id.menu_favorite)).setup().get();
        // At least 20 tiles shows the first page has arrived; the exact count is not checked.
        waitFor("alice's favourites", () -> grid(activity).getItemCount() >= 20);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /api/mobile/favorite/1/?page=1")));

        FavoriteRepository local = new FavoriteRepository(activity);
        local.open();
        // Seeds the first tile's id locally, so the test can check that removing it also clears
        // the local row.
        local.create(grid(activity).GetItems().get(0).first);
        int removed = remove(activity, 0);
        local.open();
        assertNull(local.getById(removed));
        local.close();
        // The delete reaches the server asynchronously, so the test waits for it before reading
        // it.
        waitFor("the server's delete", () -> server.last("favorite/trigger/") != null);
        ApiServer.Req delete = server.last("favorite/trigger/");
        assertEquals("DELETE", delete.method);
        assertEquals(String.valueOf(removed), delete.form.get("fon"));
        assertEquals(GlobalContext.GetUser().session_key, delete.session);
        // Commas on both sides keep an id such as 10 from matching inside 101.
        assertFalse(("," + ids(activity) + ",").contains("," + removed + ","));
    }

    @Test
    public void guestSeesLocalFavouritesThroughFonIdsAndRemovesThemLocally() {
        // The log size before this test, so later only this test's requests are searched for a
        // favourite trigger.
        int before = server.log().size();
        FavoriteRepository favorites = new FavoriteRepository(RuntimeEnvironment.getApplication());
        favorites.open();
        favorites.create(105);
        favorites.create(103);
        favorites.close();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, fromDrawer(R.id.menu_favorite)).setup().get();
        waitFor("the local favourites", () -> grid(activity).getItemCount() == 2);
        // Created as 105 and then 103, the ids are requested and shown as 103,105.
        assertTrue(server.log().contains("GET /api/mobile/fon/ids/?ids=103,105"));
        assertEquals("103,105", ids(activity));

        remove(activity, 0);
        assertEquals("105", ids(activity));
        remove(activity, 0);
        favorites.open();
        assertTrue(favorites.getAll().isEmpty());
        favorites.close();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // A guest's removals never reach the server's favourite trigger.
        assertFalse(server.log().subList(before, server.log().size()).stream().anyMatch(l -> l.contains("favorite/trigger/")));
    }
}
