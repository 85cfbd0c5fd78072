/*
 * Shows a product grid fetched from the server for a saved category or a search term, with sort
 * and filter settings taken from SortDialog and FilterDialog. onCreateView reads the preferences,
 * arguments and dialog values, then starts up to three getProduct requests; selection feeds it the
 * stored category. Each response replaces the GridView adapter, whose rows let the user open a
 * product page or add it to a wishlist. A signed-in user's wishlist goes to the server through
 * addwishlist, which then refreshes the badge counts in badgeCount; a guest's is kept in
 * DBConstants.GUEST_WISH.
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
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Fragment.FilterDialog;
import com.ixdelio.estoor.Fragment.SortDialog;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles its own Sort and Filter button clicks through onClick, where each button
 * opens its dialog.
 */
public class Sort_Filter extends Fragment implements  View.OnClickListener {
    EditText inputSearch;
    GridView grid;
    View v;
    Button sort, filter;
    private SharedPreferences prefs;
    TextView emp;
    Fragment fragment;
    FragmentManager fm;
    String key_id,search_result;
    ImageView basket, filter_line;
    LinearLayout searching;
    /**
     * Static, so the value is shared by every instance of this fragment rather than held per
     * screen.
     */
    public static String sort_by = "a";
    /**
     * ss, f, mn_pr, mx_pr and rt are copied from the dialogs once in onCreateView; they are not
     * read again when a dialog closes.
     */
    String pref_cat_id,pref_cat_id1,filter_by,ss,rt,f,mx_pr,mn_pr,max_price,min_price,rating,product_id,id2,id1,cat_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sortandfilter, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        sort = (Button) view.findViewById(R.id.sort);
        filter = (Button) view.findViewById(R.id.filter);
        filter_line = (ImageView) view.findViewById(R.id.filterline);
        emp = (TextView) view.findViewById(R.id.empty);
        fm = getFragmentManager();
        // Sets a shared flag in DBConstants to "1" each time this view is built; other code that
        // reads DBConstants.SORT_FILTER sees it.
        DBConstants.SORT_FILTER="1";
        grid = (GridView) view.findViewById(R.id.grid);
        Log.d("empty","empty");
        // Current sort, manufacturer, min/max price and rating come from the fields SortDialog and
        // FilterDialog expose, read through fresh instances.
        SortDialog sp= new SortDialog();
        ss = sp.sort_by1;
        FilterDialog fd = new FilterDialog();
        f = fd.va;
        mn_pr=fd.mn;
        mx_pr=fd.mx;
        rt=fd.str;
        // getArguments() returns null when no Bundle was set, so the call throws and is swallowed,
        // leaving search_result and filter_by null.
        try{
            search_result =getArguments().getString("search_result");
            filter_by=getArguments().getString("b_id");
        }
        catch (Exception e){

        }

        // An empty key_id marks a guest; the heart-icon handler uses it to choose between the
        // server and the local wishlist.
        key_id = prefs.getString("user_id", "");

        sort.setOnClickListener(this);
        filter.setOnClickListener(this);
        // Without a stored category, the literal "nothing found" is sent as category_id.
        pref_cat_id = prefs.getString("cat_id","nothing found");
        // Always requests the unfiltered category list first, so the grid has content even when no
        // search or filter applies.
        selection("","","","","");
        // A search request is added only when search_result passes both VUStringUtility checks,
        // which includes the null case from a missing Bundle.
        if (VUStringUtility.stringNotNull(search_result) && VUStringUtility.stringNotEmpty(search_result)) {
            getProduct("",search_result,"","","","","");
        }

            // A filtered request is sent when any one criterion is set: manufacturer, rating,
            // sort, or a price range with both ends present. For example, min "100" with max ""
            // and nothing else set sends nothing, because a single price bound does not count.
            if ((VUStringUtility.stringNotNull(f) && VUStringUtility.stringNotEmpty(f)) || (VUStringUtility.stringNotNull(mn_pr) && VUStringUtility.stringNotEmpty(mn_pr) && VUStringUtility.stringNotNull(mx_pr) && VUStringUtility.stringNotEmpty(mx_pr)) || (VUStringUtility.stringNotNull(rt) && VUStringUtility.stringNotEmpty(rt)) || (VUStringUtility.stringNotNull(ss) && VUStringUtility.stringNotEmpty(ss))) {
                // All requests run on SERIAL_EXECUTOR, one at a time in submission order, and each
                // response sets a new adapter, so the last request to finish decides what the grid
                // shows.
                selection(ss,f,mn_pr,mx_pr,rt);
            }

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sends a getProduct request for the stored category with no search term and the given sort
     * and filter values.
     */
    void selection(String sort,String filter,String min,String max,String rate){
        getProduct(pref_cat_id,"",sort,filter,min,max,rate);
    }
    /**
     * Guest wishlist: the product id is added to the shared DBConstants.GUEST_WISH collection and
     * the comma-joined result is logged; nothing is sent to the server.
     */
    void addingWishList(String pro_id){
        String WORK_ID = "";
        DBConstants.GUEST_WISH.add(pro_id);
        String work_id = TextUtils.join(",", DBConstants.GUEST_WISH);
        Log.d("guest selected wish", WORK_ID);
        Log.d("guest arrayList", "" + DBConstants.GUEST_WISH);
        Log.d("guest join", work_id);
        Toast.makeText(getActivity(), "Product added to WishList", Toast.LENGTH_LONG).show();
    }

