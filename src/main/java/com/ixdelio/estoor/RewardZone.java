/*
 * Runs the reward screen, which swaps a Rewards fragment and an Earn fragment into container1 from
 * two tabs, and an action-bar menu whose items depend on the saved login flag. The badges on the
 * reward, wishlist and cart items are shared through static DBConstants fields.
 * onCreateOptionsMenu stores the menu items and icons in those fields. badgeCount later fetches
 * counts from the server and writes them onto the same items. badgeCount runs at creation, again 2
 * seconds later after the menu is rebuilt, and on back press. onDestroy drops the delayed run.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelio.estoor.Fragment.Earn_Reward;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reward zone screen. Tab changes, menu actions and Up navigation all act on the fragment back
 * stack of container1 or start other activities.
 */
public class RewardZone extends ActionBarActivity {

    TabLayout tablayout;

    Fragment fragment;
    FragmentManager fragmentManager;
    private Toolbar mToolbar;
    ImageView logoo;
    String user_first_name = "";
    String user_last_name = "";
     /**
      * Points at the shared DBConstants guest cart list, not a copy made here.
      */
     List pp_id;
    String key_id1;
    /**
     * Posts the delayed menu rebuild and badge refresh. onDestroy clears it.
     */
    final Handler handler = new Handler();
    List wish_list;
    /**
     * Guest cart and wishlist sizes are read once in onCreate and never refreshed here.
     */
    int guest_cart_size;
    int guest_wish_size;
    int total_cart;
    int total_reward;
    int total_wish;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty user_id means nobody is logged in. The cart is the only shop menu target opened
        // without a login check on this value.
        key_id1 = prefs.getString("user_id", "");
        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");
        // Starts the badge fetch before the menu exists. The delayed run below repeats it after
        // the menu has been rebuilt.
        badgeCount();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Forces onCreateOptionsMenu to run again so the badges are redrawn from the
                // counts stored in DBConstants.
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        },2000);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_zone);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar4);
        setSupportActionBar(mToolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        key_id1 = prefs.getString("user_id","");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear-task flags remove this activity and the rest of the task, so Back from
                // MainActivity does not return here.
                Intent i = new Intent(RewardZone.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        fragmentManager = getSupportFragmentManager();
        // The first fragment is added without a back-stack entry, so Up with an empty stack
        // finishes the activity instead of showing a blank container.
        fragment = new rewardd();
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.container1, fragment).commit();
        }

        pp_id = DBConstants.GUEST_CART;
        wish_list = DBConstants.GUEST_WISH;
        guest_cart_size = pp_id.size();
        guest_wish_size = wish_list.size();
        tablayout = (TabLayout) findViewById(R.id.tab_layout);
        tablayout.addTab(tablayout.newTab().setText("Rewards"));
        tablayout.addTab(tablayout.newTab().setText("Earn"));
        tablayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragmentManager = getSupportFragmentManager();
                Log.d("tab position", String.valueOf(tab.getPosition()));

                // Each selection replaces container1 and pushes a back-stack entry. Nothing in
                // this class moves the tab indicator when that stack is popped.
                switch (tab.getPosition()) {

                    case 0:
                        fragment = new rewardd();
                        if (fragment != null) {
                            fragmentManager.beginTransaction().replace(R.id.container1, fragment).addToBackStack("Diamond").commit();
                        }
                        break;

                    case 1:
                        fragment = new Earn_Reward();
                        if (fragment != null) {
                            fragmentManager.beginTransaction().replace(R.id.container1, fragment).addToBackStack("GemsStones").commit();
                        }

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so no duplicate fragment is pushed.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Rebuilds the menu each time it is invalidated. Login-only items are shown or hidden from the
     * "is" preference.
     */
    @Override
    public boolean
    onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reward_zone, menu);

        MenuItem loginitem = menu.findItem(R.id.login_d_reward);
        MenuItem logoutitem = menu.findItem(R.id.logout_reward);
        MenuItem myAccount = menu.findItem(R.id.reward_myacc);
        MenuItem referal = menu.findItem(R.id.referal_reward);
        MenuItem myName = menu.findItem(R.id.my_name_rew);

        // Uppercases the fields in place, which is harmless on repeat rebuilds. For example "Ann"
        // and "Lee" give a blue title "ANN LEE". With no stored names the title is a single space.
        user_first_name = user_first_name.toUpperCase();
        user_last_name = user_last_name.toUpperCase();
        String name = user_first_name + " " + user_last_name;
        SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        myName.setTitle(s);

        // The icons and menu items go into static fields so badgeCount's callback can reach them.
        // Every rebuild replaces them with this menu's items.
        DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);
        DBConstants.item = menu.findItem(R.id.action_reward_reward);
        DBConstants.item1 = menu.findItem(R.id.favorite_reward);
        DBConstants.item2 = menu.findItem(R.id.cart_reward);

        // Draws the badges from the last counts kept in DBConstants, which may come from an
        // earlier fetch.
        ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);


        // "is" is the login flag. It is set to false on logout below.
        if (prefs.getBoolean("is", false)) {
            loginitem.setVisible(false);
            logoutitem.setVisible(true);
            myAccount.setVisible(true);
            referal.setVisible(true);
            myName.setVisible(true);

        } else {
            loginitem.setVisible(true);
            logoutitem.setVisible(false);
            myAccount.setVisible(false);
            referal.setVisible(false);
            myName.setVisible(false);
        }

        return true;
    }

    /**
     * Cases that return true consume the click. Cases that break fall through to the superclass
     * call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId()) {

            // Up pops one fragment at a time. Only when the stack is empty, with just the first
            // Rewards fragment showing, does it finish the activity.
            case android.R.id.home:
                int count = getSupportFragmentManager().getBackStackEntryCount();
                Log.d("count", count + "");
                if (count == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                return true;

            case R.id.reward_myacc:
                Intent l = new Intent(RewardZone.this, MyAccount.class);
                startActivity(l);
                break;

            case R.id.my_account_reward:
                // key_id1 is read only in onCreate, so a login made in another activity is not
                // seen until this one is created again.
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = new MyOrders();
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.container1, fragment).addToBackStack("rewards").commit();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login",
                            Toast.LENGTH_LONG).show();

                }

                return true;

            case R.id.login_d_reward:
                Intent i2 = new Intent(RewardZone.this, LoginActivity.class);
                startActivity(i2);

                return true;

            // Shares a text message with a Play Store link built from this app's package name. Any
            // failure to start the chooser is swallowed.
            case R.id.reward_share_app:
                String pac_name = getApplicationContext().getPackageName();
                Log.d("package name",pac_name);
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String sAux = "\n Hi, Install Sample Shop app and check for great deals, bargains, rewards and free gifts.earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + pac_name;
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                break;

            case R.id.contact_share_reward:
                Intent l1 = new Intent(RewardZone.this, Contacts.class);
                startActivity(l1);
                Log.d("contact share","share");
                break;

            case R.id.track_order_reward:
                if (VUStringUtility.stringNotEmpty(key_id1)&&VUStringUtility.stringNotNull(key_id1)) {
                    Intent i3 = new Intent(RewardZone.this, TrackOrder.class);
                    startActivity(i3);
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login",
                            Toast.LENGTH_LONG).show();

                }

                return true;

            case R.id.contact_us_reward:
                Intent i5 = new Intent(RewardZone.this, ContactUs.class);
                startActivity(i5);
                return true;

            case R.id.referal_reward:
                Intent l2 = new Intent(RewardZone.this, ReferAFriend.class);
                startActivity(l2);
                break;

            case R.id.feedback_reward:
                String appPackageName = getPackageName();

                try {
                    // Tries the market: scheme first. If no app handles it, the same page opens
                    // through its web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.logout_reward:
                // Logout clears the task, resets the static and stored login state, and empties
                // user_id so the login-gated actions refuse on the next start.
                finish();
                Intent logout = new Intent(RewardZone.this, LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logout);
                LoginActivity.islogin = false;
                prefs.edit().putBoolean("is", false).commit();
                prefs.edit().putString("user_id", "").commit();

                return true;

            case R.id.action_reward_reward:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    // Starts a fresh RewardZone on top, even when this screen is already showing.
                    Intent i = new Intent(RewardZone.this, RewardZone.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login",
                            Toast.LENGTH_LONG).show();

                }
                return true;

            case R.id.favorite_reward:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent fav = new Intent(RewardZone.this, WishList.class);
                    startActivity(fav);
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login",
                            Toast.LENGTH_LONG).show();

                }
                break;

            case R.id.cart_reward:
                // The cart opens without a login check, because guests keep a local cart.
                Intent i1 = new Intent(RewardZone.this, MyCart1.class);
                startActivity(i1);
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Refreshes badge counts before leaving, so the counts in DBConstants are current for the
        // next screen.
        badgeCount();
        super.onBackPressed();
    }

    /**
     * Fetches the reward, wishlist and cart counts for DBConstants.Cus_ID on the serial executor.
     * A success stores them and updates the three badges. Any other outcome shows the guest cart
     * total on the cart badge only.
     */
    void badgeCount(){
        new VUBaseAsyncTask(RewardZone.this, null, true, "https://api-host.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {

                if (success == 1 && result != null) {
                    try {
                        // All three counts are read before any is stored. If any key is missing,
                        // the JSONException leaves every badge and stored count unchanged.
                        JSONObject jo = result.getJSONObject("user_array");
                        int total_wish = jo.getInt("wishlist_count");
                        int total_cart = jo.getInt("cart_count");
                        int total_reward = jo.getInt("reward_count");
                        Log.d("total wish", total_wish + "");
                        Log.d("total cart", total_cart + "");
                        Log.d("total reward", total_reward + "");
                        DBConstants.Badge_wish=total_wish;
                        DBConstants.Badge_cart=total_cart;
                        DBConstants.Badge_reward=total_reward;
                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Guest user: sum the locally stored cart quantities
                    int sum = 0;
                    // Without a server result only the cart badge changes, and it shows the sum of
                    // the guest cart quantities. For example [2, 1, 3] gives 6.
                    Log.d("ssize",DBConstants.GUEST_CART_QUANTITY+"");
                    for (int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++){
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl",sum+"");
                    }
                    // Only the badge changes, not DBConstants.Badge_cart. A later menu rebuild
                    // draws the last server cart count again.
                    ActionItemBadge.update(DBConstants.item2,sum);
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 2-second refresh so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
