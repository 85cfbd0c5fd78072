/*
 * Tests the MyAccount hub against the stub server: every entry opens its fragment and Back returns
 * to the list, the newsletter choice and account edits are saved, and the password change is
 * checked through real login calls. AccountTestBase supplies openHub, tapTo, shown, screen, user
 * and finishPendingCalls; most checks poll with waitFor because the hub loads and saves
 * asynchronously.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixdelio.estoor.Fragment.Address_Book;
import com.ixdelio.estoor.Fragment.Change_Pass;
import com.ixdelio.estoor.Fragment.Edit_Acc_Info;
import com.ixdelio.estoor.Fragment.My_Acc_List;
import com.ixdelio.estoor.Fragment.My_Transactions;
import com.ixdelio.estoor.Fragment.My_order_history;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account hub, its newsletter choice, editing the account and changing the password. */
public class MyAccountTest extends AccountTestBase {

    @Test
    public void hubOpensEachEntryAndSavesTheNewsletterChoice() throws Exception {
        MyAccount hub = openHub();
        // Each entry must open its fragment and return to My_Acc_List, so a broken back stack
        // fails here before the later checks.
        opensAndGoesBack(hub, R.id.edit_info, Edit_Acc_Info.class);
        opensAndGoesBack(hub, R.id.changpass, Change_Pass.class);
        opensAndGoesBack(hub, R.id.modifyaddbook, Address_Book.class);
        opensAndGoesBack(hub, R.id.ord_his, My_order_history.class);
        opensAndGoesBack(hub, R.id.mytran, My_Transactions.class);

        // the seed user takes the newsletter: the hub shows it, and choosing "no" is saved
        RadioButton yes = screen(hub).findViewById(R.id.news_yes);
        // The box is ticked only once the user's data arrives, so the test waits rather than
        // asserting at once.
        waitFor(yes::isChecked);
        ((RadioButton) screen(hub).findViewById(R.id.news_no)).performClick();
        // The save is checked on the server through user(), polling until newsletter reads "0".
        waitFor(() -> {
            try {
                return user().getString("newsletter").equals("0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void editingTheAccountSavesAndShowsTheNewName() throws Exception {
        MyAccount hub = openHub();
        Toolbar bar = (Toolbar) hub.findViewById(R.id.toolbar_actionbar52);
        // The toolbar shows first and last name in upper case, so the seed's Demo User becomes
        // "DEMO USER" and after the edit "PRIYA SHARMA".
        waitFor(() -> "DEMO USER".equals(String.valueOf(bar.getMenu().findItem(R.id.my_name_acc).getTitle())));
        Edit_Acc_Info form = tapTo(hub, R.id.edit_info, Edit_Acc_Info.class);
        // The form is prefilled from the server, so an untouched field keeps its value.
        assertEquals("Demo", text(form.getView(), R.id.myacc_firstname));
        type(form.getView(), R.id.myacc_firstname, "Priya");
        type(form.getView(), R.id.myacc_lastname, "Sharma");
        form.getView().findViewById(R.id.edit_acc).performClick();

        waitFor(() -> "PRIYA SHARMA".equals(String.valueOf(bar.getMenu().findItem(R.id.my_name_acc).getTitle())));
        assertEquals("Account Changed Successfully", latestToast());
        assertEquals("Priya", user().getString("firstname"));
        assertEquals("Sharma", user().getString("lastname"));
        // The telephone was never touched, so saving must send the unchanged fields back as they
        // were.
        assertEquals("9876543210", user().getString("telephone"));
    }

    @Test
    public void anEmptiedNameIsAskedForAndNothingIsSent() throws Exception {
        MyAccount hub = openHub();
        View form = tapTo(hub, R.id.edit_info, Edit_Acc_Info.class).getView();
        EditText first = form.findViewById(R.id.myacc_firstname);
        first.setText("");
        form.findViewById(R.id.edit_acc).performClick();
        form.findViewById(R.id.edit_acc).performClick(); // the prompt is not taken as the name
        // Letting any request land first means the empty toast and unchanged name prove nothing
        // was sent.
        finishPendingCalls();
        assertNull(latestToast());
        assertEquals("", first.getText().toString());
        // The prompt goes in the hint and the field stays empty, which is why the second tap still
        // finds no name.
        assertEquals("enter first name", first.getHint().toString());
        assertEquals("Demo", user().getString("firstname"));
    }

    @Test
    public void hubClosedWithinTwoSecondsStartsNoLaterCall() {
        ActivityController<MyAccount> controller = Robolectric.buildActivity(MyAccount.class).setup();
        waitFor(() -> shown(controller.get()) instanceof My_Acc_List);
        finishPendingCalls();
        // The latest dialog before destroying is kept, so a new one during the next 2 seconds
        // would mark a call started after the hub closed.
        Dialog last = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy(); // e.g. the phone is turned
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // assertSame passes only if no dialog appeared after the destroy.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordChangesWithTheOldOneAndTheNewOneSignsIn() throws Exception {
        MyAccount hub = openHub();
        Change_Pass form = tapTo(hub, R.id.changpass, Change_Pass.class);
        type(form.getView(), R.id.et_oldPass, USER_PASSWORD);
        type(form.getView(), R.id.etpass, "fresh123");
        type(form.getView(), R.id.etconpass, "fresh123");
        form.getView().findViewById(R.id.chng_ok).performClick();

        waitFor(() -> "Password Changed Successfully".equals(latestToast()));
        // A successful change signs the user out to LoginActivity, clearing the saved id and flag
        // as log out does.
        Intent next = nextStarted(hub);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs().getString("user_id", null));
        assertFalse(prefs().getBoolean("is", true));
        // Logging in through the API proves the server now takes the new password and refuses the
        // old one.
        assertEquals(1, login("fresh123"));
        assertEquals(0, login(USER_PASSWORD));
    }

    @Test
    public void passwordChangeIsRefusedWithAWrongOldOne() throws Exception {
        MyAccount hub = openHub();
        Change_Pass form = tapTo(hub, R.id.changpass, Change_Pass.class);
        type(form.getView(), R.id.et_oldPass, "not-my-password");
        type(form.getView(), R.id.etpass, "fresh123");
        type(form.getView(), R.id.etconpass, "fresh123");
        form.getView().findViewById(R.id.chng_ok).performClick();

        waitFor(() -> "Password not changed Successfully".equals(latestToast()));
        // A refused change keeps the form showing and the user signed in, with both passwords
        // unchanged on the server.
        assertTrue(shown(hub) instanceof Change_Pass);
        assertEquals(USER_ID, prefs().getString("user_id", null));
        assertEquals(1, login(USER_PASSWORD));
        assertEquals(0, login("fresh123"));
    }

    private void opensAndGoesBack(MyAccount hub, int entry, Class<? extends Fragment> screen) {
        tapTo(hub, entry, screen);
        finishPendingCalls(); // as a user would, let the screen load before going back
        hub.onBackPressed();
        // screen(hub) must be non-null too, so the next entry is tapped only after the list's view
        // is back.
        waitFor(() -> shown(hub) instanceof My_Acc_List && screen(hub) != null);
    }

    private static int login(String password) throws Exception {
        // The API answers success 1 for a good login and 0 otherwise.
        return api("/api/customer/login", "email", USER_EMAIL, "password", password).getInt("success");
    }
}
