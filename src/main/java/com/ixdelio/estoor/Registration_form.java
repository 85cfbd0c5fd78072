/*
 * First sign-up step: it gathers first, last and user names, a date of birth picked from a dialog
 * and a gender from a radio group. Pressing next first asks the server about the username. Only
 * when the reply has status 1 and a body are the fields checked, in order, and the first empty one
 * is flagged. When all are filled, the values are bundled under FNAME, LNAME, GENDER, DOB and
 * UNAME, RegistrationDetail is started with them, and this screen finishes. The calendar icon and
 * the next button share one click handler that switches on the view id.
 */
package com.ixdelio.estoor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class Registration_form extends ActionBarActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    ImageView logoo;
    TextInputLayout fn,ln,un;
    EditText fname,lname,uname,dob;
    RadioButton male,female;
    RadioGroup rg;
    ImageView calendar;
    Button next;
    /**
     * Holds the chosen date. It starts at today and keeps the last pick, so reopening the dialog
     * shows that date.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * These are snapshots of the form taken on each press of next; the network callback reads
     * these fields, not the views, so it sees the values as they were at that press.
     */
    String gender,gender1,username,firstname,lastname,dob1,value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this screen's personal data out of screenshots and non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_registration_form);

        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar2);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        logoo = (ImageView)mToolbar.findViewById(R.id.loggo);

        fn = (TextInputLayout)findViewById(R.id.fn);
        ln = (TextInputLayout) findViewById(R.id.ln);
        un = (TextInputLayout)findViewById(R.id.un);

        fname = (EditText)findViewById(R.id.fname);
        lname = (EditText)findViewById(R.id.lname);
        uname = (EditText)findViewById(R.id.uname);
        calendar = (ImageView)findViewById(R.id.calendar);
        rg = (RadioGroup)findViewById(R.id.rg);
        male = (RadioButton)findViewById(R.id.male);
        female = (RadioButton)findViewById(R.id.female);
       dob = (EditText)findViewById(R.id.dob);
        next = (Button)findViewById(R.id.next);





        // Only these two views use this listener, and onClick tells them apart by id.
        next.setOnClickListener(this);
        calendar.setOnClickListener(this);


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();



        boolean result1;
        switch (item.getItemId()) {


            case android.R.id.home:

                finish();

                result1 = true;
                break;
            default:
                result1 = super.onOptionsItemSelected(item);
                break;



        }

        return result1;
    }

    @Override
    public void onClick(View v)
    {

        // A new listener is built on every click, but only the calendar case passes it on; it
        // writes into the shared myCalendar.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                // Trace: picking 15 January 2000 arrives as (2000, 0, 15) and shows "2000-01-15";
                // Locale.US keeps the digits Western whatever the device language.
                dob.setText(sdf.format(myCalendar.getTime()));
            }
        };

        switch (v.getId())
        {
            case R.id.calendar:
                // The dialog opens at myCalendar's date: today at first, then the previous pick.
                new DatePickerDialog(this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;



            case R.id.next:

                gender = male.getText().toString().trim();
                gender1 = female.getText().toString().trim();
                firstname = fname.getText().toString().trim();
                lastname = lname.getText().toString().trim();
                username = uname.getText().toString().trim();
                dob1 = dob.getText().toString().trim();

                // getCheckedRadioButtonId returns -1 when no button is checked, and
                // findViewById(-1) then returns null.
                int selectid = rg.getCheckedRadioButtonId();
                RadioButton r1 = (RadioButton) findViewById(selectid);
                // no gender selected leaves the value empty so the gender check reports it
                value = r1 != null ? r1.getText().toString() : "";



                // The server is asked before any check on the device; the field checks run only
                // inside its callback.
                checkUsername(username);

                break;
        }
    }

    /**
     * Sends a GET with the encoded username. On the reply it either checks the form and moves on,
     * or reports the name as taken.
     */
    void checkUsername(String name){
        new VUBaseAsyncTask(this, null, true,
                "https://www.shop.example/api/customer/username/check/" + Uri.encode(name), "GET", new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int statusCode, JSONObject response) {
                // A status of 1 with a non-null body is the only reply that continues; every other
                // reply shows "Username already exist".
                if (statusCode == 1 && response !=null) {

                        // The order is first name, username, last name, date, then gender, and
                        // only the first empty field is reported per press; errors set earlier are
                        // not cleared here.
                        if (!VUStringUtility.stringNotEmpty(firstname)) {
                            fn.setErrorEnabled(true);
                            fn.setError("Enter First Name");
                        }
                        else if (!VUStringUtility.stringNotEmpty(username)) {
                            un.setErrorEnabled(true);
                            un.setError("Enter User name");
                        }
                        else if (!VUStringUtility.stringNotEmpty(lastname)) {
                            ln.setErrorEnabled(true);
                            ln.setError("Enter Last name");
                        }

                        else if (!VUStringUtility.stringNotEmpty(dob1)) {
                            // The date field has no error layout, so a red hint is used instead; a
                            // hint shows only while the field is empty, which is exactly this
                            // case.
                            dob.setHintTextColor(Color.RED);
                            dob.setHint("Enter DOB..");
                        }

                        else if (!VUStringUtility.stringNotEmpty(value)) {
                            Toast.makeText(getBaseContext(), "Please enter your Gender",Toast.LENGTH_LONG).show();
                        }


                        else {
                            Intent i = new Intent(Registration_form.this, RegistrationDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("FNAME", firstname);
                            bundle.putString("LNAME", lastname);
                            // GENDER carries the checked button's label text as the layout shows
                            // it, not a fixed code.
                            bundle.putString("GENDER", value);
                            bundle.putString("DOB", dob1);
                            // Writes the gender label to the debug log under the tag "genreg".
                            Log.d("genreg", value);
                            bundle.putString("UNAME", username);
                            i.putExtras(bundle);
                            startActivity(i);
                            // Finishing removes this screen, so Up from RegistrationDetail returns
                            // past it.
                            finish();


                        }
                }
                else
                {
                    Toast.makeText(Registration_form.this, "Username already exist", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
