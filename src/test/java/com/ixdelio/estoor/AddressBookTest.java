/*
 * Drives the address book from the account hub through Address_Book, Add_Addr_book and
 * Modify_Add_Book. Each test checks both what the screens show and what the server stores, read
 * through addresses() and user(). The seed user starts with one address, 12 MG Road in Telangana,
 * so in the main test the row count goes from 1 to 2 and back to 1. Spinners fill asynchronously
 * from server lists, so the helpers wait for the country and state lists to settle before picking
 * and before reading the picks back. The other tests cover the form's validation toasts, states
 * that vanish with a country change, and leaving the book early.
 */
package com.ixdelio.estoor;

import static com.ixdelio.estoor.CatalogScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdelio.estoor.Fragment.Add_Addr_book;
import com.ixdelio.estoor.Fragment.Address_Book;
import com.ixdelio.estoor.Fragment.Modify_Add_Book;
import com.ixdelio.estoor.Fragment.My_Acc_List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The address book: its list, the add and edit forms (country and state spinners) and deleting. */
public class AddressBookTest extends AccountTestBase {

    @Test
    public void addressesAreListedAddedEditedAndDeleted() throws Exception {
        MyAccount hub = openHub();
        Address_Book book = tapTo(hub, R.id.modifyaddbook, Address_Book.class);
        // rows returns -1 until the list adapter is set, so this waits for the reply and not just
        // the screen.
        waitFor(() -> rows(book) == 1);
        assertEquals("12 MG Road", text(row(book, 0), R.id.acc_add));
        assertEquals("Telangana", text(row(book, 0), R.id.acc_state));

        // add one in a country and state that are not the lists' first ones
        Add_Addr_book add = tapTo(hub, R.id.add_new_addr, Add_Addr_book.class);
        // The add and edit forms share view ids, so fill and chooseCountryAndState serve both.
        View form = add.getView();
        fill(form, "Asha", "Rao", "7 Park Avenue", "New York", "10001");
        chooseCountryAndState(form, "United States", "New York");
        // A choice in default_add is required before saving, as the second test shows.
        form.findViewById(R.id.def_add_no).performClick();
        form.findViewById(R.id.modify_entry).performClick();
        // Waiting for two rows confirms that the list reloaded after the save, not merely that the
        // fragment changed.
        waitFor(() -> shown(hub) instanceof Address_Book && rows((Address_Book) shown(hub)) == 2);
        // Index 1 relies on the server listing addresses in the order they were created.
        JSONObject added = addresses().getJSONObject(1);
        assertEquals("7 Park Avenue", added.getString("address_1"));
        assertEquals("United States", added.getString("country_name"));
        assertEquals("New York", added.getString("zone_name"));
        assertEquals("1", user().getString("address_id")); // "No": the default stays

        // edit it: the form shows the saved country and state (not the lists' first ones), and saving keeps them
        Address_Book list = (Address_Book) shown(hub);
        // Edit on the new row opens Modify_Add_Book, which fills its fields and spinners
        // asynchronously.
        row(list, 1).findViewById(R.id.edit_acc).performClick();
        waitFor(() -> shown(hub) instanceof Modify_Add_Book && shown(hub).getView() != null);
        View edit = shown(hub).getView();
        Spinner states = edit.findViewById(R.id.modify_state_sp);
        // Both the address text and a laid-out state row must be present before the spinners are
        // read back.
        waitFor(() -> text(edit, R.id.entry_add1).equals("7 Park Avenue") && shows(states) != null);
        waitFor(() -> true);
        assertEquals("United States", shows(edit.findViewById(R.id.modify_country_sp)));
        assertEquals("New York", shows(states));
        // Only the city changes, so the saved country and state must come through the save
        // unchanged.
        type(edit, R.id.entry_city, "Brooklyn");
        edit.findViewById(R.id.modify_entry).performClick();
        // Both conditions are needed: the toast proves the save and the fragment proves the return
        // to the list.
        waitFor(() -> "Modify Address successfully".equals(latestToast()) && shown(hub) instanceof Address_Book);
        JSONObject edited = addresses().getJSONObject(1);
        assertEquals("Brooklyn", edited.getString("city"));
        assertEquals("United States", edited.getString("country_name"));
        assertEquals("New York", edited.getString("zone_name"));

        // delete it
        Address_Book again = (Address_Book) shown(hub);
        // The returned list reloads from the server, so its two rows are awaited again before
        // deleting.
        waitFor(() -> rows(again) == 2);
        row(again, 1).findViewById(R.id.dele_acc).performClick();
        // The toast and the drop to one row must both happen, since either alone could come from
        // elsewhere.
        waitFor(() -> "Address deleted Successfully".equals(latestToast()) && rows(again) == 1);
        assertEquals(1, addresses().length());
        assertEquals("12 MG Road", text(row(again, 0), R.id.acc_add));
    }

