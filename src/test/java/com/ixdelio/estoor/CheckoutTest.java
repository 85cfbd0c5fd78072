/*
 * Drives the checkout form, MyOrders, reached from the cart in MyCart1's container2, from the
 * cart's menu, and from Buy now on Product_Page's container7. Each test fills the form through
 * fillBilling, shipTo and choose, taps Continue, then follows the started intents to Cod_Payment,
 * PaymentActivity or Payment_done and reads the placed order back through lastOrder. Refused forms
 * are checked by toast, by no started screen and by an order history that still answers success 0.
 * Setup signs in, sets DBConstants.Cus_ID to the same user and turns on Robolectric's real spinner
 * selection; the After method clears that setting again.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdelio.estoor.util.DBConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The checkout form (MyOrders) from the cart and from buy now: cash on delivery, online payment, free checkout. */
public class CheckoutTest extends ShopTestBase {

    /**
     * This is a Robolectric system property. When it is true, setSelection reaches the spinner's
     * listener as on a device, and choose waits for that.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    @Before
    public void signedInAsMainActivityLeavesIt() {
        // a picked spinner row reaches the app as on a device: once, after layout, only when the row changes
        System.setProperty(REAL_SPINNER, "true");
        signIn();
        // DBConstants.Cus_ID is set to the same user that signIn uses, so the checkout screens act
        // for that customer.
        DBConstants.Cus_ID = USER_ID;
    }

    @After
    public void defaultSpinners() {
        // Clearing the property gives later test classes in the same JVM the default spinner
        // behaviour.
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void cashOnDeliveryPlacesTheCartOrderWithBillingAndShippingAddresses() throws Exception {
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        fillBilling(form);
        // Shipping goes to a different country from billing, so the payment and shipping fields of
        // the order can be told apart in the checks.
        shipTo(form, "5 Park Avenue", "Albany", "12207", "United States", "New York");
        form.findViewById(R.id.ship_country_sp).performClick(); // opened and closed unpicked: the pick stays
        settle();
        // Closing the popup opened above without a pick must leave United States as the shipping
        // country.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        form.findViewById(R.id.continu).performClick();

        Cod_Payment done = follow(cart, Cod_Payment.class);
        assertEquals("Your order has been placed", text(done.getWindow().getDecorView(), R.id.pay_status));
        JSONObject order = lastOrder();
        assertEquals("GOP_COD", order.getString("payment_code"));
        assertEquals("12 MG Road", order.getString("payment_address_1"));
        assertEquals("Bengaluru", order.getString("payment_city"));
        assertEquals("India", order.getString("payment_country"));
        assertEquals("Karnataka", order.getString("payment_zone"));
        assertEquals("Asha", order.getString("shipping_firstname"));
        assertEquals("5 Park Avenue", order.getString("shipping_address_1"));
        assertEquals("United States", order.getString("shipping_country"));
        assertEquals("223", order.getString("shipping_country_id"));
        assertEquals("New York", order.getString("shipping_zone"));
        JSONArray products = order.getJSONArray("order_product_array");
        assertEquals(1, products.length());
        assertEquals("15", products.getJSONObject(0).getString("product_id"));
        // After a cart order, the cart endpoint answers success 0, meaning the ordered line has
        // left the cart.
        assertEquals(0, api("/api/customer/getproductfromcart", "customer_id", USER_ID).getInt("success"));
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithItsMessage() throws Exception {
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        fillBilling(form);
        // Only the city is emptied from an otherwise full form, so the city check is the one that
        // refuses.
        type(form, R.id.pay_city, "");
        form.findViewById(R.id.continu).performClick();
        assertEquals("City must be enter", latestToast());
        // The refusal also puts the message into the emptied field's hint.
        assertEquals("City must be enter", ((EditText) form.findViewById(R.id.pay_city)).getHint().toString());

        type(form, R.id.pay_city, "Bengaluru");
        // Ticking a different shipping address and giving only the names must be refused by the
        // shipping address check.
        form.findViewById(R.id.sameaddr).performClick();
        type(form, R.id.ship_fn, "Asha");
        type(form, R.id.ship_ln, "Rao");
        form.findViewById(R.id.continu).performClick();
        assertEquals("shipping address must be enter", latestToast());

        assertNull(nextStarted(cart));
        // Nothing was started and the history still answers success 0, so neither refusal placed
        // an order.
        assertEquals(0, stub("/api/customer/vieworder/" + USER_ID).getInt("success"));
    }

    /** A country without states carries no state, in billing and in shipping. */
    @Test
    public void aCountryWithoutStatesKeepsNoStateOfThePreviousCountry() throws Exception {
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        fillBilling(form);
        choose(form, R.id.country_sp, "Singapore");
        settle();
        // After Singapore is picked, the state spinner's list is empty, not the Indian states.
        assertEquals(0, ((Spinner) form.findViewById(R.id.state_sp)).getAdapter().getCount());
        form.findViewById(R.id.continu).performClick();
        // Karnataka was picked earlier, yet Continue is refused for a missing state, so the old
        // state was dropped.
        assertEquals("State must be enter", latestToast());

        choose(form, R.id.country_sp, "India");
        choose(form, R.id.state_sp, "Karnataka");
        // Shipping is first India and Telangana, then switched to Singapore, and the same state
        // refusal must follow.
        shipTo(form, "1 Orchard Road", "Singapore", "238801", "India", "Telangana");
        choose(form, R.id.ship_country_sp, "Singapore");
        settle();
        form.findViewById(R.id.continu).performClick();
        assertEquals("State must be enter", latestToast());
        assertNull(nextStarted(cart));
        assertEquals(0, stub("/api/customer/vieworder/" + USER_ID).getInt("success"));
    }

