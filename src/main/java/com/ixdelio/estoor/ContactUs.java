/*
 * Hosts Contact_frag in container6 under a toolbar whose overflow menu drives navigation to
 * rewards, wishlist, cart, orders, tracking, sharing, rating, login and logout. onCreate reads the
 * saved user id and names from default preferences, starts a badge fetch, and schedules a menu
 * rebuild plus a second fetch two seconds later. The rebuild reruns onCreateOptionsMenu, which
 * stores the new badge menu items in DBConstants, so the second fetch updates the items actually
 * shown. Login-only entries check the user id read at creation, while menu visibility follows the
 * "is" preference. onDestroy drops the pending delayed task.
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
import android.support.annotation.Nullable;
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

import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends ActionBarActivity {
    private Toolbar mToolbar;
    String msg;
    Handler handler;
    Fragment fragment ;
    FragmentManager fragmentManager;
    String email;
    /**
     * These point at the shared DBConstants guest lists themselves, so the sizes taken from them
     * in onCreate are snapshots while the lists may keep changing.
     */
    List pp_id, wish_list;
    int  guest_cart_size, guest_wish_size, total_reward, total_cart, total_wish;
    ImageView logoo;
    String key_id1;

    private SharedPreferences prefs;
    String user_first_name = "";
    String user_last_name = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        key_id1 = prefs.getString("user_id", "");
        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");

        // Called before super.onCreate; the request completes later, and its callback writes onto
        // whatever menu items DBConstants holds by then, which may still belong to an earlier
        // screen.
        badgeCount();
        handler = new Handler();
        // After 2000 ms the menu is invalidated so onCreateOptionsMenu rebuilds it with the stored
        // counts, and a new fetch then updates those rebuilt items.
        handler.postDelayed(new Runnable() {
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        }, 2000);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_us);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar12);
        // Only a warning: the dialog is shown but setup continues, so the fragment still loads
        // while offline.
        if (VUNetworkUtil.isOnline(ContactUs.this) == false) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        logoo=(ImageView)mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK with CLEAR_TASK empties the current task before MainActivity starts, so
                // Back from home does not return here.
                Intent i = new Intent(ContactUs.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        email=LoginActivity.emailid;
        pp_id = DBConstants.GUEST_CART;
        wish_list = DBConstants.GUEST_WISH;
        guest_cart_size = pp_id.size();
        guest_wish_size = wish_list.size();
        fragmentManager = getSupportFragmentManager();
        fragment = new Contact_frag();
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container6, fragment)
                    .commit();

        }


    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up just finishes this screen. The later branches that have no return fall through to the
        // remaining checks and end at the super call.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

        }
        if (id == R.id.action_reward_contact) {
            // Needs a non-null, non-empty user id. The value was read in onCreate, so a login made
            // in another screen is not seen until this activity is created again.
            if(VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1))
            {

                Intent i = new Intent(ContactUs.this, RewardZone.class);
                startActivity(i);
            }
            else
            {
                Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
            }

            return true;
        }
        if (id == R.id.favorite_contact) {
            if(VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                Intent fav = new Intent(ContactUs.this, WishList.class);
                startActivity(fav);
            }
            else {
                Toast.makeText(getBaseContext(), "Please login to check wishlist", Toast.LENGTH_LONG).show();
            }

        }
        if (id == R.id.cart_contact) {
            Intent i = new Intent(ContactUs.this, MyCart1.class);
            startActivity(i);

        }
        if (id == R.id.contact_account) {
            Intent l = new Intent(ContactUs.this, MyAccount.class);
            startActivity(l);

        }

        if (id == R.id.my_account_contact) {
            if(VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                // Swaps MyOrders into the same container without using the back stack, so Back
                // leaves the activity instead of returning to Contact_frag.
                fragmentManager = getSupportFragmentManager();
                fragment = new MyOrders();
                if (fragment != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container6, fragment)
                            .commit();

                }

            } else {
                Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.login_d_contact) {
            Intent i = new Intent(ContactUs.this, LoginActivity.class);
            startActivity(i);
            return true;
        }



        if (id == R.id.contact_share_app) {
            String pac_name = this.getApplicationContext().getPackageName();

            Log.d("package name",pac_name);
            try{
                Intent i=new Intent(android.content.Intent.ACTION_SEND);
                i.setType( "text/plain");
                String sAux ="\n Hi, Install ShopApp app and check for great deals, bargains, rewards and free gifts. earn it or buy it\n\n";
                // Appends the store page for this app's own package name to the shared text; any
                // failure building or starting the chooser is swallowed.
                sAux = sAux+"https://play.google.com/store/apps/details?id="+pac_name;
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i,"choose one"));}
            catch(Exception e){
            }
        }
        if (id == R.id.contact_share_contact) {
            Intent l = new Intent(ContactUs.this, Contacts.class);
            startActivity(l);
            Log.d("contact share", "share");

        }
        if (id == R.id.track_contact) {
            if(VUStringUtility.stringNotEmpty(key_id1) && VUStringUtility.stringNotNull(key_id1)) {
                Intent i = new Intent(ContactUs.this, TrackOrder.class);
                startActivity(i);
            }
            else
            {
                Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.contact_us_contact) {
            // Starts a new ContactUs on top of this one rather than reusing it.
            Intent i = new Intent(ContactUs.this, ContactUs.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.referal_contact) {
            Intent l = new Intent(ContactUs.this, ReferAFriend.class);
            startActivity(l);

        }
        if (id == R.id.feedback_contact) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // The market: scheme opens the store app; when no activity can handle it,
                // ActivityNotFoundException triggers the web page fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

            }
            return true;
        }
        if (id == R.id.logout_d_contact) {
            // Logout finishes this screen, starts LoginActivity in a cleared task, then clears the
            // static login flag and the "is" and "user_id" preferences. Each commit writes
            // synchronously before returning.
            finish();
            Intent logout = new Intent(ContactUs.this, LoginActivity.class);
            logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(logout);
            LoginActivity.islogin=false;

            prefs.edit().putBoolean("is", false).commit();
            prefs.edit().putString("user_id", "").commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);
        MenuItem loginitem=menu.findItem(R.id.login_d_contact);
        MenuItem logoutitem = menu.findItem(R.id.logout_d_contact);
        MenuItem myAccount=menu.findItem(R.id.contact_account);
        MenuItem myName=menu.findItem(R.id.my_name_contact);
        MenuItem referal=menu.findItem(R.id.referal_contact);

        // The uppercased names are stored back into the fields, which is harmless when the menu is
        // rebuilt; with no saved names the title is a single space.
        user_first_name=user_first_name.toUpperCase();
        user_last_name=user_last_name.toUpperCase();
        String name = user_first_name + " " + user_last_name;
        SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        myName.setTitle(s);
        // Drawables and menu items go into static DBConstants fields so that badgeCount callbacks
        // here and on other screens can update these badges later.
        DBConstants.reward = getResources().getDrawable( R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);

        DBConstants.item = menu.findItem(R.id.action_reward_contact);
        DBConstants.item1 = menu.findItem(R.id.favorite_contact);
        DBConstants.item2 = menu.findItem(R.id.cart_contact);
        // Each badge starts from the last stored count, so a rebuilt menu keeps its number until
        // the next fetch replaces it.
        ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);

        Log.d("on option total wish", ""+total_wish);
        Log.d("on option total cart", ""+total_cart);
        Log.d("on option total reward", ""+total_reward);
        // Visibility follows the "is" preference, not key_id1. Logged in shows logout, account,
        // name and referral; logged out shows only login among these.
        if (prefs.getBoolean("is", false)== true ) {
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
    void badgeCount(){
        VUIBaseAsyncTask vuiBaseAsyncTask = new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int responseCode, JSONObject responseObject) {
                // On success the three counts go into DBConstants and the stored menu items. A
                // missing "user_array" or count throws and leaves the old values in place.
                if(responseCode == 1 && responseObject != null) {
                    try {
                        JSONObject jo = responseObject.getJSONObject("user_array");
                        int  total_wish = jo.getInt("wishlist_count");
                        int  total_cart = jo.getInt("cart_count");
                        int total_reward = jo.getInt("reward_count");
                        Log.d("total wish", ""+total_wish);
                        Log.d("total cart", ""+total_cart);
                        Log.d("total reward", ""+total_reward);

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
                else
                {
                    // Without a usable response, the cart badge shows the total guest quantity;
                    // for example [2, 3] in GUEST_CART_QUANTITY gives 5, and an empty list gives
                    // 0. The wishlist and reward badges are left unchanged.
                    int sum = 0;
                    Log.d("ssize", ""+DBConstants.GUEST_CART_QUANTITY);
                    for(int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++){
                        sum=sum+DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", ""+sum);
                    }
                    ActionItemBadge.update(DBConstants.item2,sum);
                }
            }
        };
        new VUBaseAsyncTask(ContactUs.this, null , true, "https://www.shop.example/api/customer/badgesnumber/"+DBConstants.Cus_ID,"GET",vuiBaseAsyncTask).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending two-second refresh so its Runnable cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
