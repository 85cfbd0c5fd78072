/*
 * Runs a checkout screen. It loads either the customer's cart or one buy-now product into a list,
 * collects a billing address and an optional separate shipping address with country and state
 * spinners filled from the server, validates the form and places the order. Every request is a
 * VUBaseAsyncTask on the serial executor, so requests run one at a time in the order they were
 * queued, and each callback writes into fields that later steps read. Flags from the list load
 * gate onClick, which moves on to checkShipping or goToPayment. That step either opens
 * PaymentActivity with a Bundle or posts the order through payment or payment1. Shared static
 * values in DBConstants choose between cart and buy-now mode.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, but only the continue button is registered with it, so
 * onClick treats every call as a checkout attempt and does not look at which view fired it.
 */
public class MyOrders extends Fragment implements View.OnClickListener {
    /**
     * getProductCart sets this to "0" after a successful reply and to "1" after a failed one.
     * Because it is static, the last outcome outlives this instance for any code that reads it.
     */
    public static String no_products;
    List<String> countrylist;
    ListView lv;
    View view;
    RadioButton rad_payu, rad_cod, free_chekout;
    /**
     * Billing inputs are fn through postcode plus payment_add2. Every field with a ship_ prefix
     * belongs to the separate shipping form inside shipping_data.
     */
    EditText fn, ln, em, phno, add, city, postcode, payment_add2, ship_add2, ship_city, ship_postcode, ship_phno, ship_em, ship_ln, ship_fn, ship_add1;
    CheckBox same;
    RadioGroup pay_method;
    /**
     * Shared bundle. The billing spinner listeners write country and zone picks into it, and
     * goToPayment adds the form values. It is created only in onCreateView, so later clicks
     * overwrite keys instead of starting from an empty bundle.
     */
    Bundle b;
    Button cont;
    Spinner sp_country, sp_state, ship_sp_country, ship_sp_state;
    /**
     * A name ending in 1 holds raw text and its partner without the 1 holds the URL-encoded form:
     * badd1 and badd, ccity1 and ccity, pay_add_21 and pay_add_2, countryname1 and countryname,
     * zonename1 and zonename, ship_c_nm1 and ship_c_nm, ship_zone_nm1 and ship_zone_nm. The
     * encoded forms are the ones sent to the server.
     */
    String firstname, lastname, emails, mobileno, badd, badd1, ccity, ccity1, pay_add_2, pay_add_21, postalcode, countryid, zoneid, countryname, zonename, countryname1, zonename1, key_id, payment_code = "", shi_fn, shi_ln, shi_em, shi_pno, shi_add1,
            shi_add2, shi_city, shi_postcode, ship_c_id, ship_c_nm, ship_c_nm1, ship_zone_id, ship_zone_nm, ship_zone_nm1, country_name, country_id, free_checkouting;
    /**
     * Raw lists of product id strings. A row adds its id every time the adapter draws it, so the
     * same id can appear many times. The row click handlers only use the list's size.
     */
    List produt_id, pp_id;
    /**
     * Badge counts copied from the badge reply by badgeCount before they are pushed into
     * DBConstants and the menu badges.
     */
    int total_reward, total_cart, total_wish;
    /**
     * The visibility of this panel is the switch for the shipping mode. GONE means shipping reuses
     * the billing fields. VISIBLE means onClick hands the separate shipping form to checkShipping.
     */
    LinearLayout shipping_data;
    TextView info_bil_ship;
    /**
     * These hold server strings from the last successful list load. is_have_reawrdpt holds the
     * reply's "msg". onClick goes on only when that message is exactly one space, and otherwise
     * shows it as the toast text.
     */
    String is_free_checkout;
    String is_have_reawrdpt;
    private SharedPreferences prefs;
    /**
     * Profile values read from default preferences. They pre-fill the billing name, email and
     * phone, and become empty strings when the keys are missing.
     */
    String first_name, last_name, email_id, telephone;
    /**
     * Hold the reply's "is_redeem_zone" and "is_checkout" strings. The billing-only path in
     * onClick goes on only when they are "0" and "1". Both stay null until a list load succeeds.
     */
    String is_redeem_zone, able_checkout;

