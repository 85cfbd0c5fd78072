/*
 * Shows the customer's saved addresses in a list fetched from the shop API and lets the user add,
 * edit or delete them. onCreateView reads the stored "user_id", warns if offline, wires the add
 * button and loads the list. onResume loads it again, so the list refreshes each time the fragment
 * returns to the foreground. Each row's edit and delete buttons carry that row's JSON object as
 * their tag. Edit opens Modify_Add_Book with the row's "address_id" under "AID", delete posts that
 * id to the delete endpoint, and the add button opens Add_Addr_book in container10.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class Address_Book extends Fragment implements View.OnClickListener {
    View view;
    FragmentManager fragmentManager;

    private SharedPreferences prefs;

    Button new_adr;
    /**
     * Every row drawn overwrites these fields, so they hold the values of the last row drawn and
     * serve only to decide that row's visibility.
     */
    String comp = "", comp_id = "", addr2 = "", f_n = "", l_n = "", add1 = "", cityy = "", pcode = "", countr_nm = "", zone_nam = "";
    String key_id;

    Fragment fragment = null;

    ListView address_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.address_book, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        key_id = prefs.getString("user_id", "");

        address_list = (ListView) view.findViewById(R.id.all_add);

        new_adr = (Button) view.findViewById(R.id.add_new_addr);
        new_adr.setOnClickListener(this);

        // The dialog only warns; getAdd below still runs.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        // onResume also calls getAdd, so the first display sends two list requests. The adapter
        // from the later response replaces the earlier one.
        getAdd();
        // On ACTION_DOWN the parent is told not to intercept, so the list can scroll inside a
        // scrolling parent. On ACTION_UP that is released. The event is passed to the list itself
        // and true is returned, so nothing else handles it.
        address_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Disallow the touch request for parent scroll on touch of child view
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The offline warning does not stop the navigation that follows.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        fragmentManager = getActivity().getSupportFragmentManager();
        fragment = new Add_Addr_book();
        if (fragment != null) {
            // This is kept on the back stack as "mytransa". Add_Addr_book clears the whole stack
            // after a successful save.
            fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("mytransa").commit();
        }
    }

    /**
     * Sends a GET for the customer's addresses and, on success 1, binds "address_array" to
     * list_modify_add. The ten keys map by index to the ten view ids, so both arrays must stay in
     * the same order.
     */
    public void getAdd() {
        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(),
                null, true, "https://shop.example/api/customer/address/" + key_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject feedDataObject) {
                // A response arriving after the fragment has left its activity is ignored.
                if (getActivity() == null) return;
                if (success == 1) {
                    try {

                        address_list.setAdapter(new JSONArrayAdapter(getActivity(), feedDataObject.getJSONArray("address_array"),
                                R.layout.list_modify_add, new String[]{"firstname", "lastname", "company", "company_id", "address_1", "address_2", "city",
                                "postcode", "country_name", "zone_name"}, new int[]{R.id.acc_fnme, R.id.acc_lnme,
                                R.id.acc_comp, R.id.acc_comp_id, R.id.acc_add, R.id.acc_addrt, R.id.acc_city,
                                R.id.acc_pc, R.id.acc_coutry, R.id.acc_state}) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Rows may be recycled views. The optional company, company id and
                                // second address line only have their visibility set to VISIBLE
                                // here; any other visibility comes from the layout.
                                final View v = super.getView(position, convertView, parent);
                                final JSONObject item = (JSONObject) getItem(position);
                                try {

                                    final TextView acc_state = (TextView) v.findViewById(R.id.acc_state);

                                    // getString throws when a key is missing, which skips the
                                    // remaining reads and visibility changes. The buttons below
                                    // are still wired because they come after the catch.
                                    comp = item.getString("company");
                                    comp_id = item.getString("company_id");
                                    addr2 = item.getString("address_2");
                                    f_n = item.getString("firstname");
                                    l_n = item.getString("lastname");
                                    add1 = item.getString("address_1");
                                    cityy = item.getString("city");
                                    pcode = item.getString("postcode");
                                    countr_nm = item.getString("country_name");
                                    zone_nam = item.getString("zone_name");

                                    // The state text is set here explicitly, on top of the
                                    // adapter's own mapping of "zone_name".
                                    acc_state.setText(zone_nam);

                                    // The optional views are shown only when both library checks
                                    // accept the value.
                                    if (VUStringUtility.stringNotEmpty(comp) && VUStringUtility.stringNotNull(comp))
                                    {
                                        TextView acc_company1 = (TextView) v.findViewById(R.id.acc_comp);
                                        acc_company1.setVisibility(View.VISIBLE);
                                    }
                                    if (VUStringUtility.stringNotEmpty(comp_id) && VUStringUtility.stringNotNull(comp_id))
                                    {
                                      TextView acc_compid1 = (TextView) v.findViewById(R.id.acc_comp_id);
                                        acc_compid1.setVisibility(View.VISIBLE);
                                    }
                                    if (VUStringUtility.stringNotEmpty(addr2) && VUStringUtility.stringNotNull(addr2))
                                    {
                                        TextView acc_addr2t1 = (TextView) v.findViewById(R.id.acc_addrt);
                                        acc_addr2t1.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Button edit = (Button) v.findViewById(R.id.edit_acc);
                                final Button dele = (Button) v.findViewById(R.id.dele_acc);

                                // The tags hold the row's own JSON, so the click handlers read the
                                // id of the clicked row rather than the shared fields that later
                                // rows overwrite.
                                dele.setTag(item);
                                edit.setTag(item);

                                // A new listener is created on every getView, replacing the one a
                                // recycled view carried.
                                dele.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Object tag = v.getTag();
                                        try {
                                            if (tag != null) {

                                                if (!VUNetworkUtil.isOnline(getActivity())) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                            getActivity()).create();
                                                    alertDialog.setTitle("Connection Error");
                                                    alertDialog.setMessage("Check Internet Connection...!");
                                                    alertDialog.show();
                                                }

                                                String a_id = ((JSONObject) v.getTag()).getString("address_id");
                                                // Both the delete and the reload that follows go to
                                                // the serial executor, so the reload is queued
                                                // behind the delete request.
                                                del_Account(a_id);

                                                // Calling onResume here runs getAdd again, which
                                                // rebuilds the list.
                                                onResume();

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                edit.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Object tag = v.getTag();
                                        try {
                                            if (tag != null) {

                                                if (!VUNetworkUtil.isOnline(getActivity())) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                            getActivity()).create();
                                                    alertDialog.setTitle("Connection Error");
                                                    alertDialog.setMessage("Check Internet Connection...!");
                                                    alertDialog.show();
                                                }

                                                // getString throws if the row lacks "address_id";
                                                // the catch below then logs the error and nothing
                                                // opens.
                                                String a_id = ((JSONObject) v.getTag()).getString("address_id");
                                                Log.d("add_id", a_id);

                                                fragmentManager = getActivity().getSupportFragmentManager();

                                                Bundle b = new Bundle();
                                                fragment = new Modify_Add_Book();
                                                if (fragment != null) {
                                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    // The id is passed to Modify_Add_Book as a string
                                                    // argument under "AID".
                                                    b.putString("AID", a_id);
                                                    fragment.setArguments(b);
                                                    // The edit screen goes on the back stack as
                                                    // "add_book", so back returns to this list, and
                                                    // onResume then reloads it.
                                                    fragmentTransaction.addToBackStack("add_book");
                                                    fragmentTransaction.replace(R.id.container10, fragment);
                                                    fragmentTransaction.commit();
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return v;
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * POSTs one "address_id" to the delete endpoint for the current key_id. It shows a success
     * toast on success 1, and otherwise shows the response's "error" text. If that key is missing,
     * the failure is only logged and no toast appears.
     */
    void del_Account(String add_id) {
        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://shop.example/api/customer/address/delete/" + key_id, "POST", new String[]{"address_id"}, new String[]{add_id}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject feedDataObject) {
                if (getActivity() == null) return;
                if (success == 1) {
                    Toast.makeText(getActivity(), "Address deleted Successfully", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String msg = feedDataObject.getString("error");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * getAdd runs before the superclass call on every resume, including when back is pressed from
     * the add or edit screen, so the list reflects server changes made there.
     */
    @Override
    public void onResume() {
        getAdd();
        super.onResume();
    }
}
