/*
 * Loads one order from the shop API and fills a detail screen with its header, payment address,
 * shipping address and product lines. onCreateView reads the user id stored under "user_id" in the
 * default SharedPreferences and the order id from the "AID" argument. It then binds every TextView
 * and only after that calls getAllOrder, because the request uses those ids and the callback
 * writes into those views. The payment and shipping blocks are two copies of one layout with
 * identical child ids, so each block's views are looked up inside its own container. A response
 * code other than 1 leaves the screen untouched.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View_All_Order extends Fragment {
    TextView view_o_id,view_date_add,view_paymet,view_shippet,view_prone,view_model,view_quan,view_price,view_tot,pay_add2;
    ListView pay_add,shipp_add;
    TextView pay_fname,pay_lname,pay_comp,pay_comid,pay_add1,pay_city,pay_postcode,pay_count,pay_state;
    TextView ship_fnme,ship_lnme,ship_comp,ship_comp_id,ship_add1,ship_add2,ship_city,ship_pc,ship_count,ship_state;
    View view1,view2;
    String key_id,order_id;
    private SharedPreferences prefs;
    public View_All_Order(){

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_all_order,container,false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to an empty string when no id is stored; the request URL then ends with the
        // bare path.
        key_id =prefs.getString("user_id","");
        view_o_id=(TextView)view.findViewById(R.id.view_o_id);
        view_date_add=(TextView)view.findViewById(R.id.view_date_added);
        view_paymet=(TextView)view.findViewById(R.id.view_pay_method);
        view_shippet=(TextView)view.findViewById(R.id.view_ship_method);
        view_prone=(TextView)view.findViewById(R.id.view_pro_name);
        view_model=(TextView)view.findViewById(R.id.view_model);
        view_quan=(TextView)view.findViewById(R.id.view_quant);
        view_price=(TextView)view.findViewById(R.id.view_price);
        view_tot=(TextView)view.findViewById(R.id.view_total);

        // Requires an arguments Bundle holding "AID"; without a Bundle, getArguments() is null and
        // this throws.
        order_id=getArguments().getString("AID");

        // view1 and view2 contain children with the same ids, and a search from the root would
        // return the first match for both. Starting each lookup from its own block keeps payment
        // and shipping fields apart.
        view1 = view.findViewById(R.id.payment_add);
        pay_fname=(TextView)view1.findViewById(R.id.view_fnme);
        pay_lname=(TextView)view1.findViewById(R.id.view_lnme);
        pay_comp=(TextView)view1.findViewById(R.id.view_comp);
        pay_comid=(TextView)view1.findViewById(R.id.view_comp_id);
        pay_add1=(TextView)view1.findViewById(R.id.view_add);
        pay_add2=(TextView)view1.findViewById(R.id.view_addrt);
        pay_city=(TextView)view1.findViewById(R.id.view_city);
        pay_postcode=(TextView)view1.findViewById(R.id.view_pc);
        pay_count=(TextView)view1.findViewById(R.id.view_coutry);
        pay_state=(TextView)view1.findViewById(R.id.view_state);

        view2 = view.findViewById(R.id.payment_add1);
        ship_fnme=(TextView)view2.findViewById(R.id.view_fnme);
        ship_lnme=(TextView)view2.findViewById(R.id.view_lnme);
        ship_comp=(TextView)view2.findViewById(R.id.view_comp);
        ship_comp_id=(TextView)view2.findViewById(R.id.view_comp_id);
        ship_add1=(TextView)view2.findViewById(R.id.view_add);
        ship_add2=(TextView)view2.findViewById(R.id.view_addrt);
        ship_city=(TextView)view2.findViewById(R.id.view_city);
        ship_pc=(TextView)view2.findViewById(R.id.view_pc);
        ship_count=(TextView)view2.findViewById(R.id.view_coutry);
        ship_state=(TextView)view2.findViewById(R.id.view_state);

        // Called last so that key_id, order_id and every TextView are already set when the request
        // is built and when its callback runs.
        getAllOrder();
        return view;
    }
    void getAllOrder(){
        // POSTs order_id as the only form field, with the key and value arrays paired by index,
        // and appends the user id to the path (user 42 gives .../viewsingleorder/42).
        // SERIAL_EXECUTOR starts this task only after any earlier task on that executor finishes.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop-api.example/api/customer/viewsingleorder/" + key_id, "POST", new String[]{"order_id"}, new String[]{order_id}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int responseCode, JSONObject responseData) {
                // Only code 1 fills the screen; any other code is dropped without a message.
                if (responseCode == 1) {
                    try {
                        // Each getString below throws JSONException if its key is absent. That
                        // skips every later assignment, while fields already set keep their
                        // values.
                        JSONObject order = responseData.getJSONObject("order_array");
                            view_o_id.setText(order.getString("order_id"));
                            view_date_add.setText(order.getString("date_added"));
                            view_paymet.setText(order.getString("payment_method"));
                            view_shippet.setText(order.getString("shipping_method"));

                        pay_fname.setText(order.getString("payment_firstname"));
                        pay_lname.setText(order.getString("payment_lastname"));
                        pay_add1.setText(order.getString("payment_address_1"));
                        pay_city.setText(order.getString("payment_city"));
                        pay_postcode.setText(order.getString("payment_postcode"));
                        pay_count.setText(order.getString("payment_country"));
                        pay_state.setText(order.getString("payment_zone"));
                        String comp = order.getString("payment_company");
                        String comp_id = order.getString("payment_company_id");
                        String addr2 = order.getString("payment_address_2");
                        // Company, company id and second address line are optional: each is shown
                        // only when both checks pass, and otherwise its view keeps the text and
                        // visibility the layout gave it.
                        if (VUStringUtility.stringNotEmpty(comp) && VUStringUtility.stringNotNull(comp)) {
                            pay_comp.setText(comp);
                            pay_comp.setVisibility(View.VISIBLE);
                        }
                        if (VUStringUtility.stringNotEmpty(comp_id) && VUStringUtility.stringNotNull(comp_id)) {
                            pay_comid.setText(comp_id);
                            pay_comid.setVisibility(View.VISIBLE);
                        }
                        if (VUStringUtility.stringNotEmpty(addr2) && VUStringUtility.stringNotNull(addr2)) {
                            pay_add2.setText(addr2);
                            pay_add2.setVisibility(View.VISIBLE);
                        }

                        ship_fnme.setText(order.getString("shipping_firstname"));
                        ship_lnme.setText(order.getString("shipping_lastname"));
                        ship_add1.setText(order.getString("shipping_address_1"));
                        ship_count.setText(order.getString("shipping_country"));
                        ship_state.setText(order.getString("shipping_zone"));
                        ship_city.setText(order.getString("shipping_city"));
                        ship_pc.setText(order.getString("shipping_postcode"));
                        String comp1 = order.getString("shipping_company");
                        String addr21 = order.getString("shipping_address_2");
                        // The shipping block checks only company and second address line; no
                        // shipping company id is read.
                        if (VUStringUtility.stringNotEmpty(comp1) && VUStringUtility.stringNotNull(comp1)) {
                            ship_comp.setText(comp1);
                            ship_comp.setVisibility(View.VISIBLE);
                        }

                        if (VUStringUtility.stringNotEmpty(addr21) && VUStringUtility.stringNotNull(addr21)) {
                            ship_add2.setText(addr21);
                            ship_add2.setVisibility(View.VISIBLE);
                        }

                        // If this array is missing, the exception fires before the loop and the
                        // five product columns stay unfilled while the addresses above are already
                        // shown.
                        JSONArray products = order.getJSONArray("order_product_array");
                        // Each product adds one line to each of the five views.
                        for (int j = 0; j < products.length(); j++) {
                            JSONObject job1 = products.getJSONObject(j);
                            // Skipping the separator for the first item keeps the columns aligned
                            // line by line: with products A and B the name view reads "A\nB", and
                            // every other column also gets exactly two lines.
                            String sep = j == 0 ? "" : "\n";
                            view_prone.append(sep + job1.getString("name"));
                            view_model.append(sep + job1.getString("model"));
                            view_quan.append(sep + job1.getString("quantity"));
                            view_price.append(sep + job1.getString("price"));
                            view_tot.append(sep + job1.getString("total"));
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed as a stack trace, leaving the user with a
                        // partly filled screen.
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
