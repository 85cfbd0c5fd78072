/*
 * Fetches one fixed subcategory listing from the shop API and fills the screen with category
 * sections, each with a row of product cards. onCreateView reads the stored user id and starts the
 * GET request, and the callback builds every view once the response returns. A section's see-all
 * link opens a Sort_Filter fragment for its category id. A card's picture opens Product_Page for
 * that product, and its second image adds the product to the wishlist through addwishlist under
 * the stored user id.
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

/**
 * The view fields are overwritten for each section and card built, so after a load they refer to
 * the last ones built. The listeners rely on captured values or view tags instead.
 */
public class Party_Supplies extends Fragment {
    TextView tv1, tv2, tv3;
    ImageView img1, img2;
    TextView seeall;
    LinearLayout searchingele;
    String product_id;
    EditText inputSearch;
    private SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here because the fragment manager attaches the returned view.
        // Sections go into its category2 container.
        final View view = inflater.inflate(R.layout.fragment_electronics,container,false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The value is an empty string when no user_id is stored, and it is sent as customer_id by
        // every wishlist tap from this view.
        final String key_id = prefs.getString("user_id", "");
        // Required for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        // The callback uses getActivity() and the inflated views, so it returns at once when
        // the fragment has left. The serial executor runs this request and any
        // wishlist posts one at a time, in the order they were submitted.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/getsubcategory/1539", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(final int success, JSONObject result) {
                if (getActivity() == null) return;
                // A failure, a null body or a missing Category key leaves the inflated layout
                // without sections.
                if (success == 1 && result != null && result.has("Category")) {
                    // A JSONException anywhere ends both loops. Sections already attached remain
                    // and later ones are skipped.
                    try {
                        JSONArray jarr = result.getJSONArray("Category");

                        for (int i = 0; i < jarr.length(); i++) {
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_detail);
                            LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.category2);
                            // Inflated against myLayout for its layout params but attached only at
                            // the end of this pass, once its products are in place.
                            View hiddenInfo = getActivity().getLayoutInflater().inflate(R.layout.electrical_data, myLayout, false);
                            tv1 = (TextView) hiddenInfo.findViewById(R.id.categoryname);


                            JSONObject jobj = jarr.getJSONObject(i);
                            String title = jobj.getString("name");
                            // Only the &amp; entity is decoded. replaceAll takes a regex, but this
                            // pattern has no special characters.
                            tv1.setText(jobj.getString("name").replaceAll("&amp;", "&"));
                            // Captured by the click listener, so each section's link opens its own
                            // category.
                            final String cat_id = jobj.getString("category_id");
                            seeall = (TextView) hiddenInfo.findViewById(R.id.seeallcateg);
                            seeall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The link replaces the content of R.id.container with
                                    // Sort_Filter, passing the id under Category_id. The Catalog
                                    // back stack entry returns the user here on back.
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    Fragment fragment = new Sort_Filter();
                                    Bundle args = new Bundle();
                                    args.putString("Category_id", cat_id);
                                    fragment.setArguments(args);


                                    if (fragment != null) {


                                        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("Catalog").commit();
                                    }

                                }
                            });


                            // A category without a product array throws here, stopping the parse
                            // at this section.
                            JSONArray jarr1 = jobj.getJSONArray("product");

                            for (int i1 = 0; i1 < jarr1.length(); i1++) {
                                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.product_detail);
                                // Cards are placed in the current section's show_product1
                                // container.
                                LinearLayout myLayout1 = (LinearLayout) hiddenInfo.findViewById(R.id.show_product1);
                                View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.product_info, myLayout1, false);
                                tv2 = (TextView) hiddenInfo1.findViewById(R.id.pricethreehr);
                                tv3 = (TextView) hiddenInfo1.findViewById(R.id.namethreehr);
                                img1 = (ImageView) hiddenInfo1.findViewById(R.id.imgthreehr1);
                                img2 = (ImageView) hiddenInfo1.findViewById(R.id.elefav1);
                                img2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // the product id of this row is stored as the view's tag
                                        addwishlist(key_id, (String) v.getTag());
                                    }
                                });


                                final JSONObject jobj1 = jarr1.getJSONObject(i1);
                                product_id = jobj1.getString("product_id");
                                // The tag is read only on a tap, after this line has run. For
                                // example, a product_id of 17 makes the tap call
                                // addwishlist(key_id, "17").
                                img2.setTag(product_id);

                                img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String prod_id = null;
                                        try {
                                            // If the id cannot be read, prod_id stays null and
                                            // Product_Page is still started with a null
                                            // product_key extra.
                                            prod_id = jobj1.getString("product_id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent i = new Intent(getActivity(), Product_Page.class);
                                        i.putExtra("product_key", prod_id);
                                        startActivity(i);

                                    }
                                });


                                String name = jobj1.getString("name");
                                tv3.setText(jobj1.getString("name"));
                                String price = jobj1.getString("price");
                                tv2.setText(jobj1.getString("price"));


                                // Glide fetches the image asynchronously and sets it on img1 when
                                // done, following the activity's lifecycle.
                                Glide.with(getActivity()).load(jobj1.getString("image")).into(img1);

                                // Each card is attached to its section before that section reaches
                                // the screen.
                                myLayout1.addView(hiddenInfo1);
                            }

                            myLayout.addView(hiddenInfo);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        return view;
    }
    /**
     * Sends customer_id and product_id as form fields. It shares the serial executor with the
     * category request, so it runs only after any earlier queued task.
     */
    void addwishlist(String custmer,String product){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/addproductinwishlist", "POST",
                new String[]{"customer_id", "product_id"}, new String[]{custmer,product}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                // Success shows nothing. Any other result, including a null one, shows a retry
                // toast while the fragment is still attached.
                if (success == 1 && result != null) {

                }

                else {
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        // Uses the activity's inflater for menu_sort_filter, then finds the search item.
        getActivity().getMenuInflater().inflate(R.menu.menu_sort_filter,menu);
        MenuItem searchViewItem = menu.findItem(R.id.search);


    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The base result is false for fragments, so the item is passed on to the activity or
        // other fragments.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
