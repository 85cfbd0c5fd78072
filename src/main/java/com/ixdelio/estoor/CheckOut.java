/*
 * Shows the customer's cart. onCreate marks the window secure, sets up the toolbar, reads user_id
 * from default preferences and then fetches the cart, binding each product's name, total price,
 * shipping rate and image into the list. The options menu shows login or logout according to the
 * stored "is" flag and routes the other items to the rewards, wishlist, cart, orders, tracking,
 * contact and store-feedback screens. Logout clears the flag and user id, then restarts at
 * LoginActivity in a fresh task.
 */
package com.ixdelio.estoor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOut extends ActionBarActivity {

    ListView lv;
    String key_id;
    private SharedPreferences prefs;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays such
        // as the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_check_out);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar15);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        lv=(ListView)findViewById(R.id.listview4);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before getProductCart, which sends it as customer_id; it defaults to empty
        // when no id is stored.
        key_id = prefs.getString("user_id", "");
        getProductCart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check_out, menu);

        MenuItem loginitem=menu.findItem(R.id.login_d_check);
        MenuItem logoutitem=menu.findItem(R.id.logout_d_check);

        // Only the "is" flag decides which entry shows, defaulting to logged out; logout writes it
        // back to false.
        if (prefs.getBoolean("is", false)) {//false default value
            loginitem.setVisible(false);
            logoutitem.setVisible(true);
        }

        else{
            loginitem.setVisible(true);
            logoutitem.setVisible(false); }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Home is handled first and finishes this activity; all other items fall through to the
        // second switch.
        switch (item.getItemId()) {
            case android.R.id.home:
                CheckOut.this.finish();
                return true;
        }
        switch (item.getItemId()) {
            // The reward, wishlist and cart cases break instead of returning, so the default
            // handler still runs after the new screen starts.
            case R.id.action_reward_checkout:
                Intent i = new Intent(CheckOut.this, RewardZone.class);
                startActivity(i);
                break;

            case R.id.favorite_checkout:
                Intent fav = new Intent(CheckOut.this, WishList.class);
                startActivity(fav);
                break;


            case R.id.cart_checkout:
                Intent i1 = new Intent(CheckOut.this, MyCart1.class);
                startActivity(i1);
                break;


                // Orders are shown as a fragment in container4 inside this activity and are not
                // added to the back stack.
                case R.id.my_account_check:
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = new MyOrders();

                if (fragment != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container4, fragment).commit();
                }
                return true;

            case R.id.login_d_check:
                Intent i2 = new Intent(CheckOut.this, LoginActivity.class);
                startActivity(i2);
                return true;


            case R.id.track_check:
                Intent i3 = new Intent(CheckOut.this, TrackOrder.class);
                startActivity(i3);
                return true;


           case R.id.contact_us_check:

                Intent i5 = new Intent(CheckOut.this, ContactUs.class);
                startActivity(i5);
                return true;


            case R.id.feedback_check:
                final String appPackageName = getPackageName();
                // The market URI opens the store app; if nothing handles it, the same listing
                // opens through the web address.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.logout_d_check:
                CheckOut.this.finish();
                Intent logout=new Intent(CheckOut.this,LoginActivity.class);
                // These flags start LoginActivity as the root of a new task and remove the
                // existing activities, so Back cannot return to signed-in screens.
                logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                // The static login flag and both preference values are reset after the start call;
                // commit writes each one synchronously.
                LoginActivity.islogin=false;
                prefs.edit().putBoolean("is", false).commit();
                prefs.edit().putString("user_id", "").commit();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts customer_id. On success it binds the product array through JSONArrayAdapter, mapping
     * name, total_price and flat_shipping_rate to the row's text views; on any other result the
     * list is hidden.
     */
    void getProductCart() {
        new VUBaseAsyncTask(this, null, true,
                "https://www.shopsite.example/api/customer/getproductfromcart", "POST",
                new String[]{"customer_id"}, new String[]{key_id},

                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1) {

                            try {


                                lv.setAdapter(new JSONArrayAdapter(CheckOut.this, result.getJSONArray("product"), R.layout.my_cart_list, new String[]{"name", "total_price", "flat_shipping_rate"}, new int[]{R.id.cart_name, R.id.cart_price, R.id.cart_shipping}, "product_id") {

                                    @Override
                                    public View getView(final int position, View convertView, ViewGroup parent) {
                                        // The base adapter fills the text fields; this override
                                        // only adds the image, and a missing key or rejected load
                                        // leaves that row without an image instead of failing the
                                        // list.
                                        View view = super.getView(position, convertView, parent);
                                        ImageView img = (ImageView) view.findViewById(R.id.cart_image);
                                        JSONObject item = (JSONObject) getItem(position);
                                        try {

                                            Glide.with(CheckOut.this)
                                                    .load(item.getString("image"))
                                                    .into(img);
                                             Log.d("image", item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }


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
}
