/*
 * Drives the toolbar search screen, Tooling_Search, through Robolectric and checks what it shows
 * against the shop server's data. Text typed into the search box brings up a suggestion list.
 * Tapping "more" puts a results grid fragment into container8, whose Sort and Filter dialogs act
 * on that grid in place. The helpers chain: more types and taps, results reads the grid's names,
 * openDialog finds the open dialog by its tag, and sort and filterFirstBrand drive it. Every step
 * that starts a call ends with settle, so assertions see the answer.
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
import android.view.View;
import android.widget.ListView;

import com.ixdelio.estoor.Fragment.FilterDialog11;
import com.ixdelio.estoor.Fragment.SortDialog1;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

/** Tooling_Search (the toolbar's search): suggestions, the results grid, and sorting and filtering it. */
public class SearchTest extends ShopTestBase {
    /**
     * The four names the server's data gives for "phone", in the grid's order when neither a sort
     * nor a filter applies; tests whose choices should change nothing compare against this list.
     */
    private static final List<String> PHONES = Arrays.asList("Zenith Z5 Pro Phone", "Nova X1 Smartphone", "Lumo Lite Phone", "Zenith Phone Cover");

    /**
     * SortDialog1 and FilterDialog11 hold the last chosen order and filter in static fields, which
     * live as long as the JVM; emptying them before each test means a choice made in one test
     * cannot reorder or narrow the next test's results.
     */
    @Before
    public void clearChoices() {
        SortDialog1.sort_by1 = "";
        FilterDialog11.va = FilterDialog11.mn = FilterDialog11.mx = FilterDialog11.str = "";
    }

    @Test
    public void typingShowsMatchingNamesAndATapOpensThatProduct() {
        Tooling_Search search = open(Tooling_Search.class);
        // The suggestion call runs off the main thread, so typeSearch settles before the list is
        // read.
        typeSearch(search, "lumo");
        ListView suggestions = (ListView) search.findViewById(R.id.ssearch_list1);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // rowTexts reads each row's searchtext view, so this is the list as drawn, in the order
        // the server answered for "lumo".
        assertEquals(Arrays.asList("Lumo Air 13 Ultrabook", "Lumo Lite Phone", "Lumo USB Pen Drive 32 GB"), rowTexts(suggestions, R.id.searchtext));

        // Row 1 is "Lumo Lite Phone"; the tap goes to the row's text view, and the product page
        // must get "2" as that product's key.
        suggestions.getChildAt(1).findViewById(R.id.searchtext).performClick();
        // Robolectric records started activities instead of launching them; nextStarted takes the
        // recorded intent so its target and extras can be checked.
        Intent product = nextStarted(search);
        assertEquals(Product_Page.class.getName(), product.getComponent().getClassName());
        assertEquals("2", product.getStringExtra("product_key"));
    }

    @Test
    public void moreShowsTheResultsGridForTheText() {
        Tooling_Search search = open(Tooling_Search.class);
        assertEquals(PHONES, more(search, "phone"));
    }

    /** Sorting the results once sorted the stored category instead (SortDialog1 dropped the search text). */
    @Test
    public void sortingTheResultsKeepsToTheSearch() {
        // A cat_id left in prefs by a category grid must not take the place of the search text
        // when the results are sorted.
        prefs().edit().putString("cat_id", "33").commit(); // a category grid was opened before
        Tooling_Search search = open(Tooling_Search.class);
        more(search, "phone");
        sort(search, R.id.low_high);
        // Ascending by price: the cover is the cheapest of the four phone results and the Z5 Pro
        // the dearest.
        assertEquals(Arrays.asList("Zenith Phone Cover", "Lumo Lite Phone", "Nova X1 Smartphone", "Zenith Z5 Pro Phone"), results(search));
    }

    /** After a fresh start no category is stored: the filter lists come from the search itself. */
    @Test
    public void filteringTheResultsKeepsToTheSearch() {
        Tooling_Search search = open(Tooling_Search.class);
        more(search, "phone");

        View filter = openDialog(search, R.id.filter).getView();
        ListView brands = (ListView) filter.findViewById(R.id.brand_array);
        // Four results give three brand rows because both Zenith products share one brand.
        assertEquals(Arrays.asList("Zenith", "Nova", "Lumo"), rowTexts(brands, R.id.brand_name));
        // Ticks row 0, Zenith, so after OK only the two Zenith products stay, in the grid's own
        // order.
        tick(brands, 0, R.id.selected_brand);
        filter.findViewById(R.id.filter_ok).performClick();
        settle();
        assertEquals(Arrays.asList("Zenith Z5 Pro Phone", "Zenith Phone Cover"), results(search));
    }

    /**
     * Sort and filter of one search's results combine, whichever comes first, and a filter with no
     * star ticked drops the stars of the previous one.
     */
    @Test
    public void sortAndFilterOfTheResultsCombine() {
        Tooling_Search search = open(Tooling_Search.class);
        more(search, "phone");
        // Zenith plus the five-star box leaves just the Z5 Pro Phone.
        filterFirstBrand(search, R.id.fives);
        assertEquals(Arrays.asList("Zenith Z5 Pro Phone"), results(search));

        sort(search, R.id.low_high);
        // A sort first, then Zenith with no star box: both Zenith products come back, cheapest
        // first, so the sort held and the earlier five-star pick was dropped.
        filterFirstBrand(search, 0);
        assertEquals(Arrays.asList("Zenith Phone Cover", "Zenith Z5 Pro Phone"), results(search));

        // Reversing the sort keeps the Zenith filter in force and only swaps the two rows.
        sort(search, R.id.high_low);
        assertEquals(Arrays.asList("Zenith Z5 Pro Phone", "Zenith Phone Cover"), results(search));
    }

