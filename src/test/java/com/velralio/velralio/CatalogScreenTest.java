/*
 * Checks the catalog screen for catalog 6. Each of its four tabs requests wallpapers with its own
 * ordering and a published-since date, and the date menu reloads only the sorted tabs with a new
 * start date. The helpers count exact request lines in the server log, so a tab that asks twice or
 * with other parameters fails the counts.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class CatalogScreenTest extends ServerTest {

    static String daysAgo(long days) {
        // Formats the date that many days before now, using 86400000 ms per day, in the yyyy-MM-dd
        // form of the published_on filter.
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 86400000L * days);
    }

    static long requests(String ordering, String since) {
        // The size filter and catalog=6 are fixed here, and whole lines are compared, so every
        // parameter and its order must match.
        String line = "GET /api/mobile/fon/?page=1&ordering=" + ordering + "&published_on=" + since
                + "&width__gte=320&height__gte=470&catalog=6";
        return server.log().stream().filter(line::equals).count();
    }

    @Test
    public void catalogTabsLoadAndTheDateMenuRefiltersTheSortedOnes() {
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
                new Intent().putExtra("id", 6).putExtra("name", "Nature")).setup().get();
        assertEquals("NATURE", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(activity.getString(R.string.fragment_new) + activity.getString(R.string.fragment_downloads)
                + activity.getString(R.string.fragment_votings) + activity.getString(R.string.fragment_random),
                "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());

        // New is unfiltered; the sorted tabs start at six months back.
        String sixMonths = daysAgo(180);
        // The three sorted tabs differ only in ordering: downloads, votings and "?".
        waitFor("the four tabs", () -> requests("", "") == 1 && requests("-fon_stat__downloads", sixMonths) == 1
                && requests("-fon_stat__votings", sixMonths) == 1 && requests("?", sixMonths) == 1);

        // The New tab clears the menu while it is shown; the sorted tabs have it.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The New tab is shown first, so the toolbar menu starts empty.
        assertEquals(0, menu.size());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the page change reach the toolbar before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_pref_six_month).isChecked());

        String week = daysAgo(7);
        // Choosing a week sends one new request from each sorted tab, starting seven days back.
        menu.performIdentifierAction(R.id.action_pref_for_week, 0);
        waitFor("the sorted tabs for a week", () -> requests("-fon_stat__downloads", week) == 1
                && requests("-fon_stat__votings", week) == 1 && requests("?", week) == 1);
        assertTrue(menu.findItem(R.id.action_pref_for_week).isChecked());
        assertFalse(menu.findItem(R.id.action_pref_six_month).isChecked());
        // The New tab is not reloaded and still has its single unfiltered request.
        assertEquals(1, requests("", ""));
    }
}
