/*
 * Drives the product page on seed data as a user would. Each test opens it with a product_key
 * extra through openProduct, which waits until the name is bound, then taps its views. It then
 * checks the screen, the toasts, the next started activity or the server's records read through
 * stub. The choose, reviews and glideModel helpers read state the page fills in asynchronously, so
 * each read waits first. DBConstants is static and shared by every test, so guestCustomerId resets
 * Cus_ID before each one, and tests that need a signed-in user call signIn themselves.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.holdCalls;
import static com.ixdelio.estoor.CatalogScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.ixdelio.estoor.util.DBConstants;

/** The product page, opened with the extra product_key as every list opens it, on seed data. */
public class ProductPageTest extends ShopTestBase {

    @Before
    public void guestCustomerId() {
        // Cus_ID is a static field that outlives a test, so it is set back here before each one;
        // signedInAddToCartAndWishlistChangeTheServersCounts overwrites it with USER_ID after
        // signing in.
        DBConstants.Cus_ID = "abc1000";
    }

    @Test
    public void showsTheProductAndAnOptionChangesThePrice() {
        Product_Page page = openProduct("1");
        View root = root(page);
        assertEquals("Nova X1 Smartphone", text(root, R.id.product_name));
        assertEquals("Rs.12999", text(root, R.id.product_price));
        TextView old = (TextView) root.findViewById(R.id.oldy_prc);
        assertEquals("Rs.14999", old.getText().toString());
        assertEquals(View.VISIBLE, old.getVisibility());
        // The flags are masked rather than compared, since the old price may carry other paint
        // flags besides the strike-through.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("NX1-64", text(root, R.id.product_code));
        assertEquals("Nova", text(root, R.id.brand));
        assertEquals("25", text(root, R.id.available_quantity));
        WebView description = (WebView) root.findViewById(R.id.product_description);
        // The description is loaded into a WebView, so the test reads the HTML last handed to it
        // through the Robolectric shadow.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("<b>Nova X1 Smartphone</b>"));

        // Picking spinner position 1, value id 2, moves the shown price from 12999 to 14999.
        choose(page, 1, "2");
        assertEquals("Rs.14999", text(root, R.id.product_price));
    }

