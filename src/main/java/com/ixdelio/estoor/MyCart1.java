/*
 * Runs the cart screen: Cart_Fragment fills container2, the toolbar logo returns to MainActivity,
 * and the options menu shows login, logout, account, name and referral items according to the "is"
 * preference. Badge counts are fetched by badgeCount when the activity is created, on each resume
 * and once more two seconds after create. The callback stores them in static DBConstants fields
 * and updates the menu items that onCreateOptionsMenu also places there, so whichever screen built
 * its menu last receives the updates. The user id and names are read from preferences once, in
 * onCreate.
 */
package com.ixdelio.estoor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCart1 extends ActionBarActivity implements View.OnClickListener {

    FragmentManager fragmentManager;
    Fragment fragment;
    private SharedPreferences prefs;
    /**
     * The "user_id" preference as read in onCreate; every login check in the menu uses this value,
     * so a login made later through the menu is not seen until the activity is created again.
     */
    String key_id1;
    final Handler handler = new Handler();
    private Toolbar mToolbar;
    ImageView logoo;
    String user_first_name = "";
    String user_last_name = "";
    int total_wish, total_cart, total_reward;
    /**
     * Size of the guest cart list when the activity was created; it is not refreshed if the list
     * changes later.
     */
    int guest_cart_size;
    /**
     * Refers to the shared DBConstants.GUEST_CART list itself, not to a copy of it.
     */
    List pp_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        key_id1 = prefs.getString("user_id", "");

        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");
        // The first request goes out before super.onCreate and before the offline check, so it is
        // sent even when there is no connection.
        badgeCount();
        if (!VUNetworkUtil.isOnline(MyCart1.this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(MyCart1.this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        // After two seconds the menu is rebuilt from the stored counts and another request is
        // sent; onDestroy removes this runnable if it is still pending.
        handler.postDelayed(new Runnable() {
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        }, 2000);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart1);

        pp_id = DBConstants.GUEST_CART;
        guest_cart_size = pp_id.size();

        // These locals shadow the fields of the same names, which stay unset in onCreate.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Added without a back stack entry, so back from the cart leaves the activity unless
        // MyOrders was pushed on top.
        Fragment fragment = new Cart_Fragment();
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.container2, fragment)
                    .commit();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar14);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyCart1.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_my_cart1, menu);

        final MenuItem loginitem = menu.findItem(R.id.login_d_cart);
        final MenuItem logoutitem = menu.findItem(R.id.logout_cart);
        final MenuItem myAccount = menu.findItem(R.id.cart_myacc);
        final MenuItem myName = menu.findItem(R.id.my_name_cart);
        final MenuItem referal = menu.findItem(R.id.referal_mycart);
        // The uppercased names are written back into the fields; doing it again on later rebuilds
        // changes nothing, for example "ann" and "lee" become the title "ANN LEE".
        user_first_name = user_first_name.toUpperCase();
        user_last_name = user_last_name.toUpperCase();

        String name = user_first_name + " " + user_last_name;
        SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        myName.setTitle(s);

        DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);
        // These static fields are shared with other screens, and overwriting them here makes
        // badgeCount callbacks update this menu's items.
        DBConstants.item = menu.findItem(R.id.action_reward_cart);
        DBConstants.item1= menu.findItem(R.id.favorite_cart);
        DBConstants.item2 = menu.findItem(R.id.cart_cart);
       ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);
        // A logged-in user gets logout, account, name and referral items with login hidden; a
        // guest gets only login among these five.
        if (prefs.getBoolean("is", false) == true) {
            loginitem.setVisible(false);
            logoutitem.setVisible(true);
            myAccount.setVisible(true);
            myName.setVisible(true);
            referal.setVisible(true);
        } else {
            loginitem.setVisible(true);
            logoutitem.setVisible(false);
            myAccount.setVisible(false);
            referal.setVisible(false);
            myName.setVisible(false);
        }

        // Returns true directly, so the menu is shown without going through the superclass.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home always finishes the activity, even when MyOrders sits on the back stack.
                finish();
                return true;

            case R.id.action_reward_cart:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent i = new Intent(MyCart1.this, RewardZone.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;


            case R.id.favorite_cart:
                // Unlike the cart item, the wishlist needs a logged-in user here; guests get a
                // toast instead.
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent fav = new Intent(MyCart1.this, WishList.class);
                    startActivity(fav);
                }else {
                    Toast.makeText(getBaseContext(),"Please login to check wishlist",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.cart_cart:
                // Starts another MyCart1 on top of this one.
                Intent i1 = new Intent(MyCart1.this, MyCart1.class);
                startActivity(i1);
                break;

            case R.id.cart_myacc:
                Intent l = new Intent(MyCart1.this, MyAccount.class);
                startActivity(l);
                break;

            case R.id.my_account_cart:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // MyOrders replaces the cart in container2 and is put on the back stack under
                    // "myorder", so the back key returns to the cart.
                    Fragment fragment = new MyOrders();
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.container2, fragment).addToBackStack("myorder").commit();                    }
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.login_d_cart:
                // Opens LoginActivity on top without finishing this screen.
                Intent i2 = new Intent(MyCart1.this, LoginActivity.class);
                startActivity(i2);
                return true;

            case R.id.cart_share_app:
                String pac_name = getApplicationContext().getPackageName();
                Log.d("package name",pac_name);
                // Any failure to show the share chooser is swallowed.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String sAux = "\n Hi, Install estoor app and check for great deals, bargains, rewards and free gifts.earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + pac_name;
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                break;

            case R.id.contact_share_cart:
                Intent l1 = new Intent(MyCart1.this,Contacts.class);
                startActivity(l1);
                Log.d("contact share","share");
                break;

            case R.id.track_order_cart:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent i3 = new Intent(MyCart1.this, TrackOrder.class);
                    startActivity(i3);
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.contact_us_cart:
                Intent i5 = new Intent(MyCart1.this, ContactUs.class);
                startActivity(i5);
                return true;

            case R.id.referal_mycart:
                Intent l2 = new Intent(MyCart1.this,ReferAFriend.class);
                startActivity(l2);
                break;


            case R.id.feedback_cart:
                final String appPackageName = getPackageName();
                try {
                    // The market scheme is tried first; when nothing handles it, the web store
                    // page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.logout_cart:
                // Starts LoginActivity in a cleared task, then resets the static login flag and
                // clears "is" and "user_id" in preferences with two separate commits.
                finish();
                Intent logout = new Intent(MyCart1.this,LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                LoginActivity.islogin = false;
                prefs.edit().putBoolean("is",false).commit();
                prefs.edit().putString("user_id","").commit();
                return true;
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
           }
    @Override
    protected void onResume() {
        // Along with onCreate and the delayed runnable, a first start sends three badge requests.
        badgeCount();
        super.onResume();
    }
    /**
     * Sends the same badge GET with DBConstants.Cus_ID appended, queued on the process-wide serial
     * executor; the counts are parsed into locals that shadow the fields of the same names, so
     * only DBConstants receives them.
     */
    void badgeCount() {
        new VUBaseAsyncTask(this,null,true,"https://www.store.example/api/customer/badgesnumber/"+DBConstants.Cus_ID,"GET",new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int what, JSONObject data) {

                // A null body or a result code other than 1 counts as a guest and updates only the
                // cart badge.
                if (data != null&&what == 1) {
                    try {
                        // All three counts are read before any shared field is written, so a
                        // JSONException leaves DBConstants unchanged.
                        JSONObject jo = data.getJSONObject("user_array");
                        int total_wish = jo.getInt("wishlist_count");
                        int total_cart = jo.getInt("cart_count");
                        int total_reward = jo.getInt("reward_count");
                        Log.d("total wish",total_wish+"");
                        Log.d("total cart",total_cart+"");
                        Log.d("total reward",total_reward+"");
                        DBConstants.Badge_wish = total_wish;
                        DBConstants.Badge_cart = total_cart;
                        DBConstants.Badge_reward = total_reward;
                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    // Guest: badge shows the summed quantities of the local cart
                    int sum = 0;
                    Log.d("ssize", DBConstants.GUEST_CART_QUANTITY + "");
                    // Guest quantities such as [1, 4] give a cart badge of 5; the sum is not
                    // stored, so a menu rebuild shows Badge_cart again.
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", sum + "");
                    }
                    ActionItemBadge.update(DBConstants.item2, sum);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed refresh so that it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
