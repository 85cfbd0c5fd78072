/*
 * Shows the customer's past orders and opens the detail of one on tap. onCreateView reads the
 * stored user_id, warns when offline, starts order_history1 and installs a touch listener that
 * keeps the list's gestures from being taken by its parent. order_history1 fetches the order JSON
 * and sets an adapter whose getView adds a product count to each row. It also adds a link that
 * replaces container10 with View_All_Order and passes the row's order_id. Rows are bound only
 * after the request finishes, so the list is empty until then.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_order_history extends Fragment {

    View view;

    ListView order_history;
    String key_id;
    private SharedPreferences prefs;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.orderr_his, container, false);

        order_history = (ListView) view.findViewById(R.id.orderlist);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here and used in the order request URL in order_history1.
        key_id = prefs.getString("user_id", "");

        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        order_history1();

        // Holding interception from press to release keeps a scrolling ancestor from taking over a
        // drag that started on the list.
        order_history.setOnTouchListener(new View.OnTouchListener() {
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

                // The event is forwarded to the list's own handler and reported as consumed, so
                // the list still scrolls and clicks while no other touch listener sees it.
                v.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }

    void  order_history1(){

        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/vieworder/"+ key_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Binding is skipped if the fragment was detached while the request ran, since
                // both the adapter and the click handler need the activity.
                if (getActivity() == null) return;

                if(success==1){
                    try {

                        // Six keys of each order object are paired by position with six row views;
                        // for example, order_status goes to pro_status and total goes to
                        // total_pro.
                        order_history.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("order_array"), R.layout.order_history_list,
                                new String[]{"order_id","date_added","payment_firstname","payment_lastname","total","order_status"},
                                new int[]{R.id.ord_id,R.id.date_added,R.id.cust_firstname,R.id.cust_lastname,R.id.total_pro,R.id.pro_status})
                        {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // The base adapter inflates or recycles the row and fills the six
                                // mapped fields. The extra work below runs for every row shown,
                                // including recycled ones.
                                View view=super.getView(position,convertView,parent);
                                final JSONObject item = (JSONObject) getItem(position);
                                TextView prod_size= (TextView) view.findViewById(R.id.pro_size);


                                try {

                                    String data=item.getString("date_added");


                                    final JSONArray jarr= item.getJSONArray("order_product_array");


                                    // The product count is the length of the nested
                                    // order_product_array, so an order with three products shows
                                    // "3".
                                    int pro_size=jarr.length();
                                    String count =String.valueOf(pro_size);

                                    Log.d("array length",""+pro_size);

                                    prod_size.setText(count);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final TextView see= (TextView) view.findViewById(R.id.view_order_all);

                                // The row's JSON object is stored on the link, so the click reads
                                // the order shown now even after the row view is recycled for
                                // another position.
                                see.setTag(item);

                                see.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if(v.getTag()!=null) {
                                            try {

                                                // If order_id is missing, this throws and navigation
                                                // is skipped, leaving the screen unchanged.
                                                String a_id = ((JSONObject) v.getTag()).getString("order_id");

                                                FragmentManager fm = getActivity().getSupportFragmentManager();


                                                Bundle b = new Bundle();

                                                Fragment fragment = new View_All_Order();

                                                if (fragment != null) {
                                                    FragmentManager fm1 = getActivity().getSupportFragmentManager();
                                                    FragmentTransaction ft = fm1.beginTransaction();
                                                    // View_All_Order receives the id under the AID key
                                                    // in its arguments.
                                                    b.putString("AID",a_id);
                                                    fragment.setArguments(b);


                                                    // Adding to the back stack lets Back return to this
                                                    // list; replace removes whatever fragment sits in
                                                    // container10.
                                                    ft.addToBackStack("add_book");
                                                    ft.replace(R.id.container10, fragment);
                                                    ft.commit();
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }
                                });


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
