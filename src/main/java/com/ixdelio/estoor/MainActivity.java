/*
 * Hosts the shop's main screen: a toolbar with reward, wishlist and cart badge items, a navigation
 * drawer that swaps fragments into a container, and a search field. On creation it settles the
 * customer id, either the stored user id or a random guest id, in DBConstants.Cus_ID, which the
 * badge request reads. It then pushes any guest cart and wishlist held in DBConstants lists to the
 * server. onCreateOptionsMenu stores the badge menu items in DBConstants so that badgeCount, which
 * fetches counts asynchronously, can update them later. Menu actions open other activities, and
 * several of them are allowed only when a user id is stored.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixdelio.estoor.Fragment.FilterDialog;
import com.ixdelio.estoor.Fragment.Home;
import com.ixdelio.estoor.Fragment.SortDialog;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements NavigationDrawerCallbacks {
	/**
	 * Last counts parsed from the badge response; they stay 0 until that request succeeds.
	 */
	int total_wish,total_cart,total_reward;
    LayerDrawable icon,icon1,icon2 ;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private List<NavigationItem> mData;
    FrameLayout frm;
    LinearLayout linearhome,search_layout;
    String key_id1;
    Handler handler;
    private SharedPreferences prefs;
    ListView slist;
    ImageView close_search,logoo;
    EditText inputSearch;
    int uniqe_no;
    /**
     * Point at the shared guest lists in DBConstants itself, so clearing those lists after an
     * upload is also seen through these fields.
     */
    List pp_id,guest_quan,guest_op_id,guest_op_val_id,wish_list;
    Fragment fragment;
    FragmentManager fragmentManager;
    /**
     * Comma-joined forms of the guest lists, sent as single POST values; the name fields start
     * empty so upper-casing them in the menu never meets null.
     */
    String g_quan,g_op_id,g_op_val_id,guestt_wwish,guestt_ccart,positition_string,user_first_name ="",user_last_name ="";
    private Toolbar mToolbar;
    int guest_cart_size;
    int guest_wish_size;
    private int mNotificationsCount = 0;
    /**
     * Inclusive bounds for random guest numbers.
     */
    int min=100;
    int max=999999999;
    TextView footer;
    View footerView;
    private static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// An empty "user_id" preference means nobody is logged in, and the code below takes the
    	// guest path.
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
 	    key_id1 = prefs.getString("user_id", ""); 
 	    user_first_name = prefs.getString("first_name","");
 	    user_last_name = prefs.getString("last_name","");
        // The dialog only warns; startup carries on and the requests below are still issued.
        if(!VUNetworkUtil.isOnline(this)){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        // Guest path: a random number gives a temporary customer id. nextInt(999999900) returns
        // 0..999999899, and adding 100 gives 100..999999999. For example, 4821 gives Cus_ID
        // "abc4821".
        if(key_id1.equalsIgnoreCase("")) {
            Log.d("keyiid", "keyid not vailable" + key_id1);
            Random r = new Random();
            uniqe_no = r.nextInt(max - min + 1) + min;
            Log.d("guest user id", "" + uniqe_no);
            DBConstants.Cus_ID = "abc" + uniqe_no;
            Log.d("DB.cusid",DBConstants.Cus_ID);
            // Stores the raw number without the "abc" prefix under "guest_user_id".
            prefs.edit().putInt("guest_user_id",uniqe_no).commit();
        }
        else{
            // Logged-in path: the stored user id becomes the customer id used by the badge
            // request.
            key_id1=prefs.getString("user_id","");
            DBConstants.Cus_ID=key_id1;
            Log.d("DB.cusid",DBConstants.Cus_ID);
        }
        // First badge fetch. The delayed run below rebuilds the menu and fetches again after 2000
        // ms, so badge items created by then can receive the counts.
        badgeCount();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }
        }, 2000);
		// The runnable is removed in onDestroy, so it never fires against a destroyed activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
        logoo=(ImageView)mToolbar.findViewById(R.id.loggo);
        logoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts this activity in a fresh task. CLEAR_TASK drops every activity above
                // and below it, so tapping the logo always returns to a single clean main screen.
                Intent i=new Intent(MainActivity.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
		// Snapshot of the guest selections made before this screen started; the four cart lists
		// are parallel, one entry per product.
		pp_id=DBConstants.GUEST_CART;
		guest_quan=DBConstants.GUEST_CART_QUANTITY;
		guest_op_id=DBConstants.GUEST_CART_OPTION_ID;
		guest_op_val_id=DBConstants.GUEST_CART_OPTION_VALUE_ID;
		wish_list=DBConstants.GUEST_WISH;
        guest_cart_size=pp_id.size();
        guest_wish_size=wish_list.size();
        // Joins the lists into strings such as [12, 40] giving "12,40". Index i of each joined
        // string belongs to the same cart line.
        guestt_ccart = TextUtils.join(",",pp_id);
        guestt_wwish = TextUtils.join(",",wish_list);
        g_quan = TextUtils.join(",",guest_quan);
        g_op_id = TextUtils.join(",",guest_op_id);
        g_op_val_id = TextUtils.join(",",guest_op_val_id);
        Log.d("myordermainact",DBConstants.MYORDER);
        Log.d("guest cart main",""+pp_id);
        Log.d("guest wish main",""+wish_list);
        Log.d("guest wish string",""+guestt_wwish);
        Log.d("guest cart string",""+guestt_ccart);
	     frm=(FrameLayout)findViewById(R.id.container);
        linearhome =(LinearLayout)findViewById(R.id.linearlay1);
        close_search=(ImageView)findViewById(R.id.close_search);
        inputSearch=(EditText)findViewById(R.id.inputSearch);
        close_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears the search text only when there is some, so tapping the close icon on an
                // empty field does nothing.
                if(inputSearch.getText().toString().length() > 0)
                {
                    inputSearch.getText().clear();
                }
            }
        });
	     // The drawer fragment comes from the framework fragment manager, while the content
	     // fragments below use the support manager.
	     mNavigationDrawerFragment=(NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.fragment_drawer);
	     // setup wires the drawer layout and toolbar; isDrawerOpen and closeDrawer are used later
	     // by the back button and the menu.
	     mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout)findViewById(R.id.drawer), mToolbar);
        // Event logging is on while library logcat output is off; sessions start in onStart and
        // end in onStop with the same key.
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, FLURRY_APIKEY);
        Log.d("on create total wish", "" + total_wish);
        Log.d("on create total cart", "" + total_cart);
        Log.d("on create total reward", "" + total_reward);
		  // Runs a second time when no user id is stored and overwrites "guest_user_id" with a new
		  // random number; DBConstants.Cus_ID keeps the value set earlier.
		  if(key_id1.equals(""))
          {
			  Log.d("keyiid","keyid not available"+key_id1);
              Random r = new Random();
              uniqe_no = r.nextInt(max - min + 1) + min;
              Log.d("guest user id",""+uniqe_no);
              prefs.edit().putInt("guest_user_id",uniqe_no).commit();}
		  Log.d("main_cart",""+pp_id);
		  Log.d("main_wish",""+wish_list);
          Log.d("main_cart_s",""+guest_cart_size);
          Log.d("main_wish_s",""+guest_wish_size);
          // Uploads the guest cart only if it has items; the request sends key_id1 as the customer
          // id.
          if(guest_cart_size != 0)
          {addtocart(guestt_ccart,g_quan,g_op_id,g_op_val_id);
          }
          // Uploads guest wishlist product ids as one comma-joined value. On success that request
          // clears the list and refreshes the badges.
          if(guest_wish_size != 0){
              Log.d("guest_wish","wishlist");
              addwishlist(key_id1,guestt_wwish);
          }
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Uncaught exceptions are not reported to the analytics library.
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, FLURRY_APIKEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
	public void onNavigationDrawerItemSelected(int position, String id) {
        // Position 0 shows the Home fragment. Any other position shows Electronics with the drawer
        // item's id passed as "cat_id".
        if(position==0) {
			fragmentManager= getSupportFragmentManager();
			fragment= new Home();
		}
		else {
            Bundle b=new Bundle();
            b.putString("cat_id",id);
		  fragment=new Electronics();
		  fragment.setArguments(b);
         }
		// Each selection replaces the container and is pushed onto the back stack under its
		// position as a string, for example "3". onBackPressed counts these entries.
		if (fragment != null) {
            positition_string=Integer.toString(position);
			fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(positition_string).commit();
		}
    }


    @Override
	protected void onResume() {
		super.onResume();
        // Refreshes counts and rebuilds the menu whenever the screen returns to the foreground,
        // for example after the cart or wishlist activity closes.
        badgeCount();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
        try {
            Log.d("crash ", "MainActivity crash");
            badgeCount();
            // Resets the shared sort and filter selections, so the next listing opens unfiltered.
            SortDialog.sort_by1 = "";
            FilterDialog.va = "";
            FilterDialog.mx = "";
            FilterDialog.mn = "";
            FilterDialog.str = "";
            // With one entry left, for example only the first drawer transaction, back closes the
            // activity instead of popping it. An open drawer is always closed first.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (mNavigationDrawerFragment.isDrawerOpen()) mNavigationDrawerFragment.closeDrawer();
            else if (count == 1) finish();
            else getSupportFragmentManager().popBackStack();
        }catch(Exception e)
        {
            // Any exception during back handling is logged and swallowed, so the press then does
            // nothing.
            Log.d("crash ", "MainActivity crash catch");
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        if(!mNavigationDrawerFragment.isDrawerOpen()){
            // The menu is built only while the drawer is closed; otherwise the toolbar shows no
            // items.
            getMenuInflater().inflate(R.menu.main, menu);
            // Icons and items go into static DBConstants fields so badgeCount's callback can
            // redraw the badges without holding the menu.
            DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
            DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
            DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);
            DBConstants.item = menu.findItem(R.id.action_reward);
            DBConstants.item1 = menu.findItem(R.id.favorite);
            DBConstants.item2 = menu.findItem(R.id.cart);
            // Draws each badge with the counts currently stored in DBConstants, which are 0 until
            // a badge fetch succeeds.
            ActionItemBadge.update(this, DBConstants.item, DBConstants.reward, ActionItemBadge.BadgeStyles.BLUE,DBConstants.Badge_reward);
            ActionItemBadge.update(this, DBConstants.item1, DBConstants.fav, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
            ActionItemBadge.update(this, DBConstants.item2, DBConstants.cart, ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);
            MenuItem searchl = menu.findItem(R.id.search);
            MenuItem loginitem = menu.findItem(R.id.login_d);
            MenuItem logoutitem = menu.findItem(R.id.logout_d);
            MenuItem myAccount = menu.findItem(R.id.my_detail);
            MenuItem myName = menu.findItem(R.id.my_name);
            MenuItem referal = menu.findItem(R.id.referal);
            // Builds an upper-case "FIRST LAST" title in blue. With both names empty it is a
            // single space.
            user_first_name=user_first_name.toUpperCase();
            user_last_name=user_last_name.toUpperCase();
            String name=user_first_name+" "+user_last_name;
            SpannableString s = new SpannableString(name);
            s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
            myName.setTitle(s);
            // The "is" preference is the login flag, set false on logout. It decides whether login
            // or the account, logout and name items show; referral is always visible.
            if (prefs.getBoolean("is", false)== true) {
                loginitem.setVisible(false);
                logoutitem.setVisible(true);
                myAccount.setVisible(true);
                myName.setVisible(true);
                referal.setVisible(true);
            }
            else {
                loginitem.setVisible(true);
                logoutitem.setVisible(false);
                myAccount.setVisible(false);
                myName.setVisible(false);
                referal.setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
        // Cases ending in break fall through to the superclass handler; cases returning true stop
        // here.
        switch(item.getItemId()){
            case R.id.search:
                Intent i7 = new Intent(this, Tooling_Search.class);
                startActivity(i7);
                break;
            case R.id.my_detail:
                Intent l = new Intent(this, MyAccount.class);
                startActivity(l);
                break;

            case R.id.my_account:
                // Logged-in checks here test key_id1 as read in onCreate, so a login made after
                // creation is not seen until the activity is recreated.
                if (VUStringUtility.stringNotEmpty(key_id1)&&VUStringUtility.stringNotNull(key_id1))
                {
                    fragmentManager = getSupportFragmentManager();
                    fragment = new MyOrders();
                    if (fragment != null) {
                        // Pushed under the name "myorder", so back returns to the previous
                        // fragment.
                        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("myorder").commit();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.login_d:
                Intent i2=new Intent(this,LoginActivity.class);
                startActivity(i2);
                return true;

            case R.id.main_share_app:
                String pac_name =getApplicationContext().getPackageName();
                Log.d("package name",pac_name);
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // Share text ends with the store page address for this app's own package name;
                    // a failure to share is silently ignored.
                    String sAux = "\n Hi, Install shopnow app and check for great deals, bargains, rewards and free gifts. earn it or buy it\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" +pac_name;
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception e) {
                }
                break;
            case R.id.contact_share:
                Intent l1 = new Intent(this, Contacts.class);
                startActivity(l1);
                Log.d("contact share","share");
                break;

            case R.id.track_order:
                if (VUStringUtility.stringNotEmpty(key_id1)&&VUStringUtility.stringNotNull(key_id1))
                {
                    Intent i3=new Intent(this,TrackOrder.class);
                    startActivity(i3);
                }else {
                    Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.contact_us:
                Intent i5=new Intent(this,ContactUs.class);
                startActivity(i5);
                return true;

            case R.id.referal:
                Intent l2 = new Intent(this, ReferAFriend.class);
                startActivity(l2);
                break;

            case R.id.feedback:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market URI first and falls back to the web page when
                    // no activity handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.logout_d:
                // Finishes this screen and opens login in a cleared task. It then clears the login
                // flag and user id, so the next main screen starts on the guest path.
                finish();
                Intent logout = new Intent(this, LoginActivity.class);
                logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
                LoginActivity.islogin = false;
                prefs.edit().putBoolean("is", false).commit();
                prefs.edit().putString("user_id","").commit();
    		return true;

            //Items for Reward and Favorite
            case R.id.action_reward:
            // Both branches return true, so the superclass never handles the reward item.
            if(VUStringUtility.stringNotEmpty(key_id1)&& VUStringUtility.stringNotNull(key_id1))
            {
                Intent i = new Intent(this, RewardZone.class);
                startActivity(i);
                return true;
            }else{
                Toast.makeText(getBaseContext(), "You must be Login", Toast.LENGTH_LONG).show();
            }
            return true;
            case R.id.favorite:
                if(VUStringUtility.stringNotEmpty(key_id1)&&VUStringUtility.stringNotNull(key_id1))
                {
                    Intent fav = new Intent(this, WishList.class);
                    startActivity(fav);
                } else{
                    Toast.makeText(getBaseContext(), "Please login to check wishlist", Toast.LENGTH_LONG).show();
                }
                return true;

    		// The cart opens for guests too; only reward, wishlist, orders and tracking require a
    		// user id.
    		case R.id.cart:
                Intent i1 = new Intent(this, MyCart1.class);
                startActivity(i1);
                break;
    	}

    	return super.onOptionsItemSelected(item);
	}
	/**
	 * Posts the text as "search" and, on success, fills the result list with each record's "name",
	 * one row per element of the "serach_record" array.
	 */
	void getSearch(String name) {
		VUBaseAsyncTask task = new VUBaseAsyncTask(this, null, false, "https://www.shop.example/api/customer/productsearch",
				"POST", new String[]{"search"}, new String[]{name},
				new VUIBaseAsyncTask() {

					@Override
					public void onTaskCompleted(int success, JSONObject result) {
						if (success == 1) {
							try {
								JSONArray s_recordsArray = result.getJSONArray("serach_record");
								slist.setAdapter(new JSONArrayAdapter(MainActivity.this, s_recordsArray, R.layout.search_list_text,
										new String[]{"name"}, new int[]{R.id.searchtext}));

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});
		// All requests here use the serial executor, so they run one after another in the order
		// they were started.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
    /**
     * Fetches wishlist, cart and reward counts for DBConstants.Cus_ID. It stores them in
     * DBConstants and redraws the badge items on the UI thread.
     */
    void badgeCount()
    {
        VUBaseAsyncTask task = new VUBaseAsyncTask(this, null, true,"https://www.shop.example/api/customer/badgesnumber/"+DBConstants.Cus_ID,
                "GET",  new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Success needs both the success flag and a non-null result; a JSON error leaves
                // the old counts in place.
                if (success == 1 && result!=null) {
                    try {
                        JSONObject jo=result.getJSONObject("user_array");
                        total_wish=jo.getInt("wishlist_count");
                        total_cart=jo.getInt("cart_count");
                        total_reward=jo.getInt("reward_count");
                        Log.d("total wish",""+total_wish);
                        Log.d("total cart",""+total_cart);
                        Log.d("total reward",""+total_reward);
                       DBConstants.Badge_wish=total_wish;
                        DBConstants.Badge_cart=total_cart;
                        DBConstants.Badge_reward=total_reward;
                        // Badge views can only be touched on the UI thread, so the update is
                        // posted there.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                                ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                                ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    // On failure, for example when the guest id is unknown to the server, all
                    // counts reset to 0. The cart badge then shows the summed guest quantities, so
                    // quantities [2, 3] show 5.
                    DBConstants.Badge_reward=0;
                    DBConstants.Badge_cart=0;
                    DBConstants.Badge_wish=0;
                    int sum=0;
                   Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);
                    for(int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++){
                       sum=sum+DBConstants.GUEST_CART_QUANTITY.get(i);
                       Log.d("totl",""+sum);}
                    ActionItemBadge.update(DBConstants.item2, sum);
                }

            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Pushes either the fetched counts or the guest list sizes into the icon badges, then asks for
	 * the menu to be rebuilt.
	 */
	public void setMenu(){
		if(VUStringUtility.stringNotEmpty(key_id1)&&VUStringUtility.stringNotNull(key_id1)){
            Utils.setBadgeCount(this, icon1, total_wish);
            Utils.setBadgeCount(this, icon2,total_cart);
			Utils.setBadgeCount(this, icon, total_reward);
			supportInvalidateOptionsMenu();
		}
		else
        {
            Utils.setBadgeCount(this, icon1, guest_wish_size);
            Utils.setBadgeCount(this, icon2,guest_cart_size);
            supportInvalidateOptionsMenu();
        }
	}
    /**
     * Sends the whole guest cart in one POST as parallel comma-joined strings, for example product
     * "12,40" with quantity "1,2".
     */
    void addtocart(String proid,String quantity,String op_id,String op_val_id){
        VUBaseAsyncTask task = new VUBaseAsyncTask(this, null, true,
                "https://www.shop.example/api/customer/addproductincart",
                "POST", new String[]{"customer_id", "product_id", "quantity", "product_option_id","product_option_value_id"}, new String[]{key_id1, proid, quantity, op_id, op_val_id},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // Clears all four parallel lists together, so they always keep equal
                        // lengths.
                        if (success == 1 && result != null) {
                            DBConstants.GUEST_CART.clear();
                            DBConstants.GUEST_CART_QUANTITY.clear();
                            DBConstants.GUEST_CART_OPTION_ID.clear();
                            DBConstants.GUEST_CART_OPTION_VALUE_ID.clear();}

                    }
                });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Posts the comma-joined product ids for the given customer id.
     */
    void addwishlist(String custmer,String product){
        VUBaseAsyncTask task = new VUBaseAsyncTask(this, null, true,
                "https://www.shop.example/api/customer/addproductinwishlist",
                "POST", new String[]{"customer_id","product_id"},
                new String[]{custmer,product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Only a successful upload empties the guest wishlist, so a failed one keeps the
                // items. Badges are fetched again to show the new count.
                if (success == 1 && result != null) {
                    DBConstants.GUEST_WISH.clear();
                    Log.d("insidewishlistparser", "wishlist added");
                    badgeCount();
                }

            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed badge refresh before the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
