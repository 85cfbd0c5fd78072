/*
 * Shows a return-order history screen by inflating its layout and filling the list from a fixed
 * in-memory string array, with no network request and no stored user data.
 */
package com.ixdelio.estoor.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdelio.estoor.R;

public class My_Return_order_history extends Fragment {
    ListView return_order_history;
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.return_orderr_his,container,false);
        return_order_history= (ListView) view.findViewById(R.id.return_ordre);
        // A two-item array always yields exactly two rows, each built from order_history_list with
        // its string set on the o_t view.
        return_order_history.setAdapter(new ArrayAdapter(getActivity(),R.layout.order_history_list,R.id.o_t,
                new String[]{"",""}));
        return view;
    }
}
