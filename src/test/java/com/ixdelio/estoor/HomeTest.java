/*
 * Drives MainActivity through the home page, the category drawer, back navigation, wishlist
 * hearts, toolbar badges, the guest id, search and log out, against the stub server's seed data.
 * Each test opens the home page and settles, finds a page's sections under the container
 * fragment's category2 group, and checks both the screen and what the server kept through the API.
 * DBConstants statics persist between tests, so the toolbar items and MYORDER are reset before
 * each one.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.card;
import static com.ixdelio.estoor.CatalogScreens.gridNames;
import static com.ixdelio.estoor.CatalogScreens.holdCalls;
import static com.ixdelio.estoor.CatalogScreens.rowTexts;
import static com.ixdelio.estoor.CatalogScreens.section;
import static com.ixdelio.estoor.CatalogScreens.sectionTitles;
import static com.ixdelio.estoor.CatalogScreens.settle;
import static com.ixdelio.estoor.CatalogScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.util.DBConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity: the home page, the category drawer, the hearts, the toolbar badges and log out. */
public class HomeTest extends ShopTestBase {
    /**
     * Section titles of the home page, in screen order; the back tests compare against it to prove
     * the home page is showing again.
     */
    private static final List<String> HOME_SECTIONS = Arrays.asList("Electronics", "Top Mobiles", "Clothing", "Home Appliances", "Beauty");

    @Before
    public void noToolbarItemsYet() {
        // These are static fields, so values a previous test left would otherwise carry into this
        // one's toolbar.
        DBConstants.item = DBConstants.item1 = DBConstants.item2 = null;
        DBConstants.MYORDER = "false";
    }

    @Test
    public void homeShowsTheBannersAndTheSectionsToGuestsAndSignedInUsers() {
        // The same checks run for a guest and then for a signed-in user, so neither path may skip
        // loading the home page.
        assertHomeShown(openHome());
        signIn();
        assertHomeShown(openHome());
    }

    private static void assertHomeShown(MainActivity home) {
        assertEquals(HOME_SECTIONS, sectionTitles(sections(home)));
        List<String> clothing = texts(section(sections(home), "Clothing"));
        // The list is the failure message, so a miss prints everything the Clothing section
        // showed.
        assertTrue(clothing.toString(), clothing.containsAll(Arrays.asList("Floral Summer Dress", "Rs.1799", "Rs.2499", "28%")));
        ViewPager banners = (ViewPager) home.findViewById(R.id.view_pager);
        assertEquals(5, banners.getAdapter().getCount());
        assertEquals(0, banners.getCurrentItem());
        // Moving the main looper's clock 9 seconds runs the banner timer exactly once, so the
        // pager goes from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("the banners turn every 9 s", 1, banners.getCurrentItem());
    }

    @Test
    public void aDrawerCategoryOpensItsPageAndSeeAllOpensTheProductGrid() {
        MainActivity main = openHome();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        // Row 0 is Home, so a drawer position is one more than the category's place in the section
        // list: 1 is Electronics, 4 is Beauty.
        assertEquals(Arrays.asList("Home", "Electronics", "Clothing", "Home Appliances", "Beauty"), rowTexts(drawer, R.id.drawer_item_text));

        shadowOf(drawer).performItemClick(1);
        settle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof Electronics);
        ViewGroup sections = (ViewGroup) page.getView().findViewById(R.id.category2);
        assertEquals(Arrays.asList("Mobiles", "Laptops", "Audio & Accessories"), sectionTitles(sections));

