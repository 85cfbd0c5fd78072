/*
 * Lets the user edit their first and last name, phone and date of birth, starting from values
 * cached in shared preferences. Save checks the fields, posts the edit and right away queues a
 * fetch of the account; since both tasks use the serial executor, the fetch runs after the post,
 * and its callback rewrites the cached preferences and the fields with what the server returns.
 * The calendar icon opens a date picker that writes the chosen day into the birth-date field as
 * yyyy-MM-dd. The email field is shown but is not part of the posted edit.
 */
package com.ixdelio.estoor.Fragment;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Acc_Info extends Fragment implements View.OnClickListener{

    View view;
    EditText fname,lname,email,tele,dob;
    ImageView calendar_acc;
    Button edit_acc;
    /**
     * The str_ fields hold the trimmed input for a save; the others hold the cached preference
     * values shown when the view opens.
     */
    String str_f_name,str_l_name,str_tel,str_dob,key_id,first_name,last_name,email_id,telephone,cons_dob;
    /**
     * Filled from the server's getinfo response and then written back to preferences and to the
     * fields.
     */
    String firstName,lastName,mail,phone,birth_date;

    private SharedPreferences prefs;

    /**
     * Shared by the picker: it opens on the date held here, today at first, and each pick is
     * written back into it, so reopening starts from the last chosen day.
     */
    final Calendar myCalendar = Calendar.getInstance();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_account_info,container,false);

        fname = (EditText)view.findViewById(R.id.myacc_firstname);
        lname = (EditText)view.findViewById(R.id.myacc_lastname);
        email = (EditText)view.findViewById(R.id.myacc_email);
        tele = (EditText)view.findViewById(R.id.myacc_tele);
        dob = (EditText)view.findViewById(R.id.myacc_dob);
        edit_acc = (Button)view.findViewById(R.id.edit_acc);
        calendar_acc = (ImageView)view.findViewById(R.id.calendar_acc);
        // The fragment's own onClick handles the icon and always opens the date picker, whichever
        // view was clicked.
        calendar_acc.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        key_id = prefs.getString("user_id", "");
        // Missing keys give empty strings, so a value that was never cached starts as a blank
        // field.
        first_name = prefs.getString("first_name", "");
        last_name = prefs.getString("last_name", "");
        email_id = prefs.getString("email", "");
        telephone = prefs.getString("phone", "");
        cons_dob = prefs.getString("dob", "");

        fname.setText(first_name);
        lname.setText(last_name);
        email.setText(email_id);
        tele.setText(telephone);
        dob.setText(cons_dob);

        edit_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!VUNetworkUtil.isOnline(getActivity()))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }


                // Email is not read here; only these four values are checked and sent.
                str_f_name = fname.getText().toString().trim();
                str_l_name = lname.getText().toString().trim();
                str_tel = tele.getText().toString().trim();
                str_dob = dob.getText().toString().trim();

                // The checks stop at the first empty field and put the prompt in its hint, so
                // nothing is sent until all four have text.
                if(!VUStringUtility.stringNotEmpty(str_f_name)){
                    fname.setHint("enter first name");
                    return;
                }else if(!VUStringUtility.stringNotEmpty(str_l_name)){
                    lname.setHint("enter last name");
                    return;
                }else if(!VUStringUtility.stringNotEmpty(str_tel)){
                    tele.setHint("enter mobile no.");
                    return;
                }else if(!VUStringUtility.stringNotEmpty(str_dob)) {
                    dob.setHint("enter Date of Birth");
                    return;
                }
                // Both tasks start back to back; the serial executor runs the fetch's background
                // work only after the post's has finished, so the fetch sees the edit, and it is
                // queued even when the edit later fails.
                editAccInfo(str_f_name,str_l_name,str_tel,str_dob);
                modifyAccInfo();
            }
        });

        return view;
    }

    void editAccInfo(String f_name,String l_name,String tel,String dob){
        // Names and values are matched by position, and customer_id travels in the body here,
        // while getinfo puts key_id in the path.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/editinfo", "POST", new String[]{"firstname", "lastname", "telephone", "dob", "customer_id"}, new String[]{f_name,l_name,tel,dob,key_id}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int taskCode, JSONObject response) {
                if (getActivity() == null) return;
                if(taskCode == 1){
                    Toast.makeText(getActivity(),"Account Changed Successfully",Toast.LENGTH_LONG).show();
                    // Asks the activity to rebuild its options menu the next time it is shown.
                    getActivity().supportInvalidateOptionsMenu();


                } else{
                    Toast.makeText(getActivity(),"Account not changed Successfully",Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public void onClick(View v) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged; picking 5 March gives 2.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                // With Locale.US the digits come out in ASCII whatever the device locale; year
                // 2000, month 0, day 9 gives "2000-01-09".
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                dob.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // Opens on the date held in myCalendar, not on the text in dob, which is never parsed
        // back.
        new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    void modifyAccInfo(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/getinfo/"+key_id, "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int taskCode, JSONObject response) {
                if (getActivity() == null) return;
                // All five values are read before anything is written, so a missing key throws
                // before the preferences or the fields change, and the exception is only printed.
                if(taskCode == 1){
                    try {

                        JSONObject acc_obj = response.getJSONObject("user");
                        firstName = acc_obj.getString("firstname");
                        lastName = acc_obj.getString("lastname");
                        mail = acc_obj.getString("email");
                        phone = acc_obj.getString("telephone");
                        birth_date = acc_obj.getString("dob");

                        prefs.edit().putString("first_name", "").apply();
                        prefs.edit().putString("last_name","").commit();

                        // Each edit() is its own transaction and commit writes synchronously, so
                        // the first_name read in the log below returns the new value.
                        prefs.edit().putString("first_name", firstName).commit();
                        prefs.edit().putString("last_name",lastName).commit();

                        prefs.edit().putString("email",mail).commit();
                        prefs.edit().putString("phone",phone).commit();
                        prefs.edit().putString("dob",birth_date).commit();

                        fname.setText(firstName);
                        lname.setText(lastName);
                        email.setText(mail);
                        tele.setText(phone);
                        dob.setText(birth_date);
                        // Called after the preferences are updated, so the rebuilt menu reads the
                        // new values.
                        getActivity().supportInvalidateOptionsMenu();

                        Log.i("first_name_pref",prefs.getString("first_name",""));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else{
                    // On any result other than 1, the cache and the fields keep what was there
                    // before, including the user's typed values.
                    Toast.makeText(getActivity(),"Account didnt modified",Toast.LENGTH_LONG).show();

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
