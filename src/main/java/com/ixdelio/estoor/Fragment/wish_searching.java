/*
 * Shows the wishlist of the customer whose id arrives in the "CID" argument, as a list without row
 * actions. onCreateView reads that id and calls getWishList. Its callback binds the "product"
 * array to the list through a JSONArrayAdapter. Tapping a row opens Product_Page for the
 * product_id recorded at that position.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Product_Page;
import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class wish_searching extends Fragment {
    /**
     * ListView that receives the adapter once the fetch succeeds.
     */
    ListView wishlist;
    String key_id;
    /**
     * Maps a list position to that row's product_id string. It is filled as rows are bound and
     * read when a row is tapped.
     */
    List produt_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_searching, container, false);
        wishlist=(ListView)view.findViewById(R.id.swishlist);
        produt_id=new ArrayList();
        // Needs arguments containing "CID"; the value is sent as customer_id in the request.
        key_id=getArguments().getString("CID");
        getWishList();
        return view;
    }


    /**
     * Posts customer_id and binds the result only when success == 1. Any other result leaves the
     * list without an adapter, and no empty-state view is shown.
     */
    void getWishList(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproductfromwishlist", "POST", new String[]{"customer_id"},
                new String[]{key_id}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The callback returns early once the fragment has been detached, since the
                // adapter and Glide need the activity.
                if (getActivity() == null) return;
                if (success == 1) {


                    try {
                        // Unlike the editable wishlist, the third column binds the "stock" field
                        // to prod_stock, and no quantity label is applied afterwards.
                        wishlist.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"),
                                R.layout.list_of_wishlist, new String[]{"name", "model", "stock", "price"}, new int[]{R.id.prod_name, R.id.prod_model, R.id.prod_stock, R.id.prod_price},"product_id") {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                ImageView img = (ImageView) view.findViewById(R.id.wish_image);
                                final JSONObject item = (JSONObject) getItem(position);
                                // Pads with empty strings so set() stays in range when positions
                                // are bound out of order. For example, binding position 2 first
                                // adds three entries and then sets index 2.
                                try {
                                    while (produt_id.size() <= position) produt_id.add("");
                                    produt_id.set(position, item.getString("product_id"));
                                    // Replaced on every row bind. The loop opens Product_Page only
                                    // for a position already recorded in produt_id.
                                    wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                            for (int h = 0; h < produt_id.size(); h++) {

                                                if (h == position) {
                                                    final String p = produt_id.get(position).toString();
                                                    Intent i = new Intent(getActivity(), Product_Page.class);
                                                    i.putExtra("product_key", p);
                                                    startActivity(i);
                                                    Log.d("iid", p);
                                                }
                                            }


                                        }
                                    });


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d("insideppid", "" + produt_id);
                                try {
                                    // A missing "image" key or a load that Glide rejects is caught
                                    // here, leaving the row without a picture.
                                    Glide.with(getActivity()).load(item.getString("image")).into(img);
                                    Log.d("image", item.getString("image"));
                                } catch (JSONException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                                // Read-only list: hide delete and add-to-cart actions
                                ImageView delimg=(ImageView)view.findViewById(R.id.delete_wishlist);
                                ImageView add_cart = (ImageView) view.findViewById(R.id.add_cart);
                                delimg.setVisibility(View.GONE);
                                add_cart.setVisibility(View.GONE);


                                return view;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
