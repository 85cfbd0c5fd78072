package com.ixdelio.estoor;

/**
 * The host implements this to learn which drawer entry was picked, by position and category id.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position,String categoryId);
}
