/*
 * Owns the drawer's list and its toggle. onAttach binds the host as the callback, onCreateView
 * builds the list over the shared mItems with Home kept at index 0, and setup, called afterwards
 * by the host, wires the DrawerLayout and toolbar, picks Home and starts the category request.
 * When the reply arrives, every row after Home is replaced and the adapter refreshed, so positions
 * past 0 are valid only once categories have loaded. selectItem is the single path for picks, from
 * taps and from setup alike.
 */
package com.ixdelio.estoor;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category drawer of MainActivity: "Home" and then the server's categories. A pick is passed to
 * the host's onNavigationDrawerItemSelected(position, category id) and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerList;
    /**
     * Final and read directly by the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<NavigationItem> mItems = new ArrayList<>();
    private ArrayAdapter<NavigationItem> mAdapter;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach if the host cannot receive picks, and rethrows with a message naming
            // the interface it needs.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a pick or network reply arriving after detach never calls into the old
        // activity; selectItem checks for null.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerList = (ListView) view.findViewById(R.id.drawerList);
        // onCreateView can run again when the view is rebuilt; this check keeps a single Home row
        // and keeps categories that have already loaded.
        if (mItems.isEmpty()) {
            mItems.add(new NavigationItem("Home", ""));
        }
        // ArrayAdapter writes each item's toString into drawer_item_text, and NavigationItem does
        // not override it, so getView overwrites the row with getText.
        mAdapter = new ArrayAdapter<NavigationItem>(getActivity(), R.layout.drawer_row, R.id.drawer_item_text, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.drawer_item_text)).setText(getItem(position).getText());
                return row;
            }
        };
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
            }
        });
        return view;
    }

    /**
     * Called by the host once its layout is set: ties the drawer to the toolbar's drawer icon, shows
     * Home and loads the categories.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // This container view is the one that isDrawerOpen and closeDrawer open, close and test,
        // so both stay inert until setup has run.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        toolbar.setNavigationContentDescription("Categories");
        // 0 for both descriptions: the toggle then keeps the toolbar's own, set just above.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    // isAdded guards against toggle callbacks after the fragment has left its
                    // activity, when getActivity would return null.
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // Posted so the toggle syncs after layout, when the drawer's restored open or closed state
        // is known and the icon can match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });
        // Home is picked first so the host shows content at once; by this point mDrawerLayout is
        // set, so the closeDrawer inside selectItem takes effect.
        selectItem(0);
        getCategories();
    }

    void getCategories() {
        // Requests the category list from the guest host; SERIAL_EXECUTOR runs it after any task
        // already queued on that executor.
        new VUBaseAsyncTask(getActivity(), null, true, DBConstants.GUESTHOST + DBConstants.GETCATEGORYLIST, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // A failed or empty reply leaves the list as it was: Home plus any categories from
                // an earlier load.
                if (success == 1 && result != null && result.has("Category")) {
                    try {
                        JSONArray jarr = result.getJSONArray("Category");
                        // The new rows are built in full before mItems is touched, so a
                        // JSONException partway through leaves the old rows in place.
                        List<NavigationItem> categories = new ArrayList<>();
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj = jarr.getJSONObject(i);
                            // Only the &amp; escape is undone, so "Home &amp; Garden" becomes
                            // "Home & Garden" and other entities stay as sent.
                            categories.add(new NavigationItem(jobj.getString("name").replaceAll("&amp;", "&"), jobj.getString("category_id")));
                        }
                        // Clearing from index 1 keeps Home, and a second reply replaces the
                        // categories instead of appending, so they are never duplicated.
                        mItems.subList(1, mItems.size()).clear();
                        mItems.addAll(categories);
                        // Null when the view has not been built yet; mItems is still updated, and
                        // onCreateView shows it later.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    void selectItem(int position) {
        // Out-of-range picks are ignored, for example position 3 while only Home has loaded.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mCurrentSelectedPosition = position;
        if (mDrawerList != null) {
            mDrawerList.setItemChecked(position, true);
        }
        closeDrawer();
        if (mCallbacks != null) {
            // Home passes its empty id and categories pass the server's category_id, so the host
            // tells them apart by id.
            mCallbacks.onNavigationDrawerItemSelected(position, mItems.get(position).getCategoryId());
        }
    }

    public boolean isDrawerOpen() {
        // False before setup has run.
        return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
