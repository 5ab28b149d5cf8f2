/*
 * Drives sign-in through the main screen's drawer and the login screen against the test server.
 * openLogin taps the drawer's sign-in item and builds the login activity from the intent that
 * started; signIn fills both fields and taps the email button. The first test signs in by email
 * and checks the posted form, the stored user and the drawer after a resume. It then signs out and
 * signs in again through the social button. The second test checks field errors that stop the
 * request, and a refused password that keeps the screen open.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.velralio.velralio.Repositories.UserRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends ServerTest {

    private static LoginActivity openLogin(Activity main, Menu drawer) {
        // The drawer item starts the login screen through the main activity, whose shadow returns
        // that intent.
        drawer.performIdentifierAction(R.id.menu_signin, 0);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void drawerSignsInByEmailAndSociallyAndSignsOut() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Menu drawer = ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu();
        LoginActivity login = openLogin(main.get(), drawer);
        signIn(login, "alice@example.com", "alice123");
        // The login screen finishes once the sign-in is handled, so finishing marks success.
        waitFor("email sign-in", login::isFinishing);
        // The server received exactly these two form fields.
        assertEquals("{login=alice@example.com, password=alice123}", server.last("auth/signin/").form.toString());
        assertEquals("alice", new UserRepository(login).getUser().login);
        // The stored user and the global user share the same session key.
        assertEquals(new UserRepository(login).getUser().session_key, GlobalContext.GetUser().session_key);

        // The main screen is paused and resumed before the drawer is read, so it can pick up the
        // new user on resume.
        main.pause().resume();
        // The user item shows the display name "Alice", not the login "alice".
        assertEquals("Alice", drawer.findItem(R.id.menu_user).getTitle().toString());
        assertTrue(drawer.findItem(R.id.menu_user).isVisible() && !drawer.findItem(R.id.menu_signin).isVisible());

        // Sign-out clears both the global and the stored user, and flips the drawer without a
        // resume.
        drawer.performIdentifierAction(R.id.menu_signout, 0);
        assertNull(GlobalContext.GetUser());
        assertNull(new UserRepository(login).getUser());
        assertTrue(drawer.findItem(R.id.menu_signin).isVisible() && !drawer.findItem(R.id.menu_user).isVisible());

        login = openLogin(main.get(), drawer);
        // The social sign-in button; it posts a token instead of a password.
        login.findViewById(R.id.login).performClick();
        waitFor("social sign-in", login::isFinishing);
        // The token posted to auth/oauth/ is the current Firebase user's id token.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getIdToken(false), server.last("auth/oauth/").form.get("token"));
        assertEquals(GlobalContext.GetUser().session_key, new UserRepository(login).getUser().session_key);
        main.pause().resume();
        assertTrue(drawer.findItem(R.id.menu_user).isVisible());
    }

    @Test
    public void fieldErrorsStopOrFollowTheRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        // The request count before the invalid attempts.
        int sent = server.log().size();
        signIn(login, "", "");
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
        // A valid email clears its error, but the short password is rejected on the device.
        signIn(login, "bob@example.com", "abc");
        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        // Neither invalid attempt sent a request.
        assertEquals(sent, server.log().size());

        signIn(login, "bob@example.com", "bobpass2");
        // This attempt passes the local checks, so the error appears only when the server's
        // refusal comes back.
        waitFor("the refusal", () -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertEquals("bobpass2", server.last("auth/signin/").form.get("password"));
        // After a refusal the screen stays open and no user is set.
        assertFalse(login.isFinishing());
        assertNull(GlobalContext.GetUser());
    }
}