        // Mobiles' See All starts a new Activity_Sorting, whose grid then lists that section's
        // three phones.
        section(sections, "Mobiles").findViewById(R.id.seeallcateg).performClick();
        Intent grid = nextStarted(main);
        assertEquals(Activity_Sorting.class.getName(), grid.getComponent().getClassName());
        Activity_Sorting sorting = open(Activity_Sorting.class, grid);
        settle();
        assertEquals(Arrays.asList("Zenith Z5 Pro Phone", "Nova X1 Smartphone", "Lumo Lite Phone"), gridNames(sorting.getWindow().getDecorView()));
    }

    /** One Back goes back one page: a category to the home page, a sub-category page to its category. */
    @Test
    public void backGoesBackOnePageAndLeavesFromTheHomePage() {
        MainActivity main = openHome();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        rowTexts(drawer, R.id.drawer_item_text);
        // Position 4 opens Beauty; one Back from there must return to the home page without
        // finishing the activity.
        shadowOf(drawer).performItemClick(4);
        settle();
        main.onBackPressed();
        settle();
        assertFalse(main.isFinishing());
        assertEquals(HOME_SECTIONS, sectionTitles(sections(main)));

        shadowOf(drawer).performItemClick(1);
        settle();
        // Unlike Mobiles, Laptops' See All replaces the container with SubCategories inside
        // MainActivity, so Back walks SubCategories, Electronics, home, and only then finishes.
        section(sections(main), "Laptops").findViewById(R.id.seeallcateg).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubCategories);
        main.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Mobiles", "Laptops", "Audio & Accessories"), sectionTitles(sections(main)));
        main.onBackPressed();
        settle();
        assertEquals(HOME_SECTIONS, sectionTitles(sections(main)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Answers that come after their page has left (a category page, the home page) are dropped. */
    @Test
    public void answersAfterThePageLeftAreDropped() {
        // Built through a controller rather than open so the test can destroy the activity itself
        // while answers are still held.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        rowTexts(drawer, R.id.drawer_item_text);
        // The returned latch holds the stub's answers until it is counted down, so the category's
        // and home page's answers can only arrive after the activity is gone.
        CountDownLatch hold = holdCalls();
        shadowOf(drawer).performItemClick(1);
        // Only main-looper work runs here; the held answers stay pending while the page swaps in.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Electronics);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // No assertion follows: the test passes when releasing the late answers and settling
        // throws nothing.
        hold.countDown();
        settle();
    }

    @Test
    public void theHeartOfASignedInUserAddsToTheirWishlistOnTheServer() throws Exception {
        signIn();
        MainActivity home = openHome();
        card(sections(home), "Nova Wireless Earbuds").findViewById(R.id.elefav1).performClick();
        settle();
        assertEquals("Product Added to WishList", latestToast());
        // The seed user's list already holds product 3, so one tap on the earbuds heart makes it 3
        // then 8.
        assertEquals(Arrays.asList("3", "8"), serverWishlist(USER_ID));
    }

    @Test
    public void theHeartOfAGuestIsKeptAndSentOnSignIn() throws Exception {
        MainActivity home = openHome();
        card(sections(home), "Nova Wireless Earbuds").findViewById(R.id.elefav1).performClick();
        card(sections(home), "Glow Daily Face Cream").findViewById(R.id.elefav1).performClick();
        // A guest's toast reads "added" in lower case, unlike the signed-in "Added", and the test
        // depends on that exact text.
        assertEquals("Product added to WishList", latestToast());
        // A guest's hearts stay in memory, in tap order, until sign-in.
        assertEquals(Arrays.asList("8", "18"), DBConstants.GUEST_WISH);

        signIn();
        openHome();
        // Opening the home page signed in sends the kept ids and empties the list, so they land
        // after the seed's 3 and are not sent twice.
        assertEquals(Collections.emptyList(), DBConstants.GUEST_WISH);
        assertEquals(Arrays.asList("3", "8", "18"), serverWishlist(USER_ID));
    }

    @Test
    public void theBadgesShowTheServersCounts() throws Exception {
        // Product 17 has no options, hence the empty option ids; the cart is filled through the
        // API before the badges are first read.
        JSONObject added = api("/api/customer/addproductincart", "customer_id", USER_ID, "product_id", "17", "quantity", "2",
                "product_option_id", "", "product_option_value_id", "");
        assertEquals(1, added.getInt("success"));
        signIn();
        MainActivity home = openHome();
        assertEquals("750", badge(home, R.id.action_reward));
        assertEquals("1", badge(home, R.id.favorite));
        // The seed cart counts 1, and adding quantity 2 makes 3, so the cart badge counts units
        // rather than cart rows.
        assertEquals("3", badge(home, R.id.cart));
    }

    @Test
    public void logOutReturnsToSignInAndClearsTheSavedUser() {
        signIn();
        MainActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.logout_d);
        Intent next = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        // The defaults null and true would fail these checks if the keys were removed, so log out
        // must write an empty id and false.
        assertEquals("", prefs().getString("user_id", null));
        assertFalse(prefs().getBoolean("is", true));
    }

    /** A guest's id is drawn from far more than 900 values, for the badge calls and for the saved guest id. */
    @Test
    public void aGuestIdComesFromAWideRange() {
        openHome();
        // The first three characters are a prefix; the number after them must exceed 999, and the
        // id itself is the failure message.
        assertTrue(DBConstants.Cus_ID, Integer.parseInt(DBConstants.Cus_ID.substring(3)) > 999);
        // -1 as the default fails the check if no guest id was saved.
        assertTrue(prefs().getInt("guest_user_id", -1) > 999);
    }

    /** The close-search button empties the search field. */
    @Test
    public void closeSearchClearsTheSearchField() {
        MainActivity main = openHome();
        type(main.getWindow().getDecorView(), R.id.inputSearch, "phone");
        main.findViewById(R.id.close_search).performClick();
        assertEquals("", text(main.getWindow().getDecorView(), R.id.inputSearch));
    }

    private static MainActivity openHome() {
        MainActivity home = open(MainActivity.class);
        settle();
        return home;
    }

    private static ViewGroup sections(MainActivity activity) {
        // Works for the home page and a category page alike, since both keep their sections in
        // category2 inside the container fragment.
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.category2);
    }

    /** The number shown on a toolbar item's badge. */
    private static String badge(MainActivity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        // The count is a TextView inside the menu item's action view, not the item's title.
        return ((TextView) toolbar.getMenu().findItem(itemId).getActionView().findViewById(R.id.menu_badge)).getText().toString();
    }

    /** The product ids of a customer's wishlist, read back through the API. */
    private static List<String> serverWishlist(String customerId) throws Exception {
        JSONObject list = api("/api/customer/getproductfromwishlist", "customer_id", customerId);
        List<String> ids = new ArrayList<>();
        // optJSONArray gives null when the list is empty or missing, and the loop's null check
        // turns that into an empty list.
        JSONArray rows = list.optJSONArray("product");
        for (int i = 0; rows != null && i < rows.length(); i++) ids.add(rows.getJSONObject(i).getString("product_id"));
        return ids;
    }
}
