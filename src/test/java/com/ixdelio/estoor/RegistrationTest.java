/*
 * Walks a new user through the three registration screens and their refusals. firstScreen fills
 * Registration_form, picks the birth date in its dialog and sends it. secondScreen opens
 * RegistrationDetail with the extras the first screen passes on, and fillDetail sends the email,
 * passwords and mobile. Verification then needs the code, which smsCode reads from the SMS kept
 * for the number. Each screen is opened from the intent its predecessor started, and started
 * checks that it is the expected class.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registering from LoginActivity through Registration_form, RegistrationDetail and Verification, and its rules. */
public class RegistrationTest extends ShopTestBase {
    private static final String MOBILE = "9000012345";
    private static final String EMAIL = "new.buyer@shop.example";

    /**
     * Lets the shared type helper take an activity by searching from its content frame.
     */
    private static void type(Activity activity, int id, String value) {
        type(activity.findViewById(android.R.id.content), id, value);
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = SignInTest.started(activity);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first screen, filled in and sent: the date of birth picked in the calendar dialog. */
    private static Registration_form firstScreen(String userName) {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        Registration_form form = open(Registration_form.class, started(login, Registration_form.class));
        type(form, R.id.fname, "Nina");
        type(form, R.id.lname, "Buyer");
        type(form, R.id.uname, userName);
        form.findViewById(R.id.calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the field shows 1996-03-09.
        picker.updateDate(1996, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's date callback before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1996-03-09", text(form.findViewById(android.R.id.content), R.id.dob));
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.next).performClick();
        return form;
    }

    /** The second screen, opened with the first one's extras, filled in and sent. */
    private static RegistrationDetail secondScreen(String email, String password, String confirm, String mobile) {
        // These keys mirror what the first screen passes on, so the second screen can be tested
        // without the first.
        Bundle extras = new Bundle();
        extras.putString("FNAME", "Nina");
        extras.putString("LNAME", "Buyer");
        extras.putString("GENDER", "Female");
        extras.putString("DOB", "1996-03-09");
        extras.putString("UNAME", "nina");
        RegistrationDetail detail = open(RegistrationDetail.class, new Intent().putExtras(extras));
        fillDetail(detail, email, password, confirm, mobile);
        return detail;
    }

    private static void fillDetail(RegistrationDetail detail, String email, String password, String confirm, String mobile) {
        type(detail, R.id.email, email);
        type(detail, R.id.pass, password);
        type(detail, R.id.confirmpass, confirm);
        type(detail, R.id.mobno, mobile);
        detail.findViewById(R.id.verifymob).performClick();
    }

    /** The code in the SMS the gateway kept for that number. */
    private static String smsCode(String mobile) {
        // A one-element array lets the lambda keep the answer, since a captured local must be
        // effectively final.
        JSONObject[] sms = new JSONObject[1];
        waitFor(() -> {
            try {
                sms[0] = stub("/stub/sms?mobileno=" + mobile);
            } catch (Exception e) {
                // The polled lambda cannot throw a checked exception, so a failed read becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
            // Polls until a message has been kept for the number.
            return sms[0].optInt("success") == 1;
        });
        // The four digits after Enter are the code; on no match the assertion shows the whole
        // message.
        Matcher m = Pattern.compile("Enter (\\d{4}) as your verification code").matcher(sms[0].optString("msg"));
        assertTrue(sms[0].optString("msg"), m.find());
        return m.group(1);
    }

    @Test
    public void registeringThroughTheThreeScreensWithTheTextedCodeSignsTheNewUserIn() throws Exception {
        Registration_form form = firstScreen("nina");
        RegistrationDetail detail = open(RegistrationDetail.class, started(form, RegistrationDetail.class));
        fillDetail(detail, EMAIL, "pass1234", "pass1234", MOBILE);
        Verification verification = open(Verification.class, started(detail, Verification.class));

        type(verification, R.id.vercode, smsCode(MOBILE));
        verification.findViewById(R.id.reg).performClick();

        assertEquals(MainActivity.class.getName(), SignInTest.started(verification).getComponent().getClassName());
        // The new user id comes from the prefs the app wrote, and the server's record for it must
        // hold what the screens sent.
        String id = prefs().getString("user_id", "");
        JSONObject user = stub("/api/customer/getinfo/" + id).getJSONObject("user");
        assertEquals(EMAIL, user.getString("email"));
        assertEquals("nina", user.getString("user_name"));
        assertEquals("1996-03-09", user.getString("dob"));
        assertEquals(MOBILE, user.getString("telephone"));
        assertEquals(EMAIL, prefs().getString("email", ""));
        assertTrue(prefs().getBoolean("is", false));
    }

    @Test
    public void aTakenUsernameEmailOrMobileIsRefusedWithItsMessage() {
        // The username demo is taken, so the first screen answers with a toast and starts nothing.
        Registration_form form = firstScreen("demo");
        waitForToast();
        assertEquals("Username already exist", latestToast());
        assertNull(nextStarted(form));

        RegistrationDetail detail = secondScreen(USER_EMAIL, "pass1234", "pass1234", MOBILE);
        // USER_EMAIL is already registered, so the email is refused; the second send keeps a free
        // email and changes only the mobile.
        waitFor(() -> "Email id already registered".equals(latestToast()));
        fillDetail(detail, EMAIL, "pass1234", "pass1234", "9876543210");
        waitFor(() -> "Mobile number already registered".equals(latestToast()));
        assertNull(nextStarted(detail));
    }

    @Test
    public void differentPasswordsAreRefusedBeforeAnyCheck() {
        RegistrationDetail detail = secondScreen(EMAIL, "pass1234", "pass9999", MOBILE);
        // The toast is read with no wait: the mismatch is refused before any server check.
        assertEquals("password and Re-enter password are not equal", latestToast());
        assertNull(nextStarted(detail));
    }

    @Test
    public void aWrongCodeCreatesNoAccount() throws Exception {
        Bundle extras = new Bundle();
        // Verification is opened with its own keys, not those of the earlier screens.
        for (String[] kv : new String[][]{{"EMAIL", EMAIL}, {"PASSWORD", "pass1234"}, {"CPASSWORD", "pass1234"},
                {"MOBNO", MOBILE}, {"FULLNAME", "Nina"}, {"LASTNAME", "Buyer"}, {"GDR", "Female"},
                {"DDOB", "1996-03-09"}, {"UN", "nina"}}) extras.putString(kv[0], kv[1]);
        Verification verification = open(Verification.class, new Intent().putExtras(extras));
        String code = smsCode(MOBILE);

        // Typing 1001 when the code is 1000, and 1000 otherwise, always sends a wrong code.
        type(verification, R.id.vercode, code.equals("1000") ? "1001" : "1000");
        verification.findViewById(R.id.reg).performClick();

        assertEquals("Please enter correct verification code", latestToast());
        assertNull(shadowOf(verification).getNextStartedActivity());
        // The server's check for this mobile and email answering 0 is the test's sign that no
        // account was made.
        assertEquals(0, stub("/api/customer/checkmobilenumber/" + MOBILE + "/" + EMAIL).getInt("success"));
    }
}
