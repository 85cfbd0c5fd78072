/*
 * Lists the signed-in customer's transactions. onCreateView reads the stored user_id, wires the
 * list, its header row and the empty-state views, and warns when offline. It then calls trans_his,
 * which fetches the transaction JSON for that id and either binds it to the list or swaps the list
 * and total for the empty message. The callback runs after onCreateView has returned, so it
 * depends on the view fields set there.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class My_Transactions extends Fragment {
    View view;
    ListView trans_list;
    TextView nothing;
    LinearLayout total_transac;
    private SharedPreferences prefs;
    String key_id1;
    View headerView;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.my_transactions,container,false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The id is read once per view creation and appended to the request URL in trans_his, so a
        // changed login is seen only when the view is recreated.
        key_id1 = prefs.getString("user_id", "");
        nothing= (TextView) view.findViewById(R.id.nothing_trans);
        trans_list= (ListView) view.findViewById(R.id.trans_list);

        headerView = View.inflate(getActivity(), R.layout.transaction_header, null);
        // The header is added before any adapter is set in the callback, which older Android
        // releases require. Passing true makes the header row selectable.
        trans_list.addHeaderView(headerView, null, true);
        total_transac= (LinearLayout) view.findViewById(R.id.totaltransac);

        // The dialog only informs the user; the request in trans_his is still issued.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        trans_his();
        return view;
    }



    void trans_his(){

        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/transaction/"+ key_id1, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The response can arrive after the fragment is detached, when getActivity()
                // returns null and the adapter cannot be built.
                if (getActivity() == null) return;

                if(success==1){
                    try {

                        // Each object in transaction_array becomes one row, with its date_added,
                        // description and amount keys paired by position with the three text
                        // views.
                        trans_list.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("transaction_array"), R.layout.my_transac_list,
                                new String[]{"date_added","description","amount"},
                                new int[]{R.id.trans_date,R.id.trans_desc,R.id.trans_amt})
                        {
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else{

                    // Any status other than 1 replaces the list and total panel with the empty
                    // message. INVISIBLE keeps their space in the layout.
                    nothing.setVisibility(View.VISIBLE);
                    trans_list.setVisibility(View.INVISIBLE);
                    total_transac.setVisibility(View.INVISIBLE);

                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
}
