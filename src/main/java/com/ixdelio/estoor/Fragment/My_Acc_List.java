/*
 * Shows the account menu and the newsletter choice. Each menu entry swaps a screen into
 * R.id.container10 and adds a back stack entry, after warning if the device is offline; the
 * warning does not stop the switch. On creation, the current newsletter flag is fetched for the
 * stored user id and reflected in the radio buttons, and a change of the checked button posts the
 * new flag back. Both requests use the user_id read in onCreateView, so that read must happen
 * before either request.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class My_Acc_List extends Fragment implements View.OnClickListener {
    FragmentManager fragmentManager;
    LinearLayout mp;
    TextView edit_info, changePas, modifyaddress, order_his, my_transac, return_request;
    View view;
    int total_wish,total_cart,total_reward;


    public static String CHKED = "";
    Fragment fragment = null;

    private SharedPreferences prefs;

    String key_id1;
    /**
     * news holds the flag last reported by the server; news_value holds the "1" or "0" last sent
     * and starts empty.
     */
    String news, news_value="";
    RadioGroup newsgrp;
    RadioButton news_yes,news_no;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_acc_lists, container, false);

        my_transac = (TextView) view.findViewById(R.id.mytran);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to an empty string when no user id is stored; both newsletter URLs append
        // this value.
        key_id1 = prefs.getString("user_id", "");

        edit_info = (TextView) view.findViewById(R.id.edit_info);
        changePas = (TextView) view.findViewById(R.id.changpass);
        modifyaddress = (TextView) view.findViewById(R.id.modifyaddbook);
        order_his = (TextView) view.findViewById(R.id.ord_his);
        newsgrp=(RadioGroup)view.findViewById(R.id.myAcc_newsletter);
        news_yes=(RadioButton)view.findViewById(R.id.news_yes);
        news_no=(RadioButton)view.findViewById(R.id.news_no);


        // Only warns; the newsletter request below is still sent.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        getNewsValue();


        Log.d("newsout", "" + news);


        my_transac.setOnClickListener(this);

        edit_info.setOnClickListener(this);
        changePas.setOnClickListener(this);
        modifyaddress.setOnClickListener(this);
        order_his.setOnClickListener(this);
        // Any change of the checked button, including one made in code, posts the new flag through
        // setNewsValue.
        newsgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("checkedId",""+checkedId);
                // A group has at most one checked button, so only one branch runs; when the group
                // is cleared (checkedId -1), nothing is sent.
                if(news_yes.isChecked())
                {
                    news_value = "1";
                    Log.d("clicked","checkedyes");
                    setNewsValue(news_value);
                }if(news_no.isChecked())
            {
                news_value = "0";
                Log.d("clicked","checkedno");
                setNewsValue(news_value);
            }

            }
        });


        return view;
    }



    @Override
    public void onClick(View v) {
        // Every case follows one pattern: warn if offline, then replace R.id.container10 with the
        // target screen and add the swap to the back stack under a tag ("myord", "mytransa" or
        // "myacc"), so Back returns here.
        switch (v.getId()) {
            case R.id.ord_his:
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new My_order_history();

                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myord").commit();
                }
                break;

            case R.id.mytran:
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new My_Transactions();

                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("mytransa").commit();
                }
                break;

            case R.id.edit_info:
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Edit_Acc_Info();

                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myacc").commit();
                }
                break;

            case R.id.changpass:
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Change_Pass();

            if (fragment != null) {
                fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myacc").commit();
            }
            break;

            case R.id.modifyaddbook:
                if (!VUNetworkUtil.isOnline(getActivity())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragment = new Address_Book();

                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container10, fragment).addToBackStack("myacc").commit();
                }
                break;
        }
    }

    /**
     * Reads "newsletter" from the user's profile: "1" checks yes, and any other value checks no.
     * If this callback runs after onCreateView has installed the check listener, setting the
     * button fires that listener, so the value just read is posted straight back through
     * setNewsValue.
     */
    void getNewsValue() {
        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api/customer/getinfo/" + key_id1, //pass loginuser key id to url
                "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {


                        try {
                            if (success == 1) {
                                if (result != null) {
                                    JSONObject ne = result.getJSONObject("user");
                                    news = ne.getString("newsletter");
                                    if(news.equals("1")){
                                        news_yes.setChecked(true);
                                        Log.d("clickgetyes",news);
                                    }
                                    else {
                                        news_no.setChecked(true);
                                        Log.d("clickgetno",news);
                                    }

                                    Log.d("newsinside", news);



                                }
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged, and the radio buttons stay
                            // unchecked.
                            e.printStackTrace();
                        }

                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Posts the chosen flag as the "newsletter" field for key_id1. The outcome is only logged, so
     * the radio buttons stay as the user set them even when the update fails.
     */
    void setNewsValue(String select_value) {
        new VUBaseAsyncTask(
                getActivity(),
                null,
                true,
                "https://www.shop.example/api//newsletter/update/" + key_id1, //pass loginuser key id to url
                "POST",
                new String[]{"newsletter"},
                new String[]{select_value},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1 && result != null) {


                            Log.d("clisucc","success");

                        }else{
                            Log.d("cliunsucc","unsucc");
                        }
                    }

                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