    /**
     * Binds every view and pre-fills billing contact data from preferences. It then queues the
     * badge, list and both country requests. The list callbacks use lv, which is assigned further
     * down in this method, so they rely on being delivered after this method has returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_my_orders, container, false);
        b = new Bundle();
        fn = (EditText) view.findViewById(R.id.firstname);
        ln = (EditText) view.findViewById(R.id.lastname);
        em = (EditText) view.findViewById(R.id.emailAdd);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored user id, or an empty string when none is saved. It is sent as customer_id on
        // list requests and appended to the order URLs in payment and payment1.
        key_id = prefs.getString("user_id", "");
        phno = (EditText) view.findViewById(R.id.phoneno);
        add = (EditText) view.findViewById(R.id.billing_address);
        city = (EditText) view.findViewById(R.id.pay_city);
        pay_method = (RadioGroup) view.findViewById(R.id.payment_radio_grp);
        rad_payu = (RadioButton) view.findViewById(R.id.payment_payu);
        rad_cod = (RadioButton) view.findViewById(R.id.payment_checkout);
        free_chekout = (RadioButton) view.findViewById(R.id.radio_free_check);
        postcode = (EditText) view.findViewById(R.id.pay_postcode);
        shipping_data = (LinearLayout) view.findViewById(R.id.shipping_address_data);
        info_bil_ship = (TextView) view.findViewById(R.id.info_bil_ship);
        ship_fn = (EditText) view.findViewById(R.id.ship_fn);
        ship_ln = (EditText) view.findViewById(R.id.ship_ln);
        ship_em = (EditText) view.findViewById(R.id.ship_email);
        ship_phno = (EditText) view.findViewById(R.id.ship_phno);
        ship_add1 = (EditText) view.findViewById(R.id.ship_add1);
        ship_add2 = (EditText) view.findViewById(R.id.ship_add2);
        ship_city = (EditText) view.findViewById(R.id.ship_city);
        ship_postcode = (EditText) view.findViewById(R.id.ship_postcode);
        ship_sp_country = (Spinner) view.findViewById(R.id.ship_country_sp);
        ship_sp_state = (Spinner) view.findViewById(R.id.ship_state_sp);
        // Resets the shared MYORDER flag to "false" every time this screen builds its view.
        DBConstants.MYORDER = "false";
        // The badge request builds its URL from DBConstants.Cus_ID, not from key_id read above.
        badgeCount();
        payment_add2 = (EditText) view.findViewById(R.id.pay_address2);
        Log.d("lll", DBConstants.single_list_view);
        // Only the exact string "1" picks the single buy-now product; any other value loads the
        // whole cart. onResume repeats the same choice each time the fragment resumes.
        if (DBConstants.single_list_view.equals("1")) {
            getSingleProInfo();
        } else {
            getProductCart();
        }
        same = (CheckBox) view.findViewById(R.id.sameaddr);
        lv = (ListView) view.findViewById(R.id.listview1);
        first_name = prefs.getString("first_name", "");
        last_name = prefs.getString("last_name", "");
        email_id = prefs.getString("email", "");
        telephone = prefs.getString("phone", "");
        // If preferences are empty these fields stay blank, and the validation chain in onClick
        // rejects them until the user types values.
        fn.setText(first_name);
        ln.setText(last_name);
        em.setText(email_id);
        phno.setText(telephone);
        // The id lists are created here. The list requests queued above only fill them later, from
        // row drawing inside their callbacks.
        produt_id = new ArrayList();
        pp_id = new ArrayList();

        sp_country = (Spinner) view.findViewById(R.id.country_sp);
        sp_state = (Spinner) view.findViewById(R.id.state_sp);
        cont = (Button) view.findViewById(R.id.continu);
        cont.setOnClickListener(this);
        // The notice that billing doubles as shipping starts visible. The checkbox listener below
        // keeps it and shipping_data in opposite states.
        info_bil_ship.setVisibility(View.VISIBLE);
        // Both country requests join the serial queue behind the badge and list requests. Each one
        // fills its spinner and starts its own zone request once a country is selected.
        getCountry();
        getCountry_shipping();
        // Flips the panel on every change by reading its current visibility, not isChecked. Each
        // tick or untick swaps between the separate shipping form and the notice that billing is
        // reused.
        same.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (shipping_data.getVisibility() == View.GONE) {
                    shipping_data.setVisibility(View.VISIBLE);
                    info_bil_ship.setVisibility(View.GONE);
                } else {
                    shipping_data.setVisibility(View.GONE);
                    info_bil_ship.setVisibility(View.VISIBLE);
                }
            }
        });
        // The list sits inside a scrolling parent. The parent is told not to steal the gesture
        // from press until release, so the list can scroll by itself.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Stop the parent from intercepting touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Let the parent intercept touch events again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true consumes the event here, after it has already been passed to the
                // list's own onTouchEvent above.
                return true;
            }
        });
        return view;
    }

    /**
     * Loads the cart for key_id, stores the checkout flags, and installs an adapter whose rows
     * show either price or reward points, with delete and open-product actions.
     */
    void getProductCart() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproductfromcart",
                "POST", new String[]{"customer_id"},
                new String[]{key_id},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // The fragment may have detached before the reply arrived. Everything
                        // below needs an activity for the adapter, Glide and intents, so the reply
                        // is dropped.
                        if (getActivity() == null) return;
                        if (success == 1) {
                            no_products = "0";
                            try {
                                // getString throws JSONException when a key is missing. Control
                                // then jumps to the catch at the end, and both the flags after
                                // that key and the adapter are left unset.
                                is_redeem_zone = result.getString("is_redeem_zone");
                                is_free_checkout = result.getString("is_free_checkout");
                                is_have_reawrdpt = result.getString("msg");
                                able_checkout = result.getString("is_checkout");
                                free_checkouting = result.getString("is_free_checkout");
                                // When the reply's is_free_checkout is "1", only the free-checkout
                                // radio shows and the payment group hides. onClick checks that
                                // radio's visibility to blank payment_code, and goToPayment then
                                // posts "free_checkout".
                                if (free_checkouting.equals("1")) {
                                    free_chekout.setVisibility(View.VISIBLE);
                                    pay_method.setVisibility(View.GONE);
                                } else {
                                    free_chekout.setVisibility(View.GONE);
                                    pay_method.setVisibility(View.VISIBLE);
                                }
                                // Each row maps name, total_price, flat_shipping_rate and quantity
                                // to the four listed text views. The override below adjusts
                                // visibility and adds images and actions to each row.
                                lv.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"), R.layout.my_cart_list,
                                        new String[]{"name", "total_price", "flat_shipping_rate", "quantity"},
                                        new int[]{R.id.cart_name, R.id.cart_price, R.id.cart_shipping, R.id.set_quan}, "product_id") {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ImageView img = (ImageView) view.findViewById(R.id.cart_image);
                                        JSONObject item = (JSONObject) getItem(position);
                                        TextView view1 = (TextView) view.findViewById(R.id.for_buynow);
                                        TextView extra = (TextView) view.findViewById(R.id.cart_extra_op);
                                        TextView pts = (TextView) view.findViewById(R.id.redeem_pts);
                                        TextView txtpts = (TextView) view.findViewById(R.id.txtpoint);
                                        TextView price_txt = (TextView) view.findViewById(R.id.price_txt);
                                        TextView price = (TextView) view.findViewById(R.id.cart_price);
                                        TextView ship_txt = (TextView) view.findViewById(R.id.ship_txt);
                                        TextView shipp = (TextView) view.findViewById(R.id.cart_shipping);
                                        TextView no_check = (TextView) view.findViewById(R.id.not_checkout);
                                        TextView quan = (TextView) view.findViewById(R.id.set_quan);
                                        TextView txt_quan = (TextView) view.findViewById(R.id.txt_quan);
                                        try {
                                            // Any in_stock value other than "no" hides the
                                            // warning. Both branches set visibility because rows
                                            // are recycled and may still carry the previous item's
                                            // state.
                                            String in_stock = item.getString("in_stock");
                                            if (in_stock.equals("no")) {
                                                no_check.setVisibility(View.VISIBLE);
                                            } else {
                                                no_check.setVisibility(View.GONE);
                                            }
                                            // The row count of the whole reply, for example 3 for
                                            // three products. It is written to "totcart" each time
                                            // any row is drawn.
                                            int tot_cart = result.getJSONArray("product").length();
                                            Log.d("total cart", "" + tot_cart);
                                            String ppt = item.getString("points");
                                            Log.d("outppt", ppt);
                                            // The returned price is not used, but a missing
                                            // "price" key still throws here. That skips the points
                                            // and extra-option handling for this row.
                                            item.getString("price");


                                            // A points value of "0" means a priced product:
                                            // quantity, price and shipping show and points hide.
                                            // Any other value, such as "150", hides price and
                                            // shipping and shows "150" as points.
                                            if (ppt.equals("0")) {
                                                quan.setVisibility(View.VISIBLE);
                                                txt_quan.setVisibility(View.VISIBLE);
                                                pts.setVisibility(View.GONE);
                                                txtpts.setVisibility(View.GONE);
                                                price_txt.setVisibility(View.VISIBLE);
                                                price.setVisibility(View.VISIBLE);
                                                shipp.setVisibility(View.VISIBLE);
                                                ship_txt.setVisibility(View.VISIBLE);
                                            } else {

                                                price_txt.setVisibility(View.GONE);
                                                price.setVisibility(View.GONE);
                                                shipp.setVisibility(View.GONE);
                                                ship_txt.setVisibility(View.GONE);
                                                pts.setVisibility(View.VISIBLE);
                                                txtpts.setVisibility(View.VISIBLE);
                                                pts.setText(ppt);
                                                Log.d("points", ppt);
                                            }
                                            Log.d("pttts", ppt);

                                            // commit writes the preference to disk synchronously,
                                            // and this runs on every row draw during scrolling.
                                            prefs.edit().putInt("totcart", tot_cart).commit();
                                            String ext = item.getString("extra_option");
                                            if (VUStringUtility.stringNotEmpty(ext)) {
                                                if (VUStringUtility.stringNotNull(ext)) {

                                                }
                                            }
                                            // The extra option text is applied whatever the
                                            // empty-string checks above find.
                                            extra.setText(ext);
                                            Log.d("extraopt", ext);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Appends on every draw, so scrolling the same row
                                            // three times adds its id three times.
                                            produt_id.add(item.getString("product_id"));
                                            // The listener is replaced on every row draw. All the
                                            // copies behave the same, so the one set last is the
                                            // one in use.
                                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int p, long l) {
                                                    // Opens the product only when the clicked position p
                                                    // is below the list size. With ids added on each
                                                    // draw, the size is at least the number of rows
                                                    // drawn so far. For example, size 4 and p 2 opens
                                                    // the product at position 2.
                                                    for (int h = 0; h < produt_id.size(); h++) {
                                                        if (h == p) {
                                                            // The id comes from the clicked adapter item, not
                                                            // from produt_id, so repeated entries in the list do
                                                            // not change which product opens.
                                                            String i_id = ((JSONObject) adapterView.getItemAtPosition(p)).optString("product_id");
                                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                                            i.putExtra("product_key", i_id);
                                                            startActivity(i);
                                                            Log.d("iid", i_id);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // A missing "image" key raises JSONException. Glide
                                            // can throw IllegalArgumentException when it refuses
                                            // the load. Either way the row is still returned,
                                            // without an image.
                                            Glide.with(getActivity()).load(item.getString("image")).into(img);
                                            Log.d("image", item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                        ImageView delcart = (ImageView) view.findViewById(R.id.delete_cart);
                                        // The row's JSON travels on the button's tag, so a
                                        // recycled row carries the item it currently shows.
                                        delcart.setTag(item);
                                        delcart.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (v.getTag() != null) {
                                                    try {
                                                        // All three ids must exist in the item. A missing
                                                        // option key throws and stops the delete before any
                                                        // request is queued.
                                                        String pro_id = ((JSONObject) v.getTag()).getString("product_id");
                                                        String op_id = ((JSONObject) v.getTag()).getString("product_option_id");
                                                        String op_value_id = ((JSONObject) v.getTag()).getString("product_option_value_id");
                                                        // List.remove(Object) drops only the first matching
                                                        // entry, so repeats added by earlier draws stay in
                                                        // the list.
                                                        produt_id.remove(pro_id);
                                                        // The delete request is queued first and onResume
                                                        // then queues the badge and list reloads. The serial
                                                        // executor makes the server delete run before the
                                                        // reloaded list is fetched.
                                                        deleteCart(pro_id, op_id, op_value_id);
                                                        onResume();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                        return view;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // After a failed load the list hides. onClick then finds lv GONE and
                            // shows "No Products Available for Order" instead of checking out.
                            lv.setVisibility(View.GONE);
                            no_products = "1";
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Posts the customer and the product with its option pair for removal. Only success shows a
     * toast; a failure gives no feedback.
     */
    void deleteCart(String pid, String op_id, String p_val_id) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/deleteproductfromcart",
                "POST", new String[]{"customer_id", "product_id", "product_option_id", "product_option_value_id"},
                new String[]{key_id, pid, op_id, p_val_id},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (getActivity() == null) return;
                        if (success == 1) {
                            Toast.makeText(getActivity(), "product deleted from cart", Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Handles the continue button: works out the payment code, copies billing into shipping when
     * no separate shipping form is shown, URL-encodes address parts, then validates fields in a
     * fixed order before moving to payment.
     */
    @Override
    public void onClick(View v) {

        // One button in pay_method must be checked. Otherwise the id is -1, findViewById returns
        // no view, and reading its text fails.
        int selectedId = pay_method.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) view.findViewById(selectedId);
        String value = radioButton.getText().toString();
        Log.d("payment_met", value);
        // Only the exact label "PayU" selects "payu". Any other label, such as a renamed or
        // translated one, falls through to "GOP_COD".
        if (value.equals("PayU")) {
            payment_code = "payu";
            Log.d("payu", payment_code);
        } else {
            payment_code = "GOP_COD";
            Log.d("cod", payment_code);
        }
        // When the free-checkout radio is showing, the code is blanked whatever is checked above.
        // goToPayment then takes its non-payu branch.
        if (free_chekout.getVisibility() == View.VISIBLE) {
            payment_code = "";
        }
        if (lv.getAdapter() != null && lv.getVisibility() != View.GONE) {
        } else {
            Log.d("emptylist", "emptylist1");

        }

        // Values are trimmed, so input made only of spaces counts as empty in the checks below.
        firstname = fn.getText().toString().trim();
        lastname = ln.getText().toString().trim();
        emails = em.getText().toString().trim();
        mobileno = phno.getText().toString().trim();
        badd1 = add.getText().toString().trim();
        ccity1 = city.getText().toString().trim();
        postalcode = postcode.getText().toString().trim();
        pay_add_21 = payment_add2.getText().toString().trim();

        // Shipping reuses billing. The billing values are copied into the shi_ fields, and the
        // billing spinner picks are copied into the ship_ country and zone fields, so the order
        // request gets a full shipping block.
        if (shipping_data.getVisibility() == View.GONE) {
            emails = em.getText().toString().trim();
            mobileno = phno.getText().toString().trim();
            badd1 = add.getText().toString().trim();
            ccity1 = city.getText().toString().trim();
            postalcode = postcode.getText().toString().trim();
            pay_add_21 = payment_add2.getText().toString().trim();

            shi_fn = fn.getText().toString().trim();
            shi_ln = ln.getText().toString().trim();
            shi_em = em.getText().toString().trim();
            shi_pno = phno.getText().toString().trim();
            shi_add1 = add.getText().toString().trim();
            shi_add2 = payment_add2.getText().toString().trim();
            shi_city = city.getText().toString().trim();
            shi_postcode = postcode.getText().toString().trim();
            // The names copied here are the already URL-encoded billing country and zone names.
            // The ids are plain strings from the spinner items.
            ship_c_id = countryid;
            ship_c_nm = countryname;
            ship_zone_id = zoneid;
            ship_zone_nm = zonename;
            Log.d("ship-cid", ship_c_id);
            Log.d("con_id", country_id);
        }
        // Only these three are encoded; the names, email, phone and postcode stay raw. For
        // example, "12 Main St" becomes "12+Main+St". The encoded forms are what the checks below
        // test and what the order requests send.
        try {
            badd = URLEncoder.encode(badd1, "UTF-8");
            pay_add_2 = URLEncoder.encode(pay_add_21, "UTF-8");
            ccity = URLEncoder.encode(ccity1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The checks run in order: first name, last name, email, mobile, address, city, postcode,
        // country, state, list. Only the first failure is reported on each click.
        if (VUStringUtility.stringNotEmpty(firstname)) {
            if (VUStringUtility.stringNotEmpty(lastname)) {
                if (VUStringUtility.stringNotEmpty(emails)) {
                    if (VUStringUtility.stringNotEmpty(mobileno)) {
                        if (VUStringUtility.stringNotEmpty(badd)) {
                            if (VUStringUtility.stringNotEmpty(ccity)) {
                                if (VUStringUtility.stringNotEmpty(postalcode)) {
                                    // "0" acts as the no-selection marker. The state spinner code
                                    // resets zoneid to "0" each time a new zone list arrives, so
                                    // changing country requires a new state pick. The country and
                                    // zone ids must have been set by a spinner selection before
                                    // this comparison.
                                    if (countryid.equals("0")) {
                                        Toast.makeText(getActivity(), "Country must be enter", Toast.LENGTH_LONG).show();
                                    } else if (zoneid.equals("0")) {
                                        Toast.makeText(getActivity(), "State must be enter", Toast.LENGTH_LONG).show();
                                    } else if (lv.getAdapter() == null || lv.getVisibility() == View.GONE) {
                                        Toast.makeText(getActivity(), "No Products Available for Order", Toast.LENGTH_LONG).show();
                                    } else {

                                        // With a separate shipping form, checkShipping validates
                                        // it and goes straight to goToPayment. The checkout,
                                        // redeem-zone and message flags below are checked only
                                        // when shipping reuses billing.
                                        if (shipping_data.getVisibility() == View.VISIBLE) {
                                            checkShipping();
                                        } else {
                                            if (able_checkout.equals("1")) {
                                                if (is_redeem_zone.equals("0")) {
                                                    // A message of exactly one space means nothing
                                                    // blocks the order. Any other text, including an
                                                    // empty string, is shown as the toast and stops
                                                    // checkout.
                                                    if (is_have_reawrdpt.equals(" ")) {
                                                        goToPayment();
                                                    } else {
                                                        Toast.makeText(getActivity(), is_have_reawrdpt, Toast.LENGTH_LONG).show();
                                                    }

                                                } else {
                                                    Toast.makeText(getActivity(), " Redeem zone products cannot be purchased with other products", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), "Selected quantity is not available", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    }

                                } else {
                                    // The hint only shows while the field is empty. A field
                                    // holding only spaces fails the check but still hides the
                                    // hint.
                                    postcode.setHint("Postcode must be enter");

                                    postcode.setHintTextColor(Color.parseColor("#2196f3"));
                                    Toast.makeText(getActivity(), "Postcode must be enter", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                city.setHint("City must be enter");
                                city.setHintTextColor(Color.parseColor("#2196f3"));
                                Toast.makeText(getActivity(), "City must be enter", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            add.setHint("Billing address must be enter");
                            add.setHintTextColor(Color.parseColor("#2196f3"));
                            Toast.makeText(getActivity(), "Billing address must be enter", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        phno.setHint("mobile no. must be enter");
                        phno.setHintTextColor(Color.parseColor("#2196f3"));
                        Toast.makeText(getActivity(), "mobile no. must be enter", Toast.LENGTH_LONG).show();
                    }
                } else {
                    em.setHint("email must be enter");
                    em.setHintTextColor(Color.parseColor("#2196f3"));
                    Toast.makeText(getActivity(), "email must be enter", Toast.LENGTH_LONG).show();
                }
            } else {
                ln.setHint("Last name must be enter");
                ln.setHintTextColor(Color.parseColor("#2196f3"));
                Toast.makeText(getActivity(), "Last name must be enter", Toast.LENGTH_LONG).show();
            }
        } else {
            fn.setHint("First name must be enter");
            fn.setHintTextColor(Color.parseColor("#2196f3"));
            Toast.makeText(getActivity(), "First name must be enter", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * DBConstants.BUY_NOW "1" sends the buy-now order through payment1, and any other value sends
     * the cart order through payment. met becomes the request's payment_code.
     */
    void cash_on_Delivery(String met) {
        if (DBConstants.BUY_NOW.equals("1")) {
            payment1(firstname, lastname, badd, pay_add_2, emails, mobileno, ccity, postalcode, met, shi_fn, shi_ln, shi_city, shi_postcode, shi_add1, shi_add2);
        } else {
            payment(firstname, lastname, badd, pay_add_2, emails, mobileno, ccity, postalcode, met, shi_fn, shi_ln, shi_city, shi_postcode, shi_add1, shi_add2);
        }

    }

    /**
     * Fills the billing country spinner. The selection listener attached during row drawing
     * records the chosen country into fields and the bundle and requests that country's states.
     */
    void getCountry() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/countries", "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            if (result != null) {
                                try {

                                    // Each spinner row shows the item's "name" in the platform's
                                    // single text view.
                                    sp_country.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("country_array"), android.R.layout.simple_spinner_dropdown_item,
                                            new String[]{"name"},
                                            new int[]{android.R.id.text1}, "id") {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {

                                            View view = super.getView(position, convertView, parent);
                                            final JSONObject item = (JSONObject) getItem(position);
                                            try {
                                                // Overwritten on each row draw with that row's id,
                                                // so it ends up holding whichever row was drawn
                                                // last. In the shown code it is only logged.
                                                country_id = item.getString("country_id");
                                                // The listener is attached inside getView, so
                                                // selections are reported only after the spinner has
                                                // drawn a row. Each redraw installs an identical
                                                // replacement.
                                                sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        JSONObject item = (JSONObject) adapterView.getItemAtPosition(i);
                                                        // The state request is queued before the name is
                                                        // read, so it goes out even if the JSON lookups
                                                        // below fail.
                                                        getState(item.optString("country_id"));
                                                        try {
                                                            countryname1 = item.getString("name");
                                                            try {
                                                                // The encoded name is what payment and payment1 send
                                                                // as payment_country and what goToPayment passes on
                                                                // through the bundle.
                                                                countryname = URLEncoder.encode(countryname1, "UTF-8");
                                                            } catch (UnsupportedEncodingException e) {
                                                                e.printStackTrace();
                                                            }
                                                            countryid = item.getString("country_id");
                                                            // The billing country travels to PaymentActivity
                                                            // through the shared bundle under these two keys.
                                                            b.putString("COUNTRYNM", countryname);
                                                            b.putString("COUNTRYID", countryid);
                                                            Log.d("countryname", countryname);
                                                            Log.d("countryid", countryid);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }


                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return view;
                                        }
                                    });
                                } catch (Exception e) {
                                }


                            }
                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Loads the states of one country into the billing state spinner. The selection listener
     * records the picked zone name, URL-encoded, and its id.
     */
    void getState(String cnt_id) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/zones/" + cnt_id, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            if (result != null) {
                                try {
                                    final JSONArray ob1 = result.getJSONArray("zone_array");
                                    // Reset before the new list goes in, so a state chosen under
                                    // the previous country cannot pass onClick's zoneid check.
                                    zoneid = "0";

                                        sp_state.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("zone_array"), android.R.layout.simple_spinner_dropdown_item,
                                                new String[]{"name"},
                                                new int[]{android.R.id.text1}, "id") {
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                final JSONObject item = (JSONObject) getItem(position);
                                                // Installed from getView like the country listener,
                                                // and replaced on every row draw.
                                                sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        JSONObject item = (JSONObject) adapterView.getItemAtPosition(i);
                                                        try {
                                                            zonename1 = item.getString("name");
                                                            try {
                                                                zonename = URLEncoder.encode(zonename1, "UTF-8");
                                                            } catch (UnsupportedEncodingException e) {
                                                            }
                                                            // Read from "zone_id", while the adapter above was
                                                            // given "id".
                                                            zoneid = item.getString("zone_id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // These puts run even when the JSON reads failed,
                                                        // and then carry the previous zone values into the
                                                        // bundle.
                                                        b.putString("ZONENM", zonename);
                                                        b.putString("ZONEID", zoneid);
                                                        Log.d("zonename", zonename);
                                                        Log.d("zoneid", zoneid);

                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });

                                                return view;
                                            }
                                        });
                                } catch (Exception e) {
                                }


                            }
                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetches the single buy-now product from the shared buy values in DBConstants. It sets the
     * same checkout flags as the cart load and draws the row with the same layout, but delete only
     * clears local state.
     */
    void getSingleProInfo() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/buynow/getproduct",
                "POST", new String[]{"customer_id", "product_id", "quantity", "product_option_id", "product_option_value_id"},
                new String[]{key_id, DBConstants.order_product_id, DBConstants.BUY_QUAN, DBConstants.BUY_OPT_ID, DBConstants.BUY_OPT_VAL_ID},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (getActivity() == null) return;
                        // Unlike getProductCart, this path never changes no_products.
                        if (success == 1) {
                            try {
                                is_redeem_zone = result.getString("is_redeem_zone");
                                is_free_checkout = result.getString("is_free_checkout");
                                is_have_reawrdpt = result.getString("msg");
                                able_checkout = result.getString("is_checkout");
                                free_checkouting = result.getString("is_free_checkout");
                                if (free_checkouting.equals("1")) {
                                    free_chekout.setVisibility(View.VISIBLE);
                                    pay_method.setVisibility(View.GONE);
                                } else {
                                    free_chekout.setVisibility(View.GONE);
                                    pay_method.setVisibility(View.VISIBLE);
                                }
                                // No key argument is passed here, unlike the cart and guest
                                // adapters.
                                lv.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"), R.layout.my_cart_list,
                                        new String[]{"name", "total_price", "flat_shipping_rate", "quantity"},
                                        new int[]{R.id.cart_name, R.id.cart_price, R.id.cart_shipping, R.id.set_quan}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        JSONObject item = (JSONObject) getItem(position);
                                        ImageView img = (ImageView) view.findViewById(R.id.cart_image);
                                        TextView pts = (TextView) view.findViewById(R.id.redeem_pts);
                                        TextView txtpts = (TextView) view.findViewById(R.id.txtpoint);
                                        TextView price_txt = (TextView) view.findViewById(R.id.price_txt);
                                        TextView price = (TextView) view.findViewById(R.id.cart_price);
                                        TextView ship_txt = (TextView) view.findViewById(R.id.ship_txt);
                                        TextView shipp = (TextView) view.findViewById(R.id.cart_shipping);
                                        TextView extra_op = (TextView) view.findViewById(R.id.cart_extra_op);
                                        TextView no_check = (TextView) view.findViewById(R.id.not_checkout);
                                        TextView quan = (TextView) view.findViewById(R.id.set_quan);
                                        TextView txt_quan = (TextView) view.findViewById(R.id.txt_quan);
                                        // Starts with these views hidden each time because the row
                                        // may be recycled. The branches below show them again as
                                        // needed.
                                        extra_op.setVisibility(View.GONE);
                                        pts.setVisibility(View.GONE);
                                        txtpts.setVisibility(View.GONE);

                                        try {
                                            String in_stock = item.getString("in_stock");
                                            if (in_stock.equals("no")) {
                                                no_check.setVisibility(View.VISIBLE);
                                            } else {
                                                no_check.setVisibility(View.GONE);
                                            }
                                            int tot_cart = result.getJSONArray("product").length();
                                            Log.d("total cart", "" + tot_cart);
                                            String ppt = item.getString("points");
                                            Log.d("poiii", ppt);
                                            String pricce = item.getString("price");
                                            String extra_optioon = item.getString("extra_option");

                                            // Price mode needs points "0" and a price other than
                                            // "Rs.0". So points "0" with price "Rs.0" shows the
                                            // points view with "0", and points "25" always shows
                                            // 25 as points.
                                            if (ppt.equalsIgnoreCase("0")) {
                                                if (!pricce.equalsIgnoreCase("Rs.0")) {
                                                    quan.setVisibility(View.VISIBLE);
                                                    txt_quan.setVisibility(View.VISIBLE);
                                                    pts.setVisibility(View.GONE);
                                                    txtpts.setVisibility(View.GONE);
                                                    price_txt.setVisibility(View.VISIBLE);
                                                    price.setVisibility(View.VISIBLE);

                                                    shipp.setVisibility(View.VISIBLE);
                                                    ship_txt.setVisibility(View.VISIBLE);
                                                    Log.d("poiii0", ppt);
                                                } else {
                                                    pts.setVisibility(View.VISIBLE);
                                                    txtpts.setVisibility(View.VISIBLE);
                                                    price_txt.setVisibility(View.GONE);
                                                    price.setVisibility(View.GONE);

                                                    shipp.setVisibility(View.GONE);
                                                    ship_txt.setVisibility(View.GONE);
                                                    pts.setText(ppt);
                                                    Log.d("poiiin0", ppt);
                                                }
                                            } else {
                                                pts.setVisibility(View.VISIBLE);
                                                txtpts.setVisibility(View.VISIBLE);
                                                price_txt.setVisibility(View.GONE);
                                                price.setVisibility(View.GONE);

                                                shipp.setVisibility(View.GONE);
                                                ship_txt.setVisibility(View.GONE);
                                                pts.setText(ppt);
                                                Log.d("poiiin0", ppt);
                                            }
                                            if (VUStringUtility.stringNotEmpty(extra_optioon)) {
                                                if (VUStringUtility.stringNotNull(extra_optioon)) {

                                                }
                                            }
                                            // In this path the extra option view is shown even
                                            // when its text is empty.
                                            extra_op.setVisibility(View.VISIBLE);
                                            extra_op.setText(extra_optioon);
                                            Log.d("pttts", ppt);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The id is added on every draw, just as in the cart
                                            // list. Clicking a row opens its product page.
                                            produt_id.add(item.getString("product_id"));
                                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int p, long l) {
                                                    for (int h = 0; h < produt_id.size(); h++) {
                                                        if (h == p) {
                                                            String i_id = ((JSONObject) adapterView.getItemAtPosition(p)).optString("product_id");
                                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                                            i.putExtra("product_key", i_id);
                                                            startActivity(i);
                                                            Log.d("iid", i_id);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Glide.with(getActivity()).load(item.getString("image")).into(img);
                                            Log.d("image", item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                        ImageView delcart = (ImageView) view.findViewById(R.id.delete_cart);
                                        delcart.setTag(item);
                                        // Removing the buy-now item only clears the list and the
                                        // shared buy values; no server request is made.
                                        // single_list_view stays "1", so onResume asks for the
                                        // buy-now product again with the emptied values, and the
                                        // reply decides what shows.
                                        delcart.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (view.getTag() != null) {
                                                    lv.setAdapter(null);
                                                    DBConstants.order_product_id = "";
                                                    DBConstants.BUY_QUAN = "";
                                                    DBConstants.BUY_OPT_ID = "";
                                                    DBConstants.BUY_OPT_VAL_ID = "";
                                                    onResume();
                                                }
                                            }
                                        });

                                        return view;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed buy-now load hides the list, which makes onClick refuse to
                            // continue.
                            lv.setVisibility(View.GONE);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Refreshes badges and reloads whichever list single_list_view selects. The delete handlers
     * also call it directly to redraw after a removal.
     */
    @Override
    public void onResume() {

        badgeCount();
        if (DBConstants.single_list_view.equals("1")) {
            getSingleProInfo();
        } else {
            getProductCart();
        }
        super.onResume();
    }

    /**
     * Fetches wishlist, cart and reward counts for DBConstants.Cus_ID, saves them in fields and in
     * DBConstants, and refreshes the three menu badges.
     */
    void badgeCount() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID,
                "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            if (result != null) {
                                try {
                                    // getInt throws when any count is missing or not numeric, and
                                    // then none of the fields, globals or badges are updated.
                                    JSONObject jo = result.getJSONObject("user_array");

                                    total_wish = jo.getInt("wishlist_count");
                                    total_cart = jo.getInt("cart_count");
                                    total_reward = jo.getInt("reward_count");
                                    Log.d("total wish", total_wish + "");
                                    Log.d("total cart", total_cart + "");
                                    Log.d("total reward", total_reward + "");

                                    DBConstants.Badge_wish = total_wish;
                                    DBConstants.Badge_cart = total_cart;
                                    DBConstants.Badge_reward = total_reward;
                                    // item shows the reward count, item1 the wishlist count and
                                    // item2 the cart count. These are menu items kept in
                                    // DBConstants.
                                    ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                                    ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                                    ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Posts a cart order for key_id. The payment country and zone come from fields, not
     * parameters. The parameters arrive as city, postcode, address 1, address 2 but are sent as
     * address 1, address 2, city, postcode. Names and values match by index, 23 each.
     */
    void payment(String frsnm, String lstnm, String addb, String addb1, String eem, String phn, String cct, String pc, String pay_met, String s_fn, String s_ln, String s_cit, String s_pcode, String s_ad1, String s_ad2) {
        Log.d("ship_fn", s_fn);
        Log.d("ship_ln", s_ln);
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/order/add/" + key_id,
                "POST", new String[]{"firstname", "lastname", "email", "telephone", "payment_address_1", "payment_address_2", "payment_city",
                "payment_postcode", "payment_country", "payment_country_id", "payment_zone", "payment_zone_id", "payment_code",
                "shipping_firstname", "shipping_lastname", "shipping_address_1", "shipping_address_2", "shipping_city", "shipping_postcode", "shipping_country",
                "shipping_country_id", "shipping_zone", "shipping_zone_id"},

                new String[]{frsnm, lstnm, eem, phn, addb, addb1, cct, pc, countryname,
                        countryid, zonename, zoneid, pay_met, s_fn, s_ln, s_ad1, s_ad2, s_cit, s_pcode, ship_c_nm, ship_c_id, ship_zone_nm, ship_zone_id},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // Dropped when detached, since starting the next activity needs one.
                        if (getActivity() == null) return;
                        if (success == 1) {
                            try {
                                // A reply without "order_id" throws and skips the navigation, so
                                // no success screen appears.
                                String o_id = result.getString("order_id");
                                Log.d("cod_oid", o_id);
                                // Marks the order as free checkout in the shared DBConstants flag
                                // before Cod_Payment starts. Other codes leave the flag as it was.
                                if (pay_met.equals("free_checkout")) DBConstants.FREE_CHECKOUT = "1";
                                Intent i = new Intent(getActivity(), Cod_Payment.class);
                                startActivity(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Posts a buy-now order. It sends the same address and payment fields as payment, plus product
     * id, quantity and option pair. Names and values match by index, 27 each. The product id comes
     * from DBConstants.PRO_ID, not the order_product_id that getSingleProInfo used.
     */
    void payment1(String frsnm, String lstnm, String addb, String addb1, String eem, String phn, String cct, String pc, String pay_met, String s_fn, String s_ln, String s_cit, String s_pcode, String s_ad1, String s_ad2) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/buynow/order/add/" + key_id,
                "POST", new String[]{"firstname", "lastname", "email", "telephone", "payment_address_1", "payment_address_2", "payment_city",
                "payment_postcode", "payment_country", "payment_country_id", "payment_zone", "payment_zone_id", "product_id", "quantity",
                "product_option_id", "product_option_value_id", "payment_code", "shipping_firstname", "shipping_lastname", "shipping_address_1", "shipping_address_2", "shipping_city", "shipping_postcode", "shipping_country",
                "shipping_country_id", "shipping_zone", "shipping_zone_id"},

                new String[]{frsnm, lstnm, eem, phn, addb, addb1, cct, pc, countryname, countryid, zonename, zoneid,
                        DBConstants.PRO_ID, DBConstants.BUY_QUAN, DBConstants.BUY_OPT_ID, DBConstants.BUY_OPT_VAL_ID, pay_met, s_fn, s_ln, s_ad1, s_ad2, s_cit, s_pcode, ship_c_nm, ship_c_id, ship_zone_nm, ship_zone_id},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            try {
                                // The shared buy-now state is cleared, and the app switched back
                                // to cart mode, before order_id is read. This happens even if the
                                // reply lacks order_id or the fragment has detached.
                                DBConstants.PRO_ID = "";
                                DBConstants.BUY_QUAN = "";
                                DBConstants.BUY_OPT_ID = "";
                                DBConstants.BUY_OPT_VAL_ID = "";
                                DBConstants.BUY_NOW = "0";
                                DBConstants.single_list_view = "0";
                                String o_id = result.getString("order_id");
                                Log.d("cod_oid", o_id);
                                if (pay_met.equals("free_checkout")) DBConstants.FREE_CHECKOUT = "1";
                                // The check comes after the reset on purpose, so the globals are
                                // cleared even when there is no activity to start Cod_Payment
                                // from.
                                if (getActivity() == null) return;
                                Intent i = new Intent(getActivity(), Cod_Payment.class);
                                startActivity(i);
                                // payment_method is read after startActivity. If it is missing,
                                // the JSONException is caught after the next screen has already
                                // been launched.
                                Log.d("pay method", "" + result.getString("payment_method"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Loads products for a guest from the shared buy values into the same list layout. Rows track
     * ids in pp_id, and delete removes the id from DBConstants.GUEST_CART.
     */
    void getGuestProductCart() {
        StringBuffer selectedIds = new StringBuffer();
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getguestproducts",
                "POST", new String[]{"customer_id", "product_id", "quantity", "product_option_id", "product_option_value_id"},
                new String[]{key_id, DBConstants.PRO_ID, DBConstants.BUY_QUAN, DBConstants.BUY_OPT_ID, DBConstants.BUY_OPT_VAL_ID},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (getActivity() == null) return;
                        if (success == 1) {
                            try {
                                lv.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"), R.layout.my_cart_list,
                                        new String[]{"name", "total_price", "flat_shipping_rate", "quantity"},
                                        new int[]{R.id.cart_name, R.id.cart_price, R.id.cart_shipping, R.id.set_quan}, "product_id") {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ImageView img = (ImageView) view.findViewById(R.id.cart_image);

                                        JSONObject item = (JSONObject) getItem(position);

                                        TextView pts = (TextView) view.findViewById(R.id.redeem_pts);
                                        TextView txtpts = (TextView) view.findViewById(R.id.txtpoint);
                                        TextView price_txt = (TextView) view.findViewById(R.id.price_txt);
                                        TextView price = (TextView) view.findViewById(R.id.cart_price);
                                        TextView ship_txt = (TextView) view.findViewById(R.id.ship_txt);
                                        TextView shipp = (TextView) view.findViewById(R.id.cart_shipping);
                                        TextView extra_op = (TextView) view.findViewById(R.id.cart_extra_op);

                                        // These views start hidden because rows are recycled; only
                                        // the price branch below shows its own views again.
                                        extra_op.setVisibility(View.GONE);
                                        pts.setVisibility(View.GONE);
                                        txtpts.setVisibility(View.GONE);
                                        try {

                                            int tot_cart = result.getJSONArray("product").length();
                                            Log.d("total cart", "" + tot_cart);
                                            String ppt = item.getString("points");
                                            String pricce = item.getString("price");
                                            String extra_optioon = item.getString("extra_option");

                                            // Price mode needs points "0" and a price other than
                                            // "0". For example, points "0" with price "0" hides
                                            // the price and shipping views, and points "40" puts
                                            // 40 into the points view.
                                            if (ppt.equalsIgnoreCase("0") && !pricce.equalsIgnoreCase("0")) {
                                                pts.setVisibility(View.GONE);
                                                txtpts.setVisibility(View.GONE);
                                                price_txt.setVisibility(View.VISIBLE);
                                                price.setVisibility(View.VISIBLE);
                                                shipp.setVisibility(View.VISIBLE);
                                                ship_txt.setVisibility(View.VISIBLE);
                                            } else {
                                                price_txt.setVisibility(View.GONE);
                                                price.setVisibility(View.GONE);
                                                shipp.setVisibility(View.GONE);
                                                ship_txt.setVisibility(View.GONE);
                                                pts.setText(ppt);
                                            }
                                            if (VUStringUtility.stringNotEmpty(extra_optioon)) {
                                                if (VUStringUtility.stringNotNull(extra_optioon)) {

                                                }
                                            }
                                            extra_op.setVisibility(View.VISIBLE);
                                            extra_op.setText(extra_optioon);
                                            Log.d("pttts", ppt);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Guest rows use pp_id, separate from produt_id, with
                                            // the same add-on-every-draw behaviour.
                                            pp_id.add(item.getString("product_id"));
                                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int p, long l) {
                                                    for (int h = 0; h < pp_id.size(); h++) {
                                                        if (h == p) {
                                                            String i_id = ((JSONObject) adapterView.getItemAtPosition(p)).optString("product_id");
                                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                                            i.putExtra("product_key", i_id);
                                                            startActivity(i);
                                                            Log.d("iid", i_id);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Glide.with(getActivity()).load(item.getString("image")).into(img);
                                            Log.d("image", item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                        ImageView delcart = (ImageView) view.findViewById(R.id.delete_cart);
                                        delcart.setTag(item);
                                        delcart.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (view.getTag() != null) {
                                                    try {
                                                        String pro_id = ((JSONObject) view.getTag()).getString("product_id");

                                                        // Only ids present in GUEST_CART are removed and
                                                        // trigger a reload. onResume then reloads through
                                                        // getSingleProInfo or getProductCart, depending on
                                                        // single_list_view.
                                                        if (DBConstants.GUEST_CART.contains(pro_id)) {
                                                            DBConstants.GUEST_CART.remove(pro_id);
                                                            Log.i("Work_ Remove",
                                                                    DBConstants.GUEST_CART.toString());
                                                            onResume();
                                                            Log.d("selected del", "" + String.valueOf(selectedIds));
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                        return view;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            lv.setVisibility(View.GONE);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Validates the separate shipping form in order: first name, last name, address 1, city,
     * postcode, country, state. It then goes on to payment. Email, phone and address 2 are read
     * but never checked.
     */
    void checkShipping() {
        shi_fn = ship_fn.getText().toString().trim();
        shi_ln = ship_ln.getText().toString().trim();
        shi_em = ship_em.getText().toString().trim();
        shi_pno = ship_phno.getText().toString().trim();
        shi_add1 = ship_add1.getText().toString().trim();
        shi_add2 = ship_add2.getText().toString().trim();
        shi_city = ship_city.getText().toString().trim();
        shi_postcode = ship_postcode.getText().toString().trim();
        if (VUStringUtility.stringNotEmpty(shi_fn)) {
            if (VUStringUtility.stringNotEmpty(shi_ln)) {

                if (VUStringUtility.stringNotEmpty(shi_add1)) {

                    if (VUStringUtility.stringNotEmpty(shi_city)) {

                        if (VUStringUtility.stringNotEmpty(shi_postcode)) {
                            // ship_c_id follows the shipping spinner's current selection from the
                            // moment its rows are drawn. ship_zone_id stays "0" until a state in
                            // the newest zone list is selected.
                            if (ship_c_id.equals("0")) {
                                Toast.makeText(getActivity(), "Country must be enter", Toast.LENGTH_LONG).show();
                            } else if (ship_zone_id.equals("0")) {
                                Toast.makeText(getActivity(), "State must be enter", Toast.LENGTH_LONG).show();
                            } else {
                                // This path skips the checkout, redeem-zone and message flags that
                                // onClick applies when shipping reuses billing.
                                goToPayment();
                            }


                        } else {
                            ship_postcode.setHint("Postcode must be enter");
                            ship_postcode.setHintTextColor(Color.parseColor("#2196f3"));
                            Toast.makeText(getActivity(), "Postcode must be enter", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ship_city.setHint("City must be enter");
                        ship_city.setHintTextColor(Color.parseColor("#2196f3"));
                        Toast.makeText(getActivity(), "City must be enter", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ship_add1.setHint("Billing address must be enter");
                    ship_add1.setHintTextColor(Color.parseColor("#2196f3"));
                    Toast.makeText(getActivity(), "shipping address must be enter", Toast.LENGTH_LONG).show();
                }


            } else {
                ship_ln.setHint("Last name must be enter");
                ship_ln.setHintTextColor(Color.parseColor("#2196f3"));
                Toast.makeText(getActivity(), "Last name must be enter", Toast.LENGTH_LONG).show();
            }
        } else {
            ship_fn.setHint("First name must be enter");
            ship_fn.setHintTextColor(Color.parseColor("#2196f3"));
            Toast.makeText(getActivity(), "First name must be enter", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses how the order is paid. "payu" opens PaymentActivity with the form in the shared
     * bundle. Any other code posts the order right away, as "free_checkout" when the server
     * flagged free checkout and as "GOP_COD" otherwise.
     */
    void goToPayment() {
        Log.d("val_y", payment_code);
        Log.d("is_freecc", free_checkouting);
        if (payment_code.equals("payu")) {
            // NO_HISTORY keeps the payment activity out of the back stack once the user leaves it.
            // CLEAR_TOP removes activities above an existing instance of it in the task.
            Intent i = new Intent(getActivity(), PaymentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The bundle already holds COUNTRYNM, COUNTRYID, ZONENM and ZONEID from the billing
            // spinners. ADDR, CITY and ADD2 are URL-encoded; the names, email, phone and postcode
            // are raw.
            b.putString("FNAME", firstname);
            b.putString("LNAME", lastname);
            b.putString("EMAIL", emails);
            b.putString("PHONE", mobileno);
            b.putString("ADDR", badd);
            b.putString("CITY", ccity);
            b.putString("POSTCODE", postalcode);
            b.putString("ADD2", pay_add_2);
            b.putString("SFN", shi_fn);
            b.putString("SLN", shi_ln);
            b.putString("SADD1", shi_add1);
            b.putString("SADD2", shi_add2);
            b.putString("SCITY", shi_city);
            b.putString("SPC", shi_postcode);
            b.putString("SHIPCOUNTRYNM", ship_c_nm);
            b.putString("SHIPCOUNTRYID", ship_c_id);
            b.putString("SHIPZONENM", ship_zone_nm);
            b.putString("SHIPZONEID", ship_zone_id);
            i.putExtras(b);
            Log.d("ff", firstname);
            Log.d("ff", lastname);
            Log.d("ff", badd);
            Log.d("ff", pay_add_2);
            startActivity(i);

        } else {
            // Free checkout is chosen from the server flag, not from payment_code. A blank code
            // with flag "1" becomes "free_checkout", and any other non-payu case becomes
            // "GOP_COD".
            if (free_checkouting.equals("1")) {
                cash_on_Delivery("free_checkout");
            } else {
                cash_on_Delivery("GOP_COD");
            }

        }
    }

    /**
     * Fills the shipping country spinner from the same countries endpoint as getCountry. Its picks
     * go into the ship_ fields only, not into the shared bundle.
     */
    void getCountry_shipping() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/countries", "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            if (result != null) {
                                try {

                                    ship_sp_country.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("country_array"), android.R.layout.simple_spinner_dropdown_item,
                                            new String[]{"name"},
                                            new int[]{android.R.id.text1}, "id") {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {

                                            View view = super.getView(position, convertView, parent);
                                            final JSONObject item = (JSONObject) getItem(position);
                                            try {
                                                // Reads the selected item when a row is drawn, so
                                                // the default first country counts as chosen even
                                                // before the selection listener fires.
                                                ship_c_id = ((JSONObject) ship_sp_country.getSelectedItem()).getString("country_id");
                                                ship_sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        JSONObject item = (JSONObject) adapterView.getItemAtPosition(i);
                                                        getState_ship(item.optString("country_id"));
                                                        try {
                                                            ship_c_nm1 = item.getString("name");
                                                            try {
                                                                // The encoded name is what the order requests send
                                                                // as shipping_country and goToPayment puts under
                                                                // SHIPCOUNTRYNM.
                                                                ship_c_nm = URLEncoder.encode(ship_c_nm1, "UTF-8");
                                                            } catch (UnsupportedEncodingException e) {
                                                                e.printStackTrace();
                                                            }
                                                            ship_c_id = item.getString("country_id");

                                                            Log.d("countryname", ship_c_nm);
                                                            Log.d("countryid", ship_c_id);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }


                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return view;
                                        }
                                    });
                                } catch (Exception e) {
                                }


                            }
                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Loads states for the shipping country into the shipping state spinner and records the picked
     * zone's encoded name and id.
     */
    void getState_ship(String cnt_id) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/zones/" + cnt_id, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {
                            if (result != null) {
                                try {
                                    final JSONArray ob1 = result.getJSONArray("zone_array");
                                    // Reset before the new list goes in, so checkShipping rejects
                                    // the form until a state of the newly chosen country is
                                    // picked.
                                    ship_zone_id = "0";

                                        ship_sp_state.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("zone_array"), android.R.layout.simple_spinner_dropdown_item,
                                                new String[]{"name"},
                                                new int[]{android.R.id.text1}, "id") {
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                final JSONObject item = (JSONObject) getItem(position);
                                                ship_sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        JSONObject item = (JSONObject) adapterView.getItemAtPosition(i);
                                                        try {
                                                            ship_zone_nm1 = item.getString("name");
                                                            try {
                                                                ship_zone_nm = URLEncoder.encode(ship_zone_nm1, "UTF-8");
                                                            } catch (UnsupportedEncodingException e) {
                                                            }
                                                            ship_zone_id = item.getString("zone_id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Log.d("zonename", ship_zone_nm);
                                                        Log.d("zoneid", ship_zone_id);

                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });

                                                return view;
                                            }
                                        });
                                } catch (Exception e) {
                                }


                            }
                        }

                    }


                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
