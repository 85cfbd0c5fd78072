/*
 * Builds the store's home screen: it reads the saved user id, refreshes the action-bar badge
 * counts from the server, and then either jumps straight to the orders screen when a shared flag
 * is set or loads a rotating banner and rows of category products. Every server call goes through
 * VUBaseAsyncTask on the serial executor, so requests run one after another and their callbacks
 * fill views held in this fragment's fields. Product rows let the user open a product, open a
 * category listing, or add to a wish list. Logged-in users' wish-list additions go to the server,
 * while guests' go into a shared in-memory list. Badge counts are copied into DBConstants so other
 * screens show the same numbers.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Activity_Sorting;
import com.ixdelio.estoor.Adapter.RewardViewPagerAdapter;
import com.ixdelio.estoor.Catalog;
import com.ixdelio.estoor.MyOrders;
import com.ixdelio.estoor.Product_Page;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener with an empty onClick, so every real click handling lives in the
 * anonymous listeners created in homepage.
 */
public class Home extends Fragment implements View.OnClickListener {
    /**
     * Holds the guest wish-list ids joined with commas, rebuilt on each guest addition in
     * addingWishList.
     */
    String work_id = "";
    /**
     * After the first guest addition this refers to DBConstants.GUEST_WISH itself, not a separate
     * list.
     */
    List proid = new ArrayList();
    String WORK_ID = "";
    ImageView img1, homefav1, homefav2, homefav3, homefav4, homefav5;
    ImageView homefav6, homefav7, homefav8, homefav9, homefav10;
    ImageView homefav11, homefav12, homefav13, homefav14, homefav15;
    ImageView homefav16, homefav17, homefav18, img2;
    private SharedPreferences prefs;
    RewardViewPagerAdapter vpAdapter;
    TextView tvsee, limitedseeall, tv1, tv2, tv3, show_reward, old_price, bannertext, discount1;
    EditText inputSearch;
    LayerDrawable icon, icon1, icon2;
    String key_id;
    int guest_key_id;
    FragmentManager fragmentManager;
    Fragment fragment;
    String[] country = {"China", "India", "United States", "Indonesia", "Brazil"};
    private int[] gimg = new int[5];
    LinearLayout linearhome;
    View view;
    int total_reward, total_wish, total_cart;
    /**
     * Only becomes 6 when the seventh banner page is selected; the scroll-state callback then
     * resets it to 0.
     */
    private int focusedPage = 0;
    AutoScrollViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because the async callbacks in homepage look up
        // containers in it long after this method returns.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioGroup01);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty string here means no logged-in user; the wish-list click handler uses this to
        // choose between the server and the local guest list.
        key_id = prefs.getString("user_id", "");
        guest_key_id = prefs.getInt("guest_user_id", -1);

