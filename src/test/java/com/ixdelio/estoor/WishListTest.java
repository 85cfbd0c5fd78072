package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.ixdelio.estoor.Fragment.Search_wish;
import com.ixdelio.estoor.Fragment.Share_wish;
import com.ixdelio.estoor.Fragment.wish_searching;
import com.ixdelio.estoor.util.DBConstants;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The wishlist screen: list, delete, to cart, empty state, share profile, search of shared wishlists, my orders. */
public class WishListTest extends ShopTestBase {
    /**
     * Share_wish.CHK is static, so a value left by an earlier test's share form would carry into
     * the next test. Blanking it before each test keeps the tests apart.
     */
    @Before
    public void clearShareState() {
        Share_wish.CHK = "";
    }

    @Test
    public void listsTheProductsAndARowOpensItsPage() {
        signInAsAsha();
        WishList activity = open(WishList.class);
        // Asha's seed wishlist holds two products, so the wait ends only when both rows are drawn.
        ListView list = loadedList(activity, R.id.listview9, 2);

        // Row 1 holds the dress, product 13. The phone is listed first, as the check on row 0
        // shows.
        View row = list.getChildAt(1);
        assertEquals("Floral Summer Dress", text(row, R.id.prod_name));
        assertEquals("UT-DR-03", text(row, R.id.prod_model));
        assertEquals("Quantity: 25", text(row, R.id.prod_stock));
        assertEquals("Zenith Z5 Pro Phone", text(list.getChildAt(0), R.id.prod_name));

        // Tapping the second row must open product 13 and not the product of the first row.
        tapRow(list, 1);
        assertOpensProduct(activity, "13");
    }

    @Test
    public void deleteRemovesTheProductAndTheRowLeftOpensItsOwnPage() throws Exception {
        signInAsAsha();
        WishList activity = open(WishList.class);
        ListView list = loadedList(activity, R.id.listview9, 2);

        // Deleting row 0 removes the phone, which leaves the dress, product 13, as the only item.
        list.getChildAt(0).findViewById(R.id.delete_wishlist).performClick();
        waitFor(() -> "product deleted".equals(latestToast()));
        // This second wait ends when the adapter count has dropped to 1. The ListView object stays
        // the same, so list below shows the new rows.
        loadedList(activity, R.id.listview9, 1);
        assertEquals("Floral Summer Dress", text(list.getChildAt(0), R.id.prod_name));
        // wishlistIds reads the server's copy, which shows that the delete reached the API and not
        // only the adapter.
        assertEquals("13", wishlistIds("2"));

        // Position 0 now holds the dress, so the tap must open 13. That proves a row's product
        // comes from the current data and not from what was first shown there.
        tapRow(list, 0);
        assertOpensProduct(activity, "13");
    }

    /** Also the mend: the answers, and the badge refresh two seconds after, that came once their list was gone had no activity. */
    @Test
    public void deleteAndToCartJustBeforeTheListsAreLeftStillTakeEffect() throws Exception {
        signInAsAsha();
        WishList activity = open(WishList.class);
        // Both clicks go to row 0, the phone, before any answer comes back. The wishlist screen is
        // then replaced and cleared, so the answers find their list gone.
        View row = loadedList(activity, R.id.listview9, 2).getChildAt(0);
        row.findViewById(R.id.add_cart).performClick();
        row.findViewById(R.id.delete_wishlist).performClick();
        // wish_searching takes the customer id from its CID argument. Swapping it into container11
        // and then removing it leaves no list fragment when the answers arrive.
        Fragment others = new wish_searching();
        Bundle args = new Bundle();
        args.putString("CID", "2");
        others.setArguments(args);
        FragmentManager screens = activity.getSupportFragmentManager();
        screens.beginTransaction().replace(R.id.container11, others).commitNow();
        screens.beginTransaction().remove(others).commitNow();

        finishPendingCalls();
        // Advancing the main looper by two seconds runs the badge refresh that follows the cart
        // add. An exception there would fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only 13 being left means the phone's delete reached the server even though its screen
        // had gone.
        assertEquals("13", wishlistIds("2"));
    }

    /** Also the mend: once an answer found the wishlist empty, the list stayed hidden when a later one had products. */
    @Test
    public void anEmptyWishlistShowsTheProductAddedMeanwhileOnReturn() throws Exception {
        signIn();
        // The customer id also goes into DBConstants.Cus_ID, as MainActivity leaves it for the
        // wishlist screens.
        DBConstants.Cus_ID = USER_ID;
        // The seed user's wishlist holds only product 3, so this empties it before the screen
        // opens.
        api("/api/customer/deleteproductfromwishlist", "customer_id", USER_ID, "product_id", "3");
        // Built with a controller rather than open(), so the same activity can be paused and
        // resumed later.
        ActivityController<WishList> screen = Robolectric.buildActivity(WishList.class).setup();
        WishList activity = screen.get();
        waitFor(() -> activity.findViewById(R.id.noitems).isShown());
        // Lets every outstanding call answer, so the empty state is settled before the product is
        // added back.
        finishPendingCalls();

        api("/api/customer/addproductinwishlist", "customer_id", USER_ID, "product_id", "3");
        // Pause and resume make the screen load again. The list must then show, the empty notice
        // hide and the share option return.
        screen.pause().resume();
        ListView list = loadedList(activity, R.id.listview9, 1);
        assertTrue(list.isShown());
        assertFalse(activity.findViewById(R.id.noitems).isShown());
        assertTrue(activity.findViewById(R.id.share_opt).isShown());
    }

