/*
 * Tests the paged wallpaper grid. On MainActivity's third tab it checks that page 1 loads once,
 * that ad rows span both columns and that scrolling near the end fetches the next page. A tap
 * opens WallpaperActivity with the loaded list and paginator, that screen pages further and hands
 * the longer list back through the activity result, and pulling down reloads page 1 alone. A
 * second test checks that a catalog with no wallpapers shows the empty view. Requests are matched
 * against the server's log of request lines.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Paginators.GridParamsPaginator;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

public class WallpaperGridTest extends ServerTest {

    /**
     * Request line for page %d of the new list; the width and height floors are the screen's
     * 320x470.
     */
    static final String NEW_PAGE = "GET /api/mobile/fon/?page=%d&ordering=&published_on=&width__gte=320&height__gte=470";

    static long count(String line) {
        // Counts exact matches only, so a page fetched twice counts 2.
        return server.log().stream().filter(line::equals).count();
    }

    /** A finger's drag down; then the host's part: Robolectric never calls View.onAnimationEnd, which starts the refresh. */
    static void pullDown(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then a move every 40 px up to 440, then up there: a 430 px drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 440; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 440, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // onAnimationEnd is protected, hence setAccessible; it is called only on the refresh
        // circle child, found by its class's simple name.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void newTabPagesItsGridOpensTheWallpaperScreenAndTakesTheListBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        GridFragmentList tab = (GridFragmentList) ((ViewPagerAdapter) pager.getAdapter()).getItem(2);
        RecyclerView grid = tab.getView().findViewById(R.id.grid_view);
        GridImageAdapter adapter = tab.wallpaperGrid.imgAdapter;
        waitFor("page 1", () -> adapter.getItemCount() > 0);
        assertEquals(1, count(String.format(NEW_PAGE, 1)));

        // 20 wallpapers of at least the screen's 320x470, an ad row after each 10, spanning both columns.
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // 22 = 20 wallpapers + 2 ads: an ad at 10 after wallpapers 0–9, and another at 21 after
        // the next ten.
        assertEquals(22, adapter.getItemCount());
        for (int i = 0; i < 22; i++) {
            assertEquals(i == 10 || i == 21 ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(i));
        }
        assertEquals(GridImageAdapter.TYPE_AD, adapter.getItemViewType(21));
        TextView size = layout.findViewByPosition(0).findViewById(R.id.size);
        // A tile's size label shows the fourth field of its item.
        assertEquals(adapter.GetItems().get(0).four, size.getText().toString());

        // Within 7 of the end the next page comes.
        assertEquals(0, count(String.format(NEW_PAGE, 2)));
        // Position 15 of 22 is 7 from the end, close enough to fetch page 2, which adds another 22
        // rows.
        grid.scrollToPosition(15);
        waitFor("page 2", () -> adapter.getItemCount() == 44);
        assertEquals(1, count(String.format(NEW_PAGE, 2)));

        // A tap hands the loaded list and the paginator to the wallpaper screen.
        grid.scrollToPosition(23);
        waitFor("tile 23", () -> layout.findViewByPosition(23) != null);
        // Adapter position 23 is list item 21 once the two ads before it are skipped, since
        // GetItems holds the wallpapers only.
        layout.findViewByPosition(23).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        // The list is passed through the memory cache under the intent's bag_hash key.
        assertEquals(adapter.GetItems(), GlobalContext.getInstance().memoryCache.get(open.getStringExtra("bag_hash")));
        assertEquals(adapter.GetItems().get(21).first.intValue(), open.getIntExtra("id", 0));
        assertEquals(2, ((GridParamsPaginator) open.getSerializableExtra("paginator")).GetCurrent().intValue());

        // On the last wallpaper the screen loads page 3; back hands the longer list back.
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        ViewPager pages = wallpaper.findViewById(R.id.viewpager);
        // The wallpaper screen opens at the tapped wallpaper's index in the list, 21.
        assertEquals(21, pages.getCurrentItem());
        pages.setCurrentItem(39);
        // Moving to 39, the last of 40 wallpapers, fetches page 3, which brings the count to 42.
        waitFor("page 3", () -> pages.getAdapter().getCount() == 42);
        pages.setCurrentItem(41);
        wallpaper.onBackPressed();
        assertEquals(ResultCode.BACK_FROM_WALLPAPER.intValue(), shadowOf(wallpaper).getResultCode());
        Intent back = shadowOf(wallpaper).getResultIntent();
        // The result is fed back to MainActivity, whose adapter then holds all 42 wallpapers; the
        // result also carries the id of the last one seen.
        shadowOf(main).receiveResult(open, shadowOf(wallpaper).getResultCode(), back);
        assertEquals(42, adapter.GetItems().size());
        assertEquals(adapter.GetItems().get(41).first.intValue(), back.getIntExtra("id", 0));
        int last = adapter.getPosition(back.getIntExtra("id", 0));
        // The grid scrolls until that wallpaper's position is visible.
        waitFor("the grid at the last one seen", () -> layout.findLastVisibleItemPosition() >= last);

        // Pulling down reloads page 1 alone.
        grid.scrollToPosition(0);
        waitFor("the top", () -> layout.findFirstCompletelyVisibleItemPosition() == 0);
        pullDown(tab.getView().findViewById(R.id.grid_swiperefresh));
        // After the second page-1 request the grid holds 22 rows again, so the refresh replaces
        // the list instead of adding to it.
        waitFor("page 1 again", () -> count(String.format(NEW_PAGE, 1)) == 2 && adapter.getItemCount() == 22);
    }

    @Test
    public void aGridWithNothingShowsItsEmptyView() {
        // The page request for catalog 999 returns no wallpapers here.
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
                new Intent().putExtra("id", 999).putExtra("name", "none")).setup().get();
        View newTab = ((ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        waitFor("the empty view", () -> newTab.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // When the list is empty, the progress bar is gone and the grid holds no rows; the catalog
        // id is appended to the page query.
        assertEquals(View.GONE, newTab.findViewById(R.id.grid_progress_bar).getVisibility());
        assertEquals(0, ((RecyclerView) newTab.findViewById(R.id.grid_view)).getAdapter().getItemCount());
        assertTrue(server.log().contains("GET /api/mobile/fon/?page=1&ordering=&published_on=&width__gte=320&height__gte=470&catalog=999"));
    }
}
