/*
 * Activity whose only work is showing the fragment_my_cart layout; it keeps no state and makes no
 * requests.
 */
package com.ixdelio.estoor.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;

import com.ixdelio.estoor.R;

public class MyCart extends ActionBarActivity
{
    @Nullable
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_cart);

    }
}
