/*
 * Offers the same three sort choices in a dialog and, on OK, places a Sort_Filter1 fragment into
 * the host activity's container8 view. Checking a radio button stores the sort key in this class's
 * own static sort_by1. That field is separate from SortDialog.sort_by1, so the two dialogs never
 * share a selection. The new fragment receives this dialog's arguments Bundle, so whatever was
 * passed in, including "iid", travels on to it. The host activity's layout needs a view with id
 * container8 for the replace.
 */
package com.ixdelio.estoor.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdelio.estoor.R;
import com.ixdelio.estoor.Sort_Filter1;

public class SortDialog1 extends DialogFragment{
    RadioButton low_high,high_low,new_arrival;
    RadioGroup sort_by;
    private SharedPreferences prefs;
    /**
     * Static and shared by every SortDialog1 instance; it keeps the last key until another button
     * is checked, even after the dialog is closed.
     */
    public static String sort_by1 ="";
    FragmentManager fragmentManager;
    Fragment fragment;
    String iid;
    String c_id;
    Bundle b;
    public SortDialog1(){

    }

    @Nullable
    @Override

    public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState){
        final View rootView = infalter.inflate(R.layout.activity_sort_list_by,container,false);
        getDialog().setTitle("SortList By");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sort_by = (RadioGroup)rootView.findViewById(R.id.price_range);
        low_high = (RadioButton)rootView.findViewById(R.id.low_high);
        high_low = (RadioButton)rootView.findViewById(R.id.high_low);
        // An arguments Bundle is required here; without one, getArguments() is null and this
        // throws.
        iid=getArguments().getString("iid");
        new_arrival=(RadioButton)rootView.findViewById(R.id.new_arrival);

        Button ok=(Button)rootView.findViewById(R.id.sort_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SortDialog1.this.fragmentManager = getActivity().getSupportFragmentManager();
                int selectId1 = sort_by.getCheckedRadioButtonId();
                low_high = (RadioButton)rootView.findViewById(selectId1);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = new Sort_Filter1();
                // Hands the dialog's own Bundle object to the new fragment rather than building a
                // new one.
                fragment.setArguments(getArguments());
                if(fragment!= null){
                    // addToBackStack("Catalog") lets Back undo this replace and restore the
                    // fragment that was in container8 before.
                    fragmentManager.beginTransaction().replace(R.id.container8,fragment).addToBackStack("Catalog").commit();
                }
                // commit() only schedules the transaction on the main thread, so dismissing right
                // after does not cancel the swap.
                dismiss();
            }
        });
        sort_by.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                b = new Bundle();
                switch (i){

                    case R.id.low_high:
                        sort_by1 = "price_asc";
                        break;
                    case R.id.high_low:
                        sort_by1 = "price_desc";
                        break;
                    case R.id.new_arrival:
                        sort_by1 = "new";
                        break;
                }
            }
        });


        return rootView;
    }
}
