/*
 * Sets up each account test with the signed-in seed user plus a stored phone and birth date. It
 * then gives tests helpers to open MyAccount, find and tap through the fragments in
 * R.id.container10, and pick spinner rows by name. Other helpers change or read the seed user's
 * server state directly through api calls. The UI helpers wait for each fragment swap instead of
 * assuming it happens at once, and signIn, open, waitFor, api, prefs, USER_ID and USER_EMAIL come
 * from ShopTestBase.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the My Account tests: the signed-in seed user, the hub, the cart and orders through the web API. */
public abstract class AccountTestBase extends ShopTestBase {

    @Before
    public void signInSeedUser() {
        // Reset first so that latestToast only ever reports toasts shown during this test.
        ShadowToast.reset();
        signIn();
        // LoginActivity also keeps the phone and the date of birth, which the account form sends back
        prefs().edit().putString("phone", "9876543210").putString("dob", "1990-05-15").commit();
    }

    /** Opens MyAccount and waits for its hub. */
    protected static MyAccount openHub() {
        MyAccount hub = open(MyAccount.class);
        // The hub counts as ready only once My_Acc_List is the fragment in the container.
        waitFor(() -> shown(hub) instanceof com.ixdelio.estoor.Fragment.My_Acc_List);
        return hub;
    }

    /** The fragment MyAccount shows. */
    protected static Fragment shown(MyAccount a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container10);
    }

    /**
     * Null while the fragment has no view yet, which is why callers wait before using it.
     */
    protected static View screen(MyAccount a) {
        return shown(a).getView();
    }

    /** Taps a view of the shown fragment and waits for the fragment of the given type. */
    protected static <F extends Fragment> F tapTo(MyAccount a, int id, Class<F> type) {
        screen(a).findViewById(id).performClick();
        // Waiting on both the type and the view avoids reading a fragment that has been added but
        // has not yet created its view.
        waitFor(() -> type.isInstance(shown(a)) && shown(a).getView() != null);
        return type.cast(shown(a));
    }

    /** Selects the spinner's row whose "name" is given. */
    protected static void choose(Spinner spinner, String name) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each row is a JSONObject, matched on its exact, case-sensitive "name".
            if (((JSONObject) spinner.getAdapter().getItem(i)).getString("name").equals(name)) {
                spinner.setSelection(i);
                return;
            }
        }
        // A missing name fails the test here instead of leaving the spinner on some other row.
        throw new AssertionError("no " + name + " in the spinner");
    }

    /** Adds the product to the seed user's cart (which holds product 15 from the seed). */
    protected static void addToCart(String productId, int quantity) throws Exception {
        // Asserting success equals 1 makes a refused add stop the test at its cause.
        assertEquals(1, api("/api/customer/addproductincart", "customer_id", USER_ID, "product_id", productId,
                "quantity", String.valueOf(quantity)).getInt("success"));
    }

    /** Places a cash-on-delivery order of the seed user's cart, billed in Hyderabad and shipped to Chennai. */
    protected static String placeOrder() throws Exception {
        JSONObject placed = api("/api/customer/order/add/" + USER_ID,
                "firstname", "Demo", "lastname", "User", "email", USER_EMAIL, "telephone", "9876543210",
                "payment_address_1", "12 MG Road", "payment_city", "Hyderabad", "payment_postcode", "500034",
                "payment_country", "India", "payment_country_id", "99", "payment_zone", "Telangana", "payment_zone_id", "1475",
                "shipping_firstname", "Asha", "shipping_lastname", "Rao", "shipping_address_1", "4 Beach Road",
                "shipping_city", "Chennai", "shipping_postcode", "600001", "shipping_country", "India",
                "shipping_country_id", "99", "shipping_zone", "Tamil Nadu", "shipping_zone_id", "1479",
                "payment_code", "cod");
        // The whole reply is the failure message, so a refused order shows the server's reason.
        assertEquals(placed.toString(), 1, placed.getInt("success"));
        return placed.getString("order_id");
    }

    protected static JSONObject user() throws Exception {
        // Fetched from the server on every call, so it reflects changes made through the app.
        return api("/api/customer/getinfo/" + USER_ID).getJSONObject("user");
    }
}
