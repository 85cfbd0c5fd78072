/*
 * Shows a feedback form and, when its button is pressed, checks the login flag, connectivity and
 * non-empty text before posting the message and the stored email to the sendmessage endpoint. The
 * email is read once from the default shared preferences when the view is created, while the login
 * flag is read again on every click. The server reply only drives a success toast.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONObject;

public class Contact_frag extends Fragment{
    Button sendfeed;
    EditText etcontct;
    String msg,email;
    private SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us_fragm,container,false);

        sendfeed=(Button)view.findViewById(R.id.sendfeed);
        etcontct=(EditText)view.findViewById(R.id.etcontct);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once per view creation, so an empty string is sent if no email was stored. A change
        // made after this point is not seen until the view is rebuilt.
        email = prefs.getString("email", "");

        sendfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default of true means a device with no stored "is" flag counts as logged in.
                // Only an explicit false reaches the login toast.
                boolean isLoggedIn = prefs.getBoolean("is",true);
                if(isLoggedIn) {
                    // Showing the dialog does not leave onClick, so the text check and the request
                    // below still run while offline.
                    if (!VUNetworkUtil.isOnline(getActivity())) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                        alertDialog.setTitle("Connection Error");

                        alertDialog.setMessage("Check Internet Connection...!");

                        alertDialog.show();

                    }

                    // Trimmed text is tested, so whitespace-only input counts as empty, but the
                    // untrimmed text is what gets sent.
                    if (!VUStringUtility.stringNotEmpty(etcontct.getText().toString().trim())) {

                        Toast.makeText(getActivity(), "Please fill Feedback..", Toast.LENGTH_LONG).show();

                    } else {

                        msg = etcontct.getText().toString();

                        new VUBaseAsyncTask(getActivity(),
                                null,
                                true,
                                "https://www.shop.example/api/customer/sendmessage",
                                "POST",
                                new String[]{"message", "email"},
                                new String[]{msg, email},
                                new VUIBaseAsyncTask() {
                                    @Override
                                    public void onTaskCompleted(int success, JSONObject result) {
                                        // The reply can arrive after the fragment is detached.
                                        // getActivity() is then null and a Toast could not be
                                        // shown, so the callback returns early.
                                        if (getActivity() == null) return;

                                        // Any result other than 1 ends without a message to the
                                        // user.
                                        if (success == 1) {
                                            Toast.makeText(getActivity(), "Feedback Send Successfully ", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }else {
                    Toast.makeText(getActivity(), "Please Login to contact us", Toast.LENGTH_LONG).show();
                }
            }
        });
                return view;
    }
}
