/*
 * Shows one category's subcategories as blocks, each with a name, a see-all link and a row of
 * product cards, all built from a single getsubcategory request keyed by the cat_id argument.
 * Product cards carry price, discount and reward labels. Tapping the image opens Product_Page, and
 * tapping the heart adds the product to the wishlist. That add goes to the server when a user_id
 * is stored, and to the in-memory guest list otherwise. A server wishlist add triggers badgeCount,
 * which refreshes the reward, wishlist and cart badge counts kept in DBConstants.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Electronics extends Fragment{
    /**
     * Holds the product count of each subcategory that has at least one product. Only its size is
     * used, to decide whether the no-products label shows.
     */
    ArrayList<Integer> len = new ArrayList<>();
    /**
     * These view fields are reassigned for each block and card, so after building they point at
     * the last ones. The click handlers rely on the captured JSON objects instead.
     */
    TextView seeall,tv1,tv2,tv3,show_reward,noPro;
    ImageView img1,img2;
    Fragment fragment;
    FragmentManager fragmentManager;
    private SharedPreferences prefs;
    LinearLayout searchingele;
    EditText inputSearch;
    String cat_id;
    String product_id;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view =inflater.inflate(R.layout.fragment_electronics,container,false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Captured once here, and the wishlist click uses this value. Logging in later takes the
        // server path only after the view is rebuilt.
        final String key_id = prefs.getString("user_id", "");
        Bundle bundle = this.getArguments();
        cat_id = bundle.getString("cat_id");
        DBConstants.REOPEN_CAT_ID = cat_id;
        noPro=(TextView)view.findViewById(R.id.no_pro);
        setHasOptionsMenu(true);
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/getsubcategory/" +cat_id,
                "GET", new VUIBaseAsyncTask(){
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The reply can arrive after the fragment is detached. With no activity, the
                // inflater and Glide calls below could not work, so the callback returns early.
                if (getActivity() == null) return;
                if(success == 1){
                    if (null != result) {
                        if (result.has("Category")) {
                            try {
                                JSONArray jarr = result.getJSONArray("Category");
                                // The first pass only counts products. For example, product counts
                                // 0, 2, 0 leave len as [2].
                                for (int j = 0; j < jarr.length(); j++) {
                                    JSONObject jobj = jarr.getJSONObject(j);
                                    JSONArray jsonArray = jobj.getJSONArray("product");
                                    int length = jsonArray.length();
                                    Log.d("pro_length", String.valueOf(length));

                                    if(length!=0){
                                        len.add(length);
                                    }
                                }
                                // The second pass builds the views. len is already complete, so
                                // each block can tell whether any subcategory has products.
                                for (int i = 0; i < jarr.length(); i++) {
                                    LinearLayout cats = (LinearLayout) view.findViewById(R.id.product_detail);
                                    LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category2);
                                    LayoutInflater inf = getActivity().getLayoutInflater();
                                    // The block is inflated with myLayout1 as parent only for
                                    // layout params. attachToRoot is false, and the block is added
                                    // once its products are filled in.
                                    View hiddenInfo1 = inf.inflate(R.layout.electrical_data, myLayout1, false);
                                    tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);
                                    final JSONObject jobj = jarr.getJSONObject(i);
                                    String pname = jobj.getString("name");
                                    // Only the &amp; entity is decoded in the shown name.
                                    tv1.setText(jobj.getString("name").replaceAll("&amp;", "&"));
                                    String id = jobj.getString("category_id");
                                    seeall = (TextView) hiddenInfo1.findViewById(R.id.seeallcateg);

                                    seeall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // is_subcategory is read at click time. Only the
                                                // string "1" opens SubCategories, and any other
                                                // value goes to the sorting screen.
                                                String have_cat=jobj.getString("is_subcategory");
                                                Log.d("sub_cat",have_cat);

                                                if (have_cat.equals("1")){

                                                        fragmentManager = getActivity().getSupportFragmentManager();
                                                        fragment = new SubCategories();

                                                    String cid=jobj.getString("category_id");
                                                    Bundle args = new Bundle();
                                                    args.putString("SUB_CAT",cid);
                                                    fragment.setArguments(args);

                                                    if (fragment != null) {
                                                        // Replacing the container and pushing the
                                                        // transaction under "Catalog" lets Back return to
                                                        // this list.
                                                        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("Catalog").commit();
                                                    }

                                                }else{

                                                    String cid=jobj.getString("category_id");
                                                    Intent h = new Intent(getActivity(),Activity_Sorting.class);
                                                    startActivity(h);
                                                    // commit() writes synchronously, so the category id
                                                    // is stored before this click handler returns.
                                                    prefs.edit().putString("cat_id", cid).commit();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    JSONArray jarr1 = jobj.getJSONArray("product");
                                    // With counts 0, 2, 0, len is non-empty, so noPro is hidden
                                    // and only the empty blocks are hidden below. If every count
                                    // is 0, every block is hidden and noPro is shown.
                                    if (len.size() > 0) {
                                        noPro.setVisibility(View.GONE);
                                    } else {
                                        hiddenInfo1.setVisibility(View.GONE);
                                        noPro.setVisibility(View.VISIBLE);
                                    }

                                    Log.d("pro1",String.valueOf(len.size()));
                                    int prod_length=jarr1.length();
                                    Log.d("product_lenght", String.valueOf(prod_length));

                                    if(prod_length==0) {
                                        hiddenInfo1.setVisibility(View.GONE);
                                    }
                                    for (int i1 = 0; i1 < jarr1.length(); i1++) {
                                        final JSONObject jobj1 = jarr1.getJSONObject(i1);
                                        LinearLayout cats1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                        LinearLayout myLayout2 = (LinearLayout) hiddenInfo1.findViewById(R.id.show_product1);
                                        LayoutInflater inf1 = getActivity().getLayoutInflater();
                                        View hiddenInfo2 = inf1.inflate(R.layout.product_info, myLayout2, false);
                                        tv2 = (TextView) hiddenInfo2.findViewById(R.id.pricethreehr);
                                        tv3 = (TextView) hiddenInfo2.findViewById(R.id.namethreehr);
                                        show_reward = (TextView) hiddenInfo2.findViewById(R.id.get_reward);
                                        img1 = (ImageView) hiddenInfo2.findViewById(R.id.imgthreehr1);
                                        img2 = (ImageView) hiddenInfo2.findViewById(R.id.elefav1);
                                        TextView old_price = (TextView) hiddenInfo2.findViewById(R.id.old_pr);
                                        TextView discount1 = (TextView) hiddenInfo2.findViewById(R.id.discount);

                                        // When the key is absent, the reward label keeps its
                                        // layout visibility.
                                        if(jobj1.has("reward_point")){
                                            String reward_pts=jobj1.getString("reward_point");
                                            Log.d("tot_rew",reward_pts);
                                            show_reward.setVisibility(View.VISIBLE);
                                            show_reward.setText("Earn "+reward_pts+" Rewards");
                                        }
                                        if(jobj1.has("discount")){
                                            String dis=jobj1.getString("discount");
                                            // A "0%" discount, in any letter case, hides the
                                            // label. Without the discount key, the label keeps its
                                            // layout default.
                                            if (dis.equalsIgnoreCase("0%")){
                                                discount1.setVisibility(View.GONE);
                                            }else {
                                                discount1.setText(dis);
                                                discount1.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        // matches needs the whole string to fit the pattern, and
                                        // the dot matches any character, so both "Rs.0" and "Rs 0"
                                        // mean no special price. With "Rs.499", the special price
                                        // shows in green and the regular price is struck through
                                        // in red.
                                        if (!(jobj1.getString("special_price").matches("Rs.0"))) {
                                            old_price.setVisibility(View.VISIBLE);
                                            tv2.setText(jobj1.getString("special_price"));
                                            old_price.setText(jobj1.getString("price"));
                                            tv2.setTextColor(Color.parseColor("#329d39"));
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
                                                    // product_id is a field shared by all cards and is
                                                    // set just before use. If the key is missing, it
                                                    // keeps the previous card's value or null.
                                                    product_id=jobj1.getString("product_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // A non-empty user_id, captured when the view was
                                                // built, selects the server wishlist. Otherwise the
                                                // id goes to the guest list.
                                                if (VUStringUtility.stringNotEmpty(key_id)&& VUStringUtility.stringNotNull(key_id)){
                                                    addwishlist(key_id,product_id);
                                                }else {
                                                    addingWishList(product_id);
                                                }

                                            }
                                        });

                                        img1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String prod_id=null;
                                                try {
                                                    prod_id = jobj1.getString("product_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent i = new Intent(getActivity(), Product_Page.class);
                                                // If product_id is missing, the extra is put as
                                                // null.
                                                i.putExtra("product_key",prod_id);
                                                startActivity(i);
                                            }
                                        });
                                        String pname1 = jobj1.getString("name");
                                        tv3.setText(jobj1.getString("name").replaceAll("&amp;", "&"));
                                        String price1 = jobj1.getString("price");

                                        // Glide is bound to the activity, which the early return
                                        // above ensures is non-null here.
                                        Glide.with(getActivity()).load(jobj1.getString("image")).into(img1);
                                        myLayout2.addView(hiddenInfo2);
                                    }
                                    // Every block is added, hidden ones included, so the blocks
                                    // keep the order of the Category array.
                                    myLayout1.addView(hiddenInfo1);

                                }
                            }  catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        })
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        return view;
    }
    /**
     * Posts the customer and product ids. On success the badge counts are fetched again, and any
     * other outcome, a null result included, shows a retry toast.
     */
    void addwishlist(String custmer, String product) {
        new VUBaseAsyncTask(getActivity(),
                null,
                true,
                "https://www.shop.example/api/customer/addproductinwishlist",
                "POST",
                new String[]{"customer_id", "product_id"},
                new String[]{custmer,product},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (getActivity() == null) return;

                        if (success == 1 && result != null) {

                            Toast.makeText(getActivity(),"Product Added to WishList",Toast.LENGTH_LONG).show();
                            badgeCount();

                        }else{

                            Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * The count request uses DBConstants.Cus_ID, not the user_id preference used by the wishlist
     * add.
     */
    void badgeCount(){
        new VUBaseAsyncTask(getActivity(),
                null,
                true,
                "https://www.shop.example/api/customer/badgesnumber/"+ DBConstants.Cus_ID,
                "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if(success == 1 && result != null){
                            try{
                                JSONObject jo =result.getJSONObject("user_array");

                                int total_wish= jo.getInt("wishlist_count");
                                int total_cart=jo.getInt("cart_count");
                                int total_reward=jo.getInt("reward_count");

                                Log.d("total wish", "" +total_wish);
                                Log.d("total cart","" +total_cart);
                                Log.d("total reward","" +total_reward);


                                DBConstants. Badge_wish = total_wish;
                                DBConstants. Badge_cart = total_cart;
                                DBConstants. Badge_reward = total_reward;

                                // item, item1 and item2 are menu items held in DBConstants. The
                                // reward, wishlist and cart counts go to them in that order.
                                ActionItemBadge.update(DBConstants.item,DBConstants. Badge_reward);
                                ActionItemBadge.update(DBConstants.item1,DBConstants. Badge_wish);
                                ActionItemBadge.update(DBConstants.item2,DBConstants. Badge_cart);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else{
                            // On failure only the cart badge is set, to the sum of guest
                            // quantities; for example, [2, 1, 3] gives 6. The other badges keep
                            // their values.
                            int sum=0;
                            Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                            for (int i=0; i<DBConstants.GUEST_CART_QUANTITY.size(); i++)
                            {
                                sum +=DBConstants.GUEST_CART_QUANTITY.get(i);
                                Log.d("totl", "" + sum);
                            }

                            ActionItemBadge.update(DBConstants.item2,sum);
                        }
                    }
                })
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu,inflater);

        // The activity's inflater adds the sort and filter items to the menu passed in.
        MenuInflater inflater1 = getActivity().getMenuInflater();

        inflater1.inflate(R.menu.menu_sort_filter, menu);
        final MenuItem menuItem = menu.findItem(R.id.search);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        // No item is handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Guest wishes live only in the shared DBConstants.GUEST_WISH collection. The comma-joined
     * string is built only for logging.
     */
    void addingWishList(String pro_id){
        String WORK_ID="";
        DBConstants.GUEST_WISH.add(pro_id);

        String work_id = TextUtils.join(",", DBConstants.GUEST_WISH);

        Log.d("guest selected wish", WORK_ID);
        Log.d("guest arrayList", ""+DBConstants.GUEST_WISH);
        Log.d("guest join", work_id);

        Toast.makeText(getActivity(),"Product added to WishList",Toast.LENGTH_LONG).show();

    }
}
