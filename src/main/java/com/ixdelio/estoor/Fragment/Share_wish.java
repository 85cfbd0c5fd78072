/*
 * Edits and shares the user's wishlist profile. onCreateView binds the form, applies the static
 * CHK checkbox state and calls getShare_wish. The response from getShare_wish later fills the
 * fields and stores the share url. The save button checks email and name, records the checkbox in
 * CHK and posts everything through sharing, which reloads the data on success. The share button
 * sends a plain-text message containing url through the system chooser.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class Share_wish extends Fragment implements View.OnClickListener {

    TextInputLayout y_email, y_nme;
    Button share_link, save_wish;
    private SharedPreferences prefs;
    String key_id, share_nme, share_email, share_age, share_loc, share_text, prefs_name, prefs_email, share_check;
    CheckBox wish_share;
    EditText your_name, your_email, your_age, your_loc, about;
    /**
     * Static, so every instance shares it and it survives the fragment being recreated. It holds
     * "true" or "false" from the last save attempt, and "" before any.
     */
    public static String CHK = "";
    /**
     * Set only by getShare_wish; the share message uses whatever value it holds at tap time.
     */
    String url;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_share, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // key_id identifies the customer in both the load URL and the save request.
        key_id = prefs.getString("user_id", "");
        prefs_name = prefs.getString("first_name", "");
        prefs_email = prefs.getString("email", "");

        y_nme = (TextInputLayout) view.findViewById(R.id.yourname_Layout);
        y_email = (TextInputLayout) view.findViewById(R.id.email_Layout);
        share_link = (Button) view.findViewById(R.id.share_link);
        your_name = (EditText) view.findViewById(R.id.your_name);
        your_email = (EditText) view.findViewById(R.id.your_email);
        your_age = (EditText) view.findViewById(R.id.your_age);
        your_loc = (EditText) view.findViewById(R.id.your_location);
        about = (EditText) view.findViewById(R.id.about);
        save_wish = (Button) view.findViewById(R.id.save_wish);
        save_wish.setOnClickListener(this);
        wish_share = (CheckBox) view.findViewById(R.id.wish_sharechk);
        // Restores the checkbox from the last save in this process before the server's value
        // arrives.
        if (CHK.equals("true")) {
            wish_share.setChecked(true);
        }
        getShare_wish();

        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is built at tap time, so it uses the url from the latest completed
                // load.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check-out on Estoor my WishList on " + url + " on Estoor");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Your WishList..."));

            }
        });

        // The share_* fields are filled only by getShare_wish's callback, which runs after this
        // method returns. On first creation they are still unset, and the callback sets the views
        // itself.
        your_name.setText(share_nme);
        your_email.setText(share_email);
        your_age.setText(share_age);
        your_loc.setText(share_loc);

        about.setText(share_text);

        return view;
    }

    @Override
    public void onClick(View v) {
        String name_lay = your_name.getText().toString().trim();
        String email_lay = your_email.getText().toString().trim();
        String age = your_age.getText().toString().trim();
        String loca = your_loc.getText().toString().trim();
        String text = about.getText().toString().trim();

        // Email is checked first and must be non-empty and valid; a missing name is reported only
        // after that.
        if (VUStringUtility.stringNotEmpty(email_lay) && VUStringUtility.validateEmail(email_lay)) {
            if (!VUStringUtility.stringNotEmpty(name_lay)) {
                y_nme.setErrorEnabled(true);
                y_nme.setError("Enter Your Name Wishlist Name");

            } else {

                // CHK is updated before the request is sent, so it keeps the new value even if the
                // save fails.
                boolean isChecked = wish_share.isChecked();
                String share_value;
                if (isChecked) {
                    share_value = "1";
                    CHK = "true";
                } else {
                    share_value = "0";
                    CHK = "false";
                }

                sharing(share_value, name_lay, email_lay, age, loca, text);
            }
        } else {
            y_email.setErrorEnabled(true);
            y_email.setError("Enter valid Email-id");
        }
    }


    /**
     * Posts all seven values with key_id; the checkbox is sent as "1" or "0".
     */
    void sharing(String share_wish, String w_name, String w_email, String w_age, String w_loc, String w_text) {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/user/share/wishlist/update",
                "POST", new String[]{"customer_id", "share_wishlist","wishlist_name","wishlist_email",
                "wishlist_age","wishlist_location","wishlist_text"},
                new String[]{key_id, share_wish,w_name,w_email,w_age,w_loc,w_text}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Skips the toasts when the fragment is no longer attached.
                if (getActivity() == null) return;
                if (success == 1) {
                    // Reloads from the server so the form shows what was saved.
                    getShare_wish();
                    Toast.makeText(getActivity(), "Saved successfully", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), "Not saved successfully", Toast.LENGTH_LONG).show();
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Always returns true at once; the data arrives later in the callback.
     */
    boolean getShare_wish() {
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/user/share/wishlist/get/" + key_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (success == 1) {
                    try {
                        // Any missing key throws a JSONException, which is caught below; the
                        // fields after it stay as they were.
                        url=result.getString("url");
                        JSONObject acc_obj = result.getJSONObject("user");

                        share_nme = acc_obj.getString("wishlist_name");
                        share_email = acc_obj.getString("wishlist_email");
                        share_age = acc_obj.getString("wishlist_age");
                        share_loc = acc_obj.getString("wishlist_location");
                        share_text = acc_obj.getString("wishlist_text");
                        share_check = acc_obj.getString("share_wishlist");

                        Log.d("checked",share_check);

                        // An empty wishlist_email means no profile has been saved yet. In that
                        // case only the email field is filled, with the stored login email, and
                        // the other fields and the checkbox keep their values.
                        if (share_email.equals("")) {
                            String e_id = prefs.getString("email","");
                            your_email.setText(e_id);
                            Log.d("emailin",e_id);
                        } else {
                            your_name.setText(share_nme);
                            your_email.setText(share_email);
                            your_age.setText(share_age);
                            your_loc.setText(share_loc);
                            about.setText(share_text);
                            // A share_wishlist of "1" (any case) checks the box, and any other
                            // value unchecks it, overriding the state restored from CHK.
                            if(share_check.equalsIgnoreCase("1")){
                                wish_share.setChecked(true);
                            }
                            else{
                                wish_share.setChecked(false);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return true;
    }

}