    @Test
    public void addingWithoutTheDefaultChoiceSaysSoAndSavesNothing() throws Exception {
        View form = openAddForm();
        fill(form, "Asha", "Rao", "7 Park Avenue", "Pune", "411001");
        chooseCountryAndState(form, "India", "Maharashtra");
        // -1 is RadioGroup's value for no checked button, so the form starts with neither Yes nor
        // No.
        assertEquals(-1, ((RadioGroup) form.findViewById(R.id.default_add)).getCheckedRadioButtonId());
        form.findViewById(R.id.modify_entry).performClick();
        waitFor(() -> latestToast() != null);
        // The toast text, trailing space included, is compared exactly.
        assertEquals("State must be select default address or not ", latestToast());
        // Still only the seed address, so the refused form sent nothing to the server.
        assertEquals(1, addresses().length());
    }

    @Test
    public void addFormDropsThePreviousStateForACountryWithoutStates() throws Exception {
        View form = openAddForm();
        fill(form, "Asha", "Rao", "7 Orchard Road", "Singapore", "238801");
        chooseCountryAndState(form, "India", "Karnataka");
        Spinner states = form.findViewById(R.id.modify_state_sp);
        // Singapore's state list is empty, so the spinner must clear rather than keep Karnataka.
        choose(form.findViewById(R.id.modify_country_sp), "Singapore");
        waitFor(() -> states.getAdapter().getCount() == 0);
        // Yes is chosen so that the missing state is the only remaining failure.
        form.findViewById(R.id.def_add_yes).performClick();
        form.findViewById(R.id.modify_entry).performClick();
        waitFor(() -> latestToast() != null);
        assertEquals("State must be enter", latestToast());
        assertEquals(1, addresses().length());
    }

    @Test
    public void editFormDropsThePreviousStateForACountryWithoutStates() throws Exception {
        MyAccount hub = openHub();
        Address_Book book = tapTo(hub, R.id.modifyaddbook, Address_Book.class);
        waitFor(() -> rows(book) == 1);
        row(book, 0).findViewById(R.id.edit_acc).performClick();
        waitFor(() -> shown(hub) instanceof Modify_Add_Book && shown(hub).getView() != null);
        View edit = shown(hub).getView();
        Spinner states = edit.findViewById(R.id.modify_state_sp);
        // Waiting for the saved Telangana first makes the later empty list a real change and not a
        // form still loading.
        settled(states, "Telangana");
        choose(edit.findViewById(R.id.modify_country_sp), "Singapore");
        waitFor(() -> states.getAdapter().getCount() == 0);
        edit.findViewById(R.id.modify_entry).performClick();
        waitFor(() -> latestToast() != null);
        assertEquals("State must be enter", latestToast());
        // The form stays open after the refusal.
        assertTrue(shown(hub) instanceof Modify_Add_Book);
    }

    @Test
    public void editTappedBeforeTheFormHasLoadedSaysWhatIsMissing() throws Exception {
        MyAccount hub = openHub();
        Address_Book book = tapTo(hub, R.id.modifyaddbook, Address_Book.class);
        waitFor(() -> rows(book) == 1);
        row(book, 0).findViewById(R.id.edit_acc).performClick();
        // Runs the fragment swap at once, before any server reply, so the form is still empty when
        // saved.
        hub.getSupportFragmentManager().executePendingTransactions();
        View edit = shown(hub).getView();
        edit.findViewById(R.id.modify_entry).performClick(); // before the address has arrived
        // The toast is read straight after the click, so the check runs with no server round trip.
        assertEquals("First Name must be enter", latestToast());
        fill(edit, "Demo", "User", "12 MG Road", "Hyderabad", "500034");
        edit.findViewById(R.id.def_add_yes).performClick();
        edit.findViewById(R.id.modify_entry).performClick(); // before the states have arrived
        // With the text fields and the default filled, the country is the first missing value
        // reported, since its list has not arrived.
        assertEquals("Country must be enter", latestToast());
    }

