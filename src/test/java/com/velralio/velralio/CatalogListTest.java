/*
 * Checks the catalog lists. The main screen's first tab and the sub-catalog screen load their
 * lists from the server, show each catalog as name and count, and open the right screen when
 * clicked. The static helpers scroll a RecyclerView to a position and wait until that row is laid
 * out, and other test classes reuse them. The last test feeds JSON straight into
 * CatalogGroup.getAttr.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.velralio.velralio.DomainModel.Catalog;
import com.velralio.velralio.DomainModel.CatalogGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CatalogListTest extends ServerTest {

    /** The row at a position of a list, scrolled into view. */
    static View row(RecyclerView list, int at) {
        list.scrollToPosition(at);
        // Layout after a scroll may come later, so this waits until the layout manager holds the
        // view.
        waitFor("row " + at, () -> list.getLayoutManager().findViewByPosition(at) != null);
        return list.getLayoutManager().findViewByPosition(at);
    }

    /** Each row of a list as "name|count". */
    static List<String> rows(RecyclerView list) {
        List<String> res = new ArrayList<>();
        // Scrolls to each position in turn, so lists longer than the screen are read in full.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            res.add(((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.count)).getText());
        }
        return res;
    }

    static RecyclerView loadedList(View root) {
        RecyclerView list = root.findViewById(R.id.catalog_recyclerView);
        // A non-empty adapter means the server's data has arrived.
        waitFor("the catalog list", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void categoryTabListsMainCatalogsByNameAndOpensThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        RecyclerView list = loadedList(pager);
        assertTrue(server.log().contains("GET /api/mobile/catalog/"));

        // Anime and Cars count their groups' wallpapers too (6 and 7).
        assertEquals("[Abstract|3, Animals|3, Anime|6, Art|1, Cars|7, City|4, Minimalism|4, Nature|12, Space|5]",
                rows(list).toString());
        // Row 7 is Nature, and its background is a plain colour drawable of this value.
        assertEquals(Color.parseColor("#2d8a3e"), ((ColorDrawable) row(list, 7).getBackground()).getColor());

        // A catalog without a group opens CatalogActivity with its id and name.
        row(list, 7).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("id", 0));
        assertEquals("Nature", started.getStringExtra("name"));

        // Cars has a group, so it opens SubCatalogActivity and passes the whole serialised
        // Catalog.
        row(list, 4).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCatalogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cars", ((Catalog) started.getSerializableExtra("catalog")).slug);
    }

    @Test
    public void subCatalogScreenListsTheAnimeGroup() {
        // Only id, name and slug are set, and the slug "anime" selects the group.
        Catalog anime = new Catalog();
        anime.id = 2;
        anime.name = "Anime";
        anime.slug = "anime";
        SubCatalogActivity activity = Robolectric.buildActivity(SubCatalogActivity.class,
                new Intent().putExtra("catalog", anime)).setup().get();
        RecyclerView list = loadedList(activity.getWindow().getDecorView());
        assertEquals("ANIME", activity.getSupportActionBar().getTitle());
        assertEquals("[Fantasy|2, Mecha|2, Slice of life|2]", rows(list).toString());
    }

    @Test
    public void getAttrPicksTheGroupAndSortsItByNameCaseSensitively() {
        CatalogGroup group = new Gson().fromJson("{\"main\":[{\"name\":\"b\"},{\"name\":\"a\"},{\"name\":\"C\"}],"
                + "\"anime\":[{\"name\":\"y\"},{\"name\":\"x\"}],\"cars\":[{\"name\":\"q\"},{\"name\":\"Q\"}]}", CatalogGroup.class);
        for (String slug : new String[]{null, "nature", "anime", "cars"}) {
            StringBuilder names = new StringBuilder();
            for (Catalog c : group.getAttr(slug)) {
                names.append(c.name);
            }
            // A null slug and a slug without its own group, such as "nature", both fall back to
            // main. The sort uses plain string order, so capitals come first: C before a and b,
            // and Q before q.
            assertEquals(slug, slug == null || slug.equals("nature") ? "Cab" : slug.equals("anime") ? "xy" : "Qq", names.toString());
        }
    }
}
