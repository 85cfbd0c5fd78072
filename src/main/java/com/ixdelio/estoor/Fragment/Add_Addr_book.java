/*
 * Lets the logged-in customer enter a new address and posts it to the shop API. On creation it
 * reads the stored "user_id", wires the form and starts loading countries. Picking a country loads
 * that country's zones into the second spinner, and picking a zone stores c_id and zoneid in
 * fields. Pressing the button checks the text fields, those two ids and the default-address choice
 * in a fixed order, then sends a POST. On success it clears the back stack and shows Address_Book.
 * A zone must have been picked before submitting, because only the zone listener sets the ids the
 * check needs.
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
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Addr_book extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    EditText fname, lastname, add1, add2, city, postcode, company,company_id;
    RadioGroup def_add;
    RadioButton add_yes, add_no;
    Button modify;
    Spinner modify_sp_country, modify_sp_state;
    View view;
    String key_id, f_n, l_n, ad1, cn, ct, z_n, pc, aid;
    String prefs_zoneid, prefs_countryid;
    /**
     * c_id and zoneid start null and are set only by the zone spinner's selection listener;
     * modify_add refuses to submit while either is null or "0".
     */
    String country_id, zoneid, c_id, first_name, last_name;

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
        company_id = (EditText)view.findViewById(R.id.entry_comp_id);
        modify = (Button) view.findViewById(R.id.modify_entry);
        modify.setOnClickListener(this);
        modify_sp_country = (Spinner) view.findViewById(R.id.modify_country_sp);
        modify_sp_state = (Spinner) view.findViewById(R.id.modify_state_sp);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty key_id is still appended as-is to the POST URL in modify_add.
        key_id = prefs.getString("user_id", "");


        // Only the country list loads here; zones load later, once a country is selected.
        getCountry();
        return view;
    }

    /**
     * Sends a GET for the country list and, when the callback reports success 1 with a body, fills
     * the country spinner from "country_array", showing each object's "name". Any exception while
     * building the adapter is swallowed, so a bad response just leaves the spinner empty.
     */
    void getCountry() {

        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(),
                null, true, "https://shop.example/api/countries", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject feedDataObject) {
                if (success == 1) {
                    if (feedDataObject != null) {
                        try {

                            modify_sp_country.setAdapter(new JSONArrayAdapter(getActivity(), feedDataObject.getJSONArray("country_array"),
                                    android.R.layout.simple_spinner_dropdown_item, new String[]{"name"},
                                    new int[]{android.R.id.text1}, "id") {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // The selection listener is attached inside getView, so it
                                    // exists only after the spinner has drawn a row, and it is
                                    // replaced each time a row is drawn. For the same reason
                                    // country_id ends up holding the id of the last row drawn, not
                                    // of the selected row.
                                    View v = super.getView(position, convertView, parent);
                                    final JSONObject item = (JSONObject) getItem(position);
                                    try {
                                        country_id = item.getString("country_id");
                                        modify_sp_country.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                                                // optString returns "" for a missing key, so the
                                                // zones URL would then end in "/" with no id.
                                                getState(item.optString("country_id"));
                                                try {
                                                    item.getString("name");
                                                    item.getString("country_id");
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
                                    return v;
                                }
                            });

                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

        // Tasks on the serial executor run one at a time in submission order, so a zone request
        // started later queues behind this one.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Sends a GET for the zones of one country and fills the state spinner from "zone_array". It
     * runs on every country selection, so changing the country reloads the zones.
     */
    void getState(String cnt_id) {

        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://shop.example/api/zones/" + cnt_id, "GET", new VUIBaseAsyncTask()
        {
            public void onTaskCompleted(int success, JSONObject feedDataObject) {
                if (success == 1) {
                    if (feedDataObject != null) {
                        try {

                            JSONArray zoneArray = feedDataObject.getJSONArray("zone_array");
                            // Clearing zoneid on each new zone list means a zone kept from an
                            // earlier country fails the "State" check until a zone of the new list
                            // is selected.
                            zoneid = "0";

                                modify_sp_state.setAdapter(new JSONArrayAdapter(getActivity(), feedDataObject.getJSONArray("zone_array"),
                                        android.R.layout.simple_spinner_dropdown_item, new String[]{"name"},
                                        new int[]{android.R.id.text1}, "id") {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        final JSONObject item = (JSONObject) getItem(position);
                                        // As with the country spinner, this listener is set from
                                        // getView and replaced on every row draw.
                                        modify_sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                                                try {
                                                    // The country sent with the address comes from the
                                                    // selected zone object's "country_id", not from the
                                                    // country spinner.
                                                    c_id = item.getString("country_id");
                                                    item.getString("name");
                                                    zoneid =item.getString("zone_id");

                                                    prefs.edit().putString("address/add/",zoneid).commit();
                                                    prefs.edit().putString("address/add/",c_id).commit();

                                                    Log.d("conid",c_id);
                                                    Log.d("zon_id",zoneid);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        return v;
                                    }
                                });

                        } catch (Exception ex) {
                        }

                    }
                }

            }
        });

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Reads the form, validates it and, when every check passes, POSTs the new address. If no
     * radio button is checked, getCheckedRadioButtonId gives -1, findViewById finds nothing, rbs
     * is null and default_val becomes "", which the last check rejects.
     */
    void modify_add() {
        int selectedId = def_add.getCheckedRadioButtonId();
        final RadioButton rbs = (RadioButton) view.findViewById(selectedId);
        String default_val = rbs == null ? "" : rbs.getText().toString();
        String val_y;

        Log.d("genadd",default_val);

        // The displayed button text decides the value. For example, a checked button labelled
        // "Yes" gives val_y "1", while "No" or any other label gives "0", so renaming the label in
        // the layout changes what is sent.
        if(default_val.equals("Yes"))
        {
            val_y="1";
            Log.d("genyes",val_y);
        }
        else
        {
            val_y="0";
            Log.d("genno",val_y);
        }
        final String fn=fname.getText().toString().trim();
        final String ln=lastname.getText().toString().trim();
        final String comp=company.getText().toString().trim();
        final String comp_id=company_id.getText().toString().trim();
        final String addr1=add1.getText().toString().trim();
        final String addr2=add2.getText().toString().trim();
        final String citty=city.getText().toString().trim();
        final String poscode=postcode.getText().toString().trim();

        // The checks run in order and only the first failure is reported. The hint only shows when
        // the field is really empty, so for input of only spaces the toast appears while the field
        // still shows the spaces.
        if(!VUStringUtility.stringNotEmpty(fn))
        {
            fname.setHint("First Name must be enter");
            Toast.makeText(getActivity(),"First Name must be enter",Toast.LENGTH_LONG).show();
        }
        else if(!VUStringUtility.stringNotEmpty(ln))
        {
            lastname.setHint("Last Name must be enter");
            Toast.makeText(getActivity(),"Last Name must be enter",Toast.LENGTH_LONG).show();
        }
        else if(!VUStringUtility.stringNotEmpty(addr1))
        {
            add1.setHint("Address must be enter");
            Toast.makeText(getActivity(),"Address must be enter",Toast.LENGTH_LONG).show();
        }
        else if(!VUStringUtility.stringNotEmpty(citty))
        {
            city.setHint("city must be enter");
            Toast.makeText(getActivity(),"city must be enter",Toast.LENGTH_LONG).show();
        }
        else if(!VUStringUtility.stringNotEmpty(poscode))
        {
            postcode.setHint("postcode must be enter");
            Toast.makeText(getActivity(),"postcode must be enter",Toast.LENGTH_LONG).show();
        }
        else if (c_id == null || c_id.equals("0"))
        {
            Toast.makeText(getActivity(),"Country must be enter",Toast.LENGTH_LONG).show();
        }
        else if (zoneid == null || zoneid.equals("0"))
        {
            Toast.makeText(getActivity(),"State must be enter",Toast.LENGTH_LONG).show();
        }
        else if(default_val.equals(""))
        {
            Toast.makeText(getActivity(),"State must be select default address or not ",Toast.LENGTH_LONG).show();
        }
        else {
            // The names array and the values array pair up by index (for example, index 9 pairs
            // "country_id" with c_id), so both must be edited together and keep the same length.
            VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(),null, true,"https://shop.example/api/customer/address/add/" + key_id ,"POST",
                    new String[]{"address_id","firstname", "lastname", "company", "company_id", "address_1", "address_2",
                            "city", "postcode", "country_id", "zone_id","default"},
                    new String[]{aid,fn, ln, comp, comp_id, addr1, addr2, citty, poscode, c_id, zoneid,val_y},
                    new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int success, JSONObject feedDataObject) {
                            // The response can arrive after the fragment has left its activity;
                            // returning here avoids using a null activity.
                            if (getActivity() == null) return;
                            // Any result other than 1 is dropped without a message, and the form
                            // stays open.
                            if (success == 1) {
                                Toast.makeText(getActivity(), "Modify Address successfully", Toast.LENGTH_LONG).show();

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes
                                // every back-stack entry. The address list then becomes the only
                                // entry, under "myacc", so pressing back from it does not return
                                // to this form.
                                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Fragment fragment = new Address_Book();

                                if (fragment != null) {
                                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myacc").commit();
                                }

                            }
                        }
                    });
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this fragment as its click listener, so every click
        // submits.
        modify_add();
    }
}
