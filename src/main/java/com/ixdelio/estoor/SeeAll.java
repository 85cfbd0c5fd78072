/*
 * Builds a reward catalogue screen from the redeem-zone response and keeps the toolbar badge
 * counts current. bannerImage fetches the product array and writes each product's price, name and
 * code into the header. For each product it also appends pager indicators and a product card to
 * two layouts, then sets the last built image adapter on the pager. A card's heart calls
 * addwishlist, which on success calls badgeCount, and its image opens Reward_Pro_Page. badgeCount
 * stores the counts in DBConstants static fields and pushes them to the action-item badges, and
 * onResume also calls it, so counts refresh whenever the fragment returns to view.
 */
package com.ixdelio.estoor;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Adapter.ImageAdapterSeeAll;
import com.ixdelio.estoor.Adapter.RewardViewPagerAdapter;
import com.ixdelio.estoor.Fragment.Reward_Pro_Page;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAll extends Fragment
{
    private GestureDetectorCompat mDetector;
             View view;
             TextView reward_pro_name,reward_pro_code,reward_price;
             ViewPager viewPager;
             RadioButton rb;
             RadioGroup radioGroup;
             ImageView rew_img;
             ImageView reward_wish;
             /**
              * Loop counters for the product and indicator loops in bannerImage's callback, kept
              * as fields and overwritten on every load.
              */
             int i,j;
             private int focusedPage;
             /**
              * Holds only the adapter built for the last image handled, which is the one the pager
              * finally receives.
              */
             RewardViewPagerAdapter vpAdapter;
             TextView r_price,r_name;
             LinearLayout reward_pro_list;
    private SharedPreferences prefs;
    /**
     * key_id is the stored user id, or an empty string when none is saved; pro_id is shared and
     * overwritten by each product in the loop and by each card click.
     */
    String key_id,pro_id;

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.see_all, container, false);
    viewPager = (ViewPager) view.findViewById(R.id.view_pagerseeall);
    new ImageAdapterSeeAll(getActivity());
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    key_id = prefs.getString("user_id", "");
    reward_price = (TextView)view.findViewById(R.id.reward_price);
    reward_pro_name = (TextView)view.findViewById(R.id.reward_pro_name);
    reward_pro_code = (TextView)view.findViewById(R.id.reward_pro_code);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    });

    // Started last so the header views it writes are already bound.
    bannerImage();
    return view;
}

             void bannerImage() {


    new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/redeemzone", "GET", new VUIBaseAsyncTask() {
        @Override
        public void onTaskCompleted(int success, JSONObject jsonObject) {
            if (getActivity() == null) return;

            try {
                if (success == 1 && jsonObject!=null) {
                    final JSONArray jarr = jsonObject.getJSONArray("product_array");

                    for (i = 0; i < jarr.length(); i++) {

                        final JSONObject json = jarr.getJSONObject(i);
                        // These header fields are overwritten for every product, so after two
                        // products A then B they show B's price, name and code.
                        reward_price.setText(json.getString("price"));
                        reward_pro_name.setText(json.getString("name"));
                        reward_pro_code.setText(json.getString("product_code"));
                        pro_id = json.getString("product_id");

                        JSONArray ob1 = json.getJSONArray("image_array");
                        // Sized to this product's image count and filled one entry per pass of the
                        // image loop.
                        String[] imag = new String[ob1.length()];
                        // Every image goes into the pager; the first adds the indicators and the product row
                        for (int k = 0, l = 0; k < ob1.length(); k++) {
                            JSONObject limg = ob1.getJSONObject(k);
                            imag[k] = limg.getString("large_image");
                            // l grows by two per image, so the log tags run 0, 2, 4 for the first
                            // three images.
                            Log.d(String.valueOf(l++), imag[k]);
                            l++;

                            // A fresh adapter is built for each image from the same array; at the
                            // first image only entry 0 has been set, at the last image all entries
                            // have.
                            vpAdapter = new RewardViewPagerAdapter(getActivity(), imag);
                            // From the second image on, the rest of the pass is skipped, so the
                            // indicator and card block runs once per product, with limg holding
                            // the first image.
                            if (k > 0) continue;

                            // One indicator view per image is appended to vradio; they accumulate
                            // across products, so two products with three images each add six
                            // views, and radioGroup and rb end up pointing at the last one
                            // inflated.
                            for (j = 0; j < ob1.length(); j++) {
                                LinearLayout myLayout2 = (LinearLayout) view.findViewById(R.id.vradio);
                                // Inflating with the parent but without attaching gives the view
                                // the parent's layout params; addView then attaches it exactly
                                // once.
                                View hiddenInfo2 = getActivity().getLayoutInflater().inflate(R.layout.reward_radio, myLayout2, false);
                                radioGroup = (RadioGroup) hiddenInfo2.findViewById(R.id.Reward_radiogroup);
                                rb = (RadioButton) hiddenInfo2.findViewById(R.id.reward_radiobutton);
                                myLayout2.addView(hiddenInfo2);
                            }
                            LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.reward_list);
                            View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout1, false);
                            r_price = (TextView) hiddenInfo1.findViewById(R.id.pricethreehr);
                            r_price.setText(json.getString("price"));
                            r_price.setTextColor(Color.parseColor("#329d39"));
                            r_name = (TextView) hiddenInfo1.findViewById(R.id.namethreehr);
                            reward_wish = (ImageView) hiddenInfo1.findViewById(R.id.elefav1);
                            r_name.setText(json.getString("name"));
                            rew_img = (ImageView) hiddenInfo1.findViewById(R.id.imgthreehr1);
                            TextView discount = (TextView) hiddenInfo1.findViewById(R.id.discount);
                            discount.setVisibility(View.GONE);
                            // The card thumbnail is the first image's small version, while the
                            // pager uses the large ones.
                            Glide.with(getActivity()).load(limg.getString("small_image")).into(rew_img);
                            // json is final per product, so each card's handlers reread their own
                            // product's id; without this, pro_id would still hold the last
                            // product's id from the loop.
                            reward_wish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                   try{
                                    pro_id = json.getString("product_id");
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                    // Passes the user id read in onCreateView, which is an empty
                                    // string when no user is stored.
                                    addwishlist(key_id, pro_id);
                                }
                            });

                            rew_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        pro_id = json.getString("product_id");
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Opens the product page in container1 with the id under
                                    // "pro_id", and the Catalog back-stack entry lets Back return
                                    // here.
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                    Fragment fragment = new Reward_Pro_Page();
                                    Bundle bun=new Bundle();
                                    bun.putString("pro_id",pro_id);
                                    fragment.setArguments(bun);

                                    if (fragment != null) {
                                        fragmentManager.beginTransaction().
                                                replace(R.id.container1, fragment).addToBackStack("Catalog").
                                                commit();
                                    }
                                }
                            });

                            myLayout1.addView(hiddenInfo1);
                        }


                    }
                    // Set once after all products; if no product has images, vpAdapter keeps its
                    // previous value, which is null on the first load.
                    viewPager.setAdapter(vpAdapter);

                }
            }catch (Exception e){
            }
        }
    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
}
             void addwishlist(String custmer, String product) {
                 new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/addproductinwishlist", "POST", new String[]{"customer_id", "product_id"}, new String[]{custmer, product}, new VUIBaseAsyncTask() {
                     @Override
                     public void onTaskCompleted(int success, JSONObject jsonObject) {
                         if (getActivity() == null) return;
                         // Success refreshes the badges so the new wishlist count shows; every
                         // other outcome shows the login message, whatever the reason.
                         if (success == 1 && jsonObject != null) {
                             Toast.makeText(getActivity(), "Product Added to WishList", Toast.LENGTH_LONG).show();
                             badgeCount();
                         }else{
                             Toast.makeText(getActivity(), "You must be login", Toast.LENGTH_LONG).show();
                         }
                     }
                 }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
             }

             void badgeCount(){
                 // The path ends with DBConstants.Cus_ID, not key_id, so the counts are for
                 // whatever customer id that static field holds.
                 new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/badgesnumber/"+ DBConstants.Cus_ID,
                         "GET", new VUIBaseAsyncTask() {
                     @Override
                     public void onTaskCompleted(int success, JSONObject jsonObject) {
                         if (success == 1 && jsonObject!=null){
                             try {
                                 // Counts go to DBConstants static fields first, then item gets
                                 // the reward count, item1 the wishlist count and item2 the cart
                                 // count.
                                 JSONObject jo=jsonObject.getJSONObject("user_array");
                                 int total_wish=jo.getInt("wishlist_count");
                                 int total_cart=jo.getInt("cart_count");
                                 int total_reward=jo.getInt("reward_count");
                                 Log.d("total wish", ""+total_wish);
                                 Log.d("total cart",""+total_cart);
                                 Log.d("total reward", ""+total_reward);
                                 DBConstants.Badge_wish=total_wish;
                                 DBConstants.Badge_cart=total_cart;
                                 DBConstants.Badge_reward=total_reward;
                                 ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                                 ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                                 ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                         }else{

                         Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);
                         // Without a successful reply the cart badge shows the sum of the guest
                         // cart quantities, so entries 2, 1 and 3 give 6 and an empty list gives
                         // 0; the wish and reward badges are left untouched.
                         int sum =0;
                         for(int i1=0;i1<DBConstants.GUEST_CART_QUANTITY.size();i1++)
                         {
                             sum +=DBConstants.GUEST_CART_QUANTITY.get(i1);
                             Log.d("totl",""+sum);

                         }

                             ActionItemBadge.update(DBConstants.item2, sum);

                     }

                     }
                 }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
             }

             @Override
             public void onResume() {
                 // Runs on every resume, including the first display, so the badges pick up
                 // changes made on other screens.
                 badgeCount();
                 super.onResume();
             }
}
