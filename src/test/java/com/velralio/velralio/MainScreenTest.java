/*
 * Checks that MainActivity opens on five tabs with the second one, Best, selected, and that Best's
 * grid fills from the server that ServerTest starts. bestGrid takes the pager's page at index 1
 * and returns that fragment's RecyclerView, and ShowMainScreen reuses it.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends ServerTest {

    /** The Best tab's grid, once it has loaded from the server. */
    static RecyclerView bestGrid(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Index 1 is the same position that the test below asserts is selected; the casts expect a
        // FragmentStatePagerAdapter whose item 1 is a GridFragmentList with its view already
        // built.
        GridFragmentList best = (GridFragmentList) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        return best.getView().findViewById(R.id.grid_view);
    }

    @Test
    public void startShowsTabsWithBestSelectedAndItsGridFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(activity.getString(R.string.fragment_category) + "," + activity.getString(R.string.fragment_best) + ","
                + activity.getString(R.string.fragment_new) + "," + activity.getString(R.string.fragment_collection) + ","
                + activity.getString(R.string.fragment_random), String.join(",", titles));
        assertEquals(1, tabs.getSelectedTabPosition());

        // The grid loads in the background, so waitFor runs the main looper until the adapter has
        // at least one item, failing after 30 seconds.
        waitFor("the Best grid", () -> bestGrid(activity).getAdapter().getItemCount() > 0);
        // The server's request log must hold a request for page 1 of the list ordered by votings
        // descending; published_on is matched only as a prefix, so its value is not checked.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("fon/?page=1&ordering=-fon_stat__votings&published_on=")));
        TextView size = bestGrid(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.size);
        // The first tile's size label must be digits, an x, then digits, for example "3840x2160".
        assertTrue(size.getText().toString().matches("\\d+x\\d+"));
    }
}
