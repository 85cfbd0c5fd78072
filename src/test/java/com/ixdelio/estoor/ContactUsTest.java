/*
 * Checks the Contact Us screen reached from MainActivity's menu: a typed message reaches the stub
 * server with the signed-in user's email, a blank one is refused, and opening ContactUs or
 * ReferAFriend fills the three badge counts in DBConstants. Every test starts signed in, with
 * LoginActivity's static email cleared.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixdelio.estoor.util.DBConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** ContactUs with its Contact_frag form, opened from the shop's menu, and the badge counts it asks for. */
public class ContactUsTest extends ShopTestBase {

    /** Opens the shop (signed in or not, as prefs say), taps an item of its menu and returns the intent it starts. */
    static Intent fromMainMenu(int itemId) {
        // Shared with InviteContactsTest, so both reach their screens the way a user does, through
        // the menu rather than a hand-built intent.
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(itemId);
        return SignInTest.started(main);
    }

    @Before
    public void signedInInANewProcess() {
        signIn();
        // With the static cleared, the email the first test asserts can only come from what signIn
        // saved, as after a process restart.
        LoginActivity.emailid = null; // set only by a sign-in in this process
    }

    private ContactUs openContactUs() {
        Intent intent = fromMainMenu(R.id.contact_us);
        // Asserting the target first makes a wrong menu wiring fail here, not as an odd failure
        // inside open.
        assertEquals(ContactUs.class.getName(), intent.getComponent().getClassName());
        return open(ContactUs.class, intent);
    }

    private static void send(ContactUs screen, String message) {
        // The form's fields sit under container6, so the message field and the Send button are
        // looked up there rather than from the activity.
        View form = screen.findViewById(R.id.container6);
        type(form, R.id.etcontct, message);
        form.findViewById(R.id.sendfeed).performClick();
    }

    @Test
    public void theMessageIsSentWithTheSignedInUsersEmail() throws Exception {
        send(openContactUs(), "Where is my parcel?");

        waitForToast();
        assertEquals("Feedback Send Successfully ", latestToast());
        // The stub keeps every message it is sent, so exactly one entry proves a single send with
        // the typed text and the user's email.
        JSONArray kept = stub("/stub/messages").getJSONArray("messages");
        assertEquals(1, kept.length());
        assertEquals("Where is my parcel?", kept.getJSONObject(0).getString("message"));
        assertEquals(USER_EMAIL, kept.getJSONObject(0).getString("email"));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        // Three spaces count as empty, so the form must trim before checking.
        send(openContactUs(), "   ");

        assertEquals("Please fill Feedback..", latestToast());
        // Zero kept messages shows the refusal happens before any request.
        assertEquals(0, stub("/stub/messages").getJSONArray("messages").length());
    }

    @Test
    public void theBadgeCountsAnswerContactUsAndReferAFriend() {
        DBConstants.Cus_ID = USER_ID; // as MainActivity sets it for the signed-in user
        for (Class<? extends android.app.Activity> screen : new Class[]{ContactUs.class, ReferAFriend.class}) {
            // -1 is a value none of the counts can take, so waitFor can tell a fresh answer from
            // one left by the previous screen in the loop.
            DBConstants.Badge_reward = DBConstants.Badge_wish = DBConstants.Badge_cart = -1;
            open(screen);
            waitFor(() -> DBConstants.Badge_reward != -1);
            assertEquals(750, DBConstants.Badge_reward);
            assertEquals(1, DBConstants.Badge_wish);
            assertEquals(1, DBConstants.Badge_cart);
        }
    }
}
