/*
 * Tests Activity_Sorting, the product grid of the category whose id the app reads from prefs
 * cat_id. Unlike the search results, confirming Sort or Filter here starts a new Activity_Sorting;
 * follow opens that recorded intent as a fresh activity and the test carries on with it.
 * SortDialog and FilterDialog keep their choices in static fields, cleared before each test. The
 * later tests check that reused list rows and grid cells show only their own content, and that
 * answers held back until a grid has been left do not throw, for both this grid and the search
 * grid.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.gridNames;
import static com.ixdelio.estoor.CatalogScreens.holdCalls;
import static com.ixdelio.estoor.CatalogScreens.rowTexts;
import static com.ixdelio.estoor.CatalogScreens.settle;
import static com.ixdelio.estoor.CatalogScreens.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.Fragment.FilterDialog;
import com.ixdelio.estoor.Fragment.SortDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The product grid that a category's "See all" opens (Activity_Sorting), sorted and filtered. */
public class SortFilterTest extends ShopTestBase {
    @Before
    public void clearChoices() {
        // Emptied before each test because these statics outlive a test within one JVM and would
        // otherwise apply an earlier test's order or filter.
        SortDialog.sort_by1 = "";
        FilterDialog.va = FilterDialog.mn = FilterDialog.mx = FilterDialog.str = "";
    }

    @Test
    public void sortByPriceBothWays() {
        // The grid's order before any sort is the server's order.
        Activity_Sorting grid = openGrid("33");
        assertEquals(Arrays.asList("Floral Summer Dress", "Classic Cotton Shirt", "Slim Fit Denim Jeans", "Printed Tote Bag"), names(grid));

        // Each sort returns the new grid activity that its OK started; the old one is no longer
        // read.
        grid = sort(grid, R.id.low_high);
        assertEquals(Arrays.asList("Printed Tote Bag", "Classic Cotton Shirt", "Floral Summer Dress", "Slim Fit Denim Jeans"), names(grid));

        grid = sort(grid, R.id.high_low);
        assertEquals(Arrays.asList("Slim Fit Denim Jeans", "Floral Summer Dress", "Classic Cotton Shirt", "Printed Tote Bag"), names(grid));
    }

    /** Brand ids 1, 12 and 2: a pick of "1" after "12" counts (it once was lost as a substring of "12"). */
    @Test
    public void filterByBrandKeepsEveryBrandPicked() {
        Activity_Sorting grid = openGrid("2475");
        View filter = openDialog(grid, R.id.filter).getView();
        ListView brands = (ListView) filter.findViewById(R.id.brand_array);
        // Rows come in the server's order: Nova, Lumo, Zenith.
        assertEquals(Arrays.asList("Nova", "Lumo", "Zenith"), rowTexts(brands, R.id.brand_name));
        // Ticks Lumo and then Nova, so the result keeps Nova's and Lumo's products and drops
        // Zenith's cover.
        tick(brands, 1, R.id.selected_brand);
        tick(brands, 0, R.id.selected_brand);

        grid = follow(grid, filter.findViewById(R.id.filter_ok));
        assertEquals(Arrays.asList("Nova Wireless Earbuds", "Lumo USB Pen Drive 32 GB"), names(grid));
    }

    /** Bands 0-100 and 100-500: 0-100 picked after 100-500 counts (it once was lost, "100" holding "0"). */
    @Test
    public void filterByPriceRangeKeepsEveryRangePicked() {
        Activity_Sorting grid = openGrid("2475");
        View filter = openDialog(grid, R.id.filter).getView();
        ListView prices = (ListView) filter.findViewById(R.id.price_array);
        // Three ranges are listed, one per band the category's products fall in.
        assertEquals(Arrays.asList("Rs.0 - Rs.100", "Rs.100 - Rs.500", "Rs.1000 - Rs.5000"), rowTexts(prices, R.id.price_name));
        // Ticks 100 to 500 and then 0 to 100; the pen drive and the cover fall in those bands, so
        // the 1000 to 5000 product is left out.
        tick(prices, 1, R.id.selected_price);
        tick(prices, 0, R.id.selected_price);

        grid = follow(grid, filter.findViewById(R.id.filter_ok));
        assertEquals(Arrays.asList("Lumo USB Pen Drive 32 GB", "Zenith Phone Cover"), names(grid));
    }

