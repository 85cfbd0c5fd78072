/*
 * Shows the rules for earning reward points, fetched from the server, and offers two actions:
 * claiming today's points for the stored user, or opening the redeem screen. onCreateView adds a
 * header to the list and starts the rules request, and the fragment itself handles both button
 * clicks. Both requests run on the serial executor and return through callbacks that stop early
 * once the fragment has lost its activity. After a daily claim the container is replaced with
 * rewardd whatever the outcome.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.ixdelio.estoor.rewardd;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as the click listener lets one onClick switch on the view id serve both buttons.
 */
public class Earn_Reward extends Fragment implements View.OnClickListener {

    ListView earn_list;
    View headerView;
    Button get_reward,redeem_zone;
    View v;
    Fragment fragment;
    FragmentManager fragmentManager;
    private SharedPreferences prefs;
    /**
     * The stored user id, empty when none is saved; only the daily-points request uses it.
     */
    String key_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.earn_rewards,container,false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        key_id = prefs.getString("user_id", "");


        earn_list = (ListView)view.findViewById(R.id.earn_list);
        get_reward = (Button)view.findViewById(R.id.get_reward);
        redeem_zone = (Button)view.findViewById(R.id.earn_reward_redeem);
        redeem_zone.setOnClickListener(this);
        get_reward.setOnClickListener(this);

        // Inflated without a parent so it can be attached as the list header; it is added here,
        // before the callback sets the adapter, which older ListView versions require.
        headerView = View.inflate(getActivity(), R.layout.earn_reward_header, null);

        earn_list.addHeaderView(headerView, null, true);

        // The request starts as soon as the view is built, and the list shows only the header
        // until the callback sets an adapter.
        earn_reward_list();
        Log.d("contextearn", "" + getActivity().getApplicationContext());


        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.get_reward:
                getReward();
                break;

            case R.id.earn_reward_redeem:
                fragmentManager = getActivity().getSupportFragmentManager();
                 fragment = new Redeem_Products();
                if (fragment != null) {
                    // Pushing the transaction under the name "reward" means Back pops
                    // Redeem_Products and returns to this screen.
                    fragmentManager.beginTransaction().replace(R.id.container1, fragment).addToBackStack("reward").commit();

                }
                break;
        }
    }


    void earn_reward_list(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/earn/rewardpoints", "GET", new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int taskCode, JSONObject response) {
                if (getActivity() == null) return;
                // Only a taskCode of 1 with a body fills the list; any other result, or a JSON
                // error that is just printed, leaves the list showing only the header.
                if (taskCode == 1 && response != null) {
                    try {
                        // Each object in "reward_array" becomes a row whose rule_id, name and
                        // reward_point keys are bound by position to earn_id, earn_rule and
                        // earn_rew_pt, so both arrays need the same order and length.
                        earn_list.setAdapter(new JSONArrayAdapter(getActivity(), response.getJSONArray("reward_array"), R.layout.earn_reward_list, new String[]{"rule_id","name","reward_point"}, new int[]{R.id.earn_id,R.id.earn_rule,R.id.earn_rew_pt}));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    void getReward(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/dailypoints/"+key_id, "GET", new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int taskCode, JSONObject response) {
                if (getActivity() == null) return;
                // Any other result, including a failed request or an empty body, shows the message
                // saying today's reward has already been added.
                if (taskCode == 1 && response != null) {
                        Toast.makeText(getActivity(),"You received the reward points.",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(),"Today’s Reward has been added",Toast.LENGTH_LONG).show();
                }
                // Runs on both paths; the transaction is not added to the back stack, so Back does
                // not come back to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container1, new rewardd()).commit();
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
