/*
 * Places two orders through the API, then checks the order history list, one order's detail and
 * the transactions list in the MyAccount hub. Each screen loads asynchronously, so the tests wait
 * for an adapter or a text before asserting. The transaction tests switch the saved user to show
 * both a filled and an empty list.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixdelio.estoor.Fragment.My_Transactions;
import com.ixdelio.estoor.Fragment.My_order_history;
import com.ixdelio.estoor.Fragment.View_All_Order;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The order history with an order's detail, and the transactions. */
public class OrderHistoryTest extends AccountTestBase {

    @Test
    public void historyListsThePlacedOrdersAndTheDetailShowsEveryProductAndBothAddresses() throws Exception {
        addToCart("2", 2); // with the seed cart's mixer grinder
        // The first order holds the mixer and product 2 at quantity 2; placing it empties the
        // cart, so the second holds only product 18.
        String first = placeOrder();
        addToCart("18", 1);
        String second = placeOrder();

        MyAccount hub = openHub();
        My_order_history history = tapTo(hub, R.id.ord_his, My_order_history.class);
        ListView list = history.getView().findViewById(R.id.orderlist);
        waitFor(() -> list.getAdapter() != null);
        // The list is newest first.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(second, text(newest, R.id.ord_id));
        // pro_size counts products, not units: the older order shows 2, not the 3 units it holds,
        // and the newer one 1.
        assertEquals("1", text(newest, R.id.pro_size));
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(first, text(older, R.id.ord_id));
        assertEquals("2", text(older, R.id.pro_size));
        assertEquals("Pending", text(older, R.id.pro_status));

        older.findViewById(R.id.view_order_all).performClick();
        waitFor(() -> shown(hub) instanceof View_All_Order && shown(hub).getView() != null);
        View detail = shown(hub).getView();
        // The detail loads after it is shown, so the test waits for the order id before reading
        // the fields.
        waitFor(() -> text(detail, R.id.view_o_id).equals(first));
        // Products come as newline-separated lines compared as a set, so their order does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("HomeMate Mixer Grinder", "Lumo Lite Phone")),
                new HashSet<>(Arrays.asList(text(detail, R.id.view_pro_name).split("\n"))));
        // One quantity line per product, matching the two names.
        assertEquals(2, text(detail, R.id.view_quant).split("\n").length);
        assertEquals("Cash On Delivery", text(detail, R.id.view_pay_method));
        View billing = detail.findViewById(R.id.payment_add);
        assertEquals("12 MG Road", text(billing, R.id.view_add));
        assertEquals("Hyderabad", text(billing, R.id.view_city));
        assertEquals("Telangana", text(billing, R.id.view_state));
        // The shipping address differs from billing, so each block must be filled from its own
        // address.
        View shipping = detail.findViewById(R.id.payment_add1);
        assertEquals("Asha", text(shipping, R.id.view_fnme));
        assertEquals("4 Beach Road", text(shipping, R.id.view_add));
        assertEquals("Chennai", text(shipping, R.id.view_city));
        assertEquals("Tamil Nadu", text(shipping, R.id.view_state));
    }

    @Test
    public void transactionsAreListed() {
        MyAccount hub = openHub();
        My_Transactions screen = tapTo(hub, R.id.mytran, My_Transactions.class);
        ListView list = screen.getView().findViewById(R.id.trans_list);
        // The header alone makes the count 1, so waiting for more than 1 means the transaction has
        // loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(2, list.getAdapter().getCount()); // the header and the seed user's one transaction
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Refund for order #7", text(row, R.id.trans_desc));
        assertEquals("Rs.250", text(row, R.id.trans_amt));
        // GONE rather than INVISIBLE: the empty-state text takes no space when transactions exist.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.nothing_trans).getVisibility());
    }

    @Test
    public void noTransactionsAreSaidToBeNone() {
        prefs().edit().putString("user_id", "2").commit(); // the second seed user has none
        MyAccount hub = openHub();
        View screen = tapTo(hub, R.id.mytran, My_Transactions.class).getView();
        waitFor(() -> screen.findViewById(R.id.nothing_trans).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.nothing_trans).isShown());
        // When empty, the list is made INVISIBLE, not GONE, so it still holds its space behind the
        // message.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.trans_list).getVisibility());
    }
}
