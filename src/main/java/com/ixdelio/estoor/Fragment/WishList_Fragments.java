/*
 * Shows the signed-in customer's wishlist as a list fetched from the server, with row actions to
 * open a product, remove it from the wishlist or add it to the cart. onCreateView, onResume and
 * onRefresh all call getWishList. Its callback either fills the ListView through a
 * JSONArrayAdapter or swaps in the empty-list layout. The row buttons call deleteWishlist or
 * addtocart, then after a delay call badgeCount, which writes fresh counts into the static
 * DBConstants badge fields and the menu badges. Every request runs on AsyncTask.SERIAL_EXECUTOR,
 * so requests run one at a time in the order they were issued; for example, a delete finishes
 * before the reload queued after it.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.MainActivity;
import com.ixdelio.estoor.Product_Page;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for its own four buttons and the swipe-refresh listener, so
 * onClick dispatches on view id and onRefresh simply reloads.
 */
public class WishList_Fragments extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    ListView lv2;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the guest wishlist: onCreateView points it at the DBConstants.GUEST_WISH list object
     * itself, not a copy.
     */
    List proid;
    /**
     * Maps a list position to that row's product_id string. It is filled lazily as rows are bound
     * in getView and read by the item click listener.
     */
    List produt_id;
    /**
     * Customer id read from the "user_id" preference, or an empty string when none is stored. It
     * is sent as customer_id in the fetch, delete and add-to-cart requests.
     */
    String key_id;
    /**
     * Comma-joined guest wishlist ids, built from proid in onCreateView.
     */
    String work_id="";
    String user_first_name="";
    String user_last_name="";
    Button cont;
    Button continueshopping;
    Button share_wishlist;
    Button search_wishlist;

    LinearLayout emptylist;
    /**
     * Number of guest wishlist entries at the time the view was created.
     */
    int cart_size;
    private SharedPreferences prefs;
    int guest_id;
    String str_guest_id;

    Fragment fragment;
    FragmentManager fragmentManager;

    int total_wish1;
    int total_cart1;
    int total_reward1;
    ImageView logoo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read on every onCreateView, so a login or logout stored in preferences is picked up the
        // next time the view is built.
        key_id = prefs.getString("user_id", "");
        lv2 = (ListView) view.findViewById(R.id.listview9);
        cont = (Button) view.findViewById(R.id.cont);
        continueshopping = (Button) view.findViewById(R.id.contshopping);
        continueshopping.setOnClickListener(this);
        cont.setOnClickListener(this);
        share_wishlist=(Button)view.findViewById(R.id.share_opt);
        search_wishlist=(Button)view.findViewById(R.id.search_wish);
        share_wishlist.setOnClickListener(this);
        search_wishlist.setOnClickListener(this);

        proid=new ArrayList();
        str_guest_id= String.valueOf(guest_id);
        // This replaces the ArrayList created just above, so later reads of proid see whatever
        // DBConstants.GUEST_WISH holds.
        proid=DBConstants.GUEST_WISH;
        // For example, a guest list holding "12" and "40" gives work_id "12,40"; an empty list
        // gives an empty string.
        work_id=TextUtils.join(",",proid);
        cart_size=proid.size();

        produt_id=new ArrayList();
        emptylist=(LinearLayout)view.findViewById(R.id.noitems);
        // The ListView sits inside a scrolling parent, so its touch events have to be kept from
        // the parent while a gesture is in progress.
        lv2.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // From the first touch, the parent may not intercept, so vertical drags
                        // scroll the list rather than the surrounding view.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The event has already been passed to the ListView by hand above, so returning
                // true marks it consumed and stops further dispatch.
                return true;
            }
        });
        // Issues the first fetch; onResume, which runs after onCreateView, queues another one
        // behind it on the serial executor.
        getWishList();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both continue buttons restart MainActivity with NEW_TASK and CLEAR_TASK, which drops the
        // current task's activities. Share and search replace container11 with another fragment.
        switch (v.getId()) {
            case R.id.contshopping: {
                Intent i1 = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i1);
                break;
            }
            case R.id.share_opt:{

                // The alert only informs the user; the fragment transaction below runs whether or
                // not the device is online.
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Share_wish();
                if (fragment != null) {
                    // Added to the back stack under "share", so pressing Back returns to the
                    // wishlist. The search case does the same under "search".
                    fragmentManager.beginTransaction().replace(R.id.container11, fragment).addToBackStack("share").commit();
                }
                break;
            }

            case R.id.search_wish:{
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Search_wish();
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container11, fragment).addToBackStack("search").commit();
                }
                break;
            }
            case R.id.cont: {

                Intent i = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts customer_id to fetch the wishlist. On success == 1 it shows the list, the continue
     * button and the share and search buttons, then binds the "product" array. Any other result
     * hides those views and shows the noitems layout instead.
     */
    void getWishList() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproductfromwishlist", "POST", new String[]{"customer_id"},
                new String[]{key_id}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, final JSONObject result) {
                // The request can finish after the fragment has been detached. Without an
                // activity, the view and Toast calls below would have no context, so the callback
                // returns early.
                if (getActivity() == null) return;

                if (success == 1) {

                    cont.setVisibility(View.VISIBLE);
                    lv2.setVisibility(View.VISIBLE);
                    emptylist.setVisibility(View.GONE);
                    search_wishlist.setVisibility(View.VISIBLE);
                    share_wishlist.setVisibility(View.VISIBLE);
                    try {

                        // Only logs how many fields each product object has; nothing is stored.
                        JSONArray j = result.getJSONArray("product");
                        for (int k = 0; k < j.length(); k++) {
                            JSONObject jo = j.getJSONObject(k);
                            int n = jo.length();
                            Log.d("asynctotwish", "" + n);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Binds the name, model, qty and price of each product object to the four
                        // row text views. The getView override below adds the image, quantity
                        // text, click handling and the row buttons.
                        lv2.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"),
                                R.layout.list_of_wishlist, new String[]{"name", "model", "qty", "price"},
                                new int[]{R.id.prod_name, R.id.prod_model, R.id.prod_stock, R.id.prod_price},"product_id") {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);

                                ImageView img = (ImageView) view.findViewById(R.id.wish_image);
                                TextView quant=(TextView)view.findViewById(R.id.prod_stock);

                                final JSONObject item = (JSONObject) getItem(position);


                                try {

                                    // Stores the wishlist size under "totwish" in preferences each
                                    // time a row is bound. For example, a three-product response
                                    // writes 3 once for every row drawn.
                                    int tot_wish = result.getJSONArray("product").length();
                                    Log.d("total wish", "" + tot_wish);
                                    prefs.edit().putInt("totwish", tot_wish).commit();
                                    String qty = item.getString("qty");

                                    // Overwrites the raw qty bound by the adapter with a labelled
                                    // form, for example "Quantity: 2".
                                    quant.setText("Quantity: "+qty);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Pads with empty strings so set() never goes out of range when
                                // rows are bound out of order. For example, binding position 3
                                // first on an empty list adds four entries and then sets index 3.
                                try {
                                    while (produt_id.size() <= position) produt_id.add("");
                                    produt_id.set(position, item.getString("product_id"));

                                    // The listener is replaced each time a row is bound. Every
                                    // copy reads the shared produt_id list, so the latest one
                                    // gives the same behaviour.
                                    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                                                    // The loop matches only h == position, so a product
                                                    // page opens with the "product_key" extra only when
                                                    // that position has already been recorded in
                                                    // produt_id.
                                                    for (int h = 0; h < produt_id.size(); h++) {

                                                        if (h == position) {
                                                            final String p = produt_id.get(position).toString();
                                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                                            i.putExtra("product_key", p);
                                                            startActivity(i);
                                                            Log.d("iid", p);
                                                        }
                                                    }


                                        }
                                    });


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d("insideppid", "" + produt_id);
                                try {
                                    // A missing "image" key or a load that Glide rejects is caught
                                    // here, so the row is still returned without a picture.
                                    Glide.with(getActivity()).load(item.getString("image")).into(img);
                                    Log.d("image", item.getString("image"));

                                } catch (JSONException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                                ImageView delimg = (ImageView) view.findViewById(R.id.delete_wishlist);
                                ImageView add_cart = (ImageView) view.findViewById(R.id.add_cart);
                                // The row's JSON object is kept on both buttons, so their click
                                // handlers read product_id from the tag rather than from a
                                // position that may be stale after the row is recycled.
                                delimg.setTag(item);
                                add_cart.setTag(item);

                                delimg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getTag() != null) {
                                            if (!VUNetworkUtil.isOnline(getActivity())) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                                alertDialog.setTitle("Connection Error");
                                                alertDialog.setMessage("Check Internet Connection...!");
                                                alertDialog.show();
                                            }
                                            try {
                                                String pro_id = ((JSONObject) v.getTag()).getString("product_id");
                                                // The delete request is queued before the reload
                                                // that onResume queues below, so the serial executor
                                                // runs the delete first and the reloaded list no
                                                // longer contains the product.
                                                deleteWishlist(pro_id);


                                                // After two seconds, refreshes the options menu and
                                                // queues badgeCount. The getActivity check drops
                                                // this work if the fragment has been detached by
                                                // then.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getActivity() == null) return;
                                                        getActivity().supportInvalidateOptionsMenu();
                                                        badgeCount();
                                                    }
                                                }, 2000);


                                                // Calling onResume directly re-runs getWishList,
                                                // which refreshes the list after the deletion.
                                                onResume();


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });

                                add_cart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {


                                        if (!VUNetworkUtil.isOnline(getActivity())) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                            alertDialog.setTitle("Connection Error");
                                            alertDialog.setMessage("Check Internet Connection...!");
                                            alertDialog.show();
                                        }

                                        if (v.getTag() != null) {
                                            try {
                                                String pro_id = ((JSONObject) v.getTag()).getString("product_id");

                                                // The server add-to-cart call is made only for a
                                                // stored customer id. Without one, no request is
                                                // sent, but the badge refresh below still runs.
                                                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                                                    addtocart(pro_id);
                                                }

                                                // Same delayed refresh as for delete; badgeCount's
                                                // request queues behind the add-to-cart request on
                                                // the serial executor.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getActivity() == null) return;
                                                        badgeCount();
                                                        getActivity().supportInvalidateOptionsMenu();
                                                    }
                                                }, 2000);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                                return view;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    lv2.setVisibility(View.GONE);
                    cont.setVisibility(View.GONE);
                    emptylist.setVisibility(View.VISIBLE);
                    search_wishlist.setVisibility(View.GONE);
                    share_wishlist.setVisibility(View.GONE);


                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Posts customer_id and product_id. Only success == 1 shows a Toast; any other result is
     * silent.
     */
    void deleteWishlist(String pid) {

        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/deleteproductfromwishlist", "POST", new String[]{"customer_id", "product_id"},
                new String[]{key_id, pid}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                if (success == 1) {

                    Toast.makeText(getActivity(), "product deleted", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Always requests a quantity of one. Success needs both success == 1 and a non-null result;
     * anything else shows the failure Toast.
     */
    void addtocart(String proid) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/addproductincart", "POST", new String[]{"customer_id", "product_id", "quantity"},
                new String[]{key_id, proid, "1"}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                if (success == 1 && result != null) {


                    Toast.makeText(getActivity(), "Add successfully in cart", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Not successfully in cart", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Requests the counts for DBConstants.Cus_ID. On success it copies wishlist_count, cart_count
     * and reward_count into the static badge fields and the three menu items. Any other result
     * shows a locally computed cart total instead.
     */
    void badgeCount() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1 && result != null) {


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

                        // item carries the reward count, item1 the wishlist count and item2 the
                        // cart count.
                        ActionItemBadge.update(DBConstants.item,DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2,DBConstants.Badge_cart);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Guest user: cart badge is the sum of locally stored quantities
                    int sum = 0;
                    Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);

                    // Adds up the stored quantities. For example, [2, 3] gives a cart badge of 5,
                    // and an empty list gives 0.
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", "" + sum);

                    }
                    ActionItemBadge.update(DBConstants.item2,sum);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }


    /**
     * Reloads whenever the fragment becomes visible again, for example after returning from a
     * product page, so changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        getWishList();
        super.onResume();
    }

    /**
     * A swipe-down gesture triggers the same reload as onResume.
     */
    @Override
    public void onRefresh() {
        getWishList();
    }
}