        // Runs before the flag check, so badges are refreshed whether the orders screen or the
        // home content is shown.
        badgeCount();
        setHasOptionsMenu(true);
        Log.d("myorderOnCreateHome", DBConstants.MYORDER);
        // DBConstants.MYORDER is a text flag, so only the exact string "true" redirects to
        // MyOrders.
        if (DBConstants.MYORDER.equals("true")) {
            fragmentManager = getActivity().getSupportFragmentManager();
            fragment = new MyOrders();
            if (fragment != null) {
                // The transaction is added to the back stack under "myorder", so it can be popped
                // back to this fragment.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("myorder").commit();
            }
            Log.d("myorderinside", DBConstants.MYORDER);
        } else {
            // Banner and product data are fetched only on this branch; when the orders screen is
            // shown instead, the pager never receives an adapter.
            bannerimg();
            homepage();
        }
        // Keeps the radio-button indicator in step with the pager: positions 0 to 5 each check one
        // button, so swiping to position 2 checks radioButton3.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        radioGroup.check(R.id.radioButton);
                        break;
                    case 1:
                        radioGroup.check(R.id.radioButton2);
                        break;
                    case 2:
                        radioGroup.check(R.id.radioButton3);
                        break;
                    case 3:
                        radioGroup.check(R.id.radioButton4);
                        break;
                    case 4:
                        radioGroup.check(R.id.radioButton5);
                        break;
                    case 5:
                        radioGroup.check(R.id.radioButton6);
                        break;
                    // Position 6 has no radio button. It only records the page, so the next
                    // scroll-state change animates back to page 0 and clears the marker.
                    case 6:
                        focusedPage = position;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrap back to the first page after the last one
                if (focusedPage == 6) {
                    viewPager.setCurrentItem(0, true);
                    focusedPage = 0;
                }
            }
        });
        return view;
    }

    /**
     * Posts the customer and product ids as paired form fields; on a status of 1 with a body, it
     * shows a toast and refreshes badges so the wish count updates.
     */
    void addwishlist(final String custmer, final String product) {


        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://www.store.example/api/customer/addproductinwishlist", "POST", new String[]{"customer_id", "product_id"}, new String[]{custmer, product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int i, JSONObject jsonObject) {
                // The reply can arrive after the fragment has been detached, when getActivity
                // returns null; returning early avoids building a Toast without a context.
                if (getActivity() == null) return;
                if (i == 1 && jsonObject != null) {
                    Toast.makeText(getActivity(), "Product Added to WishList",Toast.LENGTH_LONG).show();
                    badgeCount();
                }
            }
        });
        // The serial executor queues this POST behind any earlier request and ahead of the badge
        // refresh the click handler starts next.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Badges are refetched every time the fragment returns to the foreground, so counts
        // changed on other screens show up here.
        badgeCount();
        viewPager.startAutoScroll();
        // The root view must be focusable and focused, or it never receives the back key events
        // handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is consumed, and it closes the whole hosting activity
                // rather than popping fragments; every other key returns false and keeps its
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        super.onResume();
    }


    /**
     * Fetches wish, cart and reward counts for DBConstants.Cus_ID and pushes them onto the three
     * menu items. When the call fails or returns no body, it instead treats the user as a guest
     * and shows only a cart count built from local quantities.
     */
    void badgeCount() {
        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://www.store.example/api/customer/badgesnumber/" + DBConstants.Cus_ID, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int i, JSONObject jsonObject) {
                if (i == 1 && jsonObject != null) {
                    try {
                        // If "user_array" or any count key is missing, the JSONException is caught
                        // and no badge is updated at all.
                        JSONObject jo = jsonObject.getJSONObject("user_array");
                        total_wish = jo.getInt("wishlist_count");
                        total_cart = jo.getInt("cart_count");
                        total_reward = jo.getInt("reward_count");
                        Log.d("total wish", "" + total_wish);
                        Log.d("total cart", "" + total_cart);
                        Log.d("total reward", "" + total_reward);
                        // Stored in DBConstants so other screens can redraw their badges with the
                        // same numbers without another request.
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
                    // Guest: cart badge is the sum of locally stored quantities
                    Log.d("ssize", DBConstants.GUEST_CART_QUANTITY+"");
                    // Sums every stored quantity, so guest quantities [2, 1, 3] give a cart badge
                    // of 6. An empty list gives 0.
                    int tot = 0;
                    for(int ii=0;ii<DBConstants.GUEST_CART_QUANTITY.size();ii++){
                        tot=tot+DBConstants.GUEST_CART_QUANTITY.get(ii);
                        Log.d("totl",""+tot);
                    }


                    ActionItemBadge.update(DBConstants.item2, tot);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


@Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }



    /**
     * Appends the id to the shared guest list and rebuilds the comma-joined string; for example,
     * ["12", "40"] becomes "12,40". The id is appended even if it is already there, nothing is
     * sent to the server, and the caller refreshes the badges.
     */
    void addingWishList(String pro_id) {

        DBConstants.GUEST_WISH.add(pro_id);
        proid = DBConstants.GUEST_WISH;
        work_id = TextUtils.join(",", proid);
        Log.d("guest selected wish", WORK_ID);
        Log.d("guest arrayList", DBConstants.GUEST_WISH+"");
        Log.d("guest join", work_id);
            Toast.makeText(getActivity(), "Product added to WishList", Toast.LENGTH_LONG).show();




    }

    /**
     * Requests the banner list and collects each element's "image" URL into an array the pager
     * adapter displays. Auto-scroll starts with a 9000 ms interval. Any exception is swallowed,
     * leaving the pager as it was.
     */
    void bannerimg() {

        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://www.store.example/api/bannerimage", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int i, JSONObject jsonObject) {
                if (getActivity() == null) return;
                if (i == 1 && jsonObject != null) {
                    try {
                        JSONArray ob1 = jsonObject.getJSONArray("image");
                        // The array is sized to the reply, so one pager page is created per banner
                        // entry.
                        String[] imag = new String[ob1.length()];
                        int count = 0;
                        for (int i1 = 0; i1 < ob1.length(); i1++) {
                            JSONObject jobj3 = ob1.getJSONObject(i1);
                            imag[i1] = jobj3.getString("image");
                            int nextCount=count+1;
                            Log.d(String.valueOf(count), imag[i1]);
                            nextCount++;
                            vpAdapter = new RewardViewPagerAdapter(getActivity(), imag);
                            count = nextCount;
                        }

                        // When the reply array is empty, the loop never assigns vpAdapter, so the
                        // pager gets the field's earlier value, which is null on the first load.
                        viewPager.setAdapter(vpAdapter);
                        viewPager.setInterval(9000);
                        viewPager.startAutoScroll();

                    } catch (Exception e) {
                    }
                }
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the home product list from "search_record". For each category it inflates a row
     * holding a title and a see-all link. For each product in that category it inflates a card
     * into the row, filled with name, prices, discount, reward and image, and wires its click
     * handlers.
     */
    void homepage() {

        VUBaseAsyncTask task = new VUBaseAsyncTask(getActivity(), null, true, "https://www.store.example/api/homepage", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int i, JSONObject jsonObject) {
                if (getActivity() == null) return;

                // A reply without "search_record" builds nothing and leaves the screen without
                // product rows.
                if (i == 1 && jsonObject != null&&(jsonObject.has("search_record"))) {
                    try {
                        JSONArray jarr1 = jsonObject.getJSONArray("search_record");
                        for (int i1 = 0; i1 < jarr1.length(); i1++) {
                            final JSONObject job1 = jarr1.getJSONObject(i1);
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);
                            final LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category2);
                            // Inflated without attaching, so the row gets its parent's layout
                            // params but is added only at the end, after all its product cards are
                            // filled.
                            final View hiddenInfo1 = getActivity().getLayoutInflater()
                                    .inflate(R.layout.electrical_data, myLayout1, false);
                            final String _id = job1.getString("category_id");
                            final String cat_name = job1.getString("name");
                            tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);
                            tvsee = (TextView) hiddenInfo1.findViewById(R.id.seeallcateg);
                            tvsee.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // One fixed category id opens the Catalog fragment in the
                                    // container with TITLE and ID arguments. Every other category
                                    // opens Activity_Sorting, which is not handed the id in the
                                    // intent and must take it from the "cat_id" preference.
                                    if (_id.equals("2472")) {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        Fragment fragment = new Catalog();
                                        Bundle args = new Bundle();
                                        args.putString("TITLE", cat_name);
                                        args.putString("ID", _id);
                                        fragment.setArguments(args);
                                        if (fragment != null) {
                                            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("Catalog").commit();
                                        }
                                    } else {
                                        try {
                                            String _id = job1.getString("category_id");
                                            Intent j = new Intent(getActivity(), Activity_Sorting.class);
                                            // commit writes synchronously, so the new cat_id is
                                            // stored before the next activity starts and reads it.
                                            prefs.edit().putString("cat_id", _id).commit();
                                            startActivity(j);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            tv1.setText(job1.getString("name"));
                            final JSONArray jarr = job1.getJSONArray("product");
                            for (int i11 = 0; i11 < jarr.length(); i11++) {
                                final JSONObject jobj = jarr.getJSONObject(i11);

                                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                final LinearLayout myLayout = (LinearLayout) hiddenInfo1.findViewById
                                        (R.id.show_product1);
                                final View hiddenInfo = getActivity().getLayoutInflater()
                                        .inflate(R.layout.product_info, myLayout, false);
                                tv2 = (TextView) hiddenInfo.findViewById(R.id.pricethreehr);
                                tv3 = (TextView) hiddenInfo.findViewById(R.id.namethreehr);
                                show_reward = (TextView) hiddenInfo.findViewById(R.id.get_reward);
                                img1 = (ImageView) hiddenInfo.findViewById(R.id.imgthreehr1);
                                img2 = (ImageView) hiddenInfo.findViewById(R.id.elefav1);
                                old_price = (TextView) hiddenInfo.findViewById(R.id.old_pr);
                                TextView discount1 = (TextView) hiddenInfo.findViewById(R.id.discount);
                                // The discount label is changed only when the key is present; a
                                // value of "0%" in any letter case hides it, and any other value
                                // is shown.
                                if (jobj.has("discount")) {
                                    String dis = jobj.getString("discount");
                                    if (dis.equalsIgnoreCase("0%")) {
                                        discount1.setVisibility(View.GONE);

                                    } else {
                                        discount1.setText(dis);
                                        discount1.setVisibility(View.VISIBLE);
                                    }
                                }
                                // For a reward_point of "15", the label reads "Earn 15 Rewards";
                                // products without the key leave the label in its inflated state.
                                if (jobj.has("reward_point")) {
                                    String reward_pts = jobj.getString("reward_point");
                                    Log.d("tot_rew", reward_pts);
                                    show_reward.setVisibility(View.VISIBLE);
                                    show_reward.setText("Earn " + reward_pts + " Rewards");
                                }
                                tv3.setText(jobj.getString("name"));
                                // String.matches compares the whole special_price against the
                                // pattern "Rs.0". On no match, the special price is shown in green
                                // and the regular price is struck through in red beside it; for
                                // example, special "Rs.450" and price "Rs.500" show Rs.450 and a
                                // crossed-out Rs.500. On a match, only the regular price is shown.
                                if (!jobj.getString("special_price").matches("Rs.0")) {
                                    old_price.setVisibility(View.VISIBLE);
                                    tv2.setText(jobj.getString("special_price"));
                                    old_price.setText(jobj.getString("price"));
                                    tv2.setTextColor(Color.parseColor("#329d39"));
                                    old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    old_price.setTextColor(Color.parseColor("#f20909"));
                                } else {
                                    tv2.setText(jobj.getString("price"));
                                    tv2.setTextColor(Color.parseColor("#329d39"));
                                }
                                Log.d("All Images Are", jobj.getString("image"));
                                jobj.getString("image");
                                // Every "250" in the URL is replaced with "200" before loading, so
                                // ".../250x250/a.jpg" loads as ".../200x200/a.jpg".
                                Glide.with(getActivity()).load(jobj.getString("image").replaceAll("250", "200")).into(img1);
                                // Each listener captures its own final jobj, so a tap reads that
                                // card's product even though the view fields are reassigned for
                                // every product.
                                img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String prod_id = null;
                                        try {
                                            // A missing product_id leaves prod_id null, and the
                                            // product page then receives a null "product_key"
                                            // extra.
                                            prod_id = jobj.getString("product_id");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent i = new Intent(getActivity(), Product_Page.class);
                                        i.putExtra("product_key", prod_id);
                                        startActivity(i);
                                    }
                                });
                                img2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String prod_id = null;
                                        try {

                                            prod_id = jobj.getString("product_id");
                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }

                                        // Logged-in users go to the server, guests keep a local list
                                        if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {

                                            addwishlist(key_id, prod_id);
                                        } else {
                                            addingWishList(prod_id);
                                        }
                                        // Because tasks run serially, this badge request runs
                                        // after the wish-list POST above. Invalidating the options
                                        // menu then redraws the badges, and the heart icon
                                        // switches to selected whatever the server result is.
                                        badgeCount();
                                        getActivity().supportInvalidateOptionsMenu();
                                        ((ImageView) v).setImageResource(R.mipmap.ic_action_heart_selected);
                                    }
                                });
                                myLayout.addView(hiddenInfo);
                            }
                            // The category row is attached only after its loop has added every
                            // product card.
                            myLayout1.addView(hiddenInfo1);
                        }
                    } catch (JSONException e) {

                        // A JSONException stops the outer loop, but category rows already attached
                        // stay on screen.
                        e.printStackTrace();
                    }
                }
            }
        });

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

}
