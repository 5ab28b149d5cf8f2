/*
 * Robolectric tests of the wallpaper screen's report and share buttons, run against the test
 * server from ServerTest. Each test opens WallpaperActivity on one wallpaper through
 * WallpaperVoteTest.open, which returns only once the page is filled. It then clicks a button on
 * the current page from WallpaperVoteTest.page. The report test checks the reason list in the
 * dialog, the form posted to report/ and the thank-you toast. The share test waits for the
 * preview, then checks the JPEG written to the cache and the chooser intent that wraps an
 * ACTION_SEND.
 */
package com.velralio.velralio;

import static com.velralio.velralio.WallpaperVoteTest.open;
import static com.velralio.velralio.WallpaperVoteTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WallpaperReportShareTest extends ServerTest {

    @Test
    public void reportOffersTheReasonsAndSendsTheChosenOne() throws Exception {
        WallpaperActivity activity = open(103);
        page(activity).findViewById(R.id.send_report).performClick();
        // The report button shows a dialog, so the latest dialog Robolectric recorded is the
        // reason list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.getListView();
        String[] items = activity.getResources().getStringArray(R.array.report_items);
        assertEquals(items.length, reasons.getCount());
        for (int i = 0; i < items.length; i++) {
            // Order matters as well as text, since the reason sent to the server is the clicked
            // position, not the label.
            assertEquals(items[i], reasons.getItemAtPosition(i).toString());
        }
        // The first reason starts checked.
        assertEquals(0, reasons.getCheckedItemPosition());

        // Position 2 checks the third reason, so the posted form must carry reason=2.
        reasons.performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is posted off the main thread, so wait until the server has logged a request
        // to report/ before reading it.
        waitFor("the report", () -> server.last("report/") != null);
        assertEquals("{fon=103, reason=2}", server.last("report/").form.toString());
        assertEquals(activity.getString(R.string.report_submit_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesThePreviewAndOffersItWithTheLink() throws Exception {
        WallpaperActivity activity = open(104);
        View page = page(activity);
        ImageView preview = page.findViewById(R.id.imageView);
        // Sharing writes the preview into the cache, so wait until the preview has a drawable
        // before clicking.
        waitFor("the preview", () -> preview.getDrawable() != null);

        page.findViewById(R.id.share).performClick();
        // A non-empty share.jpg in the cache directory shows the preview was actually written out.
        File file = new File(activity.getCacheDir(), "share.jpg");
        assertTrue(file.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The text is share_text, a space, then the wallpaper's page URL on the test server, built
        // from its slug and id 104.
        assertEquals(activity.getString(R.string.share_text) + " " + server.baseUrl() + "/fon/mecha-in-the-rain-104/",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI on the app's own authority pointing at cache/share.jpg, not
        // a file path, so another app can open it.
        assertEquals("content://com.velralio.velralio/cache/share.jpg", uri.toString());
        // Without the read-grant flag, the app picked in the chooser could not read the content
        // URI.
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
