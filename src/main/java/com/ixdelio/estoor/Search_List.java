/*
 * Shows a screen whose toolbar serves as the action bar, with an Up arrow that simply closes the
 * activity; the options menu comes from menu_search__list.
 */
package com.ixdelio.estoor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

public class Search_List extends ActionBarActivity {
    ListView list;
    EditText s;
    ImageView close;
    private Toolbar mToolbar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search__list);

        mToolbar1=(Toolbar)findViewById(R.id.toolbar_actionbar20);
        // The toolbar must be installed as the action bar first; before that getSupportActionBar()
        // has nothing to return for the two calls below.
        setSupportActionBar(mToolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search__list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up closes this screen.
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                // Up is handled by finishing, which returns to the activity beneath this one
                // rather than to a declared parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