    /**
     * Posts customer_id and product_id; on success the badge counts are refreshed, and any other
     * outcome shows the login prompt.
     */
    void addwishlist(String custmer, String product) {
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://api-host.example/api/customer/addproductinwishlist", "POST",
                new String[]{"customer_id", "product_id",},
                new String[]{custmer, product},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // The response may arrive after the fragment has detached; without this
                        // check the Toast would get a null context.
                        if (getActivity() == null) return;

                        if (success == 1 && result != null) {

                            Toast.makeText(getActivity(), "Product Added to WishList", Toast.LENGTH_LONG).show();
                            badgeCount();
                        } else {
                            Toast.makeText(getActivity(), "You must be login", Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Posts the seven filter parameters in the order the key and value arrays pair them; empty
     * strings are sent for unused criteria.
     */
    void getProduct(String catt,String name,String sortt,String manuf_filter,String minn,String maxx,String rating) {
        new VUBaseAsyncTask(getActivity(), null, false,
                "https://api-host.example/api/customer/getproduct", "POST",
                new String[]{"category_id", "search", "sort_by","manufacturer_filter","price_filter_min","price_filter_max","rating"},
                new String[]{catt, name, sortt,manuf_filter,minn,maxx,rating},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        // Skips the UI update when the fragment has detached, since the views and
                        // the context would no longer be usable.
                        if (getActivity() == null) return;
                        if (success == 1) {
                            // Sort and filter controls are made visible only after a successful
                            // response.
                            sort.setVisibility(View.VISIBLE);
                            filter.setVisibility(View.VISIBLE);
                            filter_line.setVisibility(View.VISIBLE);
                            try {
                                JSONArray jarr= result.getJSONArray("product_array");
                                Log.d("pro_len", ""+jarr.length());
                                // An empty product_array shows the empty-state text, and the
                                // adapter below is still set with zero rows.
                                if(jarr.length()==0){
                                    emp.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Binds each product's "name" to R.id.subcattitle and passes
                                // "product_id" as the adapter's last argument; the remaining row
                                // fields are set in getView.
                                grid.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product_array"), R.layout.grid_single, new String[]{"name"}, new int[]{R.id.subcattitle},"product_id") {

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // The row's JSON is taken before the base view is built
                                        // and captured as final so the click listeners below use
                                        // this row's product.
                                        final JSONObject item = (JSONObject) getItem(position);
                                        View view = super.getView(position, convertView, parent);

                                        ImageView img = (ImageView) view.findViewById(R.id.wooden);
                                        ImageView img1 = (ImageView) view.findViewById(R.id.subcatheart);
                                        TextView price = (TextView) view.findViewById(R.id.subcatprice);
                                        TextView old_price = (TextView) view.findViewById(R.id.old_pr);
                                        TextView discount1 = (TextView) view.findViewById(R.id.discountt);
                                        TextView reward_pts = (TextView) view.findViewById(R.id.get_reward1);

                                        // Reward text is shown only when the key exists; otherwise
                                        // it is set to GONE, because a recycled convertView may
                                        // still show a previous row's rewards.
                                        if (item.has("reward_point")) {
                                            try {
                                                String reward_pts1 = item.getString("reward_point");

                                                Log.d("tot_rew",reward_pts1);

                                                reward_pts.setVisibility(View.VISIBLE);
                                                reward_pts.setText("Earn " + reward_pts1+" Rewards");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            reward_pts.setVisibility(View.GONE);
                                        }
                                        try {
                                            if(item.has("discount")){
                                                String dis= item.getString("discount");
                                                // A discount of "0%" (case-insensitive) hides the
                                                // label; any other value is shown as-is.
                                                if(dis.equalsIgnoreCase("0%")){
                                                    discount1.setVisibility(View.GONE);
                                                }
                                                else {
                                                    discount1.setText(dis);
                                                    discount1.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // The regex must match the whole special price: "Rs.0"
                                            // takes this branch and shows only the regular price,
                                            // while "Rs.250" goes to the else branch.
                                            if (item.getString("special_price").matches("Rs.0")) {
                                                old_price.setVisibility(View.GONE);
                                                price.setText(item.getString("price"));
                                                price.setTextColor(Color.parseColor("#329d39"));
                                            } else {
                                                // Special price present: show it and strike through the original price
                                                old_price.setVisibility(View.VISIBLE);
                                                price.setText(item.getString("special_price"));
                                                old_price.setText(item.getString("price"));
                                                price.setTextColor(Color.parseColor("#329d39"));
                                                // Strike-through is added by OR-ing it into the
                                                // existing paint flags, keeping any flags already
                                                // set on the view.
                                                old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                old_price.setTextColor(Color.parseColor("#f20909"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // The heart icon writes product_id into the shared
                                        // fragment field, then sends it to the server when a user
                                        // id is stored, or to the local guest list when none is.
                                        img1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    product_id = item.getString("product_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {

                                                    addwishlist(key_id, product_id);
                                                } else {
                                                    addingWishList(product_id);
                                                }
                                            }
                                        });
                                        // Tapping the image opens Product_Page with the product id
                                        // under "product_key"; if the id is missing the exception
                                        // is caught and nothing opens.
                                        img.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    product_id = item.getString("product_id");
                                                    Intent i = new Intent(getActivity(), Product_Page.class);
                                                    i.putExtra("product_key", product_id);
                                                    startActivity(i);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        try {
                                            // IllegalArgumentException is caught along with
                                            // JSONException so that a failing Glide call leaves
                                            // the image empty instead of crashing the row.
                                            Glide.with(getActivity()).load(item.getString("image")).into(img);
                                            Log.d("image", item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                        return view;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            emp.setVisibility(View.VISIBLE);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu with the activity's MenuInflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter, menu);
        final MenuItem item = menu.findItem(R.id.search);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // Both buttons open their dialog with an empty Bundle under the same tag; the chosen
        // values are picked up the next time onCreateView runs.
        switch (v.getId()) {

            case R.id.sort:
                Bundle b1 = new Bundle();
                fm = getFragmentManager();
                SortDialog dialogFragment = new SortDialog();
                dialogFragment.setArguments(b1);
                dialogFragment.show(fm, "Sample Fragment");
                break;
            case R.id.filter:
                Bundle b2 = new Bundle();
                fm = getFragmentManager();
                FilterDialog dialogFragment1 = new FilterDialog();
                dialogFragment1.setArguments(b2);
                dialogFragment1.show(fm, "Sample Fragment");
                break;
        }
    }
    /**
     * Fetches wishlist, cart and reward counts for DBConstants.Cus_ID and updates the three shared
     * action-bar badges.
     */
    void badgeCount(){

        {
            // The id is appended to the URL path, so the request is a GET with no parameter
            // arrays.
            new VUBaseAsyncTask(getActivity(), null, true,
                    "https://api-host.example/api/customer/badgesnumber/"+DBConstants.Cus_ID, "GET",
                    new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int success, JSONObject result) {
                            if (success == 1 && result != null) {

                                try {
                                    JSONObject jo=result.getJSONObject("user_array");
                                    int total_wish=jo.getInt("wishlist_count");
                                    int total_cart=jo.getInt("cart_count");
                                    int total_reward=jo.getInt("reward_count");
                                    Log.d("total wish",""+total_wish);
                                    Log.d("total cart",""+total_cart);
                                    Log.d("total reward",""+total_reward);
                                    // The counts are stored in DBConstants before the badges are
                                    // updated, so other screens can read the same totals.
                                    DBConstants.Badge_wish=total_wish;
                                    DBConstants.Badge_cart=total_cart;
                                    DBConstants.Badge_reward=total_reward;
                                    // DBConstants.item shows rewards, item1 the wishlist and item2
                                    // the cart.
                                    ActionItemBadge.update(DBConstants.item,DBConstants.Badge_reward);
                                    ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);
                                    ActionItemBadge.update(DBConstants.item2,DBConstants.Badge_cart);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // Guest: cart badge shows the summed quantities of the local guest cart
                                int sum=0;
                                Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);
                                // For example, guest quantities [2, 1, 3] give a cart badge of 6;
                                // an empty list gives 0.
                                for(int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++){
                                    sum+=DBConstants.GUEST_CART_QUANTITY.get(i);
                                    Log.d("totl",""+sum);
                                }
                                ActionItemBadge.update(DBConstants.item2,sum);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
