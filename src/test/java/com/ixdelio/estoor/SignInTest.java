/*
 * Drives LoginActivity and ForgetPassword against the shop server. Each test types into fields
 * located from the activity's content view, taps a button, and then checks the next started
 * intent, the latest toast, and what landed in default prefs or on the server. started is used
 * where the answer comes over HTTP and so must be waited for. Plain nextStarted is used where the
 * screen acts within the click, as with form checks and continuing as a guest.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdelio.estoor.util.DBConstants;

import org.json.JSONObject;
import org.junit.Test;

/** LoginActivity's jobs: sign in, continue as guest, forgot password. */
public class SignInTest extends ShopTestBase {

    /** Waits until the activity starts another one, and returns that intent. */
    static Intent started(Activity activity) {
        // peekNextStartedActivity leaves the intent queued, so nextStarted below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    private LoginActivity signInWith(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        // This type overload looks the field up under the activity's content view.
        type(login, R.id.etemail, email);
        type(login, R.id.etpass, password);
        login.findViewById(R.id.signin).performClick();
        return login;
    }

    private static void type(Activity activity, int id, String value) {
        // android.R.id.content is the root of the activity's own layout, which holds the form
        // fields.
        type(activity.findViewById(android.R.id.content), id, value);
    }

    @Test
    public void signInWithTheRightPasswordSavesTheUserAndOpensTheShop() {
        LoginActivity login = signInWith(USER_EMAIL, USER_PASSWORD);

        // started waits because the password check is an HTTP call; after it the login screen must
        // be finishing, so Back does not lead to it.
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(USER_ID, prefs().getString("user_id", ""));
        assertEquals("Demo", prefs().getString("first_name", ""));
        assertEquals("User", prefs().getString("last_name", ""));
        assertEquals(USER_EMAIL, prefs().getString("email", ""));
        // Phone and birth date are not among the fields signIn writes; they can only come from the
        // server's answer for the seed user, so these lines show the app stores the profile it
        // receives.
        assertEquals("9876543210", prefs().getString("phone", ""));
        assertEquals("1990-05-15", prefs().getString("dob", ""));
        assertTrue(prefs().getBoolean("is", false));
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndSignsNobodyIn() {
        LoginActivity login = signInWith(USER_EMAIL, "wrong-password");

        // The refusal comes in the server's answer, so the test waits for the toast before
        // checking that no screen opened and no user was saved.
        waitForToast();
        assertEquals("Please enter valid email address or password", latestToast());
        assertNull(nextStarted(login));
        assertEquals("", prefs().getString("user_id", ""));
        assertFalse(prefs().getBoolean("is", false));
    }

    @Test
    public void aBadEmailOrAnEmptyPasswordIsRefusedOnTheForm() {
        // No wait here: the email format and empty password are checked on the form during the
        // click, so the toast is already shown.
        signInWith("demo-at-shop", USER_PASSWORD);
        assertEquals("Please enter valid Email address", latestToast());

        // A second login screen; nextStarted checks only this one, and the first screen's intent
        // stays unread.
        LoginActivity login = signInWith(USER_EMAIL, "");
        assertEquals("Please enter password", latestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void continueAsGuestDropsTheOldGuestCartAndOpensTheShop() {
        // resetAppState has already emptied these lists, so these are the only guest entries that
        // continuing as a guest must drop.
        DBConstants.GUEST_CART.add("3");
        DBConstants.GUEST_CART_QUANTITY.add(2);
        DBConstants.GUEST_WISH.add("5");
        LoginActivity login = open(LoginActivity.class);

        login.findViewById(R.id.skip).performClick();

        // Read without waiting because the guest path starts the shop during the click itself.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(DBConstants.GUEST_CART.isEmpty());
        assertTrue(DBConstants.GUEST_CART_QUANTITY.isEmpty());
        assertTrue(DBConstants.GUEST_WISH.isEmpty());
        assertEquals("", prefs().getString("user_id", ""));
    }

    private ForgetPassword openForgotPassword() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.forgetpass).performClick();
        // Robolectric only records the start, so the forgot-password screen is opened by hand with
        // that same intent.
        Intent intent = nextStarted(login);
        assertEquals(ForgetPassword.class.getName(), intent.getComponent().getClassName());
        return open(ForgetPassword.class, intent);
    }

    @Test
    public void forgotPasswordForAKnownEmailSendsTheResetMailAndReturnsToSignIn() throws Exception {
        ForgetPassword screen = openForgotPassword();
        type(screen, R.id.etforgetpass, USER_EMAIL);
        screen.findViewById(R.id.sendpass).performClick();

        // started waits for the reset call; the screen must then go back to sign-in and show the
        // sent-mail toast.
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals("E-mail Send to Your Mail ID", latestToast());
        // Reads the user record through the server's own endpoint to confirm the reset left a
        // reset code there.
        JSONObject user = stub("/api/customer/getinfo/" + USER_ID).getJSONObject("user");
        assertFalse("the server holds a reset code", user.optString("reset_code").isEmpty());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailSaysItDoesNotMatch() throws Exception {
        ForgetPassword screen = openForgotPassword();
        type(screen, R.id.etforgetpass, "nobody@shop.example");
        screen.findViewById(R.id.sendpass).performClick();

        // The mismatch comes back from the server, so the toast is awaited; the screen must then
        // stay open and start nothing.
        waitForToast();
        assertEquals("Email address doesn't match.Please try again", latestToast());
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());
    }
}
