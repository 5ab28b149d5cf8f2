/*
 * Checks that the first three creations of MainActivity show no dialog and the fourth shows a
 * "Rate this app" alert, so launches are counted across separate activity instances.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingPromptTest extends ServerTest {

    @Test
    public void theFourthLaunchAsksForARating() {
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(MainActivity.class).create();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // No alert dialog existed after the first three creations, so the latest dialog here can
        // only come from this fourth one.
        Robolectric.buildActivity(MainActivity.class).create();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertEquals("Rate this app", shadowOf(rating).getTitle().toString());
    }
}