    @Test
    public void aThumbnailShowsInTheMainImageWhichOpensTheGalleryThere() throws Exception {
        Product_Page page = openProduct("1");
        ListView thumbnails = (ListView) page.findViewById(R.id.listview7);
        // The thumbnail list gets its adapter only once the images arrive, so it is waited for
        // before counting three.
        waitFor(() -> thumbnails.getAdapter() != null);
        assertEquals(3, thumbnails.getAdapter().getCount());
        // Position 2 is the third thumbnail, so the main image must be asked to show p1-3 at size
        // 400.
        shadowOf(thumbnails).performItemClick(2);
        ImageView main = (ImageView) page.findViewById(R.id.product_image);
        assertEquals(imageUrl("p1-3", 400), glideModel(main));
        waitFor(() -> main.getDrawable() != null);

        main.performClick();
        Intent gallery = nextStarted(page);
        assertEquals(Product_image.class.getName(), gallery.getComponent().getClassName());
        Product_image images = open(Product_image.class, gallery);
        ViewPager pager = (ViewPager) images.findViewById(R.id.view_pager1);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aPinCodesDeliveryAnswerOpensTheStatusScreenAndAnUnknownPinSaysSo() {
        Product_Page page = openProduct("1");
        type(root(page), R.id.pincode, "500034");
        page.findViewById(R.id.check).performClick();
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still take it after
        // the wait.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        status screen = open(status.class, nextStarted(page));
        assertEquals("Delivery available at 500034 (Hyderabad)", text(root(screen), R.id.status_text));
        assertEquals("Delivered in 2-3 business days. Cash on delivery available", text(root(screen), R.id.status_available));

        type(root(page), R.id.pincode, "999999");
        page.findViewById(R.id.check).performClick();
        waitForToast();
        assertEquals("Please Enter correct PIN code", latestToast());
    }

    @Test
    public void reviewsAreListedAndAPostedReviewAppearsWithItsStars() {
        signIn();
        Product_Page page = openProduct("1");
        // Rows read as text|stars, newest first; the rating is a float, hence 3.0 and 4.0.
        assertEquals(Arrays.asList("Camera could be better.|3.0", "Great phone for the price, battery lasts two days.|4.0"),
                Arrays.asList(reviews(page)));

        type(root(page), R.id.wrt_revi, "Fast and light.");
        page.findViewById(R.id.rat5).performClick();
        page.findViewById(R.id.postReview).performClick();
        waitForToast();
        assertEquals("You Posted Review Successfully", latestToast());

        // A newly opened page loads the list again, and the five-star review just posted is its
        // first row.
        assertEquals("Fast and light.|5.0", reviews(openProduct("1"))[0]);
    }

    /** Once the stars are cleared after a post, a review without stars is refused again. */
    @Test
    public void aReviewAfterAPostedOneIsNotSentWithTheOldStars() {
        signIn();
        Product_Page page = openProduct("1");
        type(root(page), R.id.wrt_revi, "Fast and light.");
        page.findViewById(R.id.rat4).performClick();
        page.findViewById(R.id.postReview).performClick();
        settle();
        assertEquals("You Posted Review Successfully", latestToast());

        type(root(page), R.id.wrt_revi, "No stars this time.");
        // No star is tapped this time, so the refusal shows the stars chosen for the first post
        // were cleared by it.
        page.findViewById(R.id.postReview).performClick();
        settle();
        assertEquals("Review not Posted", latestToast());
    }

    /** Buy now of a product with options refuses an emptied quantity, as a guest and signed in. */
    @Test
    public void buyNowWithOptionsRefusesAnEmptiedQuantity() {
        // Round 0 runs as the guest and round 1 after signIn; the order matters because nothing
        // signs out inside the loop.
        for (int round = 0; round < 2; round++) {
            if (round == 1) signIn();
            Product_Page page = openProduct("1");
            choose(page, 1, "2");
            type(root(page), R.id.quantity, "");
            page.findViewById(R.id.buynow).performClick();
            // The toast is read with no wait, so the refusal happens on the click itself.
            assertEquals("quantity must not be zero or blank", latestToast());
            assertNull(nextStarted(page));
        }
    }

    /** A tap while the option list is still on its way asks for the option (the unset value once crashed it). */
    @Test
    public void aTapBeforeTheOptionListArrivesAsksForTheOption() {
        // The first latch holds the page's calls while it opens. The second is taken before the
        // first is released, so the option list, asked for once the product answers, stays held
        // while the taps run.
        CountDownLatch pageCalls = holdCalls();
        Product_Page page = open(Product_Page.class, new Intent().putExtra("product_key", "1"));
        CountDownLatch optionList = holdCalls(); // the option list is asked for once the product answers: it waits here
        pageCalls.countDown();
        try {
            waitFor(() -> !text(root(page), R.id.product_name).isEmpty());
            for (int id : new int[] {R.id.addtocart, R.id.product_page_wish, R.id.buynow}) {
                // Clearing the toasts before each tap makes latestToast show this tap's answer,
                // not the identical message of the previous button.
                ShadowToast.reset();
                page.findViewById(id).performClick();
                assertEquals("Storage must be selected", latestToast());
            }
        } finally {
            // Released in finally, so a failing assert never leaves the option-list call held.
            optionList.countDown();
        }
        // None of the three refused taps may have put the product in the guest cart or wishlist.
        assertTrue(DBConstants.GUEST_CART.isEmpty() && DBConstants.GUEST_WISH.isEmpty());
    }

    @Test
    public void signedInAddToCartAndWishlistChangeTheServersCounts() throws Exception {
        signIn();
        DBConstants.Cus_ID = USER_ID;
        // The counts are read before the taps, so the checks compare differences and do not depend
        // on the seed counts.
        JSONObject before = badges();
        Product_Page page = openProduct("1");
        choose(page, 1, "2");
        type(root(page), R.id.quantity, "2");
        page.findViewById(R.id.addtocart).performClick();
        waitForToast();
        assertEquals("Add successfully in cart", latestToast());
        // Quantity 2 must raise the cart count by 2, not by one line.
        assertEquals(before.getInt("cart_count") + 2, badges().getInt("cart_count"));
        // Badge_cart, a static the app keeps, must come to match the server's count, which can
        // happen after the toast, hence the wait.
        waitFor(() -> DBConstants.Badge_cart == before.optInt("cart_count") + 2);

        page.findViewById(R.id.product_page_wish).performClick();
        // Waiting on this exact text keeps the cart's earlier toast from satisfying the wait.
        waitFor(() -> "Product Added to WishList".equals(latestToast()));
        assertEquals(before.getInt("wishlist_count") + 1, badges().getInt("wishlist_count"));
        waitFor(() -> DBConstants.Badge_wish == before.optInt("wishlist_count") + 1);
    }

    @Test
    public void aGuestsCartAndWishlistAreKeptAndSentOnSignIn() throws Exception {
        // With no signIn, both taps stay on the device in DBConstants, where the three GUEST_CART
        // lists hold one cart line at each index.
        Product_Page page = openProduct("11");
        choose(page, 1, "6");
        type(root(page), R.id.quantity, "2");
        page.findViewById(R.id.addtocart).performClick();
        page.findViewById(R.id.product_page_wish).performClick();
        assertEquals(Arrays.asList("11"), DBConstants.GUEST_CART);
        assertEquals(Arrays.asList(2), DBConstants.GUEST_CART_QUANTITY);
        assertEquals(Arrays.asList("6"), DBConstants.GUEST_CART_OPTION_VALUE_ID);
        assertEquals(Arrays.asList("11"), DBConstants.GUEST_WISH);

        JSONObject before = badges();
        signIn();
        // Opening MainActivity after signIn is what sends the kept lists; the test waits until
        // both are emptied.
        open(MainActivity.class);
        waitFor(() -> DBConstants.GUEST_CART.isEmpty() && DBConstants.GUEST_WISH.isEmpty());
        assertEquals(before.getInt("cart_count") + 2, badges().getInt("cart_count"));
        assertEquals(before.getInt("wishlist_count") + 1, badges().getInt("wishlist_count"));
    }

    @Test
    public void aGuestsSameProductInAnotherOptionKeepsItsOwnQuantity() {
        Product_Page page = openProduct("11");
        // Value id 5 at position 0 is added with the quantity field untouched, which gives
        // quantity 1.
        choose(page, 0, "5");
        page.findViewById(R.id.addtocart).performClick();
        choose(page, 1, "6");
        type(root(page), R.id.quantity, "2");
        page.findViewById(R.id.addtocart).performClick();
        // Two adds of option 6 at quantity 2 merge into one line of 4, while option 5 keeps its
        // own line of 1: lines match by product and option together.
        page.findViewById(R.id.addtocart).performClick();
        assertEquals(Arrays.asList("11", "11"), DBConstants.GUEST_CART);
        assertEquals(Arrays.asList("5", "6"), DBConstants.GUEST_CART_OPTION_VALUE_ID);
        assertEquals(Arrays.asList(1, 4), DBConstants.GUEST_CART_QUANTITY);
    }

    @Test
    public void theShareIntentCarriesTheProductsLink() {
        Product_Page page = openProduct("1");
        page.findViewById(R.id.sharing).performClick();
        // The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying
        // the text.
        Intent chooser = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hey! Check-out Nova X1 Smartphone on ShopHub at "
                + "https://www.shop.example/index.php?route=product/product&product_id=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Waiting for the name means callers start only after the product's details have arrived.
     */
    private static Product_Page openProduct(String id) {
        Product_Page page = open(Product_Page.class, new Intent().putExtra("product_key", id));
        waitFor(() -> !text(root(page), R.id.product_name).isEmpty());
        return page;
    }

    private static View root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Picks an option in the page's spinner, as a user does, and waits until the page takes its value id. */
    private static void choose(Product_Page page, int position, String valueId) {
        // The adapter and the listener are both set asynchronously; a selection made before the
        // listener exists would never reach the page.
        Spinner options = (Spinner) page.findViewById(R.id.size_sp);
        waitFor(() -> options.getAdapter() != null && options.getOnItemSelectedListener() != null);
        options.setSelection(position);
        waitFor(() -> valueId.equals(page.p));
    }

    /** The listed reviews as text|stars, in list order. */
    private static String[] reviews(Product_Page page) {
        ListView list = (ListView) page.findViewById(R.id.listview6);
        waitFor(() -> list.getAdapter() != null);
        // getView with a null convertView builds a fresh row for each position, read without being
        // attached to the list.
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            out[i] = text(row, R.id.reviews) + "|" + ((RatingBar) row.findViewById(R.id.rating_bar)).getRating();
        }
        return out;
    }

    private static JSONObject badges() throws Exception {
        // Holds cart_count and wishlist_count for USER_ID inside user_array.
        return stub("/api/customer/badgesnumber/" + USER_ID).getJSONObject("user_array");
    }

    private static String imageUrl(String name, int size) {
        // For example ("p1-3", 400) ends in p1-3-400x400.png.
        return "https://www.shop.example/image/cache/catalog/" + name + "-" + size + "x" + size + ".png";
    }

    /** The URL Glide was last asked to show in the view (its request is kept in the view's tag). */
    private static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        // getDeclaredField searches only the request's own class, and setAccessible opens the
        // private field; a class without a field named model throws NoSuchFieldException.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
