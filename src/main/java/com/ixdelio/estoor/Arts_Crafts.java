/*
 * Builds a scrollable catalog section from one fixed subcategory request: each returned category
 * becomes an inflated row with a title and a see-all link, and each product in it becomes a card
 * inside that row. Each card carries its own product id through final locals and view tags, so
 * clicks open the matching product page or add that product to the wishlist. See-all swaps in a
 * Sort_Filter fragment for that category and puts it on the back stack. Because the response
 * arrives asynchronously, both callbacks return early when the fragment is no longer attached to
 * an activity.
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

public class Arts_Crafts extends Fragment {
    private SharedPreferences prefs;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView seeall;
    /**
     * These view fields are reassigned for every row and card, so they only point at the last one
     * inflated; click handlers rely on per-row locals and tags instead.
     */
    ImageView img1,img2;
    String product_id;
    TextView noPro;
    EditText inputSearch;
    LinearLayout searchingele;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_electronics, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        noPro = (TextView)view.findViewById(R.id.no_pro);
        Log.d("arts_craft", "arts_craft");
        // Captured for the wishlist handler; for a guest it is the empty default and is sent
        // unchanged.
        final String key_id = prefs.getString("user_id", "");
        // Needed so the framework calls this fragment's onCreateOptionsMenu and adds the
        // sort/filter menu.
        setHasOptionsMenu(true);
        new VUBaseAsyncTask(getActivity(), null, true,"https://www.store.example/api/getsubcategory/1526", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The request can outlive the fragment; without this check, getActivity() calls
                // below would fail after a detach.
                if (getActivity() == null) return;
                if (success == 1 && result != null) {
                    // The no-products label is hidden only when a Category array is present;
                    // otherwise it stays as the layout defines it.
                    if (result.has("Category")) {
                        noPro.setVisibility(View.GONE);
                        JSONArray jarr;
                        try {
                            jarr = result.getJSONArray("Category");

                            // A JSONException anywhere in the loop stops building the remaining
                            // rows, but rows already added stay on screen.
                            for (int i = 0; i < jarr.length(); i++) {
                                LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);
                                LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.category2);
                                // Inflated with attachToRoot false so the row can be filled first
                                // and then added to category2 at the end of this iteration.
                                View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.electrical_data, myLayout1, false);

                                tv1 = (TextView) hiddenInfo1.findViewById(R.id.categoryname);
                                final JSONObject jobj = jarr.getJSONObject(i);
                                String category_name = jobj.getString("name");

                                // Replaces the HTML entity so titles such as "Arts &amp; Crafts"
                                // show as "Arts & Crafts".
                                tv1.setText(jobj.getString("name").replaceAll("&amp;", "&"));
                                final String cat_id = jobj.getString("category_id");

                                seeall = (TextView) hiddenInfo1.findViewById(R.id.seeallcateg);

                                seeall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        Fragment fragment = new Sort_Filter();
                                        Bundle args = new Bundle();
                                        // The category id travels as the Category_id argument; the
                                        // back stack entry lets the back key return to this
                                        // catalog.
                                        args.putString("Category_id", cat_id);
                                        fragment.setArguments(args);

                                        if (fragment != null) {
                                            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("Catalog").commit();

                                        }
                                    }
                                });


                                // Each category object must carry a product array; if one is
                                // missing, the exception stops the building of rows.
                                JSONArray jarr1 = jobj.getJSONArray("product");

                                for (int i1 = 0; i1 < jarr1.length(); i1++) {
                                    LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                    LinearLayout myLayout2 = (LinearLayout) hiddenInfo1.findViewById(R.id.show_product1);
                                    // Product cards go into the current row's show_product1
                                    // container, so each category lists its own products.
                                    View hiddenInfo2 = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout2, false);

                                    tv2 = (TextView) hiddenInfo2.findViewById(R.id.pricethreehr);
                                    tv3 = (TextView) hiddenInfo2.findViewById(R.id.namethreehr);
                                    img1 = (ImageView) hiddenInfo2.findViewById(R.id.imgthreehr1);
                                    img2 = (ImageView) hiddenInfo2.findViewById(R.id.elefav1);

                                    img2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // the product id of this row is kept in the view's tag
                                            addwishlist(key_id, (String) arg0.getTag());

                                        }
                                    });
                                    // The product_id field is overwritten on every card, so the id
                                    // is also saved as the heart icon's tag for its click handler
                                    // to read.
                                    final JSONObject jobj1 = jarr1.getJSONObject(i1);
                                    product_id = jobj1.getString("product_id");
                                    img2.setTag(product_id);
                                    // jobj1 is final per iteration, so this handler always reads
                                    // the id of its own product, not the last one parsed.
                                    img1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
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


                                    String product = jobj1.getString("name");
                                    tv3.setText(jobj1.getString("name"));

                                    String price = jobj1.getString("price");
                                    tv2.setText(jobj1.getString("price"));

                                    // Glide loads the image URL from the response into the card's
                                    // image view.
                                    Glide.with(getActivity())
                                            .load(jobj1.getString("image"))
                                            .into(img1);

                                    // The card is attached only after all of its text, tag and
                                    // listeners are set.
                                    myLayout2.addView(hiddenInfo2);




                                }
                                // The row is added to category2 only after all of its product
                                // cards have been attached.
                                myLayout1.addView(hiddenInfo1);
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);



        return view;
    }
    /**
     * Posts the customer and product ids as form fields; a success leaves the screen unchanged,
     * and only a failure shows a toast.
     */
    void addwishlist(String custmer_id, String product_id){
        new VUBaseAsyncTask(getActivity(), null, true,"https://www.store.example/api/customer/addproductinwishlist", "POST", new String[]{"customer_id", "product_id"}, new String[]{custmer_id, product_id},
        new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Same detach guard as the catalog request, since the toast needs an attached
                // activity.
                if (getActivity() == null) return;
                if (success == 1 && result != null) {


                } else {
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(R.menu.menu_sort_filter, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

}
