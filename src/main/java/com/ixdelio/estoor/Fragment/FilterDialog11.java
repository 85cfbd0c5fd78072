/*
 * Shows a filter dialog with collapsible brand, price and star-rating sections, then hands the
 * chosen filters to a Sort_Filter1 fragment. When the view is created, it wires the toggles and
 * touch handling and fires two POST requests with the search text; their results fill the brand
 * and price lists through adapters. Pressing OK copies the adapters' selections into the public
 * static fields va, mn and mx, and puts a comma list of checked ratings into str and the "rate"
 * argument. It then swaps Sort_Filter1 into container8 on the back stack, passing a copy of the
 * dialog's arguments, and closes the dialog. The static fields are shared by every instance, so
 * values from an earlier dialog can remain until they are overwritten.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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

import com.ixdelio.estoor.Adapter.FilterAdapter;
import com.ixdelio.estoor.Adapter.FilterPriceAdapter;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.Sort_Filter1;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialog11 extends DialogFragment{

    ListView brandList, priceList;
    ImageView brand_arrow, price_arrow, rating_arrow;
    LinearLayout rating_list, listLayout, all_brand, all_price;
    CheckBox cb1, cb2, cb3, cb4, cb5, brand_ch, price_ch, cb_all_brand, cb_all_price;
    String brand_id, brand_iid;
    Button filter_ok;
    FragmentManager fragmentManager;
    /**
     * These four are static, so every dialog instance and any other class reads and writes the
     * same values. Only str is cleared when a view is created.
     */
    public static String str = "", va = "", mn = "", mx = "";
    Bundle bundle;
    String min_price, max_price;
    int total;
    boolean check;

    StringBuilder builder;
    StringBuffer brandBuffer, priceBuffer, ratingBuffer;
    String b_id;
    String prefs_b_id;
    private SharedPreferences prefs;
    FilterAdapter filterAdapter;

    /**
     * Builds the dialog view, then attaches handlers for OK, the three section toggles and the two
     * lists' touches. It starts both list requests and returns the root view before any response
     * has arrived.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_filter_by, container, false);
        getDialog().setTitle("FILTER BY");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // getArguments() must be non-null here. getBrand and price_range also read "search_result"
        // from the same arguments.
        brand_id = getArguments().getString("brand_id");
        brand_iid = getArguments().getString("brand_iid");
        // Copying the arguments keeps the later "rate" put out of the dialog's own Bundle, while
        // every incoming key still passes on to Sort_Filter1.
        bundle = new Bundle(getArguments());

        brandBuffer = new StringBuffer("");
        priceBuffer = new StringBuffer("");
        ratingBuffer = new StringBuffer("");
        builder = new StringBuilder();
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

        cb_all_brand = (CheckBox) rootView.findViewById(R.id.chk_all_brands);
        cb_all_price = (CheckBox) rootView.findViewById(R.id.chk_all_price);

        all_brand = (LinearLayout) rootView.findViewById(R.id.layout_all_brand);
        all_price = (LinearLayout) rootView.findViewById(R.id.layout_all_price);
        // Because of this reset, str stays empty after OK unless a rating box is checked in this
        // dialog. va, mn and mx get no such reset.
        str = "";

        filter_ok = (Button) rootView.findViewById(R.id.filter_ok);

        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentManager = getActivity().getSupportFragmentManager();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = new Sort_Filter1();

                // A list gets its adapter only when its server call returns with flag 1. Until then
                // its values keep whatever they held before.
                if (brandList.getAdapter() != null)
                    va = ((FilterAdapter) brandList.getAdapter()).getSelectedItem();

                if (priceList.getAdapter() != null) {
                    mn = ((FilterPriceAdapter) priceList.getAdapter()).getSelectedItemmin();
                    mx = ((FilterPriceAdapter) priceList.getAdapter()).getSelectedItemmax();
                }
                Log.d("selected iddddd", va);

                // With boxes 1 and 3 checked, str becomes " 1,3,": a leading space, then each
                // checked value in ascending order, each followed by a comma.
                if(cb1.isChecked() || cb2.isChecked() || cb3.isChecked() || cb4.isChecked() || cb5.isChecked()) {

                    str = " ";
                    if(cb1.isChecked()) {
                        str = str.concat("1,");
                    }
                    if(cb2.isChecked()) {
                        str = str.concat("2,");
                    }
                    if(cb3.isChecked()) {
                        str = str.concat("3,");
                    }
                    if(cb4.isChecked()) {
                        str = str.concat("4,");
                    }
                    if(cb5.isChecked()) {
                        str = str.concat("5,");
                    }
                    // "rate" is put only when at least one box is checked.
                    bundle.putString("rate", str);
                    Log.d("append rate string", str);
                }

                // When no box is checked, the bundle carries whatever "rate" the incoming
                // arguments held, if any.
                fragment.setArguments(bundle);

                if (fragment != null) {
                    // addToBackStack lets the back button return to the content that container8
                    // held before. The dialog is dismissed right after the commit.
                    fragmentManager.beginTransaction().replace(R.id.container8, fragment).addToBackStack("Catalog").commit(); }
                dismiss();
            }
        });

        brand_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the list and its "all" row are shown only when both are hidden. If either
                // one is visible, a tap hides both.
                if (brandList.getVisibility() == View.GONE && all_brand.getVisibility() == View.GONE) {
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
                // Ratings have no "all" row, so this toggle flips only the checkbox container.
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
                // Follows the same rule as the brand toggle: both price views are shown only when
                // both are hidden, otherwise both are hidden.
                if (priceList.getVisibility() == View.GONE && all_price.getVisibility() == View.GONE) {
                    priceList.setVisibility(View.VISIBLE);
                    all_price.setVisibility(View.VISIBLE);
                } else {
                    priceList.setVisibility(View.GONE);
                    all_price.setVisibility(View.GONE);
                }

            }
        });

        // Let the list scroll inside the dialog instead of the parent intercepting the gesture
        brandList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case (MotionEvent.ACTION_DOWN):
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case (MotionEvent.ACTION_UP):
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Passing the event on lets the list still scroll and react to taps. Returning
                // true marks the event as consumed by this listener.
                v.onTouchEvent(event);
                return true;
            }
        });

        // Same handling as the brand list, so that price rows scroll inside the dialog.
        priceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case (MotionEvent.ACTION_DOWN):
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case (MotionEvent.ACTION_UP):
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
        // Both requests post the search text to the same endpoint. On the serial executor they
        // run one after the other.
        getBrand();
        price_range();

        // checkAll goes to whatever adapter is set when the box changes. Toggling before the data
        // arrives finds no adapter, so no row is picked.
        cb_all_brand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Passing cb_all_brand into the adapter gives the adapter the same box this listener
            // watches.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (brandList.getAdapter() != null)
                    ((FilterAdapter) brandList.getAdapter()).checkAll(isChecked);
            }
        });

        cb_all_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (priceList.getAdapter() != null)
                    ((FilterPriceAdapter) priceList.getAdapter()).checkAll(isChecked);
            }
        });

        return rootView;
    }

    /**
     * Posts an empty category_id and the "search_result" argument, and fills brandList from the
     * response's "brand_array".
     */
    void getBrand() {
        VUBaseAsyncTask baseTask = new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/getproduct", "POST", new String[]{"category_id", "search"}, new String[]{"", getArguments().getString("search_result")},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int flag, JSONObject jsonObject) {
                        // If the fragment is no longer attached, the response is dropped, so no
                        // adapter is built without a context.
                        if (getActivity() == null) return;
                        if(flag == 1) {
                            try {
                                // Each row binds the "name" field to brand_name, and
                                // "manufacturer_id" is given to the adapter as the key field for
                                // the row.
                                brandList.setAdapter(new FilterAdapter(getActivity(), jsonObject.getJSONArray("brand_array"), R.layout.brand_list,
                                        new String[] {"name"}, new int[] {R.id.brand_name}, "manufacturer_id", cb_all_brand));
                            } catch (JSONException e) {
                                // If "brand_array" is missing or not an array, the list keeps no
                                // adapter. OK then leaves va unchanged, and the "all" box has no
                                // effect.
                                e.printStackTrace();
                            }

                        }
                    }
                });
        baseTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Sends the same request as getBrand but reads "price_range_array", so the same response shape
     * serves both lists.
     */
    void price_range(){
        VUBaseAsyncTask baseTask = new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/getproduct", "POST", new String[]{"category_id", "search"}, new String[]{"", getArguments().getString("search_result")},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int flag, JSONObject jsonObject) {
                        if (getActivity() == null) return;
                        if(flag == 1) {
                            try {
                                // Rows bind "price_text" to price_name. The key field is passed as
                                // an empty string, unlike the brand adapter, and the adapter
                                // provides the min and max read on OK.
                                priceList.setAdapter(new FilterPriceAdapter(getActivity(), jsonObject.getJSONArray("price_range_array"), R.layout.price_list,
                                        new String[]{"price_text"}, new int[]{R.id.price_name}, "", cb_all_price));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
        baseTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Sizes a list to show all of its rows without scrolling. Each row is built fresh with
     * getView(i, null, listView) and measured with (0, 0), which is an UNSPECIFIED MeasureSpec, so
     * its natural height is used.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter myListAdapter = listView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < myListAdapter.getCount(); i++) {
            View listItem = myListAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 48px with a 2px
        // divider give 144 + 2 × 2 = 148px.
        params.height = totalHeight + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }
}