    /** "All brands" and "all prices" once picked only the rows drawn so far (4 of 6 brands, 4 of 7 ranges). */
    @Test
    public void allBrandsAndAllPricesKeepEveryResult() {
        Tooling_Search search = open(Tooling_Search.class);
        // A one-letter text matches many products, so the brand and price lists run longer than
        // the rows drawn on screen at once.
        List<String> all = more(search, "o");
        View filter = openDialog(search, R.id.filter).getView();
        filter.findViewById(R.id.chk_all_brands).performClick();
        filter.findViewById(R.id.chk_all_price).performClick();
        filter.findViewById(R.id.filter_ok).performClick();
        settle();
        // The filter must give exactly the unfiltered list, meaning the two "all" boxes picked
        // every brand and every range, drawn or not.
        assertEquals(all, results(search));
    }

    /** "All" boxes and OK tapped before the brand and price lists arrive once crashed the app. */
    @Test
    public void allAndOkBeforeTheListsArrive() {
        Tooling_Search search = open(Tooling_Search.class);
        more(search, "phone");
        // holdCalls gives a latch that, until counted down, keeps the app's calls from answering,
        // so the filter dialog opens with its brand and price lists still empty.
        CountDownLatch hold = holdCalls();
        // The button is clicked and only the main looper idled, not settle, so the dialog is shown
        // while its list calls stay held.
        resultsView(search).findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View filter = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        filter.findViewById(R.id.chk_all_brands).performClick();
        filter.findViewById(R.id.chk_all_price).performClick();
        filter.findViewById(R.id.filter_ok).performClick();
        // Released only after OK, so the "all" boxes and OK work on empty lists; settle then lets
        // every held answer land.
        hold.countDown();
        settle();
        // Both "all" boxes on empty lists still filter nothing out, so the grid shows all four
        // phone results.
        assertEquals(PHONES, results(search));
    }

    /** A sort of one search's results once stayed in force, and the stored category's grid replaced later searches. */
    @Test
    public void aLaterSearchShowsAllItsOwnResults() {
        prefs().edit().putString("cat_id", "33").commit(); // a category grid was opened before
        Tooling_Search search = open(Tooling_Search.class);
        more(search, "phone");
        // Leaves a price sort and a stored cat_id in force when the next search runs.
        sort(search, R.id.low_high);

        // The new search must show its own three Lumo results in the server's order, the same
        // order as the suggestions, with neither the old sort nor the stored category applied.
        assertEquals(Arrays.asList("Lumo Air 13 Ultrabook", "Lumo Lite Phone", "Lumo USB Pen Drive 32 GB"), more(search, "lumo"));
    }

    @Test
    public void aTextThatMatchesNothingSaysSo() {
        Tooling_Search search = open(Tooling_Search.class);
        // No match shows a toast and hides the suggestion list entirely (GONE, not just empty).
        typeSearch(search, "teapot");
        assertEquals("No Result found", latestToast());
        assertEquals(View.GONE, search.findViewById(R.id.ssearch_list1).getVisibility());

        // "more" still opens the results grid for the unmatched text, which shows its empty view
        // and no names.
        search.findViewById(R.id.more_search).performClick();
        settle();
        assertEquals(View.VISIBLE, resultsView(search).findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList(), results(search));
    }

    private static void typeSearch(Tooling_Search search, String text) {
        // The search box sits in the toolbar, so it is looked up from the window's decor view
        // rather than the activity's content.
        type(search.getWindow().getDecorView(), R.id.toolsearch, text);
        settle();
    }

    /** Types the text, taps "more" and gives the names the results grid shows. */
    private static List<String> more(Tooling_Search search, String text) {
        // The same typing step as for suggestions, so the "more" tap below acts on the text the
        // suggestions were drawn for.
        typeSearch(search, text);
        search.findViewById(R.id.more_search).performClick();
        settle();
        return results(search);
    }

    /**
     * The results grid and its Sort and Filter buttons live in the fragment held by container8;
     * results, openDialog and the other helpers all reach them through this view.
     */
    private static View resultsView(Tooling_Search search) {
        return search.getSupportFragmentManager().findFragmentById(R.id.container8).getView();
    }

    private static List<String> results(Tooling_Search search) {
        return gridNames(resultsView(search));
    }

    /** Taps the results' Sort or Filter button and gives the dialog it shows. */
    private static DialogFragment openDialog(Tooling_Search search, int buttonId) {
        resultsView(search).findViewById(buttonId).performClick();
        settle();
        // The Sort and Filter dialogs are both found under the tag "Sample Fragment"; settle above
        // lets the dialog show and fill its lists first.
        return (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
    }

    /** Filters the results by their first brand and, unless 0, the star box of that id. */
    private static void filterFirstBrand(Tooling_Search search, int starBox) {
        View filter = openDialog(search, R.id.filter).getView();
        tick((ListView) filter.findViewById(R.id.brand_array), 0, R.id.selected_brand);
        // 0 is never an Android resource id, so it serves here as "tick no star box".
        if (starBox != 0) {
            filter.findViewById(starBox).performClick();
        }
        filter.findViewById(R.id.filter_ok).performClick();
        settle();
    }

    /** Sorts the results through the Sort dialog by the order of that radio button. */
    private static void sort(Tooling_Search search, int order) {
        View sort = openDialog(search, R.id.sort).getView();
        // The radio button picks the order; OK then applies it to the results grid in place, and
        // settle waits for the sorted answer.
        sort.findViewById(order).performClick();
        sort.findViewById(R.id.sort_ok).performClick();
        settle();
    }
}