    @Test
    public void cartIconAddsTheProductToTheCart() throws Exception {
        WishList activity = openSeedUsersWishlist();
        ListView list = (ListView) activity.findViewById(R.id.listview9);

        list.getChildAt(0).findViewById(R.id.add_cart).performClick();
        waitFor(() -> "Add successfully in cart".equals(latestToast()));

        // The seed cart already holds one product, so after the add it holds two, with product 3
        // second at quantity 1.
        JSONArray cart = api("/api/customer/getproductfromcart", "customer_id", USER_ID).getJSONArray("product");
        assertEquals(2, cart.length());
        assertEquals("3", cart.getJSONObject(1).getString("product_id"));
        assertEquals("1", cart.getJSONObject(1).getString("quantity"));
    }

    @Test
    public void emptyWishlistSaysSo() throws Exception {
        signIn();
        DBConstants.Cus_ID = USER_ID;
        api("/api/customer/deleteproductfromwishlist", "customer_id", USER_ID, "product_id", "3");
        WishList activity = open(WishList.class);

        waitFor(() -> activity.findViewById(R.id.noitems).isShown());
        // The message is read from the contshopping view inside the noitems container.
        assertEquals("Your wishlist is empty. Continue shopping", text(activity.findViewById(R.id.noitems), R.id.contshopping));
        assertFalse(activity.findViewById(R.id.listview9).isShown());
        assertFalse(activity.findViewById(R.id.share_opt).isShown());
    }

    @Test
    public void shareSavesTheWishlistProfileAndSendsItsLink() throws Exception {
        WishList activity = openSeedUsersWishlist();

        activity.findViewById(R.id.share_opt).performClick();
        // Tapping share puts Share_wish in container11. The email field is filled from the
        // signed-in user asynchronously, hence the wait.
        View form = shown(activity, Share_wish.class).getView();
        waitFor(() -> text(form, R.id.your_email).equals(USER_EMAIL));
        type(form, R.id.your_name, "Demo's gadgets");
        type(form, R.id.your_age, "33");
        type(form, R.id.your_location, "Hyderabad");
        type(form, R.id.about, "Phones I like");
        // Ticking the share box is what gives share_wishlist the value 1 that is checked below.
        form.findViewById(R.id.wish_sharechk).performClick();
        form.findViewById(R.id.save_wish).performClick();
        waitFor(() -> "Saved successfully".equals(latestToast()));

        JSONObject saved = stub("/api/user/share/wishlist/get/1");
        JSONObject profile = saved.getJSONObject("user");
        assertEquals("1", profile.getString("share_wishlist"));
        assertEquals("Demo's gadgets", profile.getString("wishlist_name"));
        assertEquals(USER_EMAIL, profile.getString("wishlist_email"));
        assertEquals("Hyderabad", profile.getString("wishlist_location"));

        form.findViewById(R.id.share_link).performClick();
        // The share link goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        // Its text must carry the url that the server stored.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(saved.getString("url")));
    }

    /** Also the mend: the save's answer that came after Back had no activity for its toast. */
    @Test
    public void shareSavedJustBeforeBackIsStillSaved() throws Exception {
        WishList activity = openSeedUsersWishlist();
        activity.findViewById(R.id.share_opt).performClick();
        View form = shown(activity, Share_wish.class).getView();
        waitFor(() -> text(form, R.id.your_email).equals(USER_EMAIL));
        type(form, R.id.your_name, "Demo's gadgets");
        form.findViewById(R.id.save_wish).performClick();
        // Back is pressed before the save answers, so the answer finds the form gone. The stored
        // name shows that the save still reached the server.
        activity.onBackPressed();

        finishPendingCalls();
        assertEquals("Demo's gadgets", stub("/api/user/share/wishlist/get/1").getJSONObject("user").getString("wishlist_name"));
    }

