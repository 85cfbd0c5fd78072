/*
 * Drives the cart screen end to end under Robolectric. Each test seeds a cart, either on the
 * server through the api helper for a signed-in user or in the four static DBConstants guest lists
 * for a guest, then opens MyCart1 and reads rows through CheckoutTest.row. Deletes are checked on
 * screen, by toast and by reading the cart back from the server, so screen and store must agree.
 * The guest checkout test follows each started intent from the cart to LoginActivity and then to
 * MainActivity, opening each screen with that intent. shirtTwiceWithTheMixerBetween is shared with
 * CheckoutTest, which repeats the row-tap-after-delete case on the checkout form.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixdelio.estoor.util.DBConstants;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart screen (MyCart1 with Cart_Fragment), signed in and as a guest, and a guest's way to the checkout form. */
public class CartTest extends ShopTestBase {

    @Test
    public void signedInCartListsItsLinesWithTotalsAndDeletesOne() throws Exception {
        signIn();
        // The signed-in cart already holds the mixer line, so adding product 18 with quantity 2
        // gives the two rows the test waits for, mixer first.
        api("/api/customer/addproductincart", "customer_id", USER_ID, "product_id", "18", "quantity", "2",
                "product_option_id", "", "product_option_value_id", "");
        MyCart1 cart = open(MyCart1.class);
        ListView list = (ListView) cart.findViewById(R.id.cart_listview1);
        // The adapter is set only once the cart call answers, so the test polls both for the
        // adapter and for the row count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View mixer = CheckoutTest.row(list, 0);
        assertEquals("HomeMate Mixer Grinder", text(mixer, R.id.cart_name));
        assertEquals("Rs.2999", text(mixer, R.id.cart_price));
        View cream = CheckoutTest.row(list, 1);
        assertEquals("Glow Daily Face Cream", text(cream, R.id.cart_name));
        assertEquals("Rs.698", text(cream, R.id.cart_price));
        assertEquals("Rs.100", text(cream, R.id.cart_shipping));
        // The quantity row shows the 2 sent with addproductincart, which checks that the server
        // line reached the screen unchanged.
        assertEquals("2", text(cream, R.id.set_quan));

        // Deleting the first row, the mixer, must leave only the cream on screen and only product
        // 18 on the server.
        mixer.findViewById(R.id.delete_cart).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("product deleted from cart", latestToast());
        assertEquals("Glow Daily Face Cream", text(CheckoutTest.row(list, 0), R.id.cart_name));
        // The server is read back so a delete that only changed the list on screen would fail
        // here.
        JSONArray left = api("/api/customer/getproductfromcart", "customer_id", USER_ID).getJSONArray("product");
        assertEquals(1, left.length());
        assertEquals("18", left.getJSONObject(0).getString("product_id"));
    }

    @Test
    public void guestCartListsItsLinesAndDeletingOneWithoutOptionsKeepsTheFourListsInStep() {
        // Only the shirt line carries an option pair (3, 5), and the other lines pass empty
        // strings, so each of the four lists gets exactly one entry per line.
        guestAdds("11", 2, "3", "5");
        guestAdds("18", 3, "", "");
        guestAdds("2", 1, "", "");
        MyCart1 cart = open(MyCart1.class);
        ListView list = (ListView) cart.findViewById(R.id.cart_listview1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View shirt = CheckoutTest.row(list, 0);
        assertEquals("Classic Cotton Shirt", text(shirt, R.id.cart_name));
        // The shirt's option text is only checked to be non-empty, not for its wording.
        assertTrue(text(shirt, R.id.cart_extra_op).length() > 0);
        assertEquals("3", text(CheckoutTest.row(list, 1), R.id.set_quan));
        assertEquals("Rs.8999", text(CheckoutTest.row(list, 2), R.id.cart_price));

        // Deleting the last line, which has no options, must drop the same index from all four
        // lists, leaving the pairs (11, 2, 3, 5) and (18, 3, "", "") aligned.
        CheckoutTest.row(list, 2).findViewById(R.id.delete_cart).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("11", "18"), DBConstants.GUEST_CART);
        assertEquals(Arrays.asList(2, 3), DBConstants.GUEST_CART_QUANTITY);
        assertEquals(Arrays.asList("3", ""), DBConstants.GUEST_CART_OPTION_ID);
        assertEquals(Arrays.asList("5", ""), DBConstants.GUEST_CART_OPTION_VALUE_ID);
        // After the rebuild, the row that was second still shows quantity 3, so quantities did not
        // shift between rows.
        assertEquals("3", text(CheckoutTest.row(list, 1), R.id.set_quan));
    }

