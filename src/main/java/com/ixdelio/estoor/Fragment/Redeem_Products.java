/*
 * Shows the reward-point product catalogue as a grid and lets the user open or wish-list an item.
 * setGrid fetches the products and binds each with its name, image and point price. Tapping the
 * image opens Reward_Pro_Page for that product, and tapping the heart calls addwishlist with the
 * stored user_id. A successful wish-list post triggers badgeCount, which refreshes the reward,
 * wish-list and cart badges held in DBConstants, or shows a cart total from locally stored
 * quantities when the lookup does not succeed. All requests run on the serial executor, one at a
 * time in submission order.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;


import org.json.JSONException;
import org.json.JSONObject;

public class Redeem_Products extends Fragment {
    View view;
    GridView grid;
    /**
     * Shared by both click handlers, each of which sets it from its own row's product_id just
     * before use, so it holds the last tapped product.
     */
    String p_id;
    String key_id;
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.redeem_grid, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        grid = (GridView) view.findViewById(R.id.redeem_gr);

        // Sent as customer_id when wish-listing; setGrid does not use it, because its request has
        // no user component.
        key_id = prefs.getString("user_id", "");

        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        setGrid();


        return view;
    }


    void setGrid(){

        new VUBaseAsyncTask(getActivity(), null, false,
                "https://www.shop.example/api/redeemzone", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // A detached fragment has no activity for the adapter or Glide, so the result is
                // dropped.
                if (getActivity() == null) return;
                if(success==1){
                    try {
                        // The base adapter binds only the name key; points, image and product_id
                        // are read from the item in getView.
                        grid.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product_array"), R.layout.grid_single,
                                new String[]{"name"},new int[]{R.id.subcattitle})
                        {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view=super.getView(position,convertView,parent);
                                final JSONObject item = (JSONObject) getItem(position);

                                ImageView img1=(ImageView) view.findViewById(R.id.wooden);
                                ImageView img2=(ImageView) view.findViewById(R.id.subcatheart);
                                TextView pp=(TextView) view.findViewById(R.id.pp);
                                TextView display_rew_pts=(TextView) view.findViewById(R.id.subcatprice);

                                try {

                                    String pointt=item.getString("points");

                                    Log.d("points",pointt);

                                    // A points value of 250 renders as "Buy with 250 points" in
                                    // green; setTextSize(12) is in scaled pixels.
                                    display_rew_pts.setText("Buy with "+pointt +" points");
                                    display_rew_pts.setTextColor(Color.parseColor("#329d39"));
                                    display_rew_pts.setTextSize(12);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The pp view is hidden on every row, including recycled ones, so
                                // reward items show only the points line.
                                pp.setVisibility(View.GONE);

                                try {
                                    // Glide loads the image URL asynchronously into img1, and the
                                    // load is tied to the activity's lifecycle.
                                    Glide.with(getActivity())
                                            .load(item.getString("image"))
                                            .into(img1);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Listeners are reattached on each getView call and capture this
                                // row's item, so a recycled view always acts on its current
                                // product.
                                img2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            p_id=item.getString("product_id");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        addwishlist(key_id,p_id);
                                    }
                                });
                                img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            p_id=item.getString("product_id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Replaces container1 with Reward_Pro_Page and records the
                                        // transaction under the Catalog back-stack name, so Back
                                        // returns to the grid.
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        Fragment fragment = new Reward_Pro_Page();

                                        Bundle args =new Bundle();
                                        // The product id travels in the fragment's arguments under
                                        // pro_id.
                                        args.putString("pro_id",p_id);
                                        fragment.setArguments(args);

                                        if (fragment != null) {

                                            fragmentManager.beginTransaction()
                                                    .replace(R.id.container1, fragment)
                                                    .addToBackStack("Catalog")
                                                    .commit();
                                        }
                                    }
                                });

                                return view;
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    void addwishlist(String custmer,String product){


        // Posts customer_id and product_id as parallel key and value arrays, matched by position.
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/addproductinwishlist",
                "POST", new String[]{"customer_id", "product_id"},
                new String[]{custmer, product} , new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                // Both a code of 1 and a non-null body are required; any other outcome shows the
                // login prompt.
                if(success==1 && result!=null ){

                    Toast.makeText(getActivity(), "Product Added to WishList",Toast.LENGTH_LONG).show();

                    // The badge refresh starts only after the add has completed, so the counts it
                    // fetches include the new item.
                    badgeCount();

                }else{
                    Toast.makeText(getActivity(), "You must be login",Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    void badgeCount(){

        // The customer id here comes from DBConstants.Cus_ID, not from the preferences read in
        // onCreateView.
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/badgesnumber/"+ DBConstants.Cus_ID , "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // This callback uses no activity, only static DBConstants state and the
                        // menu items stored there.
                        if (success == 1 && result != null) {
                            try {
                                JSONObject jo = result.getJSONObject("user_array");
                                int total_wish = jo.getInt("wishlist_count");
                                int total_cart = jo.getInt("cart_count");
                                int total_reward = jo.getInt("reward_count");

                                Log.d("total wish", "" + total_wish);
                                Log.d("total cart", "" + total_cart);
                                Log.d("total reward", "" + total_reward);

                                // The counts are stored in static fields before the badges update;
                                // item carries rewards, item1 the wish list and item2 the cart.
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
                        else {

                            // Guest: cart badge is the sum of locally stored quantities
                            int totl = 0;
                            Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                            // Quantities 2, 1 and 3 give 6, and an empty list gives a badge value
                            // of 0. The wish-list and reward badges are left as they were.
                            for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                                totl = totl + DBConstants.GUEST_CART_QUANTITY.get(i);
                                Log.d("totl", "" + totl);
                            }
                            ActionItemBadge.update(DBConstants.item2, totl);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

}
