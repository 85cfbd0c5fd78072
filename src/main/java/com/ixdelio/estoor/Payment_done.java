/*
 * Shows the screen that follows a checkout. On creation it sets up the toolbar, links the pay_free
 * text to MyAccount and requests badge counts from the server for DBConstants.Cus_ID. The badge
 * callback refreshes the shared DBConstants badge fields and the action-bar badges. When the
 * free-checkout flag is set, the same callback also reveals the success text and clears the flag.
 * Home and back both lead to MainActivity with top-clearing flags.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment_done extends AppCompatActivity {
    private Toolbar mToolbar;
   TextView tv,tvfree;
    /**
     * These hold the counts parsed from the last badge response. They are then copied into the
     * shared DBConstants badge fields.
     */
    int total_wish, total_cart, total_reward;
    String free;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_done);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar53);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tv=(TextView)findViewById(R.id.pay_status);
        tvfree=(TextView)findViewById(R.id.pay_free);
        // The link is shown before the badge request returns, so it is visible whatever that
        // request yields.
        tvfree.setVisibility(View.VISIBLE);
        tvfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes any activities above an existing MyAccount, so the user lands
                // on it rather than on a stacked copy.
                Intent k=new Intent(Payment_done.this,MyAccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(k);
            }
        });
        badgeCount();

    }
    void badgeCount() {
        // The GET request goes through the library task for the current customer. Running it on
        // AsyncTask.SERIAL_EXECUTOR queues it behind any other task on that executor, so callbacks
        // arrive in submission order.
        new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/badgesnumber/" + DBConstants.Cus_ID,
                "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int status, JSONObject result) {
                try {

                    // Only status 1 with a non-null body counts as success. Any other status, or a
                    // null body, takes the branch that zeroes the shared counts.
                    if (status == 1 && result != null) {
                        JSONObject jo = result.getJSONObject("user_array");
                        total_wish = jo.getInt("wishlist_count");
                        total_cart = jo.getInt("cart_count");
                        total_reward = jo.getInt("reward_count");

                        Log.d("total wish", "" + total_wish);
                        Log.d("total cart", "" + total_cart);
                        Log.d("total reward", "" + total_reward);
                        // The success text shows only when DBConstants.FREE_CHECKOUT == "1" holds.
                        // Setting the flag to "0" afterwards keeps later visits from showing it
                        // until the flag is set again.
                        if(DBConstants.FREE_CHECKOUT=="1"){
                            tv.setVisibility(View.VISIBLE);
                            tvfree.setVisibility(View.VISIBLE);
                            tv.setText("Successfully Done");
                            tv.setTextColor(Color.parseColor("#457dd7"));
                            DBConstants.FREE_CHECKOUT="0";
                        }
                        DBConstants.Badge_wish =total_wish;
                        DBConstants.Badge_cart =total_cart;
                        DBConstants.Badge_reward =total_reward;
                        // item, item1 and item2 receive the reward, wishlist and cart counts in
                        // that order, matching the assignments above.
                        ActionItemBadge.update(DBConstants.item,DBConstants.Badge_reward);

                        ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);

                        ActionItemBadge.update(DBConstants.item2,DBConstants.Badge_cart);
                    }
                    else{

                        // For a guest or a failed request, all three shared counts become 0. The
                        // cart badge then shows the number of entries in DBConstants.GUEST_CART,
                        // not a sum of quantities.
                        DBConstants.Badge_reward = 0;
                        DBConstants.Badge_cart =0;
                        DBConstants.Badge_wish = 0;
                        ActionItemBadge.update(DBConstants.item2, DBConstants.GUEST_CART.size());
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
                // CLEAR_TOP removes the activities above an existing MainActivity. NO_HISTORY
                // keeps that MainActivity off the back stack once the user leaves it.
                Intent i = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this screen first. MainActivity is then brought forward
        // with the same flags as the home button.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);

    }
}
