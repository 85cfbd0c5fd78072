/*
 * Product search screen driven by a toolbar text field. Every edit posts the current text to the
 * product search endpoint and fills a suggestion list, and each row opens Product_Page for its
 * product id. The search icon or the list footer hides the suggestions, resets the static sort and
 * filter strings, and shows Sort_Filter1 with the trimmed query in container8 on the back stack.
 * The close icon clears the field and hides the list; the home button finishes the activity.
 */
package com.ixdelio.estoor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.estoor.Fragment.FilterDialog11;
import com.ixdelio.estoor.Fragment.SortDialog1;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Tooling_Search extends AppCompatActivity {
    ImageView close,moresearch,logoo;
    private Toolbar mToolbar;
    EditText searching;
    ListView se_list;
    FrameLayout contain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooling__search);

        mToolbar =(Toolbar)findViewById(R.id.toolbar_actionbar51);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        se_list = (ListView) findViewById(R.id.ssearch_list1);
        searching = (EditText) mToolbar.findViewById(R.id.toolsearch);
        contain = (FrameLayout) findViewById(R.id.container8);
        moresearch = (ImageView) mToolbar.findViewById(R.id.more_search);
        // The field starts empty, so the suggestion list is hidden until a search response
        // arrives.
        if(searching.getText().length() == 0){
            se_list.setVisibility(View.GONE);
        }

        moresearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the search icon does nothing; a full search needs at least one
                // character before trimming.
                if (searching.getText().toString().length() == 0){
                }
                else {
                    se_list.setVisibility(View.GONE);
                    contain.setVisibility(View.VISIBLE);
                    String search_text = searching.getText().toString().trim();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The chained assignment sets the static SortDialog1 and FilterDialog11
                    // strings to empty before a new Sort_Filter1 is created, so every new search
                    // starts from those cleared values.
                    SortDialog1.sort_by1 = FilterDialog11.va = FilterDialog11.mn = FilterDialog11.mx = FilterDialog11.str = "";
                    Bundle bundle = new Bundle();
                    bundle.putString("search_result", search_text);
                    Fragment fragment = new Sort_Filter1();
                    fragment.setArguments(bundle);
                    if (fragment != null) {
                        // replace puts the results fragment in container8, and addToBackStack lets
                        // Back return to the suggestion state instead of closing the activity.
                        fragmentManager.beginTransaction().replace(R.id.container8, fragment).addToBackStack("Sort_Filter").commit();
                    }
                }
            }
        });
        close = (ImageView) mToolbar.findViewById(R.id.toolclose_search);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searching.getText().toString().length() > 0 ) {
                    // Clearing the text fires the text watcher with an empty string, which itself
                    // hides the list and issues a search for "".
                    searching.getText().clear();
                }
                se_list.setVisibility(View.GONE);
            }
        });
        searching.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The results container is hidden at the start of every edit, so old results
                // disappear while a new query is typed.
                contain.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request is issued on every change. The tasks are queued on the serial
                // executor, so they run one after another in typing order and the last response
                // fills the list.
                getSearch(s.toString());
                Log.d("length of search", "" + s.length());
                if (s.length() == 0) {
                    se_list.setVisibility(View.GONE);
                    Log.d("gone", "" + s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Footer row that opens the full search results
        View footerView= inflater.inflate(R.layout.list_footer, null, false);

        // The footer is added once here, before any adapter exists; each adapter set later in
        // getSearch keeps it as the last, selectable row.
        se_list.addFooterView(footerView, null, true);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                se_list.setVisibility(View.GONE);
                contain.setVisibility(View.VISIBLE);
                String search_text = searching.getText().toString().trim();
                FragmentManager fragmentManager = getSupportFragmentManager();
                SortDialog1.sort_by1 = FilterDialog11.va = FilterDialog11.mn = FilterDialog11.mx = FilterDialog11.str = "";
                Bundle bundle = new Bundle();
                bundle.putString("search_result", search_text);
                Fragment fragment = new Sort_Filter1();
                fragment.setArguments(bundle);
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container8, fragment).addToBackStack("Sort_Filter").commit();
                }
            }
        });
    }
    void getSearch(String name){
        // The third argument is false here, while the other screens pass true. Any success code
        // other than 1 hides the list and shows a no-result toast.
        new VUBaseAsyncTask(this, null, false, "https://www.store-api.example/api/customer/productsearch", "POST", new String[]{"search"}, new String[]{name}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, final JSONObject result) {
                if(success == 1){
                    se_list.setVisibility(View.VISIBLE);
                    try {
                        // A fresh adapter replaces the list contents on each response, showing the
                        // name field of every entry in the serach_record array.
                        se_list.setAdapter(new JSONArrayAdapter(Tooling_Search.this,
                                result.getJSONArray("serach_record"), R.layout.search_list_text, new String[]{"name"}, new int[]{R.id.searchtext}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                final TextView serchtxt = (TextView) view.findViewById(R.id.searchtext);
                                JSONObject item = (JSONObject) getItem(position);
                                // Rows are recycled through convertView, so the row's JSON object
                                // is re-tagged on every getView; the click handler then reads the
                                // product id of the row actually shown.
                                serchtxt.setTag(item);
                                serchtxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(v.getTag() != null){
                                            try {
                                                String pro_id = ((JSONObject)v.getTag()).getString("product_id");
                                                Intent i7 = new Intent(Tooling_Search.this, Product_Page.class);
                                                i7.putExtra("product_key", pro_id);
                                                startActivity(i7);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                return view;
                            }
                        } );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    se_list.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "No Result found", Toast.LENGTH_LONG).show();
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this activity rather than popping fragments from the
            // back stack.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
