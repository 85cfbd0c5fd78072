/*
 * Hosts the sorted and filtered product listing and its toolbar menu: onCreate loads the stored
 * user fields, fetches badge counts, builds the toolbar and places a Sort_Filter fragment in
 * container111. onCreateOptionsMenu stores the badge drawables and menu items in static
 * DBConstants fields, and badgeCount's callback later pushes server counts into those same items.
 * A delayed second badgeCount plus supportInvalidateOptionsMenu rebuilds the menu so it shows
 * whatever counts have arrived. Leaving by the home button or the back key clears the static sort
 * and filter selections held by SortDialog and FilterDialog, so the next listing starts
 * unfiltered.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdelio.estoor.Fragment.FilterDialog;
import com.ixdelio.estoor.Fragment.SortDialog;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Sorting extends AppCompatActivity {
    /**
     * Read in onCreate and again in onCreateOptionsMenu for the login flag; logout writes the flag
     * and the user id back through it.
     */
    private SharedPreferences prefs;
    String user_first_name = "";
    String user_last_name = "";
    String key_id;
    LinearLayout searching;
    EditText inputSearch;
    ImageView logoo;
    FragmentManager fm;
    Fragment fragment;
    String rt;
    String f;
    String mn_pr;
    String mx_pr;

    FragmentManager fragmentManager;

    private Toolbar mToolbar;
    View v;
    /**
     * Filled only by a successful badge response, then copied into the DBConstants badge fields
     * that the menu reads on rebuild.
     */
    int total_wish;
    int total_cart;
    int total_reward;
    String product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string here means a guest; the reward, wishlist, order and tracking menu
        // actions test this value before they start anything.
        key_id = prefs.getString("user_id", "");

        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");

        // The offline dialog only informs the user; setup continues and the badge request is still
        // sent.
        if (!VUNetworkUtil.isOnline(this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();

        }
            badgeCount();
            final Handler handler = new Handler();
            // After two seconds the menu is rebuilt so onCreateOptionsMenu reapplies the
            // DBConstants badge values, and counts are fetched again for the items just created.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    supportInvalidateOptionsMenu();
                    badgeCount();

                }
            }, 2000);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar22);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         // NEW_TASK together with CLEAR_TASK discards the whole
                                         // back stack, so the home screen becomes the only
                                         // activity left.
                                         Intent i = new Intent(Activity_Sorting.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                         startActivity(i);
                                     }
                                 }
        );
        fragmentManager = getSupportFragmentManager();
        // The fragment gets no arguments here, unlike the see-all path in Arts_Crafts, which
        // passes a Category_id.
        fragment = new Sort_Filter();

        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.container111, fragment).commit();


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sorting, menu);
        // These drawables and menu items go into static fields because badgeCount's callback has
        // no menu reference and updates the items through DBConstants.
        DBConstants.reward=getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav=getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart=getResources().getDrawable(R.mipmap.ic_action_carting);

        DBConstants.item=menu.findItem(R.id.action_reward_prod1);
        DBConstants.item1=menu.findItem(R.id.favorite_prod1);
        DBConstants.item2=menu.findItem(R.id.cart_prod1);

        // The initial badge numbers come from the last stored counts, so a menu rebuild shows the
        // newest values fetched so far.
        ActionItemBadge.update(this,DBConstants. item,DBConstants. reward, ActionItemBadge.BadgeStyles.BLUE,DBConstants. Badge_reward);
        ActionItemBadge.update(this,DBConstants. item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE,DBConstants.  Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE,DBConstants.  Badge_cart);
        MenuItem searchItem = menu.findItem(R.id.search_product1);




        MenuItem loginitem = menu.findItem(R.id.login_d_pro1);
        MenuItem logoutitem = menu.findItem(R.id.logout_pro1);
        MenuItem myAccount = menu.findItem(R.id.pro_myacc1);
        MenuItem myName = menu.findItem(R.id.my_name_product1);
        MenuItem referal = menu.findItem(R.id.referal_prod1);


        // The name fields are overwritten with their upper-case form; repeated menu rebuilds give
        // the same text.
        user_first_name = user_first_name.toUpperCase();
        user_last_name = user_last_name.toUpperCase();
        String name = user_first_name + " " + user_last_name;
        SpannableString s = new SpannableString(name);
        // The span covers the whole string, from 0 to its length, so the full name shows in blue.
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        myName.setTitle(s);


        // The "is" flag chooses between two exclusive sets: logged in shows logout, account, name
        // and referral; otherwise only login is visible.
        boolean loginstatus = prefs.getBoolean("is", false);

        if (loginstatus == true) {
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Both exits from this screen clear the same five static selections; onBackPressed
            // repeats this reset.
            case android.R.id.home:
                SortDialog.sort_by1 = "";
                FilterDialog.va = "";
                FilterDialog.mx = "";
                FilterDialog.mn = "";
                FilterDialog.str = "";
                finish();
                return true;
            case R.id.search_product1:
                Intent i7 = new Intent(this, Tooling_Search.class);
                startActivity(i7);
                break;
            case R.id.action_reward_prod1:

                // A key_id that is null or empty counts as not logged in and only shows a toast.
                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {

                    Intent i = new Intent(this, RewardZone.class);
                    startActivity(i);

                } else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();

                }

                return true;


            case R.id.favorite_prod1:
                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                    Intent fav = new Intent(this, WishList.class);
                    startActivity(fav);

                } else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                break;

            // Unlike the wishlist and reward entries, the cart opens without a login check.
            case R.id.cart_prod1:

                Intent i1 = new Intent(this, MyCart1.class);
                startActivity(i1);
                break;

            case R.id.pro_myacc1:
                Intent l = new Intent(this, MyAccount.class);
                startActivity(l);

                break;

            case R.id.my_order_pro1:
                // My Orders replaces the listing fragment in place without a back stack entry, so
                // back leaves the activity instead of returning to the listing.
                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                    fragmentManager = getSupportFragmentManager();
                    fragment = new MyOrders();
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.container111, fragment).commit();

                    }
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.login_d_pro1:
                Intent i2 = new Intent(this, LoginActivity.class);
                startActivity(i2);
                return true;


            case R.id.product_share_app1:

                String pac_name = getApplicationContext().getPackageName();
                Log.d("package name", pac_name);
                // Any failure while building or starting the share chooser is caught and ignored,
                // so the menu tap does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String sAux = "\n Hi, Install Bazaaro app and check for great deals, bargains, rewards and free gifts. earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + pac_name;
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {

                }
                break;
            case R.id.contact_share_pro1:

                Intent l1 = new Intent(this, Contacts.class);
                startActivity(l1);
                Log.d("contact share", "share");
                break;

            case R.id.track_order_pro1:
                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                    Intent i3 = new Intent(this, TrackOrder.class);
                    startActivity(i3);
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.contact_us_pro1:
                Intent i5 = new Intent(this, ContactUs.class);
                startActivity(i5);
                return true;

            case R.id.referal_prod1:
                Intent l2 = new Intent(this, ReferAFriend.class);
                startActivity(l2);
                break;

            case R.id.feedback_pro1:
                final String appPackageName = getPackageName();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // no Play Store app installed, open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.logout_pro1:
                // The activity finishes first, then the login screen starts with flags that clear
                // the task, so nothing from the signed-in session stays on the back stack.
                finish();
                Intent logout = new Intent(Activity_Sorting.this, LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);

                LoginActivity.islogin = false;
                // Only the login flag and the user id are reset; the stored first and last name
                // are left as they were.
                prefs.edit().putBoolean("is", false).commit();
                prefs.edit().putString("user_id", "").commit();

                return true;


        }
        // Cases that end with break rather than return also reach the superclass handler.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends a GET for the current customer's badge counts; DBConstants.Cus_ID is appended to the
     * request path. Tasks run on AsyncTask's serial executor, so the two calls made in onCreate
     * complete in the order they were sent.
     */
    void badgeCount() {
        new VUBaseAsyncTask(this, null, true,
                "https://www.store.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // A failed request or a null result is treated as a guest session and falls
                // through to the local cart total.
                if (success == 1 && result != null) {
                    JSONObject jo;
                    try {
                        // Counts are read from the nested user_array object; if any of the three
                        // keys is missing, the JSONException stops the update and the badges keep
                        // their previous values.
                        jo = result.getJSONObject("user_array");
                        total_wish = jo.getInt("wishlist_count");
                        total_cart = jo.getInt("cart_count");
                        total_reward = jo.getInt("reward_count");
                        Log.d("total wish", "" + total_wish);
                        Log.d("total cart", "" + total_cart);
                        Log.d("total reward", "" + total_reward);
                        DBConstants.Badge_wish = total_wish;
                        DBConstants.Badge_cart = total_cart;
                        DBConstants.Badge_reward = total_reward;

                        // These overloads change only the number on the items stored by
                        // onCreateOptionsMenu, reusing the icon set there.
                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // guest user: cart badge is the sum of locally stored quantities
                    int sum = 0;
                    Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                    // Example: stored quantities 2, 3 and 1 give a cart badge of 6; an empty list
                    // gives 0.
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++){
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", "" + sum);
                    }

                    // Only the cart badge is set for a guest; the reward and wishlist badges keep
                    // their current numbers.
                    ActionItemBadge.update(DBConstants.item2, sum);

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Clears the same static sort and filter values as the home button before the default back
     * handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        Log.d("onBack", "backpress");
        SortDialog.sort_by1 = "";
        FilterDialog.va = "";
        FilterDialog.mx = "";
        FilterDialog.mn = "";
        FilterDialog.str = "";
        super.onBackPressed();
        Log.d("onBack", "backpress");
    }
}
