/*
 * Robolectric tests of wallpaper voting, of the vote colour scale, and of the screen when the
 * server cannot be reached. The open and page helpers are also used by WallpaperReportShareTest.
 * open fetches the wallpaper with VelraLioApi.GetByIdList and stores it in the memory cache under
 * a random key, as a grid would. It then starts WallpaperActivity with id and bag_hash, keeps the
 * controller in opened, and waits until the page's nested scroll view is visible. Each vote is
 * checked in up to three places: markRepository, the count's text and colour, and the form posted
 * to fonvote/.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WallpaperVoteTest extends ServerTest {

    /** The lifecycle of the screen that open started last. */
    static ActivityController<WallpaperActivity> opened;

    /** Opens WallpaperActivity on one wallpaper the way a grid tap does and waits until its page is filled. */
    static WallpaperActivity open(int id) throws Exception {
        ArrayList<Quads<Integer, String, String, String>> items = new ArrayList<>();
        // The list is built from real API data (image, colour, size), so it matches what a grid
        // passes to the screen.
        for (Fon fon : VelraLioApi.GetByIdList(Collections.singletonList(id))) {
            items.add(new Quads<>(fon.id, fon.img, fon.color, fon.nsize));
        }
        String hash = UUID.randomUUID().toString();
        GlobalContext.getInstance().memoryCache.set(hash, items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("id", id).putExtra("bag_hash", hash);
        opened = Robolectric.buildActivity(WallpaperActivity.class, intent).setup();
        WallpaperActivity activity = opened.get();
        // The nested scroll view turns visible only when the page has been filled from the server.
        waitFor("wallpaper " + id, () -> page(activity).findViewById(R.id.nested_scroll).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The WallpaperFragment's view on screen. */
    static View page(WallpaperActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // This uses the pager's current item, so after a swipe it returns the newly shown page.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static int resId(ImageView view) {
        // The shadow records which drawable resource the image was made from, so the vote arrows
        // can be compared with mark_up, mark_down and their grey forms.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voteUpThenDownStoresTheMarkMovesTheCountAndTellsTheServer() throws Exception {
        WallpaperActivity activity = open(101);
        View page = page(activity);
        TextView count = page.findViewById(R.id.markText);
        ImageView up = page.findViewById(R.id.markBlockUp), down = page.findViewById(R.id.markBlockDown);
        // Positive counts carry a leading "+", which is stripped before parsing; for example "+5"
        // gives 5.
        int before = Integer.parseInt(count.getText().toString().replace("+", ""));

        up.performClick();
        assertEquals(1, activity.markRepository.getById(101).getMark());
        assertEquals("+" + (before + 1), count.getText().toString());
        // Green is 70 plus the count, so a count that goes from 4 to 5 gives rgb(0, 75, 0).
        assertEquals(Color.rgb(0, before + 1 + 70, 0), count.getCurrentTextColor());
        // The arrow just used is disabled so the same vote can't be sent twice, while the other
        // arrow stays available.
        assertFalse(up.isClickable());
        assertTrue(down.isClickable());
        assertEquals(R.drawable.mark_up, resId(up));
        assertEquals(R.drawable.mark_down_grey, resId(down));
        // The vote is posted in the background, so wait for the request to reach the server.
        waitFor("the up vote", () -> server.last("fonvote/") != null);
        assertEquals("{fon=101, mark=1}", server.last("fonvote/").form.toString());

        down.performClick();
        assertEquals(-1, activity.markRepository.getById(101).getMark());
        // Switching the vote takes the up vote back too, as the server counts it.
        assertEquals("+" + (before - 1), count.getText().toString());
        assertTrue(up.isClickable());
        assertFalse(down.isClickable());
        assertEquals(R.drawable.mark_up_grey, resId(up));
        assertEquals(R.drawable.mark_down, resId(down));
        // last("fonvote/") still holds the up vote until the down vote arrives, so wait for mark
        // -1 specifically.
        waitFor("the down vote", () -> server.last("fonvote/").form.get("mark").equals("-1"));
        assertEquals("{fon=101, mark=-1}", server.last("fonvote/").form.toString());
    }

    @Test
    public void makeColorIsRedBelowZeroGreenFromZeroBrighterWithVotesUpTo255() throws Exception {
        // MakeColor is private and takes a boxed Integer, so reflection must look it up with
        // Integer.class, not int.
        Method makeColor = WallpaperFragment.class.getDeclaredMethod("MakeColor", Integer.class);
        makeColor.setAccessible(true);
        // A fragment that was never attached is enough, so MakeColor needs no view.
        WallpaperFragment fragment = new WallpaperFragment();
        int[] votes = {-300, -186, -185, -30, -1, 0, 20, 185, 186, 200};
        // Green is 70 plus the votes, capped at 255 from 185 up: 0 gives 46 hex and 20 gives 5a.
        // Red is 70 minus the votes, capped at 255 from -185 down: -1 gives 47 and -30 gives 64.
        String[] expected = {"ff0000", "ff0000", "ff0000", "640000", "470000", "004600", "005a00", "00ff00", "00ff00", "00ff00"};
        for (int i = 0; i < votes.length; i++) {
            assertEquals("votes " + votes[i], expected[i], makeColor.invoke(fragment, votes[i]));
        }
    }

    @Test
    public void withTheServerDownVotesStayLocalAndTheReportStillThanks() throws Exception {
        WallpaperActivity activity = open(101);
        View page = page(activity);
        LinearLayout comments = page.findViewById(R.id.comments_block);
        // Wait for the comments so there is a comment to vote on.
        waitFor("the comments", () -> comments.getChildCount() > 0);
        TextView count = page.findViewById(R.id.markText);
        String before = count.getText().toString();
        // Every later request goes to an address with nothing listening. sent records how many
        // requests the server had seen before that switch.
        GlobalContext.SetBaseURL(deadUrl());
        int sent = server.requests.size();

        page.findViewById(R.id.markBlockDown).performClick();
        comments.getChildAt(0).findViewById(R.id.comment_mark_down).performClick();
        page.findViewById(R.id.send_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending background tasks, so their failed requests are finished before the
        // checks.
        drainTasks();

        // The report thanks the user even though its request failed.
        assertEquals(activity.getString(R.string.report_submit_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, activity.markRepository.getById(101).getMark());
        // The comment vote is kept locally under the first comment's id, 1.
        assertEquals(-1, activity.markCommentRepository.getById(1).mark);
        assertEquals(Integer.parseInt(before.replace("+", "")) - 1, Integer.parseInt(count.getText().toString().replace("+", "")));
        assertEquals("+5", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_mark_txt)).getText().toString());
        List<String> log = server.log();
        // Only requests made after the switch are checked; none of the vote, comment vote or
        // report requests may have reached the test server.
        assertTrue(log.subList(sent, log.size()).stream().noneMatch(l -> l.matches(".*(fonvote|comment/vote|report)/.*")));
        // Failed requests must leave the screen open.
        assertFalse(activity.isFinishing());
    }
}
