/*
 * Collects wishlist search criteria and passes them to SearchWishResult. A tap on the search
 * button reads the four trimmed fields. If at least one is non-empty, it clears the form and
 * replaces container11 with the result fragment, which carries the values as arguments. Otherwise
 * a toast asks the user to fill in a field.
 */
package com.ixdelio.estoor.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.ixdelio.estoor.SearchWishResult;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

public class Search_wish extends Fragment implements View.OnClickListener {

    EditText fname, lastname, wishlist_name, email;
    Button search_wish;
    FragmentManager fragmentManager;
    Fragment fragment;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_search, container, false);

        fname = (EditText) view.findViewById(R.id.ffname);
        lastname = (EditText) view.findViewById(R.id.llname);
        wishlist_name = (EditText) view.findViewById(R.id.wishlist_name);
        email = (EditText) view.findViewById(R.id.email_nme);
        search_wish = (Button) view.findViewById(R.id.search_wish);
        search_wish.setOnClickListener(this);

        // Only a warning; the form stays usable while offline.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The offline dialog does not stop the search from going ahead.
        if (!VUNetworkUtil.isOnline(getActivity())) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }

        String fname1 = fname.getText().toString().trim();
        String lname1 = lastname.getText().toString().trim();
        String wish_name1 = wishlist_name.getText().toString().trim();
        String email1 = email.getText().toString().trim();

        // One non-empty field is enough; for example, entering only an email passes "" for FNAME,
        // LNAME and WISHNAME.
        if (VUStringUtility.stringNotEmpty(fname1) || VUStringUtility.stringNotEmpty(lname1) || VUStringUtility.stringNotEmpty(wish_name1) || VUStringUtility.stringNotEmpty(email1)) {
            // The fields are cleared before navigating, which is safe because the trimmed values
            // are already held in locals.
            fname.setText("");
            lastname.setText("");
            wishlist_name.setText("");
            email.setText("");
            Bundle b = new Bundle();
            fragmentManager = getActivity().getSupportFragmentManager();
            fragment = new SearchWishResult();

            if (fragment != null) {
                b.putString("FNAME", fname1);
                b.putString("LNAME", lname1);
                b.putString("WISHNAME", wish_name1);
                b.putString("EMAIL", email1);

                fragment.setArguments(b);
                // Added to the back stack as "search_wish", so Back returns to this form.
                fragmentManager.beginTransaction().replace(R.id.container11, fragment).addToBackStack("search_wish").commit();
            }

        } else {
            Toast.makeText(getActivity(), "You must be fill any field", Toast.LENGTH_LONG).show();
        }
    }
}
