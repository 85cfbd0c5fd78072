/*
 * Shows a grid of products from the getproduct endpoint. The request is either for a search term
 * passed in the fragment arguments, or for the category saved in preferences combined with the
 * sort and filter values read from SortDialog1 and FilterDialog11. onCreateView picks the request,
 * and getProduct fills the grid through a JSONArrayAdapter whose rows open Product_Page or add the
 * product to a wishlist. The Sort and Filter buttons open those dialogs with the current search
 * term. A wishlist tap goes to the server for a logged-in user or into DBConstants.GUEST_WISH for
 * a guest, and badgeCount refreshes the shared badge counts in DBConstants on every resume.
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
import com.ixdelio.estoor.Fragment.FilterDialog11;
import com.ixdelio.estoor.Fragment.SortDialog1;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility.stringNotEmpty;
import static com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility.stringNotNull;

public class Sort_Filter1 extends Fragment implements View.OnClickListener {

    /**
     * Default shared preferences, read for "user_id" (empty for a guest) and "cat_id", the
     * category sent when there is no search term.
     */
    private SharedPreferences prefs;
    TextView emp;
    LinearLayout searching;
    EditText inputSearch;
    /**
     * ss, f, mn_pr, mx_pr and rt hold the sort key, manufacturer filter, minimum price, maximum
     * price and rating copied in onCreateView. product_id is overwritten by each row tap, so it
     * holds the product from the most recent tap.
     */
    String cat_id, product_id, key_id, rt, mx_pr, mn_pr, f, max_price, min_price, rating, search_result, pref_cat_id, pref_cat_id1, filter_by, ss;
    FragmentManager fm;
    public static String sort_by = "a";
    String id1, id2;
    GridView grid;
    ImageView basket;
    Button sort, filter;
    View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sortandfilter, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sort = (Button) v.findViewById(R.id.sort);
        filter = (Button) v.findViewById(R.id.filter);
        emp = (TextView) v.findViewById(R.id.empty);
        grid = (GridView) v.findViewById(R.id.grid);
        // The sort value comes from the sort_by1 field of a SortDialog1 created only for this
        // read; no dialog is shown here.
        SortDialog1 s = new SortDialog1();
        ss = s.sort_by1;

        // Same pattern for the filters: va, mn, mx and str become the manufacturer, min price, max
        // price and rating passed to getProduct in that order.
        FilterDialog11 fa = new FilterDialog11();

        f = fa.va;
        mn_pr = fa.mn;
        mx_pr = fa.mx;
        rt = fa.str;
        // When the fragment has no argument bundle, the exception is swallowed, so search_result
        // stays null and the category branch below is used.
        try {
            search_result = getArguments().getString("search_result");
            filter_by = getArguments().getString("b_id");
        } catch (Exception e) {

        }

        // An empty key_id means no logged-in user; it decides which wishlist path a heart tap
        // takes.
        key_id = prefs.getString("user_id", "");
        sort.setOnClickListener(this);
        filter.setOnClickListener(this);
        // If no category was ever saved, the default "nothing found" is sent as category_id.
        pref_cat_id = prefs.getString("cat_id", "nothing found");
        // A search term takes precedence: the category is sent empty, but the current sort and
        // filters still apply.
        if (stringNotNull(search_result) && stringNotEmpty(search_result)) {
            getProduct("", search_result, ss, f, mn_pr, mx_pr, rt);//for search
        } else if ((stringNotNull(f) && stringNotEmpty(f)) || (stringNotNull(mn_pr) && stringNotEmpty(mn_pr)
                && stringNotNull(mx_pr) && stringNotEmpty(mx_pr)) || (stringNotNull(rt) && stringNotEmpty(rt)) || (stringNotNull(ss) && stringNotEmpty(ss)))
        {
            // Otherwise a request is made only when some sort or filter value is set, and min and
            // max price count only as a pair. Example: mn_pr "100", mx_pr "" and everything else
            // empty sends nothing, leaving the grid and the empty-state view hidden.
            selection(ss, f, mn_pr, mx_pr, rt);
        }

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Posts the customer and product ids on the serial executor, so the request runs after any
     * earlier requests queued there. Success shows a toast and refreshes the badges through
     * badgeCount; any other outcome asks the user to log in.
     */
    void addwishlist(final String custmer, final String product) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/addproductinwishlist", "POST", new String[]{"customer_id", "product_id"}, new String[]{custmer, product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The response can arrive after the fragment is detached, when getActivity() is
                // null and a toast could not be built.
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
     * Sends all seven values as POST fields under these names, with empty strings sent as they
     * are. When success is 1, product_array becomes the grid adapter; any other status shows the
     * empty-state view.
     */
    void getProduct(String catt, String name, String sortt, String manuf_filter, String minn, String maxx, String rating) {
        new VUBaseAsyncTask(getActivity(), null, false, "https://www.shop.example/api/customer/getproduct", "POST", new String[]{"category_id", "search", "sort_by", "manufacturer_filter", "price_filter_min", "price_filter_max", "rating"}, new String[]{catt, name, sortt, manuf_filter, minn, maxx, rating}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;

                if (success == 1) {
                    try {
                        JSONArray jarr = result.getJSONArray("product_array");
                        Log.d("pro_len", "" + jarr.length());
                        // An empty array shows the empty-state view, but the adapter is still set
                        // below, so any previous products disappear from the grid.
                        if (jarr.length() == 0) {
                            emp.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The adapter binds "name" into subcattitle itself and keys items by
                        // "product_id"; getView fills in the rest of the card.
                        grid.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product_array"), R.layout.grid_single, new String[]{"name"}, new int[]{R.id.subcattitle}, "product_id") {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                // The listeners below are set again on every bind, so a recycled
                                // view always acts on the product it currently shows.
                                final JSONObject item = (JSONObject) getItem(position);
                                View view = super.getView(position, convertView, parent);
                                ImageView img = (ImageView) view.findViewById(R.id.wooden);
                                ImageView img1 = (ImageView) view.findViewById(R.id.subcatheart);
                                TextView price = (TextView) view.findViewById(R.id.subcatprice);
                                TextView old_price = (TextView) view.findViewById(R.id.old_pr);
                                TextView discount = (TextView) view.findViewById(R.id.discountt);
                                TextView reward_pts=(TextView)view.findViewById(R.id.get_reward1);

                                // The reward label appears only when the item has reward_point;
                                // otherwise it is set to GONE so a recycled card does not keep an
                                // old label.
                                if(item.has("reward_point"))
                                {
                                    try {
                                        String reward_pts1 = item.getString("reward_point");
                                        Log.d("tot_rew",reward_pts1);
                                        reward_pts.setVisibility(View.VISIBLE);
                                        reward_pts.setText("Earn "+reward_pts1+" Rewards");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    reward_pts.setVisibility(View.GONE);
                                }

                                try {
                                    // A discount of "0%", compared without regard to case, hides
                                    // the badge. When the item has no discount key, the badge's
                                    // visibility is left as it was.
                                    if(item.has("discount"))
                                    {
                                        String dis = item.getString("discount");
                                        if(dis.equalsIgnoreCase("0%"))
                                        {
                                            discount.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            discount.setText(dis);
                                            discount.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // matches() compares the whole string, and "Rs.0" means no
                                    // special price, so the regular price is shown alone in green.
                                    // Example: special "Rs.450" with price "Rs.500" shows Rs.450
                                    // in green and Rs.500 struck through in red. A missing
                                    // special_price throws and is caught below, leaving the price
                                    // fields unset for that card.
                                    if (item.getString("special_price").matches("Rs.0"))
                                    {
                                        old_price.setVisibility(View.GONE);
                                        price.setText(item.getString("price"));
                                        price.setTextColor(Color.parseColor("#329d39"));

                                    } else {

                                        old_price.setVisibility(View.VISIBLE);
                                        price.setText(item.getString("special_price"));
                                        old_price.setText(item.getString("price"));
                                        price.setTextColor(Color.parseColor("#329d39"));
                                        // The bitwise OR adds strike-through while keeping the
                                        // flags already set on the view.
                                        old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        old_price.setTextColor(Color.parseColor("#f20909"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Heart tap: a logged-in user's product goes to the server
                                // wishlist; a guest's goes to the shared local list.
                                img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            product_id = item.getString("product_id");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if ((stringNotEmpty(key_id)) && stringNotNull(key_id)) {
                                            addwishlist(key_id, product_id);

                                        } else {
                                            addingWishList(product_id);
                                        }

                                    }
                                });

                                // Image tap opens Product_Page with the product id under
                                // "product_key".
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            product_id = item.getString("product_id");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent i = new Intent(getActivity(), Product_Page.class);

                                        i.putExtra("product_key", product_id);
                                        startActivity(i);

                                    }
                                });
                                // A missing "image" key (JSONException) or a rejected load
                                // (IllegalArgumentException) is caught, so the card still renders
                                // without a picture.
                                try {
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
                    // Any status other than 1 is treated as no results.
                    emp.setVisibility(View.VISIBLE);
                }
            }

        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * The menu is inflated with the activity's inflater from menu_sort_filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter, menu);
        MenuItem item = menu.findItem(R.id.search);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Both dialogs receive the current search_result so they can tell a search listing from a
     * category listing; both are shown under the same tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort:
                Bundle b = new Bundle();
                b.putString("search_result", search_result);
                fm = getFragmentManager();
                SortDialog1 dialogFragment = new SortDialog1();
                dialogFragment.setArguments(b);
                dialogFragment.show(fm, "Sample Fragment");
                break;
            case R.id.filter:
                b = new Bundle();
                b.putString("search_result", search_result);
                fm = getFragmentManager();
                FilterDialog11 dialogFragment1 = new FilterDialog11();
                dialogFragment1.setArguments(b);
                dialogFragment1.show(fm, "Sample Fragment");
                break;
        }
    }

    /**
     * GETs counts for DBConstants.Cus_ID. On success, the wishlist, cart and reward counts are
     * stored in DBConstants and pushed to the action items: item gets rewards, item1 the wishlist
     * and item2 the cart. Otherwise the cart badge is computed from the local guest cart.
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

                        Log.d("total wish",total_wish+"");
                        Log.d("total cart",total_cart+"");
                        Log.d("total reward",total_reward+"");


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

                    // Example: GUEST_CART_QUANTITY [2, 1, 3] sums to 6 on the cart badge, and an
                    // empty list gives 0. The wishlist and reward badges are not touched on this
                    // path.
                    int sum = 0;

                    Log.d("ssize", DBConstants.GUEST_CART_QUANTITY + "");
                    for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                        int s = DBConstants.GUEST_CART_QUANTITY.get(i);
                        sum = sum + s;
                        Log.d("totl", sum + "");
                    }
                    ActionItemBadge.update(DBConstants.item2, sum);

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * All items are passed on to the superclass unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Category listing: the category id comes from preferences and the search text is empty.
     */
    void selection(String sort, String filter, String min, String max, String rate) {

        getProduct(pref_cat_id, "", sort, filter, min, max, rate);


    }

    /**
     * Guest path: the product id is appended to DBConstants.GUEST_WISH with no server call and no
     * duplicate check. The comma-joined string is only logged, and the toast is shown every time.
     */
    void addingWishList(String pro_id) {

        String WORK_ID = "";
        DBConstants.GUEST_WISH.add(pro_id);
        String work_id = TextUtils.join(",", DBConstants.GUEST_WISH);
        Log.d("guest selected wish", WORK_ID);
        Log.d("guest arrayList", DBConstants.GUEST_WISH + "");
        Log.d("guest join", work_id);
        Toast.makeText(getActivity(), "Product added to WishList", Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes the badges each time the fragment resumes, including on return from Product_Page.
     */
    @Override
    public void onResume() {
        badgeCount();
        super.onResume();
    }
}
