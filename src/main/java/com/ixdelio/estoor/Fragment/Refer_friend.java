/*
 * Collects a referral (the friend's name and email, a message and the user's own email) and posts
 * it for the stored user_id. The send button's handler copies the four inputs into fields and
 * validates them. Only when all checks pass does it call refer_friend, which reads those fields to
 * build the request and clears the form when the server reports success.
 */
package com.ixdelio.estoor.Fragment;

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

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONObject;

public class Refer_friend extends Fragment{
    EditText refName, comment,refree_email, user_email;
    Button send;
    /**
     * Filled by the click handler immediately before refer_friend runs; refer_friend reads these
     * rather than the EditTexts.
     */
    String email="", ref_name ="", ref_mail="",  ref_comment="";
    String key_id;
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.refer_friend,container,false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        key_id = prefs.getString("user_id", "");

        refName=(EditText) view.findViewById(R.id.refname);
        refree_email=(EditText) view.findViewById(R.id.referal_id);
        comment=(EditText) view.findViewById(R.id.comment);
        user_email=(EditText) view.findViewById(R.id.refmy_id);

        send= (Button) view.findViewById(R.id.refer_friend);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_name =refName.getText().toString();
                ref_mail =refree_email.getText().toString();
                ref_comment =comment.getText().toString();
                email =user_email.getText().toString();
                // Checks run in a fixed order and stop at the first failure, so each tap shows one
                // error: name, own email, friend's email, message, then the format of both emails.
                if (!VUStringUtility.stringNotEmpty(ref_name) || !VUStringUtility.stringNotNull(ref_name)){
                    refName.setError("Name must be enter");

                }
                else if (!VUStringUtility.stringNotEmpty(email) || !VUStringUtility.stringNotNull(email)){
                    user_email.setError("your email must be enter");

                }
                else if (!VUStringUtility.stringNotEmpty(ref_mail) || !VUStringUtility.stringNotNull(ref_mail)){
                    refree_email.setError("friend's email must be enter");

                }

                else if (!VUStringUtility.stringNotEmpty(ref_comment) || !VUStringUtility.stringNotNull(ref_comment)){
                    comment.setError("Massage must be enter");

                }else if (!VUStringUtility.validateEmail(ref_mail)|| !VUStringUtility.validateEmail(email)){

                    Toast.makeText(getActivity(),"Please check email id", Toast.LENGTH_LONG).show();
                }else {

                    refer_friend();
                }

            }
        });

        return view;
    }
    void refer_friend() {


        // The user id goes in the URL path, while the four form values are posted as fields paired
        // by position with their keys.
        new VUBaseAsyncTask(getActivity(), null, true,
                "https://www.shop.example/api/customer/referral/send/" + key_id, "POST",
                new String[]{"referee_name", "referee_email", "referrer_message", "email_address"},
                new String[]{ref_name, ref_mail, ref_comment, email}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;
                // Fields are cleared only on success; on failure nothing is shown and the typed
                // values remain for another try.
                if (success == 1) {

                    Toast.makeText(getActivity(), "Sent successfully", Toast.LENGTH_LONG).show();

                    refName.getText().clear();
                    refree_email.getText().clear();
                    comment.getText().clear();
                    user_email.getText().clear();

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

}