    @Test
    public void guestCheckoutAsksForSignInThenSendsTheGuestCartAndOpensTheCheckoutForm() throws Exception {
        guestAdds("18", 2, "", "");
        MyCart1 cart = open(MyCart1.class);
        View checkout = cart.findViewById(R.id.checkout);
        // Checkout is shown only after the cart has loaded; clicking earlier would test nothing.
        waitFor(() -> checkout.getVisibility() == View.VISIBLE);
        checkout.performClick();

        // A guest's Checkout starts LoginActivity instead of the checkout form.
        Intent signIn = nextStarted(cart);
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, signIn);
        View loginView = login.getWindow().getDecorView();
        type(loginView, R.id.etemail, USER_EMAIL);
        type(loginView, R.id.etpass, USER_PASSWORD);
        login.findViewById(R.id.signin).performClick();
        // A successful sign-in is seen as LoginActivity starting its next screen, which is then
        // opened as MainActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        MainActivity main = open(MainActivity.class, nextStarted(login));
        // MainActivity must end up with MyOrders in its container and that list's adapter set,
        // which happens only after the guest cart has been sent and read back.
        waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof MyOrders && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.listview1)).getAdapter() != null;
        });
        assertTrue(DBConstants.GUEST_CART.isEmpty());
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listview1);
        assertEquals(2, list.getAdapter().getCount());
        JSONArray cartNow = api("/api/customer/getproductfromcart", "customer_id", USER_ID).getJSONArray("product");
        assertEquals("15", cartNow.getJSONObject(0).getString("product_id"));
        assertEquals("18", cartNow.getJSONObject(1).getString("product_id"));
        assertEquals("2", cartNow.getJSONObject(1).getString("quantity"));
        assertNotNull(main.findViewById(R.id.continu));
    }

    /** A line deleted while its product sits in an earlier line too: a row tap still opens that row's product. */
    @Test
    public void aRowTapAfterADeleteOpensThatRowsProduct() throws Exception {
        signIn();
        shirtTwiceWithTheMixerBetween();
        MyCart1 cart = open(MyCart1.class);
        ListView list = (ListView) cart.findViewById(R.id.cart_listview1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 2 is the size M shirt, product 11, which also sits in row 0. After the delete the
        // rows are shirt S and the mixer, so a tap on row 1 must start product 15.
        CheckoutTest.row(list, 2).findViewById(R.id.delete_cart).performClick();
        // Waiting for the child count too ensures performItemClick gets a laid-out child at
        // position 1.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("15", nextStarted(cart).getStringExtra("product_key"));
    }

    /** Offline, Checkout and delete show the connection dialog and do nothing else. */
    @Test
    public void offlineCheckoutAndDeleteStopAtTheConnectionDialog() throws Exception {
        signIn();
        MyCart1 cart = open(MyCart1.class);
        ListView list = (ListView) cart.findViewById(R.id.cart_listview1);
        // The seeded signed-in cart has exactly one line.
        waitFor(() -> list.getChildCount() == 1);
        // Draining the loading calls first means that anything the taps queue afterwards would be
        // visible in the results.
        finishPendingCalls();
        // With no active network info, the app sees the device as offline.
        shadowOf((ConnectivityManager) cart.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getChildAt(0).findViewById(R.id.delete_cart).performClick();
        cart.findViewById(R.id.checkout).performClick();
        finishPendingCalls();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The cart fragment still occupies container2, so Checkout did not swap in the form, and
        // the server still has its one line, so the delete was never sent.
        assertTrue(cart.getSupportFragmentManager().findFragmentById(R.id.container2) instanceof Cart_Fragment);
        assertEquals(1, api("/api/customer/getproductfromcart", "customer_id", USER_ID).getJSONArray("product").length());
    }

    /** Leaving the cart before the checkout's sign-in answers: the answer finds no screen and is dropped. */
    @Test
    public void leavingBeforeTheCheckoutSignInAnswers() {
        signIn();
        MyCart1 cart = open(MyCart1.class);
        View checkout = cart.findViewById(R.id.checkout);
        waitFor(() -> checkout.getVisibility() == View.VISIBLE);
        // Earlier calls are finished first, so the only call left pending is the sign-in check
        // that Checkout starts.
        finishPendingCalls();
        checkout.performClick();
        Fragment shown = cart.getSupportFragmentManager().findFragmentById(R.id.container2);
        // commitNow removes the fragment at once, before that call's answer is delivered.
        cart.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        finishPendingCalls();
        // When the answer arrives, it must not place a form, or anything else, into the now empty
        // container2.
        assertNull(cart.getSupportFragmentManager().findFragmentById(R.id.container2));
    }

    /** The signed-in cart as shirt size S, the mixer, shirt size M. */
    static void shirtTwiceWithTheMixerBetween() throws Exception {
        // Product 15 is removed first, so the cart holds exactly the three lines below in this
        // order, as the callers expect three rows.
        api("/api/customer/deleteproductfromcart", "customer_id", USER_ID, "product_id", "15",
                "product_option_id", "", "product_option_value_id", "");
        // Each entry is product id, option id and option value id, with quantity 1. The two shirt
        // lines differ only in the value id, 5 and 6.
        for (String[] line : new String[][]{{"11", "3", "5"}, {"15", "", ""}, {"11", "3", "6"}})
            api("/api/customer/addproductincart", "customer_id", USER_ID, "product_id", line[0], "quantity", "1",
                    "product_option_id", line[1], "product_option_value_id", line[2]);
    }

    /** What Product_Page's add-to-cart keeps for a guest: one entry in each of the four lists. */
    private static void guestAdds(String productId, int quantity, String optionId, String valueId) {
        // Each call appends at the same index of all four lists, and the delete checks in this
        // class rely on that alignment.
        DBConstants.GUEST_CART.add(productId);
        DBConstants.GUEST_CART_QUANTITY.add(quantity);
        DBConstants.GUEST_CART_OPTION_ID.add(optionId);
        DBConstants.GUEST_CART_OPTION_VALUE_ID.add(valueId);
    }
}
