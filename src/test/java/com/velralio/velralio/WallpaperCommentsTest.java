/*
 * Drives the comment block on WallpaperActivity's page against the test server, opening screens
 * through WallpaperVoteTest's helpers. The first test reads the comment tree, posts a top-level
 * comment and a reply through the post helper, then votes, checking the rows shown and the form
 * each request sent. The second covers a post that fails and requests whose answers arrive after
 * the screen is destroyed. The third checks a wallpaper whose comments are closed and one where a
 * guest may not comment.
 */
package com.velralio.velralio;

import static com.velralio.velralio.WallpaperVoteTest.open;
import static com.velralio.velralio.WallpaperVoteTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WallpaperCommentsTest extends ServerTest {

    /** Each shown comment as "text|left margin". */
    private static String shown(LinearLayout list) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            // The margin comes from each row's layout params: in the expectations below 0 marks a
            // top-level comment and 25 a reply.
            res.add(((TextView) c.findViewById(R.id.comment)).getText() + "|" + ((LinearLayout.LayoutParams) c.getLayoutParams()).leftMargin);
        }
        return String.join(", ", res);
    }

    /**
     * The page's own form and each comment's reply form use the same field and button ids, so one
     * helper serves both.
     */
    private static void post(View form, String text) {
        ((EditText) form.findViewById(R.id.comment_text)).setText(text);
        form.findViewById(R.id.comment_post).performClick();
    }

    @Test
    public void commentsShowTheTreeAndTakeACommentAReplyAndAVote() throws Exception {
        WallpaperActivity activity = open(101);
        View page = page(activity);
        LinearLayout list = page.findViewById(R.id.comments_block);
        TextView count = page.findViewById(R.id.comments_cnt);
        waitFor("the comments", () -> list.getChildCount() > 0);
        assertEquals(" \u2022 4", count.getText().toString());
        // Each reply follows its parent, so the two 25-margin rows sit under the two top-level
        // comments.
        assertEquals("Love it|0, Nice one|25, Not my style|0, Set it on my phone right away|25", shown(list));

        post(page.findViewById(R.id.commentLayout), "Lovely lake");
        waitFor("the list with the new comment", () -> list.getChildCount() == 5);
        // A new top-level comment goes to the end of the list, and its request carries no parent.
        assertEquals("{fon=101, comment=Lovely lake}", server.last("comment/add/").form.toString());

        View first = list.getChildAt(0);
        first.findViewById(R.id.comment_answer).performClick();
        // Posting from the first row's form, opened by its answer button, adds parent=1; the reply
        // lands after that comment's existing reply, at index 2, and the counter counts both new
        // comments.
        post(first.findViewById(R.id.comment_form), "Agreed");
        waitFor("the list with the reply", () -> list.getChildCount() == 6);
        assertEquals("{fon=101, comment=Agreed, parent=1}", server.last("comment/add/").form.toString());
        assertEquals(" \u2022 6", count.getText().toString());
        assertEquals("Love it|0, Nice one|25, Agreed|25, Not my style|0, Set it on my phone right away|25, Lovely lake|0", shown(list));

        // Row 3 is "Not my style", which the vote request shows as comment 2; the local mark is
        // stored at the click, before the server's new total comes back, and the up button then
        // stops taking clicks.
        View votes = list.getChildAt(3).findViewById(R.id.comment_mark_block);
        votes.findViewById(R.id.comment_mark_up).performClick();
        assertEquals(1, activity.markCommentRepository.getById(2).mark);
        waitFor("the new total", () -> ((TextView) votes.findViewById(R.id.comment_mark_txt)).getText().toString().equals("+1"));
        assertEquals("{comment=2, mark=1}", server.last("comment/vote/").form.toString());
        assertFalse(votes.findViewById(R.id.comment_mark_up).isClickable());
    }

    /** A comment that the server never got stays in its field; answers that come after the screen has closed are dropped. */
    @Test
    public void aFailedCommentStaysAndAnswersAfterLeavingAreDropped() throws Exception {
        View page = page(open(101));
        LinearLayout list = page.findViewById(R.id.comments_block);
        waitFor("the comments", () -> list.getChildCount() > 0);
        EditText text = page.findViewById(R.id.comment_text);
        // With the base URL on a dead address the post fails; once the queued tasks have run, the
        // text is still in the field and both the field and the button are enabled again.
        GlobalContext.SetBaseURL(deadUrl());
        post(page.findViewById(R.id.commentLayout), "Lovely lake");
        drainTasks();
        assertEquals("Lovely lake", text.getText().toString());
        assertTrue(text.isEnabled() && page.findViewById(R.id.comment_post).isEnabled());

        GlobalContext.SetBaseURL(server.baseUrl());
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this task, parked on the latch,
        // keeps the later post and vote on that executor queued until the screen has been
        // destroyed.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        post(page.findViewById(R.id.commentLayout), "Lovely lake");
        list.getChildAt(0).findViewById(R.id.comment_mark_up).performClick();
        WallpaperVoteTest.opened.pause().stop().destroy();
        hold.countDown();
        drainTasks();
        // The vote still reaches the server even though its answer comes back to a destroyed
        // screen.
        assertEquals("{comment=1, mark=1}", server.last("comment/vote/").form.toString());
    }

    @Test
    public void blockedCommentsHideTheFormAndGuestsGetItDisabledWhereAnonymousIsBlocked() throws Exception {
        View closed = page(open(108));
        assertEquals(View.GONE, closed.findViewById(R.id.commentLayout).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.commentBlockLayout).getVisibility());
        // With comments closed on wallpaper 108, the form is hidden, the closed notice shows and
        // the comments are never requested.
        assertNull(server.last("comment/108/"));

        WallpaperActivity activity = open(102);
        View guest = page(activity);
        LinearLayout list = guest.findViewById(R.id.comments_block);
        waitFor("the comments", () -> list.getChildCount() > 0);
        // Wallpaper 102 opened without signing in: the field and post button are disabled, rows
        // offer no answer button, and the sign-in notice starts LoginActivity.
        assertFalse(guest.findViewById(R.id.comment_text).isEnabled());
        assertFalse(guest.findViewById(R.id.comment_post).isEnabled());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.comment_answer).getVisibility());
        View notice = guest.findViewById(R.id.commentAuthReqLayout);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
