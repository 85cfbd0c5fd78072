/*
 * Lets a user look up an order's status by id, and hosts the app's action-bar menu with reward,
 * wishlist and cart badges. onCreate reads the user's id and names from preferences, starts a
 * badge-count request and schedules a menu rebuild plus a second request two seconds later, then
 * sets up the toolbar and the track button. onCreateOptionsMenu stores the badge menu items and
 * icons in static DBConstants fields, so badgeCount's callback can redraw the badges whenever it
 * lands. The track button GETs the order and opens the status screen with the returned status
 * name; onDestroy removes the pending delayed rebuild.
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
import android.support.annotation.Nullable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONException;
import org.json.JSONObject;

public class TrackOrder extends ActionBarActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    EditText order_id;
    ImageView logoo;
    FragmentManager fragmentManager;
    Fragment fragment;
    String oid;
    Handler handler;
    String status1;
    private SharedPreferences prefs;
    /**
     * Filled from preferences in onCreate and shown uppercased as the menu's name title.
     */
    String key_id1, user_first_name = "", user_last_name = "";
    /**
     * Only logged in onCreateOptionsMenu; badgeCount writes its counts to DBConstants through
     * locals of the same names, so these keep their default 0.
     */
    int total_wish, total_cart, total_reward;
    Button track;
    TextView order_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty strings stand in when nothing is stored; key_id1 decides below whether the reward
        // and wishlist items need a login.
        key_id1 = prefs.getString("user_id", "");
        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");

        // The callback updates whatever menu items DBConstants holds when it lands, and those
        // belong to this screen only once onCreateOptionsMenu has run.
        badgeCount();

        handler = new Handler();
        // After 2000 ms the menu is rebuilt, which redraws the badges from the stored counts, and
        // fresh counts are requested; the handler is kept in a field so onDestroy can remove this
        // runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        }, 2000);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_track_order);

        // Only warns; setup continues offline.
        if (!VUNetworkUtil.isOnline(this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar10);
        order_id = (EditText) findViewById(R.id.orderid);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        order_view = (TextView) findViewById(R.id.order_text);

        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK with CLEAR_TASK empties the task so MainActivity becomes its only
                // screen.
                Intent i = new Intent(TrackOrder.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        track = (Button) findViewById(R.id.gettrack);
        // The activity itself handles the click, through the switch in onClick.
        track.setOnClickListener(this);

        // "is" is the logged-in flag that logout sets to false; the order_text view is shown only
        // when it is unset.
        if (prefs.getBoolean("is", false)) {
            // logged in
            order_view.setVisibility(View.GONE);
        } else {
            order_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            case R.id.action_reward_track:
                // key_id1 was read once in onCreate, so a login made after this screen opened
                // still counts as logged out here.
                if (!(VUStringUtility.stringNotEmpty(key_id1)) || !(VUStringUtility.stringNotNull(key_id1))) {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(this, RewardZone.class);
                    startActivity(i);
                }
                return true;
            case R.id.favorite_track:
                if (!(VUStringUtility.stringNotEmpty(key_id1)) || !(VUStringUtility.stringNotNull(key_id1))) {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                } else {
                    Intent wishIntent = new Intent(this, WishList.class);
                    startActivity(wishIntent);
                }
                return true;
            // Cases ending in break fall through to super.onOptionsItemSelected and return its
            // result instead of true.
            case R.id.cart_track:
                Intent cartIntent = new Intent(this, MyCart1.class);
                startActivity(cartIntent);
                break;
            case R.id.track_myacc:
                Intent accountIntent = new Intent(this, MyAccount.class);
                startActivity(accountIntent);
                break;
            case R.id.my_account_track:
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = new MyOrders();
                if (fragment != null) {
                    // MyOrders goes into container5 without a back stack entry, so Back finishes
                    // the activity rather than removing the fragment.
                    fragmentManager.beginTransaction().replace(R.id.container5, fragment).commit();
                }
                return true;
            case R.id.login_d_track:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                return true;
            case R.id.track_share_app:
                String pac_name = getApplicationContext().getPackageName();
                Log.d("package name", pac_name);
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The share text ends with a store listing link built from the package name;
                    // any exception while launching the chooser is dropped and nothing is shown.
                    String sAux = "\n Hi, Install storefront app and check for great deals, bargains, rewards and free gifts.earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + pac_name;
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                break;
            case R.id.contact_share_track:
                Intent contactsIntent = new Intent(this, Contacts.class);
                startActivity(contactsIntent);
                Log.d("contact share", "share");
                break;

            case R.id.track_track:
                // Opens another TrackOrder on top of this one.
                Intent trackIntent = new Intent(this, TrackOrder.class);
                startActivity(trackIntent);
                return true;
            case R.id.contact_us_track:
                Intent contactIntent = new Intent(this, ContactUs.class);
                startActivity(contactIntent);
                return true;
            case R.id.referal_track:
                Intent referIntent = new Intent(this, ReferAFriend.class);
                startActivity(referIntent);
                break;
            case R.id.feedback_track:
                final String appPackageName = getPackageName();
                try {
                    // The market scheme opens the store app; when no activity can handle it,
                    // ActivityNotFoundException leads to the same page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.logout_d_track:
                // Finishes, then starts login with CLEAR_TASK so no screen stays behind it; the
                // static flag and the "is" and "user_id" preferences are reset afterwards, each
                // commit writing at once, while the stored names are kept.
                finish();
                Intent logout = new Intent(this, LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                LoginActivity.islogin = false;
                prefs.edit().putBoolean("is", false).commit();
                prefs.edit().putString("user_id", "").commit();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_track_order, menu);
        final MenuItem loginitem = menu.findItem(R.id.login_d_track);
        final MenuItem logoutitem = menu.findItem(R.id.logout_d_track);

        // Icons and items are kept in static DBConstants fields so badgeCount can update the
        // badges later; each menu rebuild replaces the item references.
        DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);

        DBConstants.item = menu.findItem(R.id.action_reward_track);
        DBConstants.item1 = menu.findItem(R.id.favorite_track);
        DBConstants.item2 = menu.findItem(R.id.cart_track);

        // Draws the counts last stored in DBConstants, so until badgeCount answers the badges show
        // counts left by an earlier screen or request.
        ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);

        final MenuItem myAccount = menu.findItem(R.id.track_myacc);
        final MenuItem myName = menu.findItem(R.id.my_name_order);

        // Uppercases the fields in place, which has no further effect on rebuilds; with no names
        // stored the title is a single space.
        user_first_name = user_first_name.toUpperCase();
        user_last_name = user_last_name.toUpperCase();

        String name = user_first_name + " " + user_last_name;
        final MenuItem referal = menu.findItem(R.id.referal_track);

        final SpannableString s = new SpannableString(name);
        // A span over the whole string colors the title blue.
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);

        myName.setTitle(s);

        Log.d("on option total wish", "" + total_wish);
        Log.d("on option total cart", "" + total_cart);
        Log.d("on option total reward", "" + total_reward);

        // The login flag picks which group of items is visible: login for guests; logout, account,
        // name and referral for logged-in users.
        if (prefs.getBoolean("is", false)) {
            loginitem.setVisible(false);
            logoutitem.setVisible(true);
            myAccount.setVisible(true);
            myName.setVisible(true);
            referal.setVisible(true);
        } else {
            loginitem.setVisible(true);
            logoutitem.setVisible(false);
            myAccount.setVisible(false);
            myName.setVisible(false);
            referal.setVisible(false);
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gettrack:
                if (!VUNetworkUtil.isOnline(this)) {
                    // Only warns; the request below is still sent.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                // The typed text goes into the URL path as entered, so empty input requests the
                // bare trackorder path.
                oid = order_id.getText().toString();
                new VUBaseAsyncTask(this, null, true, "https://www.storefront.example/api/trackorder/" + oid, "GET", new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int status, JSONObject result) {
                        // Any status other than 1 shows the not-found toast; a status 1 reply
                        // without a "status" object throws here and is only logged, so nothing is
                        // shown.
                        if (status == 1) {
                            try {
                                JSONObject jobj1 = result.getJSONObject("status");
                                status1 = jobj1.getString("name");

                                Log.e("tag1", status1);
                                // The status screen receives the status name under "status".
                                Intent i = new Intent(TrackOrder.this, com.ixdelio.estoor.status.class);
                                i.putExtra("status", status1);
                                startActivity(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Sorry,We cannot find your order status", Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                break;
        }
    }

    /**
     * GETs counts for DBConstants.Cus_ID; on status 1 with a body it stores the wishlist, cart and
     * reward counts in DBConstants and redraws the three badges. Otherwise it sums the guest cart
     * quantities into the cart badge: quantities 2, 1 and 3 give 6, and the other two badges keep
     * their values.
     */
    void badgeCount() {

        new VUBaseAsyncTask(this, null, true, "https://www.storefront.example/api/customer/badgesnumber/" +
                DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int status, JSONObject result) {
                if (status == 1 && result != null) {
                    try {
                        JSONObject jo = result.getJSONObject("user_array");
                        int total_wish = jo.getInt("wishlist_count");
                        int total_cart = jo.getInt("cart_count");
                        int total_reward = jo.getInt("reward_count");

                        Log.d("total wish", "" + total_wish);
                        Log.d("total cart", "" + total_cart);
                        Log.d("total reward", "" + total_reward);
                        DBConstants.Badge_wish = total_wish;
                        DBConstants.Badge_cart = total_cart;
                        DBConstants.Badge_reward = total_reward;

                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    int sum = 0;
                    Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", "" + sum);
                    }
                    ActionItemBadge.update(DBConstants.item2, sum);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable, so the delayed menu rebuild and badge request do not run
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
