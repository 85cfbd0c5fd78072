/*
 * Base class for every Robolectric test here, tying each test to the shop server in the shopstub
 * package. Before each test, resetServer starts the server if needed, restores its data and clears
 * the app's static state; after each test, finishPendingCalls drains background work so no answer
 * reaches the next test. In between, subclasses drive screens with open, type and text, read or
 * change the server directly with stub and api, and use waitFor to spin the main looper until the
 * app's real-thread HTTP calls come back. Prefs and toasts are read through Robolectric.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixdelio.estoor.util.DBConstants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Starts the stand-in web API once per JVM, resets its data and the app's static state before each test, and waits for
 * the app's calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * The seed user's id and credentials, which the server's data holds after every reset; signIn
     * saves them and SignInTest types them in.
     */
    protected static final String USER_ID = "1";
    protected static final String USER_EMAIL = "demo@shop.example";
    protected static final String USER_PASSWORD = "secret";

    @Before
    public void resetServer() throws Exception {
        ShopServer.ensureStarted();
        // Each test starts from the same server data, so records written by an earlier test cannot
        // change later results; this needs the server started first, hence the order.
        stub("/stub/reset");
        // Runs after the server reset and before any subclass @Before, since JUnit 4 runs a
        // superclass's @Before methods first.
        resetAppState();
    }

    /**
     * Clears the app's static state (guest cart and wishlist, buy now, checkout flags, signed-in id, badges), which
     * would otherwise carry over from one test to the next in the same JVM. Classes set what they need after this.
     */
    protected static void resetAppState() {
        DBConstants.GUEST_WISH.clear();
        DBConstants.GUEST_CART.clear();
        DBConstants.GUEST_CART_QUANTITY.clear();
        DBConstants.GUEST_CART_OPTION_ID.clear();
        DBConstants.GUEST_CART_OPTION_VALUE_ID.clear();
        DBConstants.MYORDER = "";
        DBConstants.BUY_NOW = "";
        DBConstants.single_list_view = "";
        DBConstants.FREE_CHECKOUT = "";
        DBConstants.PRO_ID = "";
        DBConstants.order_product_id = "";
        DBConstants.BUY_QUAN = "";
        DBConstants.BUY_OPT_ID = "";
        DBConstants.BUY_OPT_VAL_ID = "";
        DBConstants.Cus_ID = "";
        // One chained assignment zeroes all three badge counts.
        DBConstants.Badge_wish = DBConstants.Badge_cart = DBConstants.Badge_reward = 0;
    }

    /** Lets the app's calls still running finish here, so that none answers into the next test's looper. */
    @After
    public void finishPendingCalls() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker task counts its latch
        // only after every task queued before it has run. waitFor idles the main looper meanwhile,
        // so post-execute steps run and may queue further tasks; three rounds let up to three such
        // chains finish.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
        // Delivers to the main thread whatever the last round's tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls one of the stand-in's /stub/ test endpoints and returns its JSON. */
    protected static JSONObject stub(String pathAndQuery) throws Exception {
        // A plain GET on the path under the server's base address; the body is read whole and must
        // be a JSON object, else the JSONObject constructor throws.
        try (InputStream in = new URL("https://www.shop.example" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Calls the stand-in web API as the app does: POSTs the form fields name1, value1, ... (names and values
     * URL-encoded; none gives an empty form, which the GET routes also answer) and returns its JSON; an HTTP error fails.
     */
    protected static JSONObject api(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are taken as name, value pairs; an odd count ends in
        // ArrayIndexOutOfBoundsException at i + 1. For example ("a", "1", "b", "2 3") gives
        // "a=1&b=2+3", since URLEncoder writes a space as "+".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (i > 0) form.append('&');
            form.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example" + path).openConnection();
        c.setRequestMethod("POST");
        // Without setDoOutput the connection opens no request body, and getOutputStream fails.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request and reads the status; checking it before
        // getInputStream turns an error status into a failure that names the path and code.
        if (c.getResponseCode() >= 400) throw new AssertionError(path + " answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline by wall clock, counted from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first on every pass so callbacks that worker threads posted to the main looper
            // run before the condition is read; a condition already true returns after one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails once a pass ends past the deadline with the condition still false.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Sleeps 20 ms between passes so the app's worker threads get time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Saves the seed user as signed in, as LoginActivity does. */
    protected static void signIn() {
        // Uses the same keys LoginActivity writes, with "is" true marking a signed-in user; commit
        // writes them at once, so a screen opened next reads them.
        prefs().edit().putString("user_id", USER_ID).putString("email", USER_EMAIL).putString("pass", USER_PASSWORD)
                .putString("first_name", "Demo").putString("last_name", "User").putBoolean("is", true).commit();
    }

    protected static <T extends android.app.Activity> T open(Class<T> type) {
        return open(type, null);
    }

    protected static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; calls it
        // starts may still be running when it returns.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static void waitForToast() {
        // getLatestToast stays null until some toast has been shown in this test.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        // The view must be a TextView or subclass such as EditText, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText notifies the field's TextWatchers, as a typed change does, so listeners such as the
     * search box's react to it.
     */
    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }
}