    /** A row that a scroll reuses once kept the tick of the range it showed before. */
    @Test
    public void aScrolledRowShowsItsOwnTick() {
        Activity_Sorting grid = openGrid("2472");
        ListView prices = (ListView) openDialog(grid, R.id.filter).getView().findViewById(R.id.price_array);
        ((CheckBox) prices.getChildAt(0).findViewById(R.id.selected_price)).performClick();
        // Scrolling by the second row's top plus one pixel pushes the first row fully off screen,
        // so its view becomes free for reuse as a row further down.
        prices.scrollListBy(prices.getChildAt(1).getTop() + 1);
        settle();
        // Every row now on screen is a range that was never ticked, so all must show an empty box,
        // whichever view each one reuses.
        assertEquals(Arrays.asList("[ ] Rs.100 - Rs.500", "[ ] Rs.1000 - Rs.5000", "[ ] Rs.5000 - Rs.10000", "[ ] Rs.10000 - Rs.50000"),
                shownRows(prices));
    }

    /** Once "all brands" had been ticked, unticking it left the brands ticked later unsent. */
    @Test
    public void brandsTickedAfterAllIsUntickedCount() {
        Activity_Sorting grid = openGrid("2475");
        View filter = openDialog(grid, R.id.filter).getView();
        // Ticking and unticking "all brands" leaves no brand picked; the single Nova tick after it
        // must then be sent alone.
        filter.findViewById(R.id.chk_all_brands).performClick();
        filter.findViewById(R.id.chk_all_brands).performClick();
        tick((ListView) filter.findViewById(R.id.brand_array), 0, R.id.selected_brand);

        grid = follow(grid, filter.findViewById(R.id.filter_ok));
        assertEquals(Arrays.asList("Nova Wireless Earbuds"), names(grid));
    }

