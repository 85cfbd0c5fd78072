/*
 * Exercises the reward zone as the signed-in user or as a guest. RewardZone hosts one screen at a
 * time in container1, and shown waits until that container holds a fragment of the wanted type
 * before any view is read. The earn claim and buy-now paths are also run while
 * AsyncTask.SERIAL_EXECUTOR is blocked by a held task, or with the screen popped right after the
 * tap, to check that late answers still reach the server. openRewardProduct and buyNow chain the
 * taps from the Rewards tab through Redeem to a product page and the checkout form. Results are
 * then checked on the server's records through api.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixdelio.estoor.Fragment.Earn_Reward;
import com.ixdelio.estoor.Fragment.Redeem_Products;
import com.ixdelio.estoor.Fragment.Reward_Pro_Page;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The reward zone: points and history, earn rules and daily points, redeem products, buying with points. */
public class RewardZoneTest extends ShopTestBase {

    @Test
    public void rewardsTabShowsTheTotalAndTheHistory() {
        signIn();
        RewardZone zone = open(RewardZone.class);
        View page = shown(zone, rewardd.class).getView();
        // The total is waited for, since the points arrive after the tab is shown.
        waitFor(() -> text(page, R.id.totalre).equals("750"));

        ListView history = page.findViewById(R.id.listview2);
        // Row 0 is a header, so the entries sit at 1 and 2.
        assertEquals(1 + 2, history.getAdapter().getCount()); // header and two entries, newest first
        View first = row(history, 1);
        assertEquals("Reward for order #7", text(first, R.id.reward_desc));
        assertEquals("250", text(first, R.id.reward_point));
        assertEquals("2023-09-14", text(first, R.id.reward_date));
        assertEquals("Welcome bonus", text(row(history, 2), R.id.reward_desc));
    }

    /** Also the mend: the earn screen replaced itself before the claim's answer, which then had no activity to show it. */
    @Test
    public void earnTabListsTheRulesAndTheDailyClaimAddsPointsOnce() throws Exception {
        signIn();
        RewardZone zone = open(RewardZone.class);
        View earn = earnTab(zone).getView();
        ListView rules = earn.findViewById(R.id.earn_list);
        waitFor(() -> rules.getAdapter() != null);
        // One header row and three rules; the daily claim is the first rule after the header.
        assertEquals(1 + 3, rules.getAdapter().getCount());
        View daily = row(rules, 1);
        assertEquals("Claim your daily reward points (once a day)", text(daily, R.id.earn_rule));
        assertEquals("10", text(daily, R.id.earn_rew_pt));

        // the claim waits behind a held task on the app's serial executor: the earn screen stays until the answer
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this task, blocked on the latch, keeps the
        // claim queued behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold));
        try {
            earn.findViewById(R.id.get_reward).performClick();
            // Idling runs all pending main-thread work; the container must still hold Earn_Reward
            // because the claim has not answered.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the earn screen stays while the claim runs",
                    zone.getSupportFragmentManager().findFragmentById(R.id.container1) instanceof Earn_Reward);
        } finally {
            // Released in finally, so a failed assert never leaves the executor blocked for later
            // tests.
            hold.countDown();
        }
        waitForToast();
        assertEquals("You received the reward points.", latestToast());
        View rewards = shown(zone, rewardd.class).getView();
        // 750 plus the daily 10 gives 760.
        waitFor(() -> text(rewards, R.id.totalre).equals("760"));

