/*
 * Lets a signed-in user change their password. The button handler reads the three fields, checks
 * them and passes them to change_pass, which posts them to the server under the stored user id. On
 * success it clears the stored "is" flag and the user id, then starts LoginActivity with flags
 * that drop the current task, so the user has to sign in again. The user id and the field values
 * are fields shared between the click handler and the network callback.
 */
package com.ixdelio.estoor.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdelio.estoor.LoginActivity;
import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONObject;

public class Change_Pass extends Fragment{

    View view;
    EditText old_pass,newpass,con_pass;
    /**
     * key_id comes from the "user_id" preference and is an empty string when none is stored; it is
     * appended to the request path.
     */
    String o_pass,n_pass,c_pass,key_id;
    Button change_pass;
    private SharedPreferences prefs;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password,container,false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once per view creation, so a later change to the stored id is only seen after the
        // view is rebuilt.
        key_id = prefs.getString("user_id", "");



            old_pass = (EditText)view.findViewById(R.id.et_oldPass);
            newpass = (EditText)view.findViewById(R.id.etpass);
            con_pass = (EditText)view.findViewById(R.id.etconpass);
            change_pass = (Button)view.findViewById(R.id.chng_ok);

        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!VUNetworkUtil.isOnline(getActivity()))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }


                // Trimming makes a value of only spaces count as empty in the checks below, and
                // the trimmed value is what gets sent.
                o_pass = old_pass.getText().toString().trim();
                n_pass = newpass.getText().toString().trim();
                c_pass = con_pass.getText().toString().trim();

                // The checks run in order and stop at the first failure, so only one field is
                // prompted per click; the last check compares the trimmed values exactly and is
                // case-sensitive.
                if(!VUStringUtility.stringNotEmpty(o_pass)){
                    old_pass.setText("enter old password");
                    return;
                }else if(!VUStringUtility.stringNotEmpty(n_pass)){
                    newpass.setText("enter new Password");
                    return;
                }else if(!VUStringUtility.stringNotEmpty(c_pass)){
                    con_pass.setText("enter confirm Password");
                    return;
                }else if(!n_pass.equals(c_pass)) {
                    Toast.makeText(getActivity(),"password and Confirm password are not equal",Toast.LENGTH_LONG).show();
                    return;
                }


                // Reached only when all three values are non-empty and the new value equals the
                // confirmation; the confirmation is still sent as its own field.
                change_pass(o_pass,n_pass,c_pass);



            }
        });



        return  view;
    }


    void change_pass(String old, String newp, String conp){
        // The two arrays are matched by position: old_password takes old, new_password takes newp
        // and confirm_password takes conp, so their order must stay in step.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/changepassword/"+key_id, "POST", new String[]{"old_password", "new_password", "confirm_password"}, new String[]{old,newp,conp}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int taskCode, JSONObject response) {
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null and every later use of it would fail.
                if (getActivity() == null) return;
                Intent i;
                if(taskCode == 1){
                    Toast.makeText(getActivity(),"Password Changed Successfully",Toast.LENGTH_LONG).show();
                    Log.d("changed_password", "pass");
                    // NEW_TASK with CLEAR_TASK empties the existing task so Back cannot return to
                    // the account screens, and NO_HISTORY keeps LoginActivity itself off the back
                    // stack once the user leaves it.
                    i = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // commit writes synchronously, so the cleared sign-in state is stored before
                    // the login screen starts.
                    prefs.edit().putBoolean("is", false).commit();
                    prefs.edit().putString("user_id", "").commit();
                    startActivity(i);


                } else{
                    Toast.makeText(getActivity(),"Password not changed Successfully",Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

}