    /** "All" boxes and OK tapped before the brand and price lists arrive once crashed the app. */
    @Test
    public void allAndOkBeforeTheListsArrive() {
        Activity_Sorting grid = openGrid("2475");
        // Calls are held so the dialog opens with empty brand and price lists.
        CountDownLatch hold = holdCalls();
        grid.findViewById(R.id.filter).performClick();
        // Idles only the main looper, unlike openDialog's settle, so the dialog shows while its
        // lists' calls stay held.
        shadowOf(Looper.getMainLooper()).idle();
        View filter = ((DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        filter.findViewById(R.id.chk_all_brands).performClick();
        filter.findViewById(R.id.chk_all_price).performClick();
        // Ends with "all prices" ticked and "all brands" unticked with no brand picked, so OK must
        // keep every product of the category.
        filter.findViewById(R.id.chk_all_brands).performClick();
        // Released before OK; follow then waits for the new grid's answer.
        hold.countDown();

        grid = follow(grid, filter.findViewById(R.id.filter_ok));
        assertEquals(Arrays.asList("Nova Wireless Earbuds", "Lumo USB Pen Drive 32 GB", "Zenith Phone Cover"), names(grid));
    }

    /** A reused grid cell drops the crossed-out price and the reward line it showed, in both grids. */
    @Test
    public void aReusedGridCellKeepsNoOldPriceOrRewardOfTheProductBefore() {
        // First the category grid, whose full-priced product is the pen drive.
        assertReusedCellIsClean(openGrid("2475").getWindow().getDecorView(), "Lumo USB Pen Drive 32 GB");

        Tooling_Search search = open(Tooling_Search.class);
        // Then the search results grid for "phone", opened from "more", whose full-priced product
        // is the Lumo Lite Phone.
        type(search.getWindow().getDecorView(), R.id.toolsearch, "phone");
        settle();
        search.findViewById(R.id.more_search).performClick();
        settle();
        assertReusedCellIsClean(search.getSupportFragmentManager().findFragmentById(R.id.container8).getView(), "Lumo Lite Phone");
    }

    /** Shows the discounted, rewardless Zenith Phone Cover in a cell, then the full-priced product, then the cover. */
    private static void assertReusedCellIsClean(View screen, String fullPriced) {
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        List<String> names = gridNames(screen);
        // getView is called directly with a convertView, so the same cell object is handed from
        // product to product whatever the grid has drawn; the cover, discounted, fills it first
        // with an old price.
        View cell = grid.getAdapter().getView(names.indexOf("Zenith Phone Cover"), null, grid);
        cell = grid.getAdapter().getView(names.indexOf(fullPriced), cell, grid);
        // After the full-priced product reuses the cell, the cover's crossed-out old price must be
        // hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.old_pr).getVisibility());
        cell = grid.getAdapter().getView(names.indexOf("Zenith Phone Cover"), cell, grid);
        // The full-priced product showed a reward line; once the rewardless cover takes the cell
        // back, that line must be hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.get_reward1).getVisibility());
    }

    /** An answer that arrives after its grid was left (Back) is dropped; it once crashed the app. Both grids. */
    @Test
    public void anAnswerArrivingAfterTheGridWasLeftIsDropped() {
        // Signed in first, so the heart taps below run with a user saved in prefs.
        signIn();
        prefs().edit().putString("cat_id", "2475").commit();
        ActivityController<Activity_Sorting> loading = Robolectric.buildActivity(Activity_Sorting.class);
        // Case one: the grid's first load is held, then the activity is paused, stopped and
        // destroyed before the answer lands.
        answerAfterLeaving(loading::setup, () -> loading.pause().stop().destroy());
        ActivityController<Activity_Sorting> shown = Robolectric.buildActivity(Activity_Sorting.class).setup();
        settle();
        // Case two: a grid that has loaded, whose heart-tap call is held while the grid is
        // destroyed.
        answerAfterLeaving(() -> tapHeart(shown.get().getWindow().getDecorView()), () -> shown.pause().stop().destroy());

        Tooling_Search search = open(Tooling_Search.class);
        type(search.getWindow().getDecorView(), R.id.toolsearch, "phone");
        settle();
        FragmentManager pages = search.getSupportFragmentManager();
        // Cases three and four repeat both for the search grid, where leaving means popping the
        // results fragment off the back stack.
        answerAfterLeaving(search.findViewById(R.id.more_search)::performClick, pages::popBackStackImmediate);
        // Loads the results for real, so there is a grid whose heart can be tapped.
        search.findViewById(R.id.more_search).performClick();
        settle();
        answerAfterLeaving(() -> tapHeart(pages.findFragmentById(R.id.container8).getView()), pages::popBackStackImmediate);
    }

    /** Asks (its call held back), leaves, then lets the answer in. */
    private static void answerAfterLeaving(Runnable ask, Runnable leave) {
        // The hold starts before the ask, so the call cannot answer early; idling runs the click's
        // main-thread work, then the screen is left and the answer released. The test passes when
        // settle's delivery into the left screen throws nothing.
        CountDownLatch held = holdCalls();
        ask.run();
        shadowOf(Looper.getMainLooper()).idle();
        leave.run();
        held.countDown();
        settle();
    }

    private static void tapHeart(View screen) {
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // getView with a null convertView builds a new cell for the first product, so its heart
        // can be tapped without that cell being on screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.subcatheart).performClick();
    }

    /** The grid as a category's "See all" opens it: the category kept in prefs cat_id. */
    private static Activity_Sorting openGrid(String categoryId) {
        // Activity_Sorting reads its category from prefs, so the id must be stored before the
        // activity opens; settle then waits for the product list.
        prefs().edit().putString("cat_id", categoryId).commit();
        Activity_Sorting grid = open(Activity_Sorting.class);
        settle();
        return grid;
    }

    private static Activity_Sorting sort(Activity_Sorting grid, int optionId) {
        View sort = openDialog(grid, R.id.sort).getView();
        sort.findViewById(optionId).performClick();
        // The radio button picks the order; follow taps OK and returns the grid it starts.
        return follow(grid, sort.findViewById(R.id.sort_ok));
    }

    /** Taps the grid's Sort or Filter button and gives the dialog it shows. */
    private static DialogFragment openDialog(Activity_Sorting grid, int buttonId) {
        grid.findViewById(buttonId).performClick();
        settle();
        // Both dialogs are looked up under the one tag "Sample Fragment"; settle above lets the
        // dialog show and its lists arrive.
        return (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
    }

    /** Taps a dialog's OK, which starts Activity_Sorting anew, and opens that. */
    private static Activity_Sorting follow(Activity_Sorting grid, View ok) {
        ok.performClick();
        // The OK tap must have started Activity_Sorting again; the recorded intent is opened as it
        // is, so whatever it carries reaches the new grid.
        Intent next = nextStarted(grid);
        assertEquals(Activity_Sorting.class.getName(), next.getComponent().getClassName());
        Activity_Sorting shown = open(Activity_Sorting.class, next);
        settle();
        return shown;
    }

    /** The price rows the list shows, each as "[x] text" when its box is ticked, else "[ ] text". */
    private static List<String> shownRows(ListView prices) {
        List<String> out = new ArrayList<>();
        // Reads only the rows currently attached to the list, which is what the scroll test needs
        // to see.
        for (int i = 0; i < prices.getChildCount(); i++)
            out.add((((CheckBox) prices.getChildAt(i).findViewById(R.id.selected_price)).isChecked() ? "[x] " : "[ ] ")
                    + ((TextView) prices.getChildAt(i).findViewById(R.id.price_name)).getText());
        return out;
    }

    private static java.util.List<String> names(Activity_Sorting grid) {
        // The grid's names are read from the whole window because the grid is part of the
        // activity's own layout.
        return gridNames(grid.getWindow().getDecorView());
    }
}
