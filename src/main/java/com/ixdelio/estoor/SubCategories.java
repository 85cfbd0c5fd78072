/*
 * Builds a category screen from the subcategory API. For the category id passed in the SUB_CAT
 * argument, it fetches the subcategories and inflates one row per subcategory. Inside each row it
 * adds one card per product, showing the name, the price or special price, the discount and reward
 * text. Tapping a card image opens Product_Page, the see-all link stores the subcategory id and
 * opens Activity_Sorting, and the heart icon adds the product to the wishlist. Signed-in users go
 * through addwishlist, which then calls badgeCount to refresh the shared badge counts in
 * DBConstants. Guests go through addingWishList, which only appends to the static guest list.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategories extends Fragment{
    /**
     * These view fields are reassigned for every category row and product card built in the
     * response loop, so after loading they point at the last ones inflated; click listeners never
     * read them back.
     */
    TextView tv1,seeall,show_reward,tv2,tv3;
    /**
     * product_id is written by the heart icon listener just before it is passed to addwishlist or
     * addingWishList, so it only holds the most recently tapped product.
     */
    String cat_id,product_id;
    ImageView img1,img2;
    EditText inputSearch;
    LinearLayout searchingele;
    private SharedPreferences prefs;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_electronics,
                container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty user_id, which is also the default when the key is absent, sends wishlist taps
        // down the guest path in addingWishList instead of the server call.
        String key_id = prefs.getString("user_id", "");
        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle holding SUB_CAT; without a bundle,
        // getArguments returns null and this line throws.
        cat_id = bundle.getString("SUB_CAT");
        // Copies the category id into the static DBConstants.REOPEN_CAT_ID, where other code can
        // read it after this fragment is gone.
        DBConstants.REOPEN_CAT_ID = cat_id;
        setHasOptionsMenu(true);
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.store-api.example/api/getsubcategory/" + cat_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, final JSONObject result) {
                // The request finishes asynchronously, so the fragment may already be detached;
                // without an activity there is nothing to inflate into.
                if (getActivity() == null) return;
                if(success == 1) {
                    if (result != null) {
                        // A response without a Category array leaves the screen empty rather than
                        // raising an exception.
                        if (!result.has("Category"))
                            return;
                            // One try surrounds the whole loop, so a missing key in any
                            // subcategory or product stops the loop there; rows already added stay
                            // on screen and later ones are never built.
                            try {
                                JSONArray jarr = result.getJSONArray("Category");
                                for (int i = 0; i < jarr.length(); i++) {
                                    final LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);
                                    LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category2);
                                    // The row is inflated against category2 for its layout params
                                    // but not attached; it is added at the end of the iteration,
                                    // once all its product cards are in place.
                                    View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.electrical_data, myLayout1, false);
                                    tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);
                                    final JSONObject jobj = jarr.getJSONObject(i);
                                    String sub_name = jobj.getString("name");
                                    // The API returns HTML-escaped names, so for example "Tools
                                    // &amp; Paint" is shown as "Tools & Paint".
                                    tv1.setText(jobj.getString("name").replaceAll("&amp;", "&"));
                                    final String catg_id = jobj.getString("category_id");
                                    seeall = (TextView) hiddenInfo1.findViewById(R.id.seeallcateg);
                                    seeall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                String cat_id = jobj.getString("category_id");
                                                Intent j = new Intent(getActivity(),
                                                        Activity_Sorting.class);
                                                // commit() writes the id synchronously, so the value
                                                // is stored before Activity_Sorting is started.
                                                prefs.edit().putString("cat_id", cat_id).commit();
                                                startActivity(j);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    JSONArray jarr1 = jobj.getJSONArray("product");
                                    // A subcategory with no products still gets its row added
                                    // below, but hidden, so only rows that have products are
                                    // visible.
                                    if (jarr1.length() == 0) {
                                        hiddenInfo1.setVisibility(View.GONE);
                                    }
                                    for (int i1 = 0; i1 < jarr1.length(); i1++) {
                                        JSONObject jobj1 = jarr1.getJSONObject(i1);
                                        final LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                        LinearLayout myLayout2 = (LinearLayout) hiddenInfo1.findViewById(R.id.show_product1);
                                        // Each product card goes into the show_product1 strip of
                                        // its own category row, not into a shared container.
                                        final View hiddenInfo2 = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout2, false);
                                        tv2 = (TextView) hiddenInfo2.findViewById(R.id.pricethreehr);
                                        tv3 = (TextView) hiddenInfo2.findViewById(R.id.namethreehr);
                                        img1 = (ImageView) hiddenInfo2.findViewById(R.id.imgthreehr1);
                                        img2 = (ImageView) hiddenInfo2.findViewById(R.id.elefav1);
                                        final TextView old_price = (TextView) hiddenInfo2.findViewById(R.id.old_pr);
                                        final TextView discount1 = (TextView) hiddenInfo2.findViewById(R.id.discount);
                                        show_reward = (TextView) hiddenInfo2.findViewById(R.id.get_reward);
                                        // reward_point is optional; when it is absent, the reward
                                        // text keeps whatever visibility the product_info layout
                                        // gives it.
                                        if(jobj1.has("reward_point")) {
                                            String reward_pts = jobj1.getString("reward_point");
                                            Log.d("tot_rew", reward_pts);
                                            show_reward.setVisibility(View.VISIBLE);
                                            show_reward.setText("Earn " + reward_pts + " Rewards");
                                        }
                                        if(jobj1.has("discount")){
                                            String dis = jobj1.getString("discount");
                                            // A discount of "0%", compared case-insensitively,
                                            // hides the badge; any other value is shown as
                                            // received; a missing discount key leaves the badge
                                            // untouched.
                                            if(dis.equalsIgnoreCase("0%"))
                                            {
                                                discount1.setVisibility(View.GONE);
                                            }
                                            else {
                                                discount1.setText(dis);
                                                discount1.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // matches needs the whole string to fit the pattern, so a
                                        // special_price of exactly "Rs.0" means there is no offer
                                        // and only price is shown. A value like "Rs.450" shows the
                                        // special price as the main price, with price struck
                                        // through beside it.
                                        if (!jobj1.getString("special_price").matches("Rs.0")) {
                                            old_price.setVisibility(View.VISIBLE);
                                            tv2.setText(jobj1.getString("special_price"));
                                            old_price.setText(jobj1.getString("price"));
                                            tv2.setTextColor(Color.parseColor("#329d39"));
                                            // The strike-through flag is OR-ed into the existing
                                            // paint flags, so other flags already set on the view
                                            // are kept.
                                            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                            old_price.setTextColor(Color.parseColor("#f20909"));
                                        } else {
                                            tv2.setText(jobj1.getString("price"));
                                            tv2.setTextColor(Color.parseColor("#329d39"));
                                        }
                                        img2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // The id is read from this card's own JSON object at
                                                    // tap time, so each heart icon always acts on its
                                                    // own product even though the view fields were later
                                                    // reassigned.
                                                    product_id = jobj1.getString("product_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Both checks must pass for the server wishlist;
                                                // otherwise the product is added to the local guest
                                                // list.
                                                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
                                                    addwishlist(key_id, product_id);
                                                }
                                                else{
                                                    addingWishList(product_id);
                                                }
                                            }
                                        });
                                        img1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String prod_id = null;
                                                try {
                                                    prod_id = jobj1.getString("product_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent i = new Intent(getActivity(), Product_Page.class);
                                                i.putExtra("product_key", prod_id);
                                                startActivity(i);
                                            }
                                        });
                                        String sub_cat_name = jobj1.getString("name");
                                        tv3.setText(jobj1.getString("name").replaceAll("&amp;", "&"));
                                        String sub_cat_price = jobj1.getString("price");

                                        String imgnew = jobj1.getString("image");
                                        // Glide loads the image URL asynchronously into this
                                        // card's image, tied to the hosting activity's lifecycle.
                                        Glide.with(getActivity())
                                                .load(imgnew)
                                                .into(img1);
                                        myLayout2.addView(hiddenInfo2);

                                    }
                                    myLayout1.addView(hiddenInfo1);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                    }
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        return view;
    }

    /**
     * Sends customer_id and product_id as a POST. Only a success code of 1 with a non-null body
     * counts as added; any other outcome shows a retry toast and leaves the badges unchanged.
     */
    void addwishlist(String custmer, String product){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.store-api.example/api/customer/addproductinwishlist", "POST", new String[]{"customer_id", "product_id"}, new String[]{custmer, product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, final JSONObject result) {
                if (getActivity() == null) return;
                if(success == 1 && result != null) {
                    Toast.makeText(getActivity(), "Product Added to WishList", Toast.LENGTH_LONG).show();
                    // Re-reads the counts from the server so the wishlist badge reflects the item
                    // just added.
                    badgeCount();
                }
                else{
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }
    /**
     * Fetches wishlist, cart and reward counts for DBConstants.Cus_ID, stores them in the static
     * badge fields and pushes them to the three menu items in DBConstants. Any failure falls
     * through to the local cart sum instead.
     */
    void badgeCount(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.store-api.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, final JSONObject result) {
                if (success == 1 && result != null) {
                    try {
                        // A missing user_array or count key throws here, and the badges keep their
                        // previous values.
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
                        // The menu items are mapped in a fixed order: item shows rewards, item1
                        // the wishlist and item2 the cart.
                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Guest: show the total quantity of the local cart
                    int sum = 0;
                    Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                    // Adds up the per-product quantities in GUEST_CART_QUANTITY; for example,
                    // quantities 2, 1 and 3 put 6 on the cart badge. An empty list gives 0.
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {

                        sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                        Log.d("totl", "" + sum);
                    }
                    ActionItemBadge.update(DBConstants.item2, sum);

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses the activity's menu inflater to add the sort and filter menu to the options menu
        // this fragment enabled in onCreateView.
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter, menu);

        final MenuItem search = menu.findItem(R.id.search);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // No item is handled here; every selection is passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Guest wishlist entries live only in the static DBConstants.GUEST_WISH list; nothing is sent
     * to the server and the list is not checked for duplicates, so tapping the same product twice
     * adds it twice.
     */
    void addingWishList(String pro_id){
        String WORK_ID = "";
        DBConstants.GUEST_WISH.add(pro_id);
        // The comma-joined ids are only written to the log.
        String work_id = TextUtils.join(",",DBConstants.GUEST_WISH);
        Log.d("guest selected wish",WORK_ID);
        Log.d("guest arrayList", "" + DBConstants.GUEST_WISH);
        Log.d("guest join", work_id);
        Toast.makeText(getActivity(), "Product added to WishList", Toast.LENGTH_LONG).show();

    }


    /**
     * Nothing is reloaded on resume; the product list is built once in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
