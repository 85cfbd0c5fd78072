/*
 * Edits one saved customer address. On creation it loads the address by its id and the stored user
 * id, fills the form, then loads the countries and, whenever a country is picked, that country's
 * zones. All requests are queued on AsyncTask's serial executor. The address callback stores the
 * country and zone names, which the country and zone callbacks then match to preselect spinner
 * rows. Picking a zone sets c_id and zoneid, which the submit path requires before it posts the
 * edited fields. After a successful save it refreshes the cached account details, clears the back
 * stack and shows the address book.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Modify_Add_Book extends Fragment implements View.OnClickListener {

    /**
     * Form inputs: getAddress writes them from the server record, and modify_add reads them back,
     * trimmed, on submit.
     */
    EditText fname, lastname, add1, add2, city, postcode, company, company_id;
    RadioGroup def_add;
    RadioButton add_yes, add_no;
    String first_name, last_name;
    private SharedPreferences prefs;
    View view;
    Button modify;
    /**
     * aid comes from the "AID" argument and key_id from the stored user_id. c_id and zoneid are
     * set only when a zone is selected, and modify_add rejects a null or "0" value in either.
     * country_id holds the id of whichever country row was rendered last.
     */
    String aid, key_id, prefs_countryid, prefs_zoneid, c_id, country_id, zoneid;
    Spinner modify_sp_country, modify_sp_state;
    /**
     * countryname and statename are written by getAddress and read once countries and zones
     * arrive, to pick the matching rows; the remaining strings receive the account details in
     * modifyAccInfo.
     */
    String firstName, lastName, phone, mail, birth_date, countryname, statename;

    /**
     * Binds the form, reads the address id and user id, then starts the address and country
     * requests. Both callbacks fill views later, so the returned view stays empty until they
     * answer.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.modify_address_book_entry, container, false);

        fname = (EditText) view.findViewById(R.id.entry_fname);
        lastname = (EditText) view.findViewById(R.id.entry_lname);
        add1 = (EditText) view.findViewById(R.id.entry_add1);
        add2 = (EditText) view.findViewById(R.id.entry_add2);
        city = (EditText) view.findViewById(R.id.entry_city);
        postcode = (EditText) view.findViewById(R.id.entry_postcode);
        company = (EditText) view.findViewById(R.id.entry_company);
        def_add = (RadioGroup) view.findViewById(R.id.default_add);
        add_yes = (RadioButton) view.findViewById(R.id.def_add_yes);
        add_no = (RadioButton) view.findViewById(R.id.def_add_no);

        company_id = (EditText) view.findViewById(R.id.entry_comp_id);

        modify = (Button) view.findViewById(R.id.modify_entry);
        // Clicks go to onClick, which only calls modify_add.
        modify.setOnClickListener(this);

        modify_sp_country = (Spinner) view.findViewById(R.id.modify_country_sp);
        modify_sp_state = (Spinner) view.findViewById(R.id.modify_state_sp);

        // The fragment must be created with an argument bundle holding "AID"; getArguments()
        // returning null would throw here.
        aid = getArguments().getString("AID");
        Log.d("AID", aid);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to an empty string when no user id is stored, and the request URLs then end
        // in a bare slash.
        key_id = prefs.getString("user_id", "");

        // Sets the view's selected state, not the chosen item; the row is chosen by setSelection
        // once the countries load.
        modify_sp_country.setSelected(true);

        // The address request is queued before the country request so that countryname is set when
        // the country list is matched against it. Swapping these calls would leave countryname
        // null at matching time, and no country row would be preselected.
        getAddress(aid, key_id);
        getCountry();
        return view;
    }

    /**
     * Loads the country list into the country spinner, then selects every row whose name equals
     * countryname, so the last match wins. Any parsing error is swallowed and leaves the spinner
     * as far as it got.
     */
    void getCountry() {

        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api/countries",
                "GET",

                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // Only a success code of 1 with a body fills the spinner; anything else
                        // leaves it empty.
                        if (success == 1 && result != null) {

                            try {

                                // Rows show each country's "name", and "id" is passed to the
                                // adapter as its id key.
                                modify_sp_country.setAdapter(new JSONArrayAdapter(getActivity(),
                                        result.getJSONArray("country_array"),
                                        android.R.layout.simple_spinner_dropdown_item,
                                        new String[]{"name"},
                                        new int[]{android.R.id.text1},
                                        "id") {

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);

                                        final JSONObject item = (JSONObject) getItem(position);

                                        try {
                                            // Every rendered row overwrites country_id, so it
                                            // tracks the last row drawn, not necessarily the
                                            // selected one.
                                            country_id = item.getString("country_id");

                                            // The selection listener is attached from inside
                                            // getView, so it exists only after a row has been
                                            // rendered, and each render replaces it with an
                                            // equivalent one.
                                            modify_sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                                                    // Selecting a country loads that country's zones.
                                                    // optString yields an empty string when the row has
                                                    // no country_id, which gives a zones URL ending in a
                                                    // slash.
                                                    getState(item.optString("country_id"));
                                                    try {
                                                        String name = item.getString("name");
                                                        String Countryid = item.getString("country_id");
                                                        int selectedPosition = modify_sp_country.getSelectedItemPosition();

                                                        Log.d("selectedcount", "" + selectedPosition);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }

                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        return view;

                                    }
                                });
                                // The array is read a second time to find the address's country.
                                // For example, when row 3's name equals countryname,
                                // setSelection(3) runs; a null countryname never matches, because
                                // equals(null) is false.
                                JSONArray countries = result.getJSONArray("country_array");
                                for (int i = 0; i < countries.length(); i++) {
                                    if (countries.getJSONObject(i).getString("name").equals(countryname)) {
                                        modify_sp_country.setSelection(i);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Loads the zones of country cnt_id into the state spinner and preselects the row named
     * statename. It runs again on every country selection, and each run replaces the adapter.
     */
    void getState(String cnt_id) {


        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api/zones/" + cnt_id,
                "GET",

                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1 && result != null) {
                            try {
                                JSONArray zones = result.getJSONArray("zone_array");
                                // zoneid is reset to "0" before the new list appears, so a zone
                                // chosen under the previous country fails modify_add's check until
                                // a zone from this list is selected.
                                zoneid = "0";

                                    modify_sp_state.setAdapter(new JSONArrayAdapter(getActivity(),
                                            result.getJSONArray("zone_array"),
                                            android.R.layout.simple_spinner_dropdown_item,
                                            new String[]{"name"},
                                            new int[]{android.R.id.text1},
                                            "id") {

                                        @Override
                                        public View getView(final int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);

                                            final JSONObject item = (JSONObject) getItem(position);


                                            // As with countries, the listener is reattached on
                                            // every row render.
                                            modify_sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                                                    try {
                                                        // c_id is taken from the zone row rather than the
                                                        // country spinner, so the submitted country is
                                                        // whatever country_id the chosen zone carries.
                                                        c_id = item.getString("country_id");
                                                        String nameState = item.getString("name");
                                                        zoneid = item.getString("zone_id");
                                                        // The zone id is also stored in the static
                                                        // DBConstants.ZoneId.
                                                        DBConstants.ZoneId = item.getString("zone_id");
                                                        // Both writes use the same preference key, so after
                                                        // the second commit that key holds the country id.
                                                        prefs.edit().putString("address/add/", zoneid).commit();

                                                        prefs.edit().putString("address/add/", c_id).commit();
                                                        Log.d("conid", c_id);
                                                        Log.d("zon_id", zoneid);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }

                                            });

                                            return view;

                                        }
                                    });
                                // Preselects the zone whose name equals statename from getAddress;
                                // without a match the spinner keeps its first row.
                                for (int i = 0; i < zones.length(); i++) {
                                    JSONObject jo1 = zones.getJSONObject(i);
                                    final String state = jo1.getString("name");
                                    if (state.equals(statename)) {
                                        modify_sp_state.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    }

                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Validates the form in a fixed order and reports only the first missing value, through a hint
     * and a toast; once every check passes it posts the edit. For example, with the names and
     * address filled but the city blank, the city hint is set and nothing is sent.
     */
    void modify_add() {

        prefs_countryid = prefs.getString("address/add/", "");
        prefs_zoneid = prefs.getString("address/add/", "");
        // Returns -1 when no button is checked; findViewById then returns null, and default_val
        // becomes empty.
        int id = def_add.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) view.findViewById(id);
        String default_val = radioButton == null ? "" : radioButton.getText().toString();

        String val_y;
        // Only a button labelled exactly "Yes" sends default 1; "No", any other label or no choice
        // sends 0.
        if (default_val.equals("Yes")) {
            val_y = "1";
        } else {
            val_y = "0";
        }
        String fn = fname.getText().toString().trim();
        String ln = lastname.getText().toString().trim();
        String comp = company.getText().toString().trim();
        String comp_id = company_id.getText().toString().trim();
        String addr1 = add1.getText().toString().trim();
        String addr2 = add2.getText().toString().trim();
        String citty = city.getText().toString().trim();
        String poscode = postcode.getText().toString().trim();

        if (!VUStringUtility.stringNotEmpty(fn)) {
            fname.setHint("First Name must be enter");
            Toast.makeText(getActivity(), "First Name must be enter", Toast.LENGTH_LONG).show();

        } else if (!VUStringUtility.stringNotEmpty(ln)) {
            lastname.setHint("Last Name must be enter");
            Toast.makeText(getActivity(), "Last Name must be enter", Toast.LENGTH_LONG).show();

        } else if (!VUStringUtility.stringNotEmpty(addr1)) {
            add1.setHint("Address must be enter");
            Toast.makeText(getActivity(), "Address must be enter", Toast.LENGTH_LONG).show();

        } else if (!VUStringUtility.stringNotEmpty(citty)) {
            city.setHint("city must be enter");
            Toast.makeText(getActivity(), "city must be enter", Toast.LENGTH_LONG).show();
        } else if (!VUStringUtility.stringNotEmpty(poscode)) {
            postcode.setHint("postcode must be enter");
            Toast.makeText(getActivity(), "postcode must be enter", Toast.LENGTH_LONG).show();
        } else if (c_id == null || c_id.equals("0")) {
            Toast.makeText(getActivity(), "Country must be enter", Toast.LENGTH_LONG).show();
        } else if (zoneid == null || zoneid.equals("0")) {
            Toast.makeText(getActivity(), "State must be enter", Toast.LENGTH_LONG).show();
        } else if (val_y.equals("")) {
            Toast.makeText(getActivity(), "State must be select default address or not ", Toast.LENGTH_LONG).show();
        } else {
            // Field names and values are parallel arrays matched by position. aid names the
            // address to edit, and key_id in the URL names the customer.
            new VUBaseAsyncTask(
                    getActivity(),
                    null,
                    true,
                    "https://www.shop.example/api/customer/address/edit/" + key_id, //pass loginuser key id to url
                    "POST",
                    new String[]{"address_id", "firstname", "lastname", "company", "company_id",
                            "address_1",
                            "address_2", "city", "postcode", "country_id", "zone_id", "default"},
                    new String[]{aid, fn, ln, comp, comp_id, addr1, addr2, citty, poscode, c_id, zoneid, val_y},
                    new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int success, JSONObject result) {
                            // The fragment may be detached by the time the response arrives;
                            // without an activity there is nothing to toast or navigate with.
                            if (getActivity() == null) return;
                            if (success == 1) {

                                Toast.makeText(getActivity(), "Modify Address successfully", Toast.LENGTH_LONG).show();
                                // Started before the back stack is cleared; its own callback later
                                // writes the refreshed profile fields to preferences.
                                modifyAccInfo();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so
                                // the address book added below becomes the only entry, tagged
                                // "myacc".
                                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Fragment fragment = new Address_Book();

                                if (fragment != null) {
                                    // the manager taken before the pop: the popped fragment has no activity now
                                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myacc").commit();

                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Only the modify button is registered with this listener, so every click submits the form.
     */
    @Override
    public void onClick(View v) {
        modify_add();
    }

    /**
     * Refetches the customer's profile and caches first and last name, email, telephone and date
     * of birth in preferences. All fields are read before any write, so a missing one throws
     * JSONException before any preference changes. A non-success result shows a failure toast.
     */
    void modifyAccInfo() {
        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api/customer/getinfo/" + key_id, //pass loginuser key id to url
                "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {

                            try {

                                JSONObject acc_obj = result.getJSONObject("user");
                                firstName = acc_obj.getString("firstname");
                                lastName = acc_obj.getString("lastname");
                                mail = acc_obj.getString("email");
                                phone = acc_obj.getString("telephone");
                                birth_date = acc_obj.getString("dob");
                                // The names are first blanked and then rewritten with the fetched
                                // values.
                                prefs.edit().putString("first_name", "").apply();
                                prefs.edit().putString("last_name", "").commit();
                                prefs.edit().putString("first_name", firstName).commit();
                                prefs.edit().putString("last_name", lastName).commit();
                                prefs.edit().putString("email", mail).commit();
                                prefs.edit().putString("phone", phone).commit();
                                prefs.edit().putString("dob", birth_date).commit();

                                Log.i("first_name_pref", prefs.getString("first_name", ""));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Account didnt modified", Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetches address address_id of customer cust_id and fills the form. A "check" of "0" marks
     * the address as non-default, and any other value marks it as default.
     */
    void getAddress(String address_id, String cust_id) {
        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api/customer/address/byaddressid/" + address_id + "/" + cust_id,
                "GET",

                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            try {

                                String val = result.getString("check");
                                if (val.equals("0")) {
                                    add_no.setChecked(true);
                                } else {
                                    add_yes.setChecked(true);

                                }
                                JSONArray jarr = result.getJSONArray("address_array");
                                // Each entry of address_array overwrites the whole form, so when
                                // there are several entries the last one is shown.
                                for (int i = 0; i < jarr.length(); i++) {

                                    JSONObject job = jarr.getJSONObject(i);
                                    String finame = job.getString("firstname");
                                    String liname = job.getString("lastname");

                                    String comp = job.getString("company");
                                    String comp_id = job.getString("company_id");
                                    String addr1 = job.getString("address_1");
                                    String addr2 = job.getString("address_2");
                                    String ciity = job.getString("city");
                                    String picode = job.getString("postcode");
                                    // Kept in fields rather than applied now, because the spinners
                                    // have no rows until their own requests finish.
                                    countryname = job.getString("country_name");
                                    statename = job.getString("zone_name");

                                    Log.d("firstname", finame);
                                    Log.d("lastname", liname);
                                    fname.setText(finame);
                                    lastname.setText(liname);
                                    add1.setText(addr1);
                                    city.setText(ciity);
                                    postcode.setText(picode);
                                    company.setText(comp);
                                    company_id.setText(comp_id);
                                    add2.setText(addr2);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
