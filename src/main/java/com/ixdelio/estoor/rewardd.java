/*
 * Shows the signed-in user's reward points: a total, a list of past entries under a header, and a
 * button that opens Redeem_Products. onCreateView reads user_id from the default shared
 * preferences. With a non-empty id it calls reward, which fetches the points as JSON and fills in
 * the total and the list; otherwise it shows the empty-state text and hides the list. getReward
 * asks for the daily points and reports the outcome in reward_pts. Both requests run on
 * AsyncTask's serial executor, so they run one at a time, in the order they were started.
 */
package com.ixdelio.estoor;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.Fragment.Redeem_Products;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONObject;

public class rewardd extends Fragment {
    ListView lv;
    TextView total_reward,reward_pts,nothing,textReward;
    String key_id;
    Button redeem;
    View headerView;
    Fragment fragment;
    FragmentManager fragmentManager;
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewardd, container, false);
        lv=(ListView)view.findViewById(R.id.listview2);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Empty when no user_id is stored, which leads to the empty state below.
        key_id=prefs.getString("user_id","");
        total_reward=(TextView)view.findViewById(R.id.totalre);
        textReward=(TextView)view.findViewById(R.id.textReward);
        headerView = View.inflate(getActivity(),R.layout.reward_zone_header,null);
        // The header sits at list position 0, so the reward rows begin at position 1.
        lv.addHeaderView(headerView, null, true);
        nothing = (TextView)view.findViewById(R.id.nothing);
        Log.d("contextrewar",""+getParentFragment());
        reward_pts = (TextView)view.findViewById(R.id.rew_pts);
        redeem = (Button)view.findViewById(R.id.redeem);
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in container1 and puts the step on the back stack under
                // "reward", so Back returns to this screen.
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Redeem_Products();
                if (fragment != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container1, fragment)
                            .addToBackStack("reward")
                            .commit();

                }
            }
        });
// An empty id shows the "nothing" text and makes the list INVISIBLE, so it keeps its space in the
// layout.
if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)){
    reward();
}
else {
    nothing.setVisibility(View.VISIBLE);
    lv.setVisibility(View.INVISIBLE);
}
        /******** let the list scroll inside its scrolling parent ************/
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the parent may not take over the gesture, so the list scrolls
                // itself; on touch up the parent may intercept again. Other actions, such as MOVE,
                // leave the flag as it was.
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept
                        // touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept
                        // touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The list handles the event itself first, so it still scrolls and takes clicks,
                // and true marks the event as consumed here.
                return true;
            }
        });
        return  view;
  }
    /**
     * Sends a GET to the rewardpoints path with the user id appended; the callback treats taskCode
     * 1 with a non-null result as success.
     */
    void reward() {

        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api"
                + "/customer/rewardpoints/" + key_id, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int taskCode, JSONObject result) {
                        // Stops if the fragment has left its activity before the reply, since the
                        // adapter below needs that activity.
                        if (getActivity() == null) return;
                        if (taskCode == 1 && result != null) {
                            try {
                                // Expects total_reward as a string and reward_array as an array of
                                // objects whose date_added, description and points fields fill the
                                // three row views in that order.
                                total_reward.setText(result.getString("total_reward"));

                                JSONArrayAdapter dataAdap = new JSONArrayAdapter(
                                        getActivity(), result.getJSONArray("reward_array"),
                                        R.layout.reward_zone_list, new String[]{"date_added",
                                        "description", "points"}, new int[]{
                                        R.id.reward_date, R.id.reward_desc,
                                        R.id.reward_point}, "") {
                                };

                                lv.setAdapter(dataAdap);
                            } catch (Exception ex) {
                            }
                        } else {
                            // Any other task code, or a null result, hides the list, total, label
                            // and redeem button and shows the empty-state text.
                            lv.setVisibility(View.GONE);
                            total_reward.setVisibility(View.GONE);
                            nothing.setVisibility(View.VISIBLE);
                            textReward.setVisibility(View.GONE);
                            redeem.setVisibility(View.GONE);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }void getReward() {

        // Sends a GET to the dailypoints path for the same user. taskCode 1 with a result shows
        // the granted message; any other code or a null result shows the already-got message.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api"
                + "/customer/dailypoints/" + key_id, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int taskCode, JSONObject result) {
                        if (taskCode==1 && result != null) {
                            reward_pts.setVisibility(View.VISIBLE);
                            reward_pts.setText("You get the reward points.");

                        } else {
                            reward_pts.setVisibility(View.VISIBLE);
                            reward_pts.setText("You have already got it.");
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