        // Clearing the toasts makes the next wait see the second claim's own answer.
        ShadowToast.reset();
        earnTab(zone).getView().findViewById(R.id.get_reward).performClick();
        waitForToast();
        assertEquals("Today’s Reward has been added", latestToast());
        // A second claim on the same day adds nothing, so the total stays at 760.
        assertEquals("760", api("/api/customer/rewardpoints/1").getString("total_reward"));
    }

    @Test
    public void redeemListsProductsWithTheirPointsAndOpensAProductPage() {
        signIn();
        RewardZone zone = open(RewardZone.class);
        shown(zone, rewardd.class).getView().findViewById(R.id.redeem).performClick();
        GridView grid = redeemGrid(zone);
        String[][] expected = {{"Lumo USB Pen Drive 32 GB", "400"}, {"Zenith Phone Cover", "150"}, {"Printed Tote Bag", "600"}};
        assertEquals(expected.length, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(expected[i][0], text(cell, R.id.subcattitle));
            // Each cell is built with a null convertView and states its price as Buy with N
            // points.
            assertEquals("Buy with " + expected[i][1] + " points", text(cell, R.id.subcatprice));
        }

        View page = openRewardProduct(zone, "9");
        waitFor(() -> text(page, R.id.single_reward_name).equals("Lumo USB Pen Drive 32 GB"));
        // Product 9 needs 400 points, the same as its grid cell shows.
        assertEquals("400", text(page, R.id.reward_needed));
    }

    @Test
    public void addToCartPutsTheRewardProductInTheCart() throws Exception {
        signIn();
        RewardZone zone = open(RewardZone.class);
        View page = openRewardProduct(zone, "10");
        page.findViewById(R.id.reward_addtocart).performClick();
        waitForToast();
        assertEquals("Add successfully in cart", latestToast());

        JSONArray cart = api("/api/customer/getproductfromcart", "customer_id", "1").getJSONArray("product");
        // The newest cart line is last, and a reward product carries its price in points, 150 for
        // product 10.
        assertEquals("10", cart.getJSONObject(cart.length() - 1).getString("product_id"));
        assertEquals("150", cart.getJSONObject(cart.length() - 1).getString("points"));
    }

    /** Also the mend: buy now put the checkout form into Product_Page's container, missing here (a crash). */
    @Test
    public void buyNowReachesTheCheckoutAndThePlacedOrderSpendsThePoints() throws Exception {
        signIn();
        RewardZone zone = open(RewardZone.class);
        View form = buyNow(zone, "9");
        ListView items = form.findViewById(R.id.listview1);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Lumo USB Pen Drive 32 GB", text(items.getAdapter().getView(0, null, items), R.id.cart_name));
        assertEquals(View.VISIBLE, form.findViewById(R.id.radio_free_check).getVisibility());

        form.findViewById(R.id.continu).performClick();
        // Placing the order starts Cod_Payment; nextStartedIs is polled until that start shows up.
        waitFor(() -> nextStartedIs(zone, Cod_Payment.class));

        JSONObject rewards = api("/api/customer/rewardpoints/1");
        // 750 minus the 400 points of product 9 leaves 350, and the spend is the newest history
        // entry at index 0, recorded as -400.
        assertEquals("350", rewards.getString("total_reward"));
        JSONObject spent = rewards.getJSONArray("reward_array").getJSONObject(0);
        assertTrue(spent.getString("description").startsWith("Points spent on order #"));
        assertEquals("-400", spent.getString("points"));
    }

    @Test
    public void aUserWithTooFewPointsIsToldSo() throws Exception {
        // User 2 is signed in by writing the prefs directly; commit writes them synchronously,
        // before RewardZone opens.
        prefs().edit().putString("user_id", "2").putString("email", "asha@shop.example").putString("pass", "asha1234")
                .putString("first_name", "Asha").putString("last_name", "Rao").putBoolean("is", true).commit();
        RewardZone zone = open(RewardZone.class);
        View form = buyNow(zone, "10");

        form.findViewById(R.id.continu).performClick();
        // User 2 holds 100 points, fewer than the 150 that product 10 needs, so the order is
        // refused with both numbers and the total stays 100.
        assertEquals("You do not have enough reward points: these products need 150 points and you have 100",
                latestToast());
        assertEquals("100", api("/api/customer/rewardpoints/2").getString("total_reward"));
    }

    /** Also the mend: buy now before the product's details arrived parsed a quantity not yet there (a crash). */
    @Test
    public void buyNowBeforeTheDetailsArriveBuysNothing() {
        signIn();
        RewardZone zone = open(RewardZone.class);
        shown(zone, rewardd.class).getView().findViewById(R.id.redeem).performClick();
        redeemGrid(zone);
        CountDownLatch hold = new CountDownLatch(1);
        // With the executor held, the product's details have not arrived, so buy now finds no
        // quantity and refuses.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold));
        try {
            openRewardProduct(zone, "9").findViewById(R.id.reward_buynow).performClick();
            assertEquals("quantity not available", latestToast());
        } finally {
            hold.countDown();
        }
    }

    /** Also the mend: answers that came after their screen was left (Up) had no activity for their toasts and screens. */
    @Test
    public void claimWishlistCartAndBuyNowJustBeforeUpStillReachTheServer() throws Exception {
        signIn();
        RewardZone zone = open(RewardZone.class);
        FragmentManager screens = zone.getSupportFragmentManager();
        ((TabLayout) zone.findViewById(R.id.tab_layout)).getTabAt(1).select();
        screens.executePendingTransactions();
        screens.findFragmentById(R.id.container1).getView().findViewById(R.id.get_reward).performClick();
        screens.popBackStackImmediate();
        finishPendingCalls();
        // 760 shows the daily claim reached the server although its screen was popped first.
        assertEquals("760", api("/api/customer/rewardpoints/1").getString("total_reward"));
        shown(zone, rewardd.class).getView().findViewById(R.id.redeem).performClick();
        screens.executePendingTransactions();
        screens.popBackStackImmediate();
        finishPendingCalls();

        View page = openRewardProduct(zone, "10");
        waitFor(() -> !text(page, R.id.reward_needed).isEmpty());
        page.findViewById(R.id.reward_addtocart).performClick();
        page.findViewById(R.id.reward_buynow).performClick();
        screens.popBackStackImmediate();
        finishPendingCalls();
        GridView grid = redeemGrid(zone);
        // Cell 0 is product 9, and its heart adds it to the wishlist; the last wishlist entry
        // shows that call landed.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.subcatheart).performClick();
        screens.popBackStackImmediate();
        finishPendingCalls();
        JSONArray wishlist = api("/api/customer/getproductfromwishlist", "customer_id", "1").getJSONArray("product");
        assertEquals("9", wishlist.getJSONObject(wishlist.length() - 1).getString("product_id"));
    }

    @Test
    public void aGuestSeesNoPointsAndMustSignInToBuy() {
        RewardZone zone = open(RewardZone.class);
        View rewards = shown(zone, rewardd.class).getView();
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.nothing).getVisibility());
        // A guest sees the nothing view, while the history list is hidden yet still laid out
        // (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, rewards.findViewById(R.id.listview2).getVisibility());

        View page = openRewardProduct(zone, "10");
        waitFor(() -> !text(page, R.id.reward_needed).isEmpty());
        page.findViewById(R.id.reward_addtocart).performClick();
        waitForToast();
        assertEquals("You must be login", latestToast());
        ShadowToast.reset();
        page.findViewById(R.id.reward_buynow).performClick();
        assertEquals("You must be login", latestToast());
        // The refused buy now leaves the product page in the container instead of moving on to
        // checkout.
        assertTrue(zone.getSupportFragmentManager().findFragmentById(R.id.container1) instanceof Reward_Pro_Page);
    }

    /** The redeem gallery holds the images of the product it is opened for, not those of every redeem product. */
    @Test
    public void theRedeemGalleryShowsTheChosenProductsImages() {
        Reward_image gallery = open(Reward_image.class, new Intent().putExtra("product_id", "9").putExtra("product_pos", 0));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager1);
        waitFor(() -> pager.getAdapter() != null);
        // Product 9 has two images, so the thumbnail strip and the pager each hold two, in the
        // product's own order.
        assertEquals(2, ((ViewGroup) gallery.findViewById(R.id.list_img)).getChildCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("https://www.shop.example/image/catalog/p9-1.png", "https://www.shop.example/image/catalog/p9-2.png"),
                Arrays.asList(gallery.image));
    }

    // ---- steps through the screens

    private static GridView redeemGrid(RewardZone zone) {
        GridView grid = shown(zone, Redeem_Products.class).getView().findViewById(R.id.redeem_gr);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** Rewards tab → Redeem → the image in the product's grid cell; returns the product page's view. */
    private View openRewardProduct(RewardZone zone, String productId) {
        // Redeem is tapped only when it is not already shown, so a caller already on the grid
        // stays there.
        if (!(zone.getSupportFragmentManager().findFragmentById(R.id.container1) instanceof Redeem_Products)) {
            shown(zone, rewardd.class).getView().findViewById(R.id.redeem).performClick();
        }
        GridView grid = redeemGrid(zone);
        ListAdapter cells = grid.getAdapter();
        View cell = null;
        for (int i = 0; i < cells.getCount(); i++) {
            // Cells are matched by the product_id of their JSON item, and the cast fails if
            // getItem returns anything else; with duplicates, the last match wins.
            if (((JSONObject) cells.getItem(i)).optString("product_id").equals(productId)) cell = cells.getView(i, null, grid);
        }
        // Fails when no cell has the id.
        assertNotNull(cell);
        // Tapping the cell's image opens the product page, whose pro_id argument must be the
        // chosen id.
        cell.findViewById(R.id.wooden).performClick();
        Fragment page = shown(zone, Reward_Pro_Page.class);
        assertEquals(productId, page.getArguments().getString("pro_id"));
        return page.getView();
    }

    /** Opens the product's page, waits for it, taps Buy now; returns the checkout form once it lists the item. */
    private View buyNow(RewardZone zone, String productId) {
        View page = openRewardProduct(zone, productId);
        // reward_needed stays empty until the product's details arrive, so buy now is tapped only
        // once it is filled.
        waitFor(() -> !text(page, R.id.reward_needed).isEmpty());
        page.findViewById(R.id.reward_buynow).performClick();
        // Buy now puts a MyOrders form into container1.
        waitFor(() -> zone.getSupportFragmentManager().findFragmentById(R.id.container1) instanceof MyOrders);
        View form = zone.getSupportFragmentManager().findFragmentById(R.id.container1).getView();
        type(form, R.id.phoneno, "9876543210");
        type(form, R.id.billing_address, "12 MG Road");
        type(form, R.id.pay_city, "Hyderabad");
        type(form, R.id.pay_postcode, "500034");
        ListView items = form.findViewById(R.id.listview1);
        waitFor(() -> items.getAdapter() != null);
        // the country and state spinners show their first entries (India, Telangana) and tell the form
        Spinner states = (Spinner) form.findViewById(R.id.state_sp);
        // The state spinner shows Telangana once the country and then the state lists are bound;
        // idling afterwards lets the selection callbacks reach the form.
        waitFor(() -> states.getSelectedView() != null && text(states.getSelectedView(), android.R.id.text1).equals("Telangana"));
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static Fragment earnTab(RewardZone zone) {
        TabLayout tabs = (TabLayout) zone.findViewById(R.id.tab_layout);
        // Tab 0 is selected first so that selecting tab 1 is a change; reselecting an already
        // selected tab fires onTabReselected, not onTabSelected, and would not swap the screen.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        return shown(zone, Earn_Reward.class);
    }

    /** The fragment in the reward zone's container, once it is of the given type. */
    private static Fragment shown(RewardZone zone, Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(zone.getSupportFragmentManager().findFragmentById(R.id.container1)));
        return zone.getSupportFragmentManager().findFragmentById(R.id.container1);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching InterruptedException clears.
            Thread.currentThread().interrupt();
        }
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean nextStartedIs(RewardZone zone, Class<?> type) {
        Intent next = nextStarted(zone);
        // A null intent means nothing has started yet, so the polling goes on.
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }
}
