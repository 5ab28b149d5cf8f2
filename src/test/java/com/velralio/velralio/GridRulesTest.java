/*
 * Checks the rules behind the wallpaper grids against the test server. It covers how
 * UpdateGridTask adds a page and locks or unlocks an adapter, and what a failed load shows on the
 * main screen. It also checks that the API client asks again after an error answer but reports an
 * unreachable server, and which query each paginator builds. lastApiCall strips the method and API
 * prefix from the newest logged request, so assertions compare only the path and query. Some tests
 * point the base URL at their own server or at a dead one.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Adapters.NoAdsGridImageAdapter;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Paginators.GridParamsPaginator;
import com.velralio.velralio.Paginators.IdsPaginator;
import com.velralio.velralio.Tasks.UpdateGridTask;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GridRulesTest extends ServerTest {

    static String lastApiCall() {
        List<String> log = server.log();
        // Null on an empty log; the newest request is the last entry.
        return log.isEmpty() ? null : log.get(log.size() - 1).replace("GET /api/mobile/", "");
    }

    @Test
    public void aPageAddsAndUnlocksAnEmptyPageLocks() {
        Context ctx = RuntimeEnvironment.getApplication();
        GridParamsPaginator paginator = new GridParamsPaginator(new GridParams());
        GridImageAdapter ads = new GridImageAdapter(ctx, null, paginator, new ArrayList<>());
        NoAdsGridImageAdapter noAds = new NoAdsGridImageAdapter(ctx, null, paginator, new ArrayList<>());

        // A page with wallpapers: added (an ad row after 10 here, none without ads), unlocked.
        ads.Lock();
        new UpdateGridTask(paginator, ads, ctx).execute(1);
        new UpdateGridTask(paginator, noAds, ctx).execute(1);
        waitFor("page 1", () -> ads.getItemCount() > 0 && noAds.getItemCount() > 0);
        assertFalse(ads.IsLock());
        // The ad adapter holds two items more than the 20 wallpapers, and position 10 spans two
        // columns there but one in the adapter without ads.
        assertEquals(22, ads.getItemCount());
        assertEquals(2, ads.getSpan(10));
        assertEquals(20, noAds.getItemCount());
        assertEquals(1, noAds.getSpan(10));

        // An empty page (past the last) locks, so scrolling asks for no more; what is shown stays.
        new UpdateGridTask(paginator, ads, ctx).execute(5);
        // The test waits on the lock rather than the count, because an empty page leaves the count
        // unchanged.
        waitFor("page 5", ads::IsLock);
        assertEquals(22, ads.getItemCount());
    }

    @Test
    public void serverDownShowsTheUpdateErrorToastAndLeavesTheGridUnlocked() throws Exception {
        // With a dead base URL every grid load on the main screen fails.
        GlobalContext.SetBaseURL(deadUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Tab 1 of the pager is the Best list.
        GridFragmentList best = (GridFragmentList) ((ViewPagerAdapter) pager.getAdapter()).getItem(1);
        // Catalogs, Best, New and Collections each fail with the toast; the grids were locked for their load.
        waitFor("four failed loads", () -> ShadowToast.shownToastCount() == 4);
        assertFalse(best.wallpaperGrid.imgAdapter.IsLock());
        assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        // The failed load added nothing.
        assertEquals(0, best.wallpaperGrid.imgAdapter.getItemCount());
    }

    /** An error answer is asked for again; a server that can't be reached is reported as such. */
    @Test
    public void anErrorAnswerIsAskedAgainAndNoConnectionIsReported() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer own = ownServer(ex -> {
            // The first request gets a 500 and every later one a 200 with a single wallpaper.
            if (asked.incrementAndGet() == 1) reply(ex, 500, "{\"detail\":\"Try again.\"}");
            else reply(ex, 200, "{\"results\":[{\"id\":101}]}");
        });
        try {
            GlobalContext.SetBaseURL(url(own));
            assertEquals(101, VelraLioApi.GetList(1, "", "", null).get(0).id.intValue());
            // Exactly two requests: the 500 was asked again once, then the 200 was accepted.
            assertEquals(2, asked.get());
        } finally {
            // Stopped in finally so the server goes away even when an assertion fails; 0 means no
            // delay.
            own.stop(0);
        }
        GlobalContext.SetBaseURL(deadUrl());
        // Against a dead URL the client throws the connection failure to the caller.
        assertThrows(ConnectException.class, () -> VelraLioApi.GetList(1, "", "", null));
    }

    @Test
    public void idsPaginatorAsksForTwentyFiveIdsAPage() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Fifty ids, 101 to 150, so page 1 covers 101–125 and page 2 covers 126–150.
        for (int id = 101; id <= 150; id++) {
            ids.add(id);
        }
        IdsPaginator paginator = new IdsPaginator(ids);
        // Ids 146 to 150 are unknown to the server and left out of its answer.
        assertEquals(25, paginator.page(1).size());
        // List.toString gives "[101, 102, …]"; the regex removes brackets and spaces to get the
        // comma-joined form that the request uses.
        assertEquals("fon/ids/?ids=" + ids.subList(0, 25).toString().replaceAll("[\\[\\] ]", ""), lastApiCall());
        // Page 2 asks for 126–150, and without the five unknown ids 20 come back.
        assertEquals(20, paginator.page(2).size());
        assertEquals(2, paginator.GetCurrent().intValue());
        int calls = server.log().size();
        // Page 3 starts at the list's end, page 4 past it: no call, the current page stays.
        assertTrue(paginator.page(3).isEmpty());
        assertTrue(paginator.page(4).isEmpty());
        // No request was sent for pages 3 or 4.
        assertEquals(calls, server.log().size());
        assertEquals(2, paginator.GetCurrent().intValue());
    }

    @Test
    public void gridParamsPaginatorUsesOnlyTheFirstFilterSet() throws Exception {
        GridParams params = new GridParams(6, "2020-01-01", "-fon_stat__downloads");
        params.tagId = 3;
        params.favoriteUserID = 1;
        params.colorId = 18;
        params.search = "car";
        params.userID = 2;
        params.collectionId = 24;
        GridParamsPaginator paginator = new GridParamsPaginator(params);
        String size = "width__gte=320&height__gte=470";
        // Each expected call is the query for the highest-priority filter still set: tag, then
        // favourite user, colour, search, user and collection, and finally the plain catalog
        // listing with its date, ordering and catalog.
        String[] expected = {
                "fon/tag/3/?page=2&" + size,
                "favorite/1/?page=2&ordering",
                "fon/color/18/?page=2&" + size,
                "search/?page=2&q=car&ordering=-fon_stat__downloads&" + size,
                "fon/?page=2&created_by=2&" + size,
                "collection/24/fons/?page=2",
                "fon/?page=2&ordering=-fon_stat__downloads&published_on=2020-01-01&" + size + "&catalog=6"};
        for (String call : expected) {
            paginator.page(2);
            assertEquals(call, lastApiCall());
            // Clears the filter just used, so the next call falls through to the next filter in
            // the order.
            if (params.tagId != null) params.tagId = null;
            else if (params.favoriteUserID != null) params.favoriteUserID = null;
            else if (params.colorId != null) params.colorId = null;
            else if (params.search != null) params.search = null;
            else if (params.userID != null) params.userID = null;
            else params.collectionId = null;
        }
        // Every call asked for page 2, so that page is current.
        assertEquals(2, paginator.GetCurrent().intValue());
        // The wallpaper_size pref, on unless saved off, adds the screen size.
        GlobalContext.GetSharedPreferences().edit().putBoolean("wallpaper_size", false).commit();
        paginator.page(1);
        assertEquals("fon/?page=1&ordering=-fon_stat__downloads&published_on=2020-01-01&catalog=6", lastApiCall());
    }
}
