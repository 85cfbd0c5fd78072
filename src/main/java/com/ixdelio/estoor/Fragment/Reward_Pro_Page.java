/*
 * Shows one redeemable reward product and lets the user add it to the cart or buy it. onCreateView
 * binds the views, reads the stored user id and the "pro_id" argument, and starts singlereward.
 * singlereward fetches the product and fills the name, points, image list, main image and HTML
 * description, and keeps the available quantity and free-checkout flag in fields. badgeCount
 * refreshes the wishlist, cart and reward badge counts held in DBConstants, both on load and after
 * each successful add. Buy now runs a login with the stored credentials in Loginn before opening
 * MyOrders, and all requests run one at a time on the serial AsyncTask executor, in the order they
 * were started.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Adapter.ProducListIcon;
import com.ixdelio.estoor.LoginActivity;
import com.ixdelio.estoor.MyOrders;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward_Pro_Page extends Fragment implements View.OnClickListener {
    View view;
    ProducListIcon pAdapter;
    String pro_id;
    /**
     * Stays "0" until singlereward stores the server's Available_quantity, so Loginn refuses a Buy
     * now tap made before the product has loaded as out of stock.
     */
    String avail_quantity = "0";
    private SharedPreferences prefs;
    /**
     * User id from preferences; an empty value means not logged in, and this value is sent as
     * customer_id by the add-to-cart requests.
     */
    String key_id;
    ListView reward_list;
    /**
     * Small image URLs from the product's image_array; empty until the detail request succeeds.
     */
    String[] image = {};
    TextView prod_name, add_to_cart;
    ImageView reward_image;
    int i, total_wish, total_cart, total_reward;
    /**
     * points is the reward cost shown in rew_needed; free_check holds is_free_checkout and is only
     * logged here.
     */
    String points = "", free_check;
    WebView product_description;
    TextView rew_needed, pro_des;
    Button buy_now;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reward_product__page, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        key_id = prefs.getString("user_id", "");
        reward_list = (ListView) view.findViewById(R.id.rew_all_pro);
        reward_image = (ImageView) view.findViewById(R.id.reward_image);
        prod_name = (TextView) view.findViewById(R.id.single_reward_name);
        pro_des = (TextView) view.findViewById(R.id.reward_description);
        product_description = (WebView) view.findViewById(R.id.redeem_product_description);
        rew_needed = (TextView) view.findViewById(R.id.reward_needed);
        add_to_cart = (TextView) view.findViewById(R.id.reward_addtocart);
        add_to_cart.setOnClickListener(this);
        buy_now = (Button) view.findViewById(R.id.reward_buynow);
        // getArguments() must be non-null and carry a "pro_id" string; the id is kept for the cart
        // and order requests.
        pro_id = getArguments().getString("pro_id");
        // The detail request is started before the offline check below, so it is issued even when
        // the dialog reports no connection.
        singlereward(pro_id);

        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        // Fills the action-bar badges as soon as the page opens.
        badgeCount();

        buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline dialog is only a warning; the login check below still runs
                // afterwards.
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                // Buy now needs a non-empty stored user id; without one only a toast is shown and
                // no request is made.
                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                    Loginn();
                } else {
                    Toast.makeText(getActivity(), "You must be login", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The list sits inside a scrolling parent, so while a finger is down the parent is kept
        // from taking the gesture and the list can scroll its own images.
        reward_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true consumes the event after the list has handled it, so no later
                // handler receives it.
                return true;
            }
        });
        return view;
    }

    /**
     * Appends product_id to the detail endpoint; the views change only when success is 1.
     */
    void singlereward(String product_id) {
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/redeemzone/single/" + product_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1) {
                    try {
                        // All reads happen in order inside one try, so a missing key stops the
                        // update at that point and every view after it keeps its previous content.
                        free_check = result.getString("is_free_checkout");
                        Log.d("freecheckout", free_check);
                        JSONObject json=result.getJSONObject("product_array");
                        prod_name.setText(json.getString("name"));
                        Log.d("pro_name",json.getString("name"));
                        avail_quantity = json.getString("Available_quantity");
                        String desc = json.getString("description");
                        points = json.getString("points");
                        rew_needed.setText(points);

                        JSONArray image_array = json.getJSONArray("image_array");
                        // image is reallocated to the response length; with three entries,
                        // image[0..2] hold each small_image URL and the adapter shows them as the
                        // list.
                        image = new String[image_array.length()];
                        for (int j = 0; j < image_array.length(); j++) {
                            JSONObject jsn = image_array.getJSONObject(j);
                            image[j] = jsn.getString("small_image");
                        }
                        pAdapter = new ProducListIcon(getActivity(), image);
                        reward_list.setAdapter(pAdapter);

                    // Loads the first image URL, with every "400" in it replaced by "800", into
                    // the main image. An empty image_array makes image[0] throw, and the catch
                    // below absorbs that, so the description is then not loaded.
                    Glide.with(getActivity())
                            .load(image[0]
                                    .replaceAll("400", "800"))
                            .into(reward_image);
                        // desc is rendered as HTML in the WebView with UTF-8 encoding.
                        product_description.loadData(desc, "text/html", "utf-8");

                    } catch (Exception e) {

                    }

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Posts key_id, the product and quantity "1" to the cart endpoint. On success it refreshes the
     * badges and shows a toast; when success is 0 it shows the server's "error" message instead.
     */
    void addtocart(String product) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/addproductincart",
                "POST", new String[]{"customer_id", "product_id", "quantity"},
                new String[]{key_id, product, "1"}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The callback can arrive after the fragment is detached, and without an activity
                // the toasts and the badge refresh would have no context.
                if (getActivity() == null) return;
                if (success == 1 && result != null) {
                    badgeCount();
                    Toast.makeText(getActivity(),"Add successfully in cart",Toast.LENGTH_LONG).show();
                }
                if (success == 0) {
                    try {
                        // If the response has no "error" key, getString throws; the exception is
                        // printed and no toast appears.
                        String msg = result.getString("error");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Sends the same request as addtocart, but on success it also replaces container1 with
     * MyOrders and pushes it on the back stack as "myorder", so Back returns to this page.
     */
    void addtocart1(String product) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/addproductincart",
                "POST", new String[]{"customer_id", "product_id", "quantity"},
                new String[]{key_id, product, "1"}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                if (success == 1 && result != null) {
                    badgeCount();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment=new MyOrders();
                    if(fragment!=null){
                        fragmentManager.beginTransaction().replace(R.id.container1,fragment).addToBackStack("myorder").commit();
                    }
                    Toast.makeText(getActivity(),"Add successfully in cart",Toast.LENGTH_LONG).show();
                }
                if (success == 0) {
                    try {
                        String msg = result.getString("error");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the add-to-cart text. The offline dialog does not stop the request,
        // which is always sent for pro_id.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        addtocart(pro_id);
    }

    void badgeCount() {
        // Requests the counts for DBConstants.Cus_ID rather than key_id.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1 && result != null) {
                    try {
                        // Stores the three counts in DBConstants so they are shared, then updates
                        // item with the reward count, item1 with the wishlist count and item2 with
                        // the cart count.
                        JSONObject jo = result.getJSONObject("user_array");
                        total_wish = jo.getInt("wishlist_count");
                        total_cart = jo.getInt("cart_count");
                        total_reward = jo.getInt("reward_count");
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

                    // When the request fails or returns no result, only the cart badge changes,
                    // and it shows the sum of the guest cart quantities. For entries 2 and 3 it
                    // shows 5; an empty list shows 0.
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

    /**
     * Refuses when avail_quantity parses below 1. Otherwise it sends the stored email and password
     * to the login endpoint before starting checkout.
     */
    void Loginn() {

        // avail_quantity must be an integer string; once loaded it holds the server's
        // Available_quantity.
        int qua = Integer.parseInt(avail_quantity);
        if (qua < 1) {
            Toast.makeText(getActivity(), "quantity not available", Toast.LENGTH_LONG).show();
        } else {
            String mmail = prefs.getString("email", "");
            String ppas = prefs.getString("pass", "");

            new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/login", "POST", new String[]{"email", "password"}, new String[]{mmail, ppas}, new VUIBaseAsyncTask() {
                @Override
                public void onTaskCompleted(int success, JSONObject result) {
                    if (getActivity() == null) return;
                    // A successful login must also include user_array; any other response is
                    // handled as a lost session.
                    if (success == 1 && result != null && result.has("user_array")) {
                        FragmentManager fragmentManager= getActivity().getSupportFragmentManager();
                        Fragment fragment=new MyOrders();
                        // Written to shared DBConstants before the transaction: pro_id goes into
                        // both PRO_ID and order_product_id, and the buy quantity is "1".
                        DBConstants.MYORDER="true";
                        DBConstants.MYORDERPAGE="1";
                        DBConstants.BUY_NOW = "1";
                        DBConstants.PRO_ID=pro_id;
                        DBConstants.order_product_id=pro_id;
                        DBConstants.single_list_view="1";
                        DBConstants.BUY_QUAN ="1";

                        if(fragment!=null){
                            // Unlike addtocart1, this replace is not added to the back stack.
                            fragmentManager.beginTransaction().replace(R.id.container1,fragment).commit();
                        }

                    } else {
                        // After a failed login the logged-in flag and stored user id are cleared,
                        // then LoginActivity is opened as a fresh task that clears the current
                        // one.
                        Intent i = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        prefs.edit().putBoolean("is", false).commit();
                        prefs.edit().putString("user_id", "").commit();
                        startActivity(i);
                    }
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

}
