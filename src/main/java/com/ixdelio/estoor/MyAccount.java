/*
 * Runs the account screen: it places My_Acc_List in container10, wires the toolbar logo back to
 * MainActivity, and builds an options menu with reward, wishlist and cart badges plus links to
 * other screens. Badge numbers come from a GET request in badgeCount, sent on create, on each
 * resume and once more two seconds after create. The callback writes the counts and updates the
 * menu items, both kept in static DBConstants fields, which onCreateOptionsMenu fills in. Login
 * state lives in default SharedPreferences: "user_id" gates member-only entries, "is" decides
 * whether the name and referral items show, and logout clears both.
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
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.estoor.Fragment.My_Acc_List;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends ActionBarActivity {
    FragmentManager fragmentManager;
    Fragment fragment = null;
    private SharedPreferences prefs;
    /**
     * The "user_id" preference, read once in onCreate; an empty string means no user, and since it
     * is never re-read, a later login or logout is not seen here until the activity is created
     * again.
     */
    String key_id1;
    private Toolbar mToolbar;
    ImageView logoo;
    TextView edit_info,changePas,modifyaddress,order_his,my_transac,return_request;
    String user_first_name = "";
    String user_last_name = "";

    LinearLayout  mp;
    /**
     * Last counts parsed from the badge response; they are copied into DBConstants, which is what
     * the menu actually draws from.
     */
    int total_wish, total_cart, total_reward;
    /**
     * Created with the activity on the main thread, so posted runnables run there; onDestroy drops
     * anything still pending.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        key_id1 = prefs.getString("user_id", "");

        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");

        // Being offline only shows a dialog: the layout, fragment and badge request all go ahead
        // anyway.
        if (!VUNetworkUtil.isOnline(MyAccount.this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(MyAccount.this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        // The DBConstants menu items are assigned only in onCreateOptionsMenu, so a response that
        // arrives before this activity's menu exists updates whatever items those fields hold at
        // that moment.
        badgeCount();
        // After two seconds the menu is rebuilt, which redraws the badges from the stored
        // DBConstants counts, and a fresh request is sent.
        handler.postDelayed(new Runnable() {
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        }, 2000);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar52);
        setSupportActionBar(mToolbar);
        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK empties the task, so MainActivity becomes its only
                // activity and back does not return here.
                Intent i = new Intent(MyAccount.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        fragmentManager = getSupportFragmentManager();

        // Added without a back stack entry, so the list is the base screen and the home button
        // finishes the activity when nothing else was pushed.
        fragment = new My_Acc_List();
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.container10, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


      getMenuInflater().inflate(R.menu.menu_my_account, menu);

        // Drawables and menu items go into static fields so that the asynchronous badge callback
        // can reach this menu later.
        DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);

        DBConstants.item = menu.findItem(R.id.myacc_action_reward);
         DBConstants.item1= menu.findItem(R.id.myacc_favorite);
        DBConstants.item2 = menu.findItem(R.id.myacc_cart);

        // Badges start from the counts already stored in DBConstants; the badge request replaces
        // them once it succeeds.
        ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);

         final MenuItem myName = menu.findItem(R.id.my_name_acc);
        final MenuItem referal = menu.findItem(R.id.referal_acc);

        // The names are read again each time, so an edit of the account shows once the menu is
        // invalidated. The title is "FIRST LAST" uppercased, joined by one space.
        user_first_name = prefs.getString("first_name", "").toUpperCase();
        user_last_name = prefs.getString("last_name", "").toUpperCase();

        String name = user_first_name + " " + user_last_name;
        final SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        // onCreateOptionsMenu already runs on the UI thread, so the title is set at once rather
        // than queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myName.setTitle(s);
            }
        });
        // "is" true marks a logged-in user; only then are the name and referral entries visible.
        if (prefs.getBoolean("is", false) == true) {

            myName.setVisible(true);
            referal.setVisible(true);

        } else {
            myName.setVisible(false);
            referal.setVisible(false);

        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a pushed fragment such as MyOrders, count is 1 and home pops back to the
                // list; with count 0 it finishes the activity.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                Log.d("count", count + "");
                if (count == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                return true;

            case R.id.myacc_action_reward:
                // Both checks pass only for a non-empty user id taken from preferences in
                // onCreate.
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent i = new Intent(MyAccount.this, RewardZone.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;
            // Wishlist and cart open with no login check; break sends these items on to the
            // superclass call at the end.
            case R.id.myacc_favorite:
                Intent fav = new Intent(MyAccount.this, WishList.class);
                startActivity(fav);
                break;
            case R.id.myacc_cart:
                Intent i1 = new Intent(MyAccount.this,MyCart1.class);
                startActivity(i1);
                break;
            case R.id.myacc_myac:
                // Starts a new MyAccount on top of this one instead of reusing it.
                Intent l = new Intent(MyAccount.this,MyAccount.class);
                startActivity(l);
                break;

            case R.id.myacc_my_account:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    fragmentManager = getSupportFragmentManager();
                    // MyOrders replaces the list in container10 and is put on the back stack under
                    // "rewards", so back or home returns to the list.
                    fragment = new MyOrders();
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("rewards").commit();
                    }
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.contact_share_acc:
                Intent l1 = new Intent(MyAccount.this,Contacts.class);
                startActivity(l1);
                Log.d("contact share","share");
                break;

            case R.id.acc_share_app:
                String pac_name = getApplicationContext().getPackageName();
                Log.d("package name",pac_name);
                // Any failure to show the share chooser is swallowed and the menu click still
                // counts as handled by break.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String sAux = "\n Hi, Install estoor app and check for great deals, bargains, rewards and free gifts. earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + pac_name;
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                  startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                break;

            case R.id.myacc_track_order:
                if (VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                    Intent i3 = new Intent(MyAccount.this, TrackOrder.class);
                    startActivity(i3);
                } else {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.myacc_contact_us:
                Intent i5 = new Intent(MyAccount.this, ContactUs.class);
                startActivity(i5);
                return true;

            case R.id.referal_acc:
               Intent l2 = new Intent(MyAccount.this,ReferAFriend.class);
                startActivity(l2);
                break;

            case R.id.myacc_feedback:
                final String appPackageName = getPackageName();
                // Tries the store app's market scheme first; when no app handles it,
                // ActivityNotFoundException leads to the web store page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.myacc_logout_d:
                // Starts LoginActivity in a cleared task, then resets the static login flag and
                // writes "is" false and an empty "user_id" in two separate commits, so other
                // screens reading preferences see a guest.
                finish();
                Intent logout = new Intent(MyAccount.this,LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                LoginActivity.islogin = false;
                prefs.edit().putBoolean("is",false).commit();
                prefs.edit().putString("user_id","").commit();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends a GET to the badge endpoint with DBConstants.Cus_ID appended, on AsyncTask's
     * process-wide serial executor, so overlapping calls run one after another in the order
     * queued.
     */
    void badgeCount() {
        new VUBaseAsyncTask(this,null,true,"https://www.store.example/api/customer/badgesnumber/"+DBConstants.Cus_ID,"GET",new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int what, JSONObject data) {
                // A null body or any result code other than 1 takes the guest branch, which
                // updates only the cart badge.
                if (data != null&&what == 1) {
                    try {
                        // All three getInt calls run before any DBConstants write, so a missing or
                        // non-integer key throws before the shared counts change, although the
                        // instance fields may already be partly set.
                        JSONObject jo = data.getJSONObject("user_array");
                        total_wish = jo.getInt("wishlist_count");
                        total_cart = jo.getInt("cart_count");
                        total_reward = jo.getInt("reward_count");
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
                    Log.d("ssize",DBConstants.GUEST_CART_QUANTITY+"");
                   // For example, guest quantities [2, 3] give a cart badge of 5; the sum is not
                   // stored in Badge_cart, so the next menu rebuild draws the stored Badge_cart
                   // again.
                   for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                       Log.d("totl",sum+"");
                    }
                    ActionItemBadge.update(DBConstants.item2, sum);
                   }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override
    protected void onResume() {
        // Together with the calls in onCreate, a first start sends three badge requests: one in
        // onCreate, one here and one after the two-second delay.
        badgeCount();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed menu refresh if it has not run yet, so it cannot fire once the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The count is only logged; the default back handling pops a pushed fragment first and
        // finishes the activity only when none is left.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.d("myacccount", count + "");
        super.onBackPressed();
    }
}
