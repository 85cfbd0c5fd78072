/*
 * Lets the user pick brand, price-range and star-rating filters for one product category, then
 * reopens the sorting screen. On creation it reads the category id from default shared
 * preferences, wires arrow buttons that show or hide each section, and starts two serial POST
 * requests to the same endpoint that fill the brand and price lists from "brand_array" and
 * "price_range_array". The two "all" checkboxes set flags that the OK handler reads. OK copies the
 * chosen rating, brand and price bounds into the public static fields str, va, mn and mx, which
 * outlive this dialog instance, then starts Activity_Sorting and dismisses itself.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.Activity_Sorting;
import com.ixdelio.estoor.Adapter.FilterAdapter;
import com.ixdelio.estoor.Adapter.FilterPriceAdapter;
import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialog extends DialogFragment {
    FragmentManager fragmentManager;
    int tempCount;
    StringBuffer buil, buil2, buil3;
    StringBuilder buil4;
    String brand_id;
    String brand_iid;
    String b_id;
    LinearLayout mainLayout, all_brand, all_price;
    CheckBox cb1, cb2, cb3, cb4, cb5, cb_all_brand, cb_all_price;
    CheckBox brand_ch, price_ch;
    boolean check;
    Button filter_ok;
    ListView brandList, priceList;
    LinearLayout rating_list;
    /**
     * Filled by the OK handler: str is the rating list such as " 1,3,", va the brand selection,
     * and mn and mx the price bounds. Only str is reset when a new view is created, so va, mn and
     * mx keep the previous dialog's values until OK overwrites them.
     */
    public static String str = "", va = "", mn = "", mx = "";
    ImageView brand_arrow, rating_arrow, price_arrow;
    FilterAdapter filterAdapter;
    Bundle filterBundle;
    /**
     * Each is "1" while its "all" checkbox is checked and "0" otherwise; both start at "0" each
     * time the view is created.
     */
    String all_pr,all_br;
    /**
     * Category id sent in both requests; when the preference key "cat_id" is absent, the literal
     * "nothing found" is sent instead.
     */
    String prefs_b_id;
    String min_price, max_price;
    private SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_filter_by, container, false);
        getDialog().setTitle("FILTER BY");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // getArguments() is used without a check, so the dialog must be created with an arguments
        // Bundle.
        brand_id = getArguments().getString("brand_id");
        brand_iid = getArguments().getString("brand_iid");
        all_pr="0";
        all_br="0";
        filterBundle = new Bundle();
        buil = new StringBuffer("");
        buil2 = new StringBuffer("");
        buil3 = new StringBuffer("");
        buil4 = new StringBuilder();
        prefs_b_id = prefs.getString("cat_id", "nothing found");
        brandList = (ListView) rootView.findViewById(R.id.brand_array);
        rating_list = (LinearLayout) rootView.findViewById(R.id.lin_rate);
        brand_arrow = (ImageView) rootView.findViewById(R.id.brand_arrow);
        rating_arrow = (ImageView) rootView.findViewById(R.id.rating_arrow);
        priceList = (ListView) rootView.findViewById(R.id.price_array);
        price_arrow = (ImageView) rootView.findViewById(R.id.price_arrow);
        cb1 = (CheckBox) rootView.findViewById(R.id.ones);
        cb2 = (CheckBox) rootView.findViewById(R.id.twos);
        cb3 = (CheckBox) rootView.findViewById(R.id.threes);
        cb4 = (CheckBox) rootView.findViewById(R.id.fours);
        cb5 = (CheckBox) rootView.findViewById(R.id.fives);
        cb_all_brand = (CheckBox)rootView.findViewById(R.id.chk_all_brands);
        cb_all_price = (CheckBox)rootView.findViewById(R.id.chk_all_price);
        all_brand = (LinearLayout)rootView.findViewById(R.id.layout_all_brand);
        all_price = (LinearLayout)rootView.findViewById(R.id.layout_all_price);
        // Cleared here so that if no star box is checked on OK, the rating from an earlier dialog
        // does not carry over.
        str = "";
        filter_ok = (Button) rootView.findViewById(R.id.filter_ok);
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("expected",mx + "    "+ mn);
                // With "all prices" checked the bounds are sent as "". Otherwise they come from
                // the price adapter. If that list has not loaded yet, the call on a null adapter
                // throws, the catch swallows it, and mn and mx keep their old values.
                if(all_pr.equals("1")){
                    mn ="" ;
                    mx = "";
                }
                else {
                    try {
                        mn = ((FilterPriceAdapter) priceList.getAdapter()).getSelectedItemmin();
                        mx = ((FilterPriceAdapter) priceList.getAdapter()).getSelectedItemmax();
                    } catch (Exception e) {
                        Log.d("catch", "catch");
                    }
                }
                if (all_br.equals("1")){
                    va = "";
                } else if (brandList.getAdapter() != null) {
                    // As with the prices, a list not yet loaded keeps whatever va held before.
                    va = ((FilterAdapter) brandList.getAdapter()).getSelectedItem();
                }
                // The string starts with a space and each chosen star adds "n,". For example, with
                // boxes 1 and 3 checked, str becomes " 1,3,". With none checked, str stays "" from
                // onCreateView.
                if (cb1.isChecked() || cb2.isChecked() ||cb3.isChecked() || cb4.isChecked() ||cb5.isChecked() ){
                    str = " ";
                    if (cb1.isChecked())
                        str = str.concat("1,");
                    if (cb2.isChecked())
                        str = str.concat("2,");
                    if (cb3.isChecked())
                        str = str.concat("3,");
                    if (cb4.isChecked())
                        str = str.concat("4,");
                    if (cb5.isChecked())
                        str = str.concat("5,");
                    filterBundle.putString("rate", str);
                    Log.d("append rate string", str);
                }
                // The Intent carries no extras; the choices travel only through the static fields
                // set above.
                Intent i = new Intent(getActivity(), Activity_Sorting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                dismiss();
            }
        });

        brand_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and its "all" row are toggled together, and both are shown only when
                // both are currently gone.
                if (brandList.getVisibility() == View.GONE &&
                        all_brand.getVisibility() == View.GONE) {
                    brandList.setVisibility(View.VISIBLE);
                    all_brand.setVisibility(View.VISIBLE);

                } else {
                    brandList.setVisibility(View.GONE);
                    all_brand.setVisibility(View.GONE);
                }
            }
        });

        rating_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rating boxes sit in a plain layout, so only that layout is toggled.
                if (rating_list.getVisibility() == View.GONE) {
                    rating_list.setVisibility(View.VISIBLE);

                } else {
                    rating_list.setVisibility(View.GONE);

                }
            }
        });
        price_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (priceList.getVisibility() == View.GONE &&
                        all_price.getVisibility() == View.GONE) {
                    priceList.setVisibility(View.VISIBLE);
                    all_price.setVisibility(View.VISIBLE);
                } else {
                    priceList.setVisibility(View.GONE);
                    all_price.setVisibility(View.GONE);
                }
            }
        });
        brandList.setOnTouchListener(new View.OnTouchListener() {

            // Lets the list scroll inside a scrolling parent
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the parent's interception; moves in between are still
                // passed to the list below.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true consumes the event after the ListView has handled it, so no other
                // listener sees it.
                return true;
            }
        });
        priceList.setOnTouchListener(new View.OnTouchListener() {

            // Lets the list scroll inside a scrolling parent
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        // Both requests run on the serial executor, so the price request starts only after the
        // brand request finishes. Each one fills its list independently when its response arrives.
        getBrand();
        price_range();

        cb_all_brand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the box is ticked before the list loads, no rows are ticked, but all_br still
                // becomes "1", so OK sends brands as "".
                if (brandList.getAdapter() != null)
                    ((FilterAdapter) brandList.getAdapter()).checkAll(isChecked);
                // While the box is checked, brands are sent as "".
                all_br = isChecked ? "1" : "0";
            }
        });
        cb_all_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (priceList.getAdapter() != null)
                    ((FilterPriceAdapter) priceList.getAdapter()).checkAll(isChecked);
                // Like the brand box, while it is checked the price bounds are cleared on OK.
                all_pr = isChecked ? "1" : "0";
            }
        });
        return rootView;

    }
    void getBrand() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproduct",
                "POST", new String[]{"category_id"} , new String[]{prefs_b_id},
                new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int response, JSONObject obj) {
                // The response can arrive after the fragment has detached. Returning here avoids
                // building an adapter with a null context.
                if (getActivity() == null) return;
                // Any other response code, or a missing array, leaves the list without an adapter.
                // The OK handler and the "all" boxes treat that as not loaded.
                if (response == 1) {
                    try {
                        // Rows are keyed by "manufacturer_id", and the "all brands" box is handed
                        // to the adapter along with the data.
                        brandList.setAdapter(new FilterAdapter(getActivity(), obj.getJSONArray("brand_array"),
                                R.layout.brand_list, new String[]{"name"}, new int[] {R.id.brand_name}, "manufacturer_id",
                                cb_all_brand){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // The superclass binds the row first, and the text is then
                                // replaced with the cleaned name from the row's JSON object.
                                View view = super.getView(position, convertView, parent);
                                JSONObject jsonV = (JSONObject) getItem(position);
                                TextView tv = (TextView) view.findViewById(R.id.brand_name);
                                try {

                                    // Only the "&amp;" entity is turned back into "&"; other
                                    // entities are shown as sent.
                                    String name = jsonV.getString("name").replaceAll("&amp;", "&");
                                    tv.setText(name);
                                    Log.d("it",name);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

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

    void price_range(){ new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproduct",
            "POST", new String[]{"category_id"}, new String[]{prefs_b_id},
            new VUIBaseAsyncTask() {
        @Override
        public void onTaskCompleted(int response, JSONObject obj) {
            if (getActivity() == null) return;
            if (response == 1) {
                try {
                    // Unlike the brand list, an empty key is passed and the rows are shown without
                    // a custom getView.
                    priceList.setAdapter(new FilterPriceAdapter(getActivity(), obj.getJSONArray("price_range_array"),
                            R.layout.price_list, new String[]{"price_text"}, new int[]{R.id.price_name}, "",
                            cb_all_price));

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }
    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
   }
    /**
     * Sets a ListView's height to the sum of its rows plus the dividers between them, so it can
     * sit fully expanded inside a scrolling parent. For example, 3 rows of 40px with 2px dividers
     * give 120 + 2 × 2 = 124. The list must already have layout params, because they are read and
     * modified here.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter myListAdapter = listView.getAdapter();
        if (myListAdapter != null) {
            // sum the measured heights of all items
            int totalHeight = 0;
            for (int i = 0; i < myListAdapter.getCount(); i++) {
                // Passing null as the convert view makes the adapter inflate a fresh row for each
                // measurement.
                View listItem = myListAdapter.getView(i, null, listView);
                // A 0 spec is UNSPECIFIED, so each row reports its natural height without a width
                // constraint.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // items plus the dividers between them
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = totalHeight + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
            listView.setLayoutParams(params);

            Log.i("height of listItem:", String.valueOf(totalHeight));

        }
    }
}
