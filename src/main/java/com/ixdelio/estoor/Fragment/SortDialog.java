/*
 * Shows a dialog with three radio buttons for picking a list sort order and, on OK, opens the
 * sorting screen. The check-change listener writes the chosen key ("price_asc", "price_desc" or
 * "new") into the static sort_by1 as soon as a button is checked. The OK handler therefore passes
 * nothing along itself, and any reader of the choice has to go through SortDialog.sort_by1.
 * Arguments must be set before the view is created, because onCreateView reads "iid" from them.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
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

import com.ixdelio.estoor.Activity_Sorting;
import com.ixdelio.estoor.R;

public class SortDialog extends DialogFragment{
    RadioButton low_high,high_low,new_arrival;
    RadioGroup sort_by;
    private SharedPreferences prefs;
    /**
     * Static, so the value outlives each dialog: it stays empty until a button is first checked,
     * and a later dialog starts with the previous choice rather than an empty string.
     */
    public static String sort_by1 ="";
    FragmentManager fragmentManager;
    Fragment fragment;
    String iid;
    String c_id;
    Bundle b;
    public SortDialog(){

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
        // getArguments() returns null when the dialog was created without a Bundle, and this line
        // then throws.
        iid=getArguments().getString("iid");
        new_arrival=(RadioButton)rootView.findViewById(R.id.new_arrival);

        Button ok=(Button)rootView.findViewById(R.id.sort_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager = getActivity().getSupportFragmentManager();
                int selectId1 = sort_by.getCheckedRadioButtonId();
                low_high = (RadioButton)rootView.findViewById(selectId1);
                // The two flags are combined with bitwise OR, and the activity is started before
                // dismiss() closes this dialog.
                Intent i = new Intent(getActivity(),Activity_Sorting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                dismiss();
            }
        });
        sort_by.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                b = new Bundle();
                // A checked id other than the three known buttons leaves sort_by1 at its previous
                // value.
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
