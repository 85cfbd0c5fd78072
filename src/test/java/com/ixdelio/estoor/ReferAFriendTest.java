/*
 * Checks referring a friend from the shop's menu. Each test signs in, opens ReferAFriend through
 * the menu intent, fills the form with refer, and reads the server's referral records from
 * /stub/messages. The last test hosts the Refer_friend fragment directly in that screen. It checks
 * the fragment's own validation and that its request still completes after the fragment is
 * removed.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdelio.estoor.Fragment.Refer_friend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** ReferAFriend, opened from the shop's menu by the signed-in user. */
public class ReferAFriendTest extends ShopTestBase {
    private ReferAFriend screen;
    private View form;

    @Before
    public void openFromTheMenu() {
        signIn();
        // The intent comes from the main menu's referral item, and the assertion checks that the
        // item leads to ReferAFriend before the screen is opened with it.
        Intent intent = ContactUsTest.fromMainMenu(R.id.referal);
        assertEquals(ReferAFriend.class.getName(), intent.getComponent().getClassName());
        screen = open(ReferAFriend.class, intent);
        form = screen.findViewById(android.R.id.content);
    }

    private void refer(String friendsEmail) {
        type(form, R.id.refname, "Kiran");
        type(form, R.id.referal_id, friendsEmail);
        type(form, R.id.comment, "Good deals here");
        type(form, R.id.refmy_id, USER_EMAIL);
        form.findViewById(R.id.refer_friend).performClick();
    }

    @Test
    public void theReferralIsSentAndRecordedForTheUser() throws Exception {
        refer("kiran@mail.example");

        waitForToast();
        assertEquals("Sent successfully", latestToast());
        // A sent referral empties the friend's email field.
        assertEquals("", text(form, R.id.referal_id));
        JSONArray referrals = stub("/stub/messages").getJSONArray("referrals");
        assertEquals(1, referrals.length());
        JSONObject r = referrals.getJSONObject(0);
        assertEquals(USER_ID, r.getString("customer_id"));
        assertEquals("Kiran", r.getString("referee_name"));
        assertEquals("kiran@mail.example", r.getString("referee_email"));
        assertEquals("Good deals here", r.getString("referrer_message"));
        assertEquals(USER_EMAIL, r.getString("email_address"));
    }

    @Test
    public void aBadFriendsEmailIsRefused() throws Exception {
        refer("kiran-at-mail");

        assertEquals("friend's email address must be valid", ((EditText) form.findViewById(R.id.referal_id)).getError().toString());
        // No recorded referral shows the bad address stopped the request before it was sent.
        assertEquals(0, stub("/stub/messages").getJSONArray("referrals").length());
    }

    /**
     * The Refer_friend form refuses an empty name without writing into the field, and its answer coming in after the
     * form has gone is dropped.
     */
    @Test
    public void theReferFriendFormRefusesAnEmptyNameAndOutlivesItsAnswer() throws Exception {
        Refer_friend fragment = new Refer_friend();
        // commitNow attaches the fragment at once, so its view exists for the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View fields = fragment.getView();
        type(fields, R.id.referal_id, "kiran@mail.example");
        type(fields, R.id.comment, "Good deals here");
        type(fields, R.id.refmy_id, USER_EMAIL);
        fields.findViewById(R.id.refer_friend).performClick();
        settle();
        assertEquals("Name must be enter", ((EditText) fields.findViewById(R.id.refname)).getError().toString());
        // The error is shown on the field without any text being put into it.
        assertEquals("", text(fields, R.id.refname));
        assertEquals(0, stub("/stub/messages").getJSONArray("referrals").length());

        type(fields, R.id.refname, "Kiran");
        fields.findViewById(R.id.refer_friend).performClick();
        // The fragment is removed right after the tap, before settle lets the answer in; one
        // recorded referral and no crash show the request outlived the form.
        screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        settle();
        assertEquals(1, stub("/stub/messages").getJSONArray("referrals").length());
    }
}