    @Test
    public void searchByNameFindsAUserWhoSharesAndViewListsTheirWishlist() throws Exception {
        // Asha is made to share her wishlist and given six more products: 8 to 12 and 14. With her
        // two seed products these make the eight rows waited for below.
        api("/api/user/share/wishlist/update", "customer_id", "2", "share_wishlist", "1", "wishlist_name", "Asha's list",
                "wishlist_email", "asha@shop.example", "wishlist_age", "29", "wishlist_location", "Pune", "wishlist_text", "Gifts");
        api("/api/customer/addproductinwishlist", "customer_id", "2", "product_id", "8,9,10,11,12,14");
        WishList activity = openSeedUsersWishlist();

        activity.findViewById(R.id.search_wish).performClick();
        View form = shown(activity, Search_wish.class).getView();
        // A partial, lower-case name is enough for the search to find Asha.
        type(form, R.id.ffname, "asha");
        // This is the form's own button, found inside form. It is not the activity's button with
        // the same id that was clicked above.
        form.findViewById(R.id.search_wish).performClick();
        shown(activity, SearchWishResult.class);
        View user = loadedList(activity, R.id.wish_result, 1).getChildAt(0);
        assertEquals("Asha", text(user, R.id.swish_name));
        assertEquals("asha@shop.example", text(user, R.id.semail));
        assertEquals("Pune", text(user, R.id.sloc));

        user.findViewById(R.id.view_wish).performClick();
        shown(activity, wish_searching.class);
        ListView products = loadedList(activity, R.id.swishlist, 8);
        View first = products.getChildAt(0);
        assertEquals("Zenith Z5 Pro Phone", text(first, R.id.prod_name));
        assertEquals("In Stock", text(first, R.id.prod_stock));
        // Another user's list is read-only, so the delete and cart icons are hidden on its rows.
        assertFalse(first.findViewById(R.id.delete_wishlist).isShown());
        assertFalse(first.findViewById(R.id.add_cart).isShown());

        // scrolled to the end, the last row still opens its own product
        assertTrue(products.getLastVisiblePosition() < 7);
        // setSelection(7) scrolls the last row into view. The first visible position is then above
        // zero, and tapRow subtracts it to find the child view.
        products.setSelection(7);
        waitFor(() -> products.getLastVisiblePosition() == 7);
        tapRow(products, 7);
        assertOpensProduct(activity, "14");
    }

    @Test
    public void searchWithEveryFieldEmptyIsRefused() {
        WishList activity = openSeedUsersWishlist();
        activity.findViewById(R.id.search_wish).performClick();
        View form = shown(activity, Search_wish.class).getView();

        // Only blanks are typed into one field, and the form must treat that as empty too.
        type(form, R.id.email_nme, "   ");
        form.findViewById(R.id.search_wish).performClick();
        // Idling the main looper lets the toast post. Search_wish still being in container11
        // afterwards shows that no search was started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("You must be fill any field", latestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container11) instanceof Search_wish);
    }

    @Test
    public void myOrdersMenuShowsTheCheckoutOnTheWishlistScreen() {
        WishList activity = openSeedUsersWishlist();

        // The menu item puts MyOrders in container11 in place of the wishlist, showing the seed
        // user's one-product cart.
        shadowOf(activity).clickMenuItem(R.id.my_order_wishlist);
        MyOrders orders = shown(activity, MyOrders.class);
        ListView cart = loadedList(activity, R.id.listview1, 1);
        assertEquals("HomeMate Mixer Grinder", text(cart.getChildAt(0), R.id.cart_name));
        assertTrue(orders.getView().isShown());
    }

    /** Signs the seed user in as MainActivity leaves it and opens the wishlist, laid out with its one product. */
    private static WishList openSeedUsersWishlist() {
        signIn();
        DBConstants.Cus_ID = USER_ID;
        WishList activity = open(WishList.class);
        // Waiting for the single row here lets callers click inside row 0 right away.
        loadedList(activity, R.id.listview9, 1);
        return activity;
    }

    private void signInAsAsha() {
        // Writes Asha's session straight into the app's preferences, with no login screen, and
        // points Cus_ID at her as customer 2.
        prefs().edit().putString("user_id", "2").putString("email", "asha@shop.example").putString("first_name", "Asha")
                .putString("last_name", "Rao").putBoolean("is", true).commit();
        DBConstants.Cus_ID = "2";
    }

    /** Waits until the list holds the given number of rows and has laid them out. */
    private static ListView loadedList(android.app.Activity activity, int id, int rows) {
        waitFor(() -> {
            ListView list = activity.findViewById(id);
            // getChildCount() > 0 also waits for layout, because the adapter can hold the rows
            // before any row view exists. The list is looked up again on each poll, since a
            // fragment may replace it.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows
                    && list.getChildCount() > 0;
        });
        // Fetched again because the list found inside the lambda stays local to it.
        return activity.findViewById(id);
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick needs the child view, which is counted from the first visible row. For
        // example, position 7 with first visible position 3 uses child 4.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    private static void assertOpensProduct(android.app.Activity activity, String productId) {
        Intent started = nextStarted(activity);
        assertNotNull("no page opened", started);
        assertEquals(Product_Page.class.getName(), started.getComponent().getClassName());
        // The product page receives its id as the product_key string extra.
        assertEquals(productId, started.getStringExtra("product_key"));
    }

    private static <T extends Fragment> T shown(WishList activity, Class<T> type) {
        // Waiting on the fragment's type covers transactions that commit after the click returns.
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container11)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container11));
    }

    private static String wishlistIds(String customerId) throws Exception {
        JSONObject answer = api("/api/customer/getproductfromwishlist", "customer_id", customerId);
        StringBuilder ids = new StringBuilder();
        JSONArray rows = answer.optJSONArray("product");
        // A missing product array, as for an empty wishlist, gives an empty string. Otherwise the
        // ids are joined with commas in server order, for example "3,13".
        for (int i = 0; rows != null && i < rows.length(); i++)
            ids.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString("product_id"));
        return ids.toString();
    }
}
