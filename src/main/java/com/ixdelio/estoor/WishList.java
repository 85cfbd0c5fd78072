/*
 * Shows the wishlist by placing WishList_Fragments in container11 under a toolbar whose menu
 * carries reward, wishlist and cart badges. onCreateOptionsMenu puts the badge menu items and
 * icons into static DBConstants fields. badgeCount fetches counts for DBConstants.Cus_ID, saves
 * them to the DBConstants Badge_* fields and updates those stored items; when the request fails it
 * shows the summed guest-cart quantities instead. The first request can finish before the menu
 * exists, so a handler re-inflates the menu and fetches again after 2 seconds, and onDestroy
 * cancels that pending run. The prefs "is" flag and "user_id" decide which menu entries are
 * visible or allowed.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdelio.estoor.Fragment.WishList_Fragments;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishList extends ActionBarActivity {
    FrameLayout frame;
    Fragment fragment;
    Button continueshopping,cont;
    FragmentManager fragmentManager ;
    String key_id;
    /**
     * A field of an Activity is created on the main thread, so this handler posts to the main
     * looper; it is used only for the delayed badge refresh.
     */
    final Handler handler = new Handler();
    int cart_size;
    List produt_id;
    List<String> proid;
    LinearLayout emptylist;
    private Toolbar mToolbar;
    ImageView logoo;
    private SharedPreferences prefs;
    int guest_id;
    String str_guest_id;
    String work_id="";
    int total_cart1,total_reward1,total_wish1;
    ListView lv2;
    String user_first_name="" ;
    String user_last_name="" ;
    private boolean selectable = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // key_id is "" when nobody is logged in, because logout writes "" and the default is "";
        // it gates the reward and wishlist menu actions.
        key_id = prefs.getString("user_id", "");
        guest_id=prefs.getInt("guest_user_id",-1);
        user_first_name=prefs.getString("first_name","");
        user_last_name=prefs.getString("last_name","");
        // This runs before the menu exists. Its callback updates whatever items DBConstants holds
        // at that moment, which may be items from a menu built by another screen.
        badgeCount();
        // After 2000 ms, invalidating the menu makes onCreateOptionsMenu rebind the items with the
        // latest Badge_* values, and a second fetch then updates them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WishList.this.supportInvalidateOptionsMenu();
                badgeCount();
            }
        },2000);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wishlist);
        // Any exception from showing the dialog is swallowed and setup continues offline.
        if(!VUNetworkUtil.isOnline(WishList.this))
        {
            try
            {
                AlertDialog alertDialog = new AlertDialog.Builder(WishList.this).create();
                alertDialog.setTitle("Connection Error");
                alertDialog.setMessage("Check Internet Connection...!");
                alertDialog.show();
            }catch (Exception e)
            {

            }
        }
       mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar11);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        logoo = (ImageView)mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // CLEAR_TASK with NEW_TASK wipes the back stack, and NO_HISTORY drops MainActivity
                // from history once the user leaves it.
                Intent i = new Intent(WishList.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });


        frame = (FrameLayout)findViewById(R.id.container11);
        fragmentManager = getSupportFragmentManager();


            // A fresh fragment replaces the container on every onCreate, including recreation.
            fragment = new WishList_Fragments();
            if (fragment != null)
            {
                fragmentManager.beginTransaction().replace(R.id.container11, fragment).commit();
            }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {

            // Up behaves like Back, so it also goes through onBackPressed's badge refresh.
            case android.R.id.home:
                    try
                    {

                        Log.d("crash","home crash");
                        onBackPressed();
                    }catch (Exception e)
                    {
                        Log.d("crash","home crash catch");

                    }

                return true;

            case R.id.action_reward_wish:
                // A logged-out user has user_id "", so these checks block the reward screen after
                // logout.
                if(VUStringUtility.stringNotEmpty(key_id)&&VUStringUtility.stringNotNull(key_id)) {
                    Intent ii=new Intent(WishList.this, RewardZone.class);
                    startActivity(ii);
                }
                else
                {
                    Toast.makeText(getBaseContext(),"You must be Login",Toast.LENGTH_LONG).show();

                }
                return true;
            case R.id.favorite_wish:
                if(VUStringUtility.stringNotEmpty(key_id)&&VUStringUtility.stringNotNull(key_id)) {
                    // This opens another WishList on top of the current one instead of refreshing
                    // it.
                    Intent i=new Intent(WishList.this, WishList.class);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                return true;

            // Cases that end in break fall through to super.onOptionsItemSelected after starting
            // their activity; cases that return true skip it.
            case R.id.cart_wish:
                Intent i1 = new Intent(WishList.this, MyCart1.class);
                startActivity(i1);
                break;
            case R.id.wish_myacc:
                Intent l=new Intent(WishList.this,MyAccount.class);
                startActivity(l);
                break;
            case R.id.my_order_wishlist:
                // These locals hide the fields. MyOrders replaces the wishlist fragment in the
                // same container and goes on the back stack as "myorder", so Back brings the
                // wishlist back.
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = new MyOrders();
                if (fragment != null)
                {
                    fragmentManager.beginTransaction().replace(R.id.container11, fragment).addToBackStack("myorder").commit();
                }
                return true;
            case R.id.login_d_wish:
                Intent i2 = new Intent(WishList.this, LoginActivity.class);
                startActivity(i2);
                return true;
            case R.id.wish_share_app:
            {

                // share app downloading link...
                String pac_name= getApplicationContext().getPackageName();
                Log.d("package name",pac_name);
                try
                {
                    // The share text ends with the store listing URL for this package; any failure
                    // to open the chooser is ignored.
                    Intent ii =new Intent(Intent.ACTION_SEND);
                    ii.setType("text/plain");
                    String sAux = "\n Hi, Install Shopora app and check for great deals, bargains, rewards and free gifts.earn it or buy it\n\n";
                    sAux = sAux+"https://play.google.com/store/apps/details?id="+pac_name;
                    ii.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(ii, "choose one"));
                }
                catch (Exception e)
                {
                }

            }
            break;
            case R.id.contact_share_wish:
            {
                Intent l1=new Intent(WishList.this,Contacts.class);
                startActivity(l1);
                Log.d("contact share", "share");
            }
            break;
            case R.id.track_order_wish:
                Intent i3 = new Intent(WishList.this, TrackOrder.class);
                startActivity(i3);
                return true;

            case R.id.contact_us_wish:
                Intent i5 = new Intent(WishList.this, ContactUs.class);
                startActivity(i5);

                return true;
            case R.id.referal_wish:
            {
                Intent l2=new Intent(WishList.this,ReferAFriend.class);
                startActivity(l2);
            }
            break;
            case R.id.feedback_wish:
            {
                String appPackageName = getPackageName();
                try {
                    // This tries the market: scheme first and falls back to the web listing when
                    // no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return  true;
            }

            case R.id.logout_wish:
                // Logout closes this screen, starts LoginActivity in a cleared task, and resets
                // islogin, "is" and "user_id"; name, email and phone prefs are left in place.
                finish();
                Intent logout = new Intent(WishList.this,LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                LoginActivity.islogin=false;
                prefs.edit().putBoolean("is",false).commit();
                prefs.edit().putString("user_id", "").commit();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wishlist, menu);

        MenuItem loginitem = menu.findItem(R.id.login_d_wish);
        MenuItem logoutitem = menu.findItem(R.id.logout_wish);
        // These static DBConstants fields are overwritten each time the menu is built, and
        // badgeCount updates whichever items were stored last.
        DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
        DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
        DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);
        DBConstants.item = menu.findItem(R.id.action_reward_wish);
        DBConstants.item1 = menu.findItem(R.id.favorite_wish);
        DBConstants.item2 = menu.findItem(R.id.cart_wish);
        // The badges start from the last fetched counts held in Badge_reward, Badge_wish and
        // Badge_cart.
        ActionItemBadge.update(this,DBConstants.item,DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE,DBConstants.Badge_reward);
        ActionItemBadge.update(this, DBConstants.item1,DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
        ActionItemBadge.update(this, DBConstants.item2,DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);
        MenuItem myAccount = menu.findItem(R.id.wish_myacc);
        MenuItem myName=menu.findItem(R.id.my_name_wish);
        MenuItem referal=menu.findItem(R.id.referal_wish);
        // Uppercasing is idempotent across repeated inflations; with no stored name the title is a
        // single space.
        user_first_name=user_first_name.toUpperCase();
        user_last_name=user_last_name.toUpperCase();
        String name = user_first_name+" "+user_last_name;
        SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
        myName.setTitle(s);
        Log.d("on option total wish", "" + total_wish1);
        Log.d("on option total cart", "" + total_cart1);
        Log.d("on option total reward", "" + total_reward1);
        // Login sets "is" to true and logout sets it to false; it switches the login entry against
        // logout, account, name and referral.
        if(prefs.getBoolean("is",false))
        {
            loginitem.setVisible(false);
            logoutitem.setVisible(true);
            myAccount.setVisible(true);
            myName.setVisible(true);
            referal.setVisible(true);
        }
        else
        {
            loginitem.setVisible(true);
            logoutitem.setVisible(false);
            myAccount.setVisible(false);
            myName.setVisible(false);
            referal.setVisible(false);
        }

        return true;
    }
    @Override
    public void onBackPressed() {
        // super runs first and may finish this activity, yet the badge request is still started
        // afterwards with this activity as context.
        super.onBackPressed();
        try
        {

            Log.d("crash","backpress crash");
            badgeCount();
        }catch (Exception e)
        {
            Log.d("crash","backpress crash catch");

        }

    }
    void badgeCount() {
            // The request path uses DBConstants.Cus_ID, not key_id, so the counts follow whatever
            // customer id that static field holds.
            new VUBaseAsyncTask(WishList.this, null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask()
            {
                @Override
                public void onTaskCompleted(int success, JSONObject result)

                {
                    // A missing count key throws JSONException, and then the stored Badge_* values
                    // and badges stay as they were.
                    if (success == 1 && result != null)
                    {

                        try
                        {

                            JSONObject jo=result.getJSONObject("user_array");
                            int total_wish=jo.getInt("wishlist_count");
                            int total_cart=jo.getInt("cart_count");
                            int total_reward=jo.getInt("reward_count");
                            Log.d("total wish",""+total_wish);
                            Log.d("total cart",""+total_cart);
                            Log.d("total reward",""+total_reward);
                            DBConstants.Badge_wish=total_wish;
                            DBConstants.Badge_cart=total_cart;
                            DBConstants.Badge_reward=total_reward;
                            // The two-argument update redraws the badge on items bound earlier by
                            // onCreateOptionsMenu.
                            ActionItemBadge.update(DBConstants.item,DBConstants.Badge_reward);
                            ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);
                            ActionItemBadge.update(DBConstants.item2,DBConstants.Badge_cart);

                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // guest user: badge shows the summed quantities of the local cart
                        int sum=0;
                        Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);
                        // This branch runs for any failed or empty response, not only for guests.
                        // Quantities [2, 3] show 5, and an empty list shows 0. Badge_cart is not
                        // updated, so the next menu rebuild shows the earlier fetched value again.
                        for(int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++)
                        {
                            sum = sum +DBConstants.GUEST_CART_QUANTITY.get(i);
                            Log.d("totl",""+sum);
                        }
                        ActionItemBadge.update(DBConstants.item2,sum);
                    }


                }

            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only logs before the default preparation.
        Log.d("onpre", "" + total_cart1);
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Appends p_id to the shared static GUEST_CART, so duplicates are kept. The joined list goes
     * into a local that hides the work_id field, so the field keeps its value.
     */
    public void guestadd_cart(String p_id)
    {
        String selected_id="";
        DBConstants.GUEST_CART.add(p_id);
        String work_id = TextUtils.join(",",DBConstants.GUEST_CART);
        Log.d("guest selected wish",selected_id);
        Log.d("guest arrayList",""+DBConstants.GUEST_CART);
        Log.d("guest join",work_id);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, which cancels the 2-second refresh if it
        // has not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
