/*
 * Reads its two string extras once in onCreate. With a non-empty "available" it titles itself
 * Delivery and shows that text under the status; otherwise it titles itself Order Status and hides
 * the second line. The toolbar's up arrow only finishes the activity, which returns to whatever
 * launched it.
 */
package com.ixdelio.estoor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a status answer from the server: the delivery check of a PIN code (extras "status" and
 * "available") or an order's status (extra "status" only).
 */
public class status extends ActionBarActivity {
    private Toolbar mToolbar;
    TextView status_text, available_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_status);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        status_text = (TextView) findViewById(R.id.status_text);
        available_text = (TextView) findViewById(R.id.status_available);

        String st = getIntent().getStringExtra("status");
        String available = getIntent().getStringExtra("available");
        // An absent status extra shows as an empty line.
        status_text.setText(st != null ? st : "");
        // TextUtils.isEmpty treats null and "" alike, so an empty available extra is shown as an
        // order status.
        if (!TextUtils.isEmpty(available)) {
            getSupportActionBar().setTitle("Delivery");
            available_text.setText(available);
            available_text.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().setTitle("Order Status");
            // GONE rather than INVISIBLE, so the unused line takes no space.
            available_text.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled above arrives under android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
