/*
 * Builds a product catalogue screen from one server response. onCreateView inflates the layout,
 * starts a GET request and returns the still-empty view at once; the callback fills it in later.
 * Each entry of the response's "Category" array becomes an inflated category block with a name and
 * a see-all link. Each entry of that category's "product" array becomes a product card inside the
 * block. Tapping a card's image opens Product_Page, tapping see-all swaps in Sort_Filter for that
 * category, and tapping the favourite icon posts the product to the wishlist through addwishlist
 * using the stored user id.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fitness extends Fragment {

    LinearLayout searchingele;
    EditText inputSearch;
    /**
     * Reassigned for every product card built, so after loading they hold only the last card's
     * views; the click handlers work from the clicked view or captured JSON instead.
     */
    ImageView img1,img2;
    TextView seeall;
    TextView tv1,tv2,tv3;
    /**
     * Holds the id of the most recently parsed product; each card's own id is kept in its
     * favourite icon's tag.
     */
    String product_id;

    /**
     * Assigned in onCreateView before the user id is read from it.
     */
    private SharedPreferences prefs;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_electronics, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
       // Falls back to an empty string when no user id was saved; made final so every wishlist
       // listener below can capture it.
       final String key_id = prefs.getString("user_id", "");
        Log.d("arts_craft","fitness");

        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        // Runs on AsyncTask's serial executor, so it queues behind any other task on that
        // executor; the response is handled in onTaskCompleted after this method has already
        // returned.
        new VUBaseAsyncTask(getActivity(), null, true,"https://www.shop.example/api/getsubcategory/993","GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The response can arrive after the fragment is detached; every step below needs
                // the activity, so it stops here.
                if (getActivity() == null) return;

                // Any other outcome leaves the category container empty with no message.
                if (success == 1 && result != null) {
                    if (result.has("Category")) {

                        // A single try covers the whole loop, so one bad field ends parsing: if
                        // the second category lacks "product", the first block stays on screen and
                        // the second is never added, because a block is attached only after its
                        // products.
                        try {
                            JSONArray jarr = result.getJSONArray("Category");
                            for(int i=0; i<jarr.length(); i++){
                                LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);
                                LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category2);
                                // The parent is passed only to size the inflated block;
                                // attachToRoot is false because the block is added at the end of
                                // this iteration.
                                View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.electrical_data, myLayout1, false);
                                tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);
                                final JSONObject jobj = jarr.getJSONObject(i);
                                jobj.getString("name");
                                // Turns an HTML-escaped ampersand back into "&": "Yoga &amp;
                                // Pilates" shows as "Yoga & Pilates".
                                tv1.setText(jobj.getString("name").replaceAll("&amp;", "&"));
                                // Final and local to the iteration, so each see-all link carries
                                // its own category id.
                                final String cat_id=jobj.getString("category_id");
                                seeall= (TextView)hiddenInfo1.findViewById(R.id.seeallcateg);
                                seeall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Replaces whatever is in R.id.container and adds the
                                        // change to the back stack as "Catalog", so Back returns
                                        // to this list.
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                         Fragment fragment = new Sort_Filter();
                                        Bundle args = new Bundle();
                                        args.putString("Category_id",cat_id);
                                        fragment.setArguments(args);

                                        if (fragment != null) {
                                            fragmentManager.beginTransaction()
                                                    .replace(R.id.container, fragment).addToBackStack("Catalog")
                                                    .commit();
                                        }

                                    }
                                });
                                // Throws when a category has no "product" array, which ends
                                // parsing through the outer catch.
                                JSONArray jarr1 = jobj.getJSONArray("product");
                                for(int j=0; j<jarr1.length(); j++) {
                                    LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                    // Product cards go into the category block's own row, not the
                                    // fragment's root layout.
                                    LinearLayout myLayout2 = (LinearLayout) hiddenInfo1.findViewById(R.id.show_product1);
                                    View hiddenInfo2 = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout2, false);
                                    tv2 = (TextView) hiddenInfo2.findViewById(R.id.pricethreehr);
                                    tv3= (TextView) hiddenInfo2.findViewById(R.id.namethreehr);
                                    img1= (ImageView) hiddenInfo2.findViewById(R.id.imgthreehr1);
                                    img2= (ImageView) hiddenInfo2.findViewById(R.id.elefav1);

                                    img2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads the product id from the clicked icon's tag at
                                            // click time; key_id may be an empty string if no user
                                            // id was stored.
                                            addwishlist(key_id,(String) v.getTag());

                                        }
                                    });
                                    // Made final so the image listener below re-reads the id from
                                    // its own product object.
                                    final JSONObject jobj1= jarr1.getJSONObject(j);
                                    product_id=jobj1.getString("product_id");
                                    // the favourite icon keeps the id of its own product
                                    img2.setTag(product_id);
                                    img1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String prod_id=null;
                                            // The same key was already read successfully above, so
                                            // this lookup matches that earlier value.
                                            try {
                                                prod_id = jobj1.getString("product_id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                            // The product page receives the id under the extra key
                                            // "product_key".
                                            i.putExtra("product_key", prod_id);
                                            startActivity(i);
                                        }
                                    });
                                    jobj1.getString("name");
                                    tv3.setText(jobj1.getString("name"));
                                    jobj1.getString("price");
                                    tv2.setText(jobj1.getString("price"));
                                    // Glide fetches the image URL and sets it into this card's
                                    // image view when it arrives.
                                    Glide.with(getActivity()).load(jobj1.getString("image")).into(img1);
                                    // Reached only after name, price and image were read; if any
                                    // getString throws, neither this card nor its category block
                                    // is added.
                                    myLayout2.addView(hiddenInfo2);

                                }
                                // The block is attached only after all its product cards have been
                                // added.
                                myLayout1.addView(hiddenInfo1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Returned before the request finishes, so the containers are filled later by the
        // callback.
        return view;

    }

    /**
     * Posts the customer id and product id as two parallel arrays, so names and values pair up by
     * position. Success is silent, and any other result shows a retry toast.
     */
    void addwishlist(String custmer,String product){
        new VUBaseAsyncTask(getActivity(), null, true,"https://www.shop.example/api/customer/addproductinwishlist","POST", new String[]{"customer_id", "product_id"}, new String[]{custmer,product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Skips the toast if the fragment was detached while the request ran.
                if (getActivity() == null) return;
                if (success == 1 && result!=null ) {}
                else{
                    Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates menu_sort_filter into the menu passed in, using the activity's inflater.
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter, menu);

        MenuItem item = menu.findItem(R.id.search);

    }


    //This method is called when user interacts with Action Bar buttons(actions).
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }



}
