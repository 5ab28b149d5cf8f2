/*
 * Tests the heart button on a wallpaper page. In both tests a click toggles the local favourite
 * and the icon at once. When a user has signed in through LoginActivity's form, the change also
 * goes to the server as a POST or DELETE on favorite/trigger/, and the server's favourite list
 * follows; a guest's clicks send nothing.
 */
package com.velralio.velralio;

import static com.velralio.velralio.WallpaperVoteTest.open;
import static com.velralio.velralio.WallpaperVoteTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velralio.stub.ApiServer;
import com.velralio.velralio.Client.VelraLioApi;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WallpaperFavoriteTest extends ServerTest {

    /** Signs in through LoginActivity's form, as a user does. */
    static void signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The sign-in counts as done once LoginActivity finishes itself.
        waitFor("the sign-in", login::isFinishing);
    }

    @Test
    public void heartAddsAndRemovesTheFavouriteHereAndOnTheServerWhenSignedIn() throws Exception {
        signIn("hanna@example.com", "hanna888");
        WallpaperActivity activity = open(104);
        FloatingActionButton heart = WallpaperVoteTest.page(activity).findViewById(R.id.favorite);
        assertEquals(R.drawable.favorite_grey, resId(heart));

        heart.performClick();
        // The local record and the red icon are in place right after the click; the request is
        // awaited separately.
        assertNotNull(activity.favoriteRepository.getById(104));
        assertEquals(R.drawable.favorite_red, resId(heart));
        waitFor("the added favourite", () -> server.last("favorite/trigger/") != null);
        ApiServer.Req add = server.last("favorite/trigger/");
        assertEquals("POST {fon=104}", add.method + " " + add.form);
        // The request carries the signed-in user's session key.
        assertEquals(GlobalContext.GetUser().session_key, add.session);
        assertEquals(104, (int) VelraLioApi.GetFavorite(8, 1, "").get(0).id);

        heart.performClick();
        assertNull(activity.favoriteRepository.getById(104));
        assertEquals(R.drawable.favorite_grey, resId(heart));
        // The same path serves removal, now with DELETE and the same form.
        waitFor("the removal", () -> server.last("favorite/trigger/").method.equals("DELETE"));
        assertEquals("{fon=104}", server.last("favorite/trigger/").form.toString());
        assertTrue(VelraLioApi.GetFavorite(8, 1, "").isEmpty());
    }

    @Test
    public void aGuestsHeartOnlyTogglesTheLocalFavourite() throws Exception {
        WallpaperActivity activity = open(105);
        FloatingActionButton heart = WallpaperVoteTest.page(activity).findViewById(R.id.favorite);
        // Whatever was last sent before, possibly nothing, must still be the last request after
        // all tasks have run, so the guest's clicks sent no request.
        ApiServer.Req before = server.last("favorite/trigger/");
        heart.performClick();
        assertEquals(1, activity.favoriteRepository.getAll().size());
        assertEquals(R.drawable.favorite_red, resId(heart));
        heart.performClick();
        assertEquals(0, activity.favoriteRepository.getAll().size());
        assertEquals(R.drawable.favorite_grey, resId(heart));
        drainTasks();
        assertSame(before, server.last("favorite/trigger/"));
    }
}
