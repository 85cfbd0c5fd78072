/*
 * Places an order and opens its payment page. onCreate copies billing and shipping details from
 * the launching intent's extras into fields. It then picks one of two order calls based on
 * DBConstants.BUY_NOW: the cart order, or the buy-now order, which also sends one product's id,
 * quantity and options held in DBConstants. When the server reports success, the returned order_id
 * is loaded into a JavaScript-enabled WebView as the place_order page. Pressing back closes this
 * screen and opens Payment_done.
 */
package com.ixdelio.estoor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields are filled once in onCreate and read later by the request methods. o_id is set
 * from the server response.
 */
public class PaymentActivity extends Activity {
    WebView payment_web;
    Bundle b1;
    private SharedPreferences prefs;
    FragmentManager fragmentManager;
    String key_id, fn, ln, phno, em, ba, city, postcode, cnm, cid, zonenm, zoneid, ship_fn,ship_ln,ship_add1,ship_city,ship_postcode,ship_count,ship_c_id,ship_zone,ship_zone_id;
    String ba2, ship_add2, o_id;


Fragment fragment;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. Calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment);
        payment_web = (WebView) findViewById(R.id.payment_Web);
        WebSettings webSettings = payment_web.getSettings();
        // JavaScript is enabled before any page loads. The payment page is loaded only after the
        // order request returns.
        webSettings.setJavaScriptEnabled(true);
        payment_web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The id becomes the last path segment of the order URL. For example, user 7 posts to
        // .../order/add/7, and an empty stored value leaves the segment empty.
        key_id = prefs.getString("user_id", "");
        fragmentManager = getFragmentManager();
        // The extras use their own key names. For example, ADDR fills ba and ADD2 fills ba2, while
        // SFN, SADD1, SPC and the SHIP keys fill the shipping fields.
        Bundle bn = getIntent().getExtras();


        fn = bn.getString("FNAME");
        ln = bn.getString("LNAME");
        em = bn.getString("EMAIL");
        phno = bn.getString("PHONE");
        ba = bn.getString("ADDR");
        city = bn.getString("CITY");
        postcode = bn.getString("POSTCODE");
        cnm = bn.getString("COUNTRYNM");
        cid = bn.getString("COUNTRYID");

        zonenm = bn.getString("ZONENM");
        zoneid = bn.getString("ZONEID");

        ba2 = bn.getString("ADD2");

        ship_fn=bn.getString("SFN");
        ship_ln=bn.getString("SLN");
        ship_add1=bn.getString("SADD1");
        ship_add2=bn.getString("SADD2");
        ship_city=bn.getString("SCITY");
        ship_postcode=bn.getString("SPC");
        ship_count=bn.getString("SHIPCOUNTRYNM");
        ship_c_id=bn.getString("SHIPCOUNTRYID");
        ship_zone=bn.getString("SHIPZONENM");
        ship_zone_id=bn.getString("SHIPZONEID");
        Log.d("ship_id",ship_c_id);


        Log.d("fn", fn);
        Log.d("ln", ln);
        Log.d("em", em);
        Log.d("phno", phno);
        Log.d("ba", ba);
        Log.d("city", city);
        Log.d("pc", postcode);
        Log.d("cnm", cnm);
        Log.d("cid", cid);
        Log.d("znm", zonenm);
        Log.d("zid", zoneid);
        Log.d("useid", key_id);
        Log.d("add2", ba2);


        // Only the exact string 1 picks the buy-now order. Any other value, such as 0, posts the
        // cart order. BUY_NOW is dereferenced here, so it must not be null.
        if (DBConstants.BUY_NOW.equals("1")) {
            payment1();
        }
        else {
            payment();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes menu_payment visible.
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read but not used; the base class decides the result.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends 23 field names and 23 values in matching order, with payment_code fixed to payu. A
     * response other than success 1 leaves the WebView blank.
     */
    void payment() {
        new VUBaseAsyncTask(PaymentActivity.this, null, true, "https://www.shop.example/api/customer/order/add/" + key_id, "POST",
                new String[]{"firstname", "lastname", "email", "telephone", "payment_address_1", "payment_address_2", "payment_city", "payment_postcode", "payment_country", "payment_country_id", "payment_zone", "payment_zone_id","payment_code", "shipping_firstname","shipping_lastname","shipping_address_1", "shipping_address_2","shipping_city","shipping_postcode","shipping_country","shipping_country_id","shipping_zone", "shipping_zone_id"},
                new String[]{fn, ln, em, phno, ba, ba2, city, postcode, cnm, cid, zonenm, zoneid,"payu",ship_fn,ship_ln,ship_add1,ship_add2,ship_city,ship_postcode,ship_count,ship_c_id,ship_zone,ship_zone_id}, new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1) {
                    try {
                        // For example, order_id 123 loads
                        // place_order.php?order_id=123&is_buynow=0.
                        o_id = result.getString("order_id");

                        // The WebView client is installed before loadUrl, so it covers this load
                        // and the navigations that follow.
                        payment_web.setWebViewClient(new webclientclass());
                        payment_web.loadUrl("https://www.shop.example/api/payment/place_order.php?order_id="+o_id+"&is_buynow="+0);
                        Log.d("load url","https://www.shop.example/api/payment/place_order.php?order_id="+o_id+"&is_buynow="+0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }


        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Adds product_id, quantity and both option ids from DBConstants to the same fields, for 27
     * names and 27 values.
     */
    void payment1() {
        new VUBaseAsyncTask(PaymentActivity.this, null, true, "https://www.shop.example/api/customer/buynow/order/add/" + key_id, "POST",
                new String[]{"firstname", "lastname", "email", "telephone", "payment_address_1", "payment_address_2", "payment_city", "payment_postcode", "payment_country", "payment_country_id", "payment_zone", "payment_zone_id", "product_id", "quantity", "product_option_id", "product_option_value_id","payment_code","shipping_firstname","shipping_lastname","shipping_address_1", "shipping_address_2","shipping_city","shipping_postcode","shipping_country","shipping_country_id","shipping_zone", "shipping_zone_id"},
                new String[]{fn, ln, em, phno, ba, ba2, city, postcode, cnm, cid, zonenm, zoneid, DBConstants.PRO_ID, DBConstants.BUY_QUAN, DBConstants.BUY_OPT_ID, DBConstants.BUY_OPT_VAL_ID,"payu",ship_fn,ship_ln,ship_add1,ship_add2,ship_city,ship_postcode,ship_count,ship_c_id,ship_zone,ship_zone_id}, new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1) {
                    try {
                        // The buy-now fields are cleared before order_id is read, so they
                        // are reset even if the response lacks it.
                        DBConstants.BUY_NOW = "0";
                        // The list-view flag is also reset to 0 along with the buy-now state.
                        DBConstants.single_list_view = "0";
                        DBConstants.PRO_ID = "";
                        DBConstants.BUY_QUAN = "";
                        DBConstants.BUY_OPT_ID = "";
                        DBConstants.BUY_OPT_VAL_ID = "";

                        // For example, order_id 123 loads
                        // place_order.php?order_id=123&is_buynow=1.
                        o_id = result.getString("order_id");
                        payment_web.setWebViewClient(new webclientclass());
                        payment_web.loadUrl("https://www.shop.example/api/payment/place_order.php?order_id="+o_id+"&is_buynow="+1);
                        Log.d("load url","https://www.shop.example/api/payment/place_order.php?order_id="+o_id+"&is_buynow="+1);

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }


        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onBackPressed()
    {
        // The base call finishes this activity. Starting Payment_done afterwards makes the back
        // press lead there instead of to the previous screen.
        super.onBackPressed();
        Intent i = new Intent(PaymentActivity.this,Payment_done.class);
        startActivity(i);


    }




}