    /** Opening the billing country list and closing it unpicked keeps the picked country for shipping. */
    @Test
    public void aClosedCountryListKeepsThePickedCountryForShipping() throws Exception {
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        fillBilling(form);
        // The billing country list is opened and closed without a pick, while India is still
        // selected from fillBilling.
        form.findViewById(R.id.country_sp).performClick();
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        form.findViewById(R.id.continu).performClick();
        follow(cart, Cod_Payment.class);
        // With the same address for shipping, the order's shipping country id must still match the
        // billing country picked in fillBilling.
        assertEquals("99", lastOrder().getString("shipping_country_id"));
    }

    /** As in the cart: after a delete, a row tap opens that row's product. */
    @Test
    public void aRowTapAfterADeleteOpensThatRowsProduct() throws Exception {
        CartTest.shirtTwiceWithTheMixerBetween();
        MyCart1 cart = checkoutTheCart();
        ListView list = form(cart, R.id.container2).findViewById(R.id.listview1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 2 is the size M shirt. After it goes, row 1 is the mixer, so the tap must start
        // product 15.
        row(list, 2).findViewById(R.id.delete_cart).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("15", nextStarted(cart).getStringExtra("product_key"));
    }

    /** A refused Continue keeps the buy-now list: coming back to the form does not list the cart. */
    @Test
    public void aRefusedContinueKeepsTheBuyNowList() {
        Product_Page page = buyNow("18", "2");
        View form = form(page, R.id.container7);
        fillBilling(form);
        type(form, R.id.pay_city, "");
        form.findViewById(R.id.continu).performClick();
        assertEquals("City must be enter", latestToast());

        // Replaying the lifecycle checks that the form does not reload its list from the cart when
        // the activity comes back.
        Instrumentation app = InstrumentationRegistry.getInstrumentation(); // the user leaves the app and comes back
        app.callActivityOnPause(page);
        app.callActivityOnStop(page);
        app.callActivityOnRestart(page);
        app.callActivityOnStart(page);
        app.callActivityOnResume(page);
        // Any calls queued by the restart are answered before the list is read.
        settle();
        ListView list = form.findViewById(R.id.listview1);
        // Still one row, the cream, rather than the rows of the cart.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glow Daily Face Cream", text(row(list, 0), R.id.cart_name));
    }

    @Test
    public void buyNowFromAProductPageOrdersThatProductAlone() throws Exception {
        Product_Page page = buyNow("18", "2");
        View form = form(page, R.id.container7);
        ListView list = form.findViewById(R.id.listview1);
        // The buy-now list is set once its call answers.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glow Daily Face Cream", text(row(list, 0), R.id.cart_name));
        assertEquals("2", text(row(list, 0), R.id.set_quan));
        fillBilling(form);
        form.findViewById(R.id.continu).performClick();

        follow(page, Cod_Payment.class);
        JSONObject order = lastOrder();
        // A buy-now order carries is_buynow 1 and only product 18 with quantity 2. Shipping equals
        // billing because the different-address box was not ticked.
        assertEquals("1", order.getString("is_buynow"));
        JSONArray products = order.getJSONArray("order_product_array");
        assertEquals(1, products.length());
        assertEquals("18", products.getJSONObject(0).getString("product_id"));
        assertEquals("2", products.getJSONObject(0).getString("quantity"));
        assertEquals("India", order.getString("shipping_country"));
        assertEquals("Karnataka", order.getString("shipping_zone"));
        JSONArray cartLeft = api("/api/customer/getproductfromcart", "customer_id", USER_ID).getJSONArray("product");
        // The cart is untouched by a buy-now order and still starts with the seeded product 15.
        assertEquals("15", cartLeft.getJSONObject(0).getString("product_id"));
    }

    @Test
    public void aCartCheckoutFromTheMenuAfterABuyNowOrdersTheCart() throws Exception {
        Product_Page page = buyNow("18", "1");
        View form = form(page, R.id.container7);
        fillBilling(form);
        form.findViewById(R.id.continu).performClick();
        follow(page, Cod_Payment.class);

        // After a buy-now order, a checkout from the cart menu must order the cart, with is_buynow
        // 0 and product 15.
        assertCartOrderFromTheMenu();
    }

    @Test
    public void aCartCheckoutFromTheMenuAfterABuyNowPaidOnlineOrdersTheCart() throws Exception {
        Product_Page page = buyNow("18", "1");
        View form = form(page, R.id.container7);
        fillBilling(form);
        // The online payment radio is picked instead of the default cash on delivery.
        form.findViewById(R.id.payment_payu).performClick();
        form.findViewById(R.id.continu).performClick();
        PaymentActivity gateway = follow(page, PaymentActivity.class);
        // A loaded gateway URL is the signal that the order has been placed.
        waitFor(() -> shadowOf((WebView) gateway.findViewById(R.id.payment_Web)).getLastLoadedUrl() != null);
        // The buy-now order is already recorded as unpaid with is_buynow 1 before the menu
        // checkout runs.
        assertEquals("1", lastOrder().getString("is_buynow"));

        assertCartOrderFromTheMenu();
    }

    @Test
    public void onlinePaymentPlacesTheOrderOpensTheGatewayPageAndBackShowsPaymentDone() throws Exception {
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        fillBilling(form);
        form.findViewById(R.id.payment_payu).performClick();
        form.findViewById(R.id.continu).performClick();

        PaymentActivity gateway = follow(cart, PaymentActivity.class);
        WebView web = gateway.findViewById(R.id.payment_Web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        JSONObject order = lastOrder();
        assertEquals("payu", order.getString("payment_code"));
        assertEquals("unpaid", order.getString("payment_status"));
        assertEquals("15", order.getJSONArray("order_product_array").getJSONObject(0).getString("product_id"));
        // The gateway URL is built from the new order id, plus is_buynow=0 for a cart order.
        assertEquals("https://www.shop.example/api/payment/place_order.php?order_id=" + order.getString("order_id")
                + "&is_buynow=0", shadowOf(web).getLastLoadedUrl());

        // Back from the gateway starts Payment_done, not a return to the form.
        gateway.onBackPressed();
        Payment_done done = follow(gateway, Payment_done.class);
        waitForCalls();
        View screen = done.getWindow().getDecorView();
        assertEquals(View.GONE, screen.findViewById(R.id.pay_status).getVisibility());
        // On Payment_done the status text is hidden and the pay_free view is shown.
        assertTrue(screen.findViewById(R.id.pay_free).isShown());
    }

    @Test
    public void aCartTheServerMarksFreeIsPlacedAsFreeCheckoutAndSaysSo() throws Exception {
        api("/api/customer/deleteproductfromcart", "customer_id", USER_ID, "product_id", "15",
                "product_option_id", "", "product_option_value_id", "");
        api("/api/customer/addproductincart", "customer_id", USER_ID, "product_id", "9", "quantity", "1",
                "product_option_id", "", "product_option_value_id", "");
        MyCart1 cart = checkoutTheCart();
        View form = form(cart, R.id.container2);
        // The free radio appears only after the form has loaded that answer; the payment group is
        // then hidden.
        waitFor(() -> form.findViewById(R.id.radio_free_check).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.payment_radio_grp).getVisibility());
        fillBilling(form);
        form.findViewById(R.id.continu).performClick();

        Cod_Payment done = follow(cart, Cod_Payment.class);
        // Waiting for the progress dialog to go means the order call has answered before the
        // status is read.
        waitForCalls();
        assertEquals("Successfully Done", text(done.getWindow().getDecorView(), R.id.pay_status));
        JSONObject order = lastOrder();
        assertEquals("free_checkout", order.getString("payment_code"));
        assertEquals("9", order.getJSONArray("order_product_array").getJSONObject(0).getString("product_id"));
        // The reward total is read back as the stub answers it after the free order.
        assertEquals("350", stub("/api/customer/rewardpoints/" + USER_ID).getString("total_reward"));
    }

    // ---- steps

    /** Opens the cart and taps Checkout: the checkout form (MyOrders) replaces the cart in the cart screen. */
    private static MyCart1 checkoutTheCart() {
        MyCart1 cart = open(MyCart1.class);
        View checkout = cart.findViewById(R.id.checkout);
        waitFor(() -> checkout.getVisibility() == View.VISIBLE);
        checkout.performClick();
        // form returns null until MyOrders has a view in container2, so this waits for the swap.
        waitFor(() -> form(cart, R.id.container2) != null);
        return cart;
    }

    /** Opens a product page, sets the quantity and taps Buy now: the checkout form opens on the product page. */
    private static Product_Page buyNow(String productId, String quantity) {
        Product_Page page = open(Product_Page.class,
                new Intent(RuntimeEnvironment.getApplication(), Product_Page.class).putExtra("product_key", productId));
        TextView available = (TextView) page.findViewById(R.id.available_quantity);
        // The available quantity text shows the product has loaded before the quantity is typed
        // and Buy now is tapped.
        waitFor(() -> available.getText().length() > 0);
        type(page.getWindow().getDecorView(), R.id.quantity, quantity);
        page.findViewById(R.id.buynow).performClick();
        waitFor(() -> form(page, R.id.container7) != null);
        return page;
    }

    /** Opens the cart screen, goes to the checkout form through the menu, and places the cart by cash on delivery. */
    private static void assertCartOrderFromTheMenu() throws Exception {
        MyCart1 cart = open(MyCart1.class);
        // The cart screen's my_account_cart menu item opens the same form as Checkout.
        shadowOf(cart).clickMenuItem(R.id.my_account_cart);
        waitFor(() -> form(cart, R.id.container2) != null);
        View form = form(cart, R.id.container2);
        fillBilling(form);
        form.findViewById(R.id.continu).performClick();
        follow(cart, Cod_Payment.class);
        JSONObject order = lastOrder();
        assertEquals("0", order.getString("is_buynow"));
        assertEquals("15", order.getJSONArray("order_product_array").getJSONObject(0).getString("product_id"));
    }

    /** Fills the billing address the seed user's profile leaves open and picks India / Karnataka. */
    private static void fillBilling(View form) {
        type(form, R.id.phoneno, "9876543210");
        type(form, R.id.billing_address, "12 MG Road");
        type(form, R.id.pay_city, "Bengaluru");
        type(form, R.id.pay_postcode, "560001");
        // Country comes before state, because the state spinner is filled for the picked country
        // and choose waits for that list.
        choose(form, R.id.country_sp, "India");
        choose(form, R.id.state_sp, "Karnataka");
    }

    /** Ticks "ship to a different address" and fills it for Asha Rao. */
    private static void shipTo(View form, String address, String city, String postcode, String country, String state) {
        form.findViewById(R.id.sameaddr).performClick();
        type(form, R.id.ship_fn, "Asha");
        type(form, R.id.ship_ln, "Rao");
        type(form, R.id.ship_add1, address);
        type(form, R.id.ship_city, city);
        type(form, R.id.ship_postcode, postcode);
        choose(form, R.id.ship_country_sp, country);
        choose(form, R.id.ship_state_sp, state);
    }

    /** Picks the named row of a spinner once its list has arrived, and lets the selection reach the app. */
    private static void choose(View form, int spinnerId, String name) {
        Spinner spinner = form.findViewById(spinnerId);
        // Spinner lists arrive from calls, so the name is waited for before it is picked.
        waitFor(() -> position(spinner, name) >= 0);
        spinner.setSelection(position(spinner, name));
        // With real spinner selection, the pick reaches the app after layout; the wait ends when
        // the selected view shows the name.
        waitFor(() -> spinner.getSelectedView() instanceof TextView
                && name.equals(((TextView) spinner.getSelectedView()).getText().toString()));
    }

    private static int position(Spinner spinner, String name) {
        Adapter a = spinner.getAdapter();
        // Adapter items are JSONObjects matched on "name". The result is -1 for a null adapter or
        // no match, which keeps choose polling.
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (name.equals(((JSONObject) a.getItem(i)).optString("name"))) return i;
        return -1;
    }

    /** The checkout form's view when MyOrders is shown in that container, else null. */
    static View form(FragmentActivity activity, int container) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
        // The result is null for an empty container or another fragment, such as Cart_Fragment
        // before Checkout.
        return f instanceof MyOrders ? f.getView() : null;
    }

    /** Waits for the activity to start the next screen, checks its class and opens it. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The intent is only peeked here, so it is still there for nextStarted to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Waits until the screen's last call is answered (its progress dialog is gone). */
    private static void waitForCalls() {
        // No dialog at all, or a dialog that is no longer showing, both count as done.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A list row as the app's adapter draws it. */
    static View row(ListView list, int position) {
        // The row is built fresh with no view to reuse, so it does not depend on which rows are
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The user's newest order, read back through order history and order detail. */
    private static JSONObject lastOrder() throws Exception {
        JSONObject history = stub("/api/customer/vieworder/" + USER_ID);
        // Entry 0 of the history is taken as the newest order, and its id is used to fetch the
        // order detail.
        String id = history.getJSONArray("order_array").getJSONObject(0).getString("order_id");
        return api("/api/customer/viewsingleorder/" + USER_ID, "order_id", id).getJSONObject("order_array");
    }
}
