/*
 * Opens the activities and fragments that no other screen launches, so their layouts, resources
 * and first server calls are run at all. Activities come from open(). Each fragment is attached
 * through host(), which builds a bare AppCompatActivity with a toolbar and an R.id.container frame
 * and returns the toolbar, so tests can wait for the fragment's options menu. childCount() reads a
 * view of a fragment by id, which tells when an asynchronous answer has filled a list. One test
 * uses CatalogScreens to hold server calls back until two Beauty pages have been removed.
 */
package com.ixdelio.estoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixdelio.estoor.Fragment.MyCart;
import com.ixdelio.estoor.Fragment.My_Return_order_history;
import com.ixdelio.estoor.Fragment.Refer_friend;

/**
 * The screens that nothing in the app starts still open under Robolectric with all their resources:
 * each activity opens, and each fragment shows its view in a host activity (with the host's menu and the sections
 * its server call fills, where the seed holds its category).
 */
public class UnstartedScreensTest extends ShopTestBase {

    @Test
    public void everyUnstartedActivityOpensAndEveryFragmentShowsItsView() {
        assertNotNull(open(CheckOut.class).findViewById(R.id.listview4));
        // MyCart is opened as an activity here. One child under android.R.id.content shows that
        // its content view was set.
        assertEquals(1, ((ViewGroup) open(MyCart.class).findViewById(android.R.id.content)).getChildCount());
        assertNotNull(open(Search_List.class).findViewById(R.id.toolbar_actionbar20));
        // The gallery reads product_id and product_pos from its intent. The wait covers its
        // adapter being set once product 9's images have been loaded.
        Reward_image gallery = open(Reward_image.class, new Intent().putExtra("product_id", "9").putExtra("product_pos", 0));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager1);
        waitFor(() -> pager.getAdapter() != null);

        Fragment[] fragments = {new Arts_Crafts(), new Baby_Mothercare(), new Beauty(), new Clothing(), new Fitness(),
                new Gifts(), new Health(), new HomeAppliances(), new Office_Suppliers(), new Party_Supplies(),
                new Sports(), new Toys_Video(), new SeeAll(), new Refer_friend(), new My_Return_order_history()};
        // toolbars[i] belongs to the host of fragments[i], so the loops below rely on the array
        // order. Indexes 0 to 11 are the category pages, 2, 3 and 7 are Beauty, Clothing and
        // HomeAppliances, and 12 is SeeAll.
        Toolbar[] toolbars = new Toolbar[fragments.length];
        for (int i = 0; i < fragments.length; i++) {
            toolbars[i] = host(fragments[i]);
            // The fragment's class name is the assertion message, so a failure names the page
            // whose view was not created.
            assertNotNull(fragments[i].getClass().getSimpleName(), fragments[i].getView());
        }
        // The twelve category fragments add their menu; those whose category the seed holds (Beauty, Clothing,
        // HomeAppliances) fill their sections, and SeeAll lists the redeem products.
        for (int i = 0; i < 12; i++) {
            Toolbar toolbar = toolbars[i];
            // The menu arrives only after the invalidation requested in host() is processed, so
            // each toolbar is polled for the search item.
            waitFor(() -> toolbar.getMenu().findItem(R.id.search) != null);
        }
        for (int i : new int[] {2, 3, 7}) waitFor(() -> childCount(fragments[i], R.id.category2) > 0);
        waitFor(() -> childCount(fragments[12], R.id.reward_list) > 0);
    }

    /** A category page's answers that come after it has left (its sections, a refused heart) are dropped. */
    @Test
    public void answersAfterACategoryPageLeftAreDropped() {
        Beauty shown = new Beauty(), leaving = new Beauty();
        host(shown);
        waitFor(() -> childCount(shown, R.id.category2) > 0);
        // The returned latch is counted down only after both pages are removed, so the answers it
        // releases come once the pages are gone. settle() then lets them run, and the test passes
        // if none of them throws.
        CountDownLatch hold = CatalogScreens.holdCalls();
        shown.getView().findViewById(R.id.elefav1).performClick(); // a guest's heart, which the server refuses
        host(leaving);
        // commitNow detaches each page at once, before the latch opens. Removing the second page
        // as well covers a page that leaves before its first sections arrive.
        shown.getFragmentManager().beginTransaction().remove(shown).commitNow();
        leaving.getFragmentManager().beginTransaction().remove(leaving).commitNow();
        hold.countDown();
        CatalogScreens.settle();
    }

    /** The redeem zone shows one row per product and one indicator per image. */
    @Test
    public void seeAllShowsOneRowPerProductAndOneIndicatorPerImage() {
        SeeAll seeAll = new SeeAll();
        host(seeAll);
        waitFor(() -> childCount(seeAll, R.id.reward_list) > 0);
        // The seed holds three redeem products, which give three rows and, at two images each, six
        // indicators.
        assertEquals(3, childCount(seeAll, R.id.reward_list));
        assertEquals("two images each", 6, childCount(seeAll, R.id.vradio));
    }

    /** Shows the fragment in a plain activity with a toolbar and a container, as MainActivity holds them. */
    private static Toolbar host(Fragment fragment) {
        // setup() takes the activity through create, start and resume, so the fragment added below
        // is resumed as soon as commitNow returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        root.addView(toolbar);
        // Height 0 with weight 1 gives the container all the space below the toolbar.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        // The toolbar must be the support action bar for the fragment's options menu to be
        // inflated into it, and the menu waits depend on that.
        activity.setSupportActionBar(toolbar);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        activity.supportInvalidateOptionsMenu();
        return toolbar;
    }

    private static int childCount(Fragment fragment, int id) {
        // Throws a ClassCastException if the id is not a ViewGroup, and a NullPointerException
        // before the fragment has a view.
        return ((ViewGroup) fragment.getView().findViewById(id)).getChildCount();
    }
}
