/*
 * Builds a category screen. On view creation it reads the stored user id and the TITLE and ID
 * arguments, then asynchronously fetches the subcategories for that ID. For each subcategory it
 * inflates a heading row that holds product cards showing name, image, price and discount. Tapping
 * an image opens Product_Page, and the wishlist icon adds the product on the server when a user id
 * is stored, otherwise to the in-memory DBConstants.GUEST_WISH list. The see-all link swaps in a
 * Sort_Filter fragment. badgeCount runs on every resume and after a server wishlist add,
 * refreshing the shared DBConstants counts and the menu badges they drive.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog extends Fragment {


    /**
     * These view references are reassigned for every heading row and product card as it is
     * inflated, so after loading they point only at the last one built; the click listeners
     * capture the JSON objects, not these fields.
     */
    TextView namethreehr, pricethreehr,tv1,seeallcat,ninehour,threehour,fivehour,title;
    TextView no_pro;

    ImageView prod_image,elefav1,limited_line;
    LinearLayout searchlayout,l1;
    /**
     * Counts parsed from the badge response in badgeCount, then copied into DBConstants before the
     * badges are updated.
     */
    int total_wish,total_cart,total_reward;
    /**
     * key_id is the stored user id and decides between the server and guest wishlist; product_id
     * is overwritten by each wishlist tap before it is sent.
     */
    String key_id,product_id;
    private SharedPreferences prefs;
    EditText inputSearch;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept as the root for the async callback, which looks up the category container in it and
        // appends rows after the response arrives.
        View view = inflater.inflate(R.layout.electronic_catog,container,false);
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        title=(TextView)view.findViewById(R.id.HEAD);
        limited_line=(ImageView)view.findViewById(R.id.limitedline);
        no_pro=(TextView)view.findViewById(R.id.nopro);

        // Defaults to empty when no user id has been saved, and wishlist taps then take the guest
        // path.
        key_id=prefs.getString("user_id","");

        // Requires an arguments bundle carrying TITLE, shown as the heading, and ID, appended to
        // the subcategory request path; without the bundle getArguments() returns null and this
        // line throws.
        final String value=getArguments().getString("TITLE");
        final String _id=getArguments().getString("ID");
        title.setText(value);
        // The request runs on the serial executor, so it queues behind other tasks there; the view
        // is returned at once and filled in later by the callback.
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shopsite.example/api/getsubcategory/"+_id, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success,
                                                final JSONObject result) {
                        // The fragment may have been detached while the request ran; without this
                        // guard the inflater and fragment manager calls below would hit a null
                        // activity.
                        if (getActivity() == null) return;
                        // A failed or empty response leaves the category area empty, with no
                        // message shown.
                        if (success == 1 && result != null) {
                            if (result.has("Category")) {
                                try {
                                    // Each element is one subcategory with name, category_id and a
                                    // product array; a missing key throws JSONException, caught at
                                    // the end, which stops the loop but keeps the rows already
                                    // added.
                                    JSONArray jarr = result.getJSONArray("Category");

                                    for (int i = 0; i < jarr.length(); i++) {
                                        LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);


                                        LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category4);
                                        // Inflated against category4 only for layout parameters;
                                        // it is attached after its whole product loop finishes.
                                        View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.electrical_data, myLayout1, false);
                                        tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);

                                        seeallcat = (TextView) hiddenInfo1.findViewById(R.id.seeallcateg);

                                        // Declared final so the see-all listener can read this
                                        // subcategory's id when tapped.
                                        final JSONObject jobj = jarr.getJSONObject(i);                     //loop over all categories

                                        // The id is read only on tap, saved under cat_id in
                                        // preferences as well as in the bundle, and Sort_Filter
                                        // replaces the container on the back stack so Back returns
                                        // here.
                                        seeallcat.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                try {
                                                    String cat_id = jobj.getString("category_id");
                                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Category_id", cat_id);
                                                    Fragment fragment = new Sort_Filter();
                                                    // commit() writes synchronously, so the value is
                                                    // stored before the transaction below runs.
                                                    prefs.edit().putString("cat_id", cat_id).commit();
                                                    fragment.setArguments(bundle);

                                                    if (fragment != null) {
                                                        fragmentManager.beginTransaction().replace(R.id.container, fragment)
                                                                .addToBackStack("Sort_Filter").commit();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                        String category_name = jobj.getString("name");  //category heading
                                        // Only the &amp; entity is undone, e.g. "TV &amp; Audio"
                                        // is shown as "TV & Audio".
                                        tv1.setText(jobj.getString("name").replaceAll("&amp;","&"));


                                        // A subcategory without a product array throws here and
                                        // ends the loading of all remaining subcategories.
                                        JSONArray jarr1 = jobj.getJSONArray("product"); //products of the category

                                        int count=jarr1.length();
                                        Log.d("countpro",""+count);

                                        //product in catgory fetch and bind



                                        for (int i1 = 0; i1 < jarr1.length(); i1++) { //loop over products in category


                                            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);

                                            // Cards go into this heading row's own show_product1
                                            // container, looked up in the row rather than the
                                            // fragment root, so each heading holds only its own
                                            // products.
                                            LinearLayout myLayout = (LinearLayout) hiddenInfo1.findViewById(R.id.show_product1);
                                            View hiddenInfo = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout, false);

                                            final JSONObject jobj1 = jarr1.getJSONObject(i1);
                                            namethreehr = (TextView) hiddenInfo.findViewById(R.id.namethreehr);
                                            pricethreehr = (TextView) hiddenInfo.findViewById(R.id.pricethreehr);
                                            prod_image = (ImageView) hiddenInfo.findViewById(R.id.imgthreehr1);
                                            TextView old_price=(TextView) hiddenInfo.findViewById (R.id.old_pr);
                                            TextView discount1=(TextView) hiddenInfo.findViewById (R.id.discount);
                                            // Without a discount key the label keeps its layout
                                            // default; "0%", compared ignoring case, hides it, and
                                            // any other value is shown with Off appended, e.g.
                                            // "10%" becomes "10%Off".
                                            if(jobj1.has("discount")){
                                                String dis=jobj1.getString("discount");
                                                if(dis.equalsIgnoreCase("0%"))
                                                {
                                                    discount1.setVisibility(View.GONE);
                                                }
                                                else {
                                                    discount1.setText(dis + "Off");
                                                    discount1.setVisibility(View.VISIBLE);
                                                }
                                            }



                                            // A special_price matching "Rs.0" leaves the plain
                                            // price; any other value is shown as the current
                                            // price, with the regular price struck through beside
                                            // it.
                                            if (!jobj1.getString("special_price").matches("Rs.0")) {
                                                old_price.setVisibility(View.VISIBLE);

                                                pricethreehr.setText(jobj1.getString("special_price"));
                                                old_price.setText(jobj1.getString("price"));
                                                pricethreehr.setTextColor(Color.parseColor("#329d39"));
                                                // OR-ing keeps the existing paint flags and adds
                                                // strike-through.
                                                old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                old_price.setTextColor(Color.parseColor("#f20909"));

                                            } else {

                                                // old_price is not touched on this path, so it keeps
                                                // the visibility its layout gives it.
                                                pricethreehr.setText(jobj1.getString("price"));
                                                pricethreehr.setTextColor(Color.parseColor("#329d39"));
                                            }


                                            elefav1 = (ImageView) hiddenInfo.findViewById(R.id.elefav1);

                                            // Captures jobj1, so each card's listener sends its
                                            // own product even though elefav1 is reassigned for
                                            // every card.
                                            elefav1.setOnClickListener(new View.OnClickListener() {


                                                @Override
                                                public void onClick(View v) {

                                                    try {
                                                        product_id = jobj1.getString("product_id");
                                                        Log.d("productid",product_id);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // A stored, non-empty user id routes to the server
                                                    // wishlist; otherwise the id goes to the guest list
                                                    // kept in memory.
                                                    if(VUStringUtility.stringNotEmpty(key_id)&&VUStringUtility.stringNotNull(key_id)){
                                                        addwishlist(key_id, product_id);
                                                    }else{
                                                        addingWishList(product_id);
                                                    }
                                                }
                                            });



                                            // prod_id stays null if product_id is missing, and
                                            // Product_Page is then started with a null product_key
                                            // extra.
                                            prod_image.setOnClickListener(new View.OnClickListener() {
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

                                            String product_name = jobj1.getString("name");     //product bind in category
                                            namethreehr.setText(jobj1.getString("name"));

                                            String product_price = jobj1.getString("price");

                                            // Glide loads the image off the main thread into this
                                            // card's view, tying the load to the activity's
                                            // lifecycle.
                                            Glide.with(getActivity())
                                                    .load(jobj1.getString("image"))
                                                    .into(prod_image);


                                            myLayout.addView(hiddenInfo);


                                        } //product loop end....
                                        // The heading row is attached only after all its cards are
                                        // added, so it appears fully built.
                                        myLayout1.addView(hiddenInfo1);
                                    }   //category loop end

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                            }

                        }

                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);






        return view;
    }


    /**
     * Posts customer_id and product_id. On success it shows a toast and refreshes the badges so
     * the wishlist count includes the new item; any other outcome shows the login toast.
     */
    void addwishlist(String custmer,String product) {
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shopsite.example/api/customer/addproductinwishlist", "POST",
                new String[]{"customer_id","product_id"},new String[]{custmer,product},new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                if (success == 1 && result != null) {
                    Toast.makeText(getActivity(),"Product Added to WishList",Toast.LENGTH_LONG).show();
                    badgeCount();
                } else {
                    Toast.makeText(getActivity(), "You must be login", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the sort and filter menu through the activity's inflater rather than the one
        // passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter, menu);
        MenuItem item2=menu.findItem(R.id.search);

    }

    @Override
    public void onResume() {
        // Badges are refreshed before super.onResume each time the fragment returns, so counts
        // changed on other screens show up here.
        badgeCount();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Requests counts for DBConstants.Cus_ID rather than key_id. On success it stores the
     * wishlist, cart and reward counts in DBConstants and pushes them to the three shared menu
     * items; on failure only the cart badge is set, to the sum of guest cart quantities.
     */
    void badgeCount(){
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shopsite.example/api/customer/badgesnumber/"+DBConstants.Cus_ID, "GET",

                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1 && result != null) {
                            try {
                                JSONObject jo=result.getJSONObject("user_array");
                                total_wish=jo.getInt("wishlist_count");
                                total_cart=jo.getInt("cart_count");
                                total_reward=jo.getInt("reward_count");
                                Log.d("total wish",total_wish+"");
                                Log.d("total cart",total_cart+"");
                                Log.d("total reward",total_reward+"");

                                DBConstants.Badge_wish=total_wish;
                                DBConstants.Badge_cart=total_cart;
                                DBConstants.Badge_reward=total_reward;

                                // item takes the reward count, item1 the wishlist count and item2
                                // the cart count.
                                ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
                                ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);
                                ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        } else {
                            // Starting from 0 means an empty guest cart shows 0; quantities 2 and
                            // 3 would show 5.
                            int sum=0;

                            Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);
                            for(int k=0;k<DBConstants.GUEST_CART_QUANTITY.size();k++)
                            {
                                sum=sum+DBConstants.GUEST_CART_QUANTITY.get(k);
                                Log.d("totl",""+sum);
                            }
                            ActionItemBadge.update(DBConstants.item2, sum);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }



    /**
     * Guest path: appends the id to the shared GUEST_WISH list without any server call or
     * duplicate check, so tapping twice stores it twice; the comma-joined string is only logged.
     */
    void addingWishList(String pro_id)
    {
        String WORK_ID="";
        DBConstants.GUEST_WISH.add(pro_id);

        String work_id = TextUtils.join(",", DBConstants.GUEST_WISH);

        Log.d("guest selected wish", WORK_ID);
        Log.d("guest arrayList",""+DBConstants.GUEST_WISH);
        Log.d("guest join",work_id);
        Toast.makeText(getActivity(),"Product added to WishList",Toast.LENGTH_LONG).show();

    }
}