    @Test
    public void addressBookLeftBeforeItsListArrivesDoesNotCrash() {
        MyAccount hub = openHub();
        screen(hub).findViewById(R.id.modifyaddbook).performClick();
        hub.getSupportFragmentManager().executePendingTransactions(); // it asks for its list
        // Back returns to the hub while the list request is still pending.
        hub.onBackPressed();
        finishPendingCalls(); // the list arrives after the screen has gone
        // Reaching this assertion shows that the late reply did not crash the app and that the hub
        // is on screen again.
        assertTrue(shown(hub) instanceof My_Acc_List);
    }

    /**
     * Common start of the add-form tests: the hub, then the address book with its seed row, then
     * the add form.
     */
    private View openAddForm() throws Exception {
        MyAccount hub = openHub();
        Address_Book book = tapTo(hub, R.id.modifyaddbook, Address_Book.class);
        waitFor(() -> rows(book) == 1);
        return tapTo(hub, R.id.add_new_addr, Add_Addr_book.class).getView();
    }

    private static void fill(View form, String first, String last, String address, String city, String postcode) {
        type(form, R.id.entry_fname, first);
        type(form, R.id.entry_lname, last);
        type(form, R.id.entry_add1, address);
        type(form, R.id.entry_city, city);
        type(form, R.id.entry_postcode, postcode);
    }

    /**
     * Waits for the country list, chooses the country, waits for its states and chooses the state. Under Robolectric
     * one pick asks for the states twice (setSelection calls the listener, and so does the next layout), so every call
     * is let finish first: a list that arrived after the state was picked would set the spinner back to its first row.
     */
    private static void chooseCountryAndState(View form, String country, String state) throws Exception {
        Spinner countries = form.findViewById(R.id.modify_country_sp);
        Spinner states = form.findViewById(R.id.modify_state_sp);
        // Both spinners need adapters before choose can read their rows.
        waitFor(() -> countries.getAdapter() != null && states.getAdapter() != null);
        choose(countries, country);
        settle();
        // The states count as loaded only when the first row carries the selected country's
        // country_id, so a stale list for the earlier country is not mistaken for the new one.
        waitFor(() -> states.getAdapter().getCount() > 0
                && ((JSONObject) states.getAdapter().getItem(0)).optString("country_id").equals(
                        ((JSONObject) countries.getSelectedItem()).optString("country_id")));
        choose(states, state);
        settled(states, state);
    }

    /** Waits until the spinner shows the row (it takes its choice when it lays the row out), as a user would. */
    private static void settled(Spinner spinner, String name) {
        // Compares the text of the laid-out row rather than getSelectedItem, matching what a user
        // sees.
        waitFor(() -> name.equals(shows(spinner)));
        waitFor(() -> true);
    }

    /** The row the spinner shows, or null before it lays one out. */
    private static String shows(Spinner spinner) {
        View row = spinner.getSelectedView();
        // Treats the spinner's row view as a TextView.
        return row == null ? null : ((TextView) row).getText().toString();
    }

    private static int rows(Address_Book book) {
        ListView list = book.getView().findViewById(R.id.all_add);
        // -1 tells an unset adapter apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The list row as the address book builds it. */
    private static View row(Address_Book book, int position) {
        ListView list = book.getView().findViewById(R.id.all_add);
        // A null convertView makes the adapter inflate a new row, regardless of which rows the
        // ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static JSONArray addresses() throws Exception {
        // Read straight from the server, bypassing the app, to check what was actually stored.
        return api("/api/customer/address/" + USER_ID).getJSONArray("address_array");
    }
}
