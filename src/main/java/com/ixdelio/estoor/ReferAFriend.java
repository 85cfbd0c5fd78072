/*
 * Lets a signed-in user send a referral. The form collects the friend's name and email, an
 * optional message and the user's own email, validates them, and POSTs them to the referral
 * endpoint keyed by the stored user_id. Badge counts are fetched on start and again two seconds
 * later through a Handler. A successful fetch updates the shared DBConstants badges; otherwise a
 * summed guest-cart badge is shown. onDestroy drops the pending Handler callback so the delayed
 * refresh cannot run after the screen is gone.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;


import org.json.JSONException;
import org.json.JSONObject;

public class ReferAFriend extends AppCompatActivity {
    private Toolbar mToolbar;
    EditText refName, refree_email, comment, user_email;
    String key_id;
    /**
     * The Handler is built during activity construction, so it binds to the main looper and its
     * runnables run on the UI thread.
     */
    final Handler handler = new Handler();
    String user_first_name = "", user_last_name = "";
    String email = "";
    Button send;
    /**
     * The form values are copied here on each send tap. refer_friend reads them when it builds the
     * request.
     */
    String ref_name = "";
    String ref_mail = "";
    String ref_comment = "";
    private SharedPreferences prefs;
    String status1;
    ImageView logoo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored user_id, key_id is empty and the referral URL ends at the bare send/
        // path.
        key_id = prefs.getString("user_id", "");
        user_first_name = prefs.getString("first_name", "");
        user_last_name = prefs.getString("last_name", "");
        badgeCount();
        // Refresh the menu badges again shortly after start
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                supportInvalidateOptionsMenu();
                badgeCount();
            }

        }, 1000 * 2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_afriend);
        // The offline dialog is informational only; setup continues and the form stays usable.
        if (!VUNetworkUtil.isOnline(ReferAFriend.this)) {


            AlertDialog alertDialog = new AlertDialog.Builder(ReferAFriend.this).create();

            alertDialog.setTitle("Connection Error");

            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar44);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        // The logo starts GONE, so its click listener can act only after the view is made visible.
        logoo.setVisibility(View.GONE);

        logoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK combined with CLEAR_TASK discards the whole current task and starts
                // MainActivity as its only activity.
                Intent i = new Intent(ReferAFriend.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });
        refName = (EditText) findViewById(R.id.refname);
        refree_email = (EditText) findViewById(R.id.referal_id);
        comment = (EditText) findViewById(R.id.comment);
        user_email = (EditText) findViewById(R.id.refmy_id);
        send = (Button) findViewById(R.id.refer_friend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_name = refName.getText().toString();
                ref_mail = refree_email.getText().toString();
                ref_comment = comment.getText().toString();
                email = user_email.getText().toString();
                // Checks run in this order: name, then the user's email, then the friend's email,
                // and only the first failing field shows an error. For example, an empty name plus
                // two bad emails flags only the name. The comment is optional.
                if (!VUStringUtility.stringNotEmpty(ref_name)) {
                    refName.setError("Name must be enter");
                } else {
                    if (VUStringUtility.stringNotEmpty(email)
                            && VUStringUtility.validateEmail(email)) {
                        if (VUStringUtility.stringNotEmpty(ref_mail)
                                && VUStringUtility.validateEmail(ref_mail)) {
                            refer_friend();

                        } else {
                            refree_email.setError("friend's email address must be valid");
                        }
                    } else {
                        user_email.setError("Email address must be valid");
                    }
                }
            }
        });
    }

    void refer_friend() {
        // Keys and values are parallel arrays paired by index, so their orders must match. For
        // example, referee_name takes ref_name and email_address takes email.
        new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/referral/send/" + key_id, "POST", new String[]{"referee_name", "referee_email", "referrer_message", "email_address"},
                new String[]{ref_name, ref_mail, ref_comment, email},
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int status, JSONObject response) {
                        // Only status 1 shows the toast and clears the fields. Any other status
                        // leaves the input in place with no message.
                        if (status == 1) {
                            Toast.makeText(ReferAFriend.this, "Sent successfully", Toast.LENGTH_LONG).show();
                            refName.getText().clear();
                            refree_email.getText().clear();
                            comment.getText().clear();
                            user_email.getText().clear();

                        }


                    }

                }
        ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    void badgeCount() {
        new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID,
                "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int status, JSONObject result) {
                try {

                    // This branch matches the one in Payment_done: the counts go to the shared
                    // DBConstants fields, then to item, item1 and item2 as reward, wishlist and
                    // cart.
                    if (status == 1 && result != null) {
                        JSONObject jo = result.getJSONObject("user_array");
                        int total_wish = jo.getInt("wishlist_count");
                        int total_cart = jo.getInt("cart_count");
                        int total_reward = jo.getInt("reward_count");

                        Log.d("total wish", "" + total_wish);
                        Log.d("total cart", "" + total_cart);
                        Log.d("total reward", "" + total_reward);
                        DBConstants.Badge_wish = total_wish;
                        DBConstants.Badge_cart = total_cart;
                        DBConstants.Badge_reward = total_reward;
                        ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);

                        ActionItemBadge.update(DBConstants.item1, DBConstants.Badge_wish);

                        ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
                    } else {

                        // Guest: cart badge is the sum of the guest cart quantities
                        int sum = 0;
                        Log.d("ssize", "" + DBConstants.GUEST_CART_QUANTITY);
                        for (int i = 0; i < DBConstants.GUEST_CART_QUANTITY.size(); i++) {
                            sum = sum + DBConstants.GUEST_CART_QUANTITY.get(i);
                            Log.d("totl", "" + sum);
                        }
                        ActionItemBadge.update(DBConstants.item2, sum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home simply finishes this activity, returning to whatever screen launched it.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // two-second badge refresh.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
