/*
 * Second sign-up step: it collects email, password, a repeat of the password and a mobile number,
 * checks them on the device, then asks the server whether that mobile number and email can be
 * used. Name, gender, date of birth and username come in as extras from Registration_form and are
 * read again on every press of the verify button. On a server status of 0, all nine values are
 * repacked under new keys and passed to Verification, and this screen finishes. Any other status
 * shows the reply's "msg" text in a toast.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the verify button is given this listener, so onClick never checks which view was pressed.
 */
public class RegistrationDetail extends ActionBarActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    ImageView logoo;
    EditText email,pass,conpass,mobno;
    Button verify;
    /**
     * Field errors are shown on these wrapper layouts, not on the EditTexts; nothing in this class
     * clears an error once it is set.
     */
    TextInputLayout em,mb,pw,cnpas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while a password
        // is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_registration_detail);
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar3);
        setSupportActionBar(mToolbar);
        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home, where it finishes
        // this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        logoo = (ImageView)mToolbar.findViewById(R.id.loggo);
        em = (TextInputLayout)findViewById(R.id.em);
        pw = (TextInputLayout)findViewById(R.id.pas);
        cnpas = (TextInputLayout)findViewById(R.id.cnpas);
        mb = (TextInputLayout)findViewById(R.id.mb);
        getSupportActionBar().setHomeButtonEnabled(true);
        verify = (Button)findViewById(R.id.verifymob);
        email = (EditText)findViewById(R.id.email);
        pass = (EditText)findViewById(R.id.pass);
        conpass = (EditText)findViewById(R.id.confirmpass);
        mobno = (EditText)findViewById(R.id.mobno);
        verify.setOnClickListener(this);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration_detail, menu);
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

                // Registration_form finished itself before starting this screen, so finishing here
                // goes back past it to whatever was below.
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
    public void onClick(View v) {

        // Extras are read at click time, not in onCreate; they are the five keys Registration_form
        // put into its bundle.
        Bundle bundle = getIntent().getExtras();
        final String firstname = bundle.getString("FNAME");
        final String lastname = bundle.getString("LNAME");
        final String gender = bundle.getString("GENDER");
        final String dob = bundle.getString("DOB");
        final String username =bundle.getString("UNAME");
        final String mail = email.getText().toString().trim();
        final String pas = pass.getText().toString().trim();
        final String conpas = conpass.getText().toString().trim();
        final String tel = mobno.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure (email, password, repeat,
        // mobile, then equality), so each press reports one problem.
        if(VUStringUtility.stringNotEmpty(mail) && VUStringUtility.validateEmail(mail))
        {
            if(!VUStringUtility.stringNotEmpty(pas))
            {
                pw.setErrorEnabled(true);
                pw.setError("Enter Password");
            }
            else
            {
                if(!VUStringUtility.stringNotEmpty(conpas))
                {
                    cnpas.setErrorEnabled(true);
                    cnpas.setError("Re-Enter Password");
                }
                else
                {
                    // This is only a lower length bound on the trimmed text: "98765" (5 chars)
                    // fails, "98765432101" (11) passes, and this line checks no digits.
                    if(!VUStringUtility.stringNotEmpty(tel) || tel.length() < 10)
                    {
                        mb.setErrorEnabled(true);
                        mb.setError("Enter Correct Mobile number");
                    }
                    else
                    {
                        // Equality is tested last, on trimmed values, so "abc " and "abc" count as
                        // equal, and a mismatch is reported only once every field is filled.
                        if(pas.equals(conpas)) {
                            // Both values are passed through Uri.encode, so an '@' in the email
                            // goes out as %40 and cannot break the path; SERIAL_EXECUTOR makes
                            // repeated presses queue their requests one after another.
                            new VUBaseAsyncTask(this, null, true,
                                    "https://www.shop.example/api/customer/checkmobilenumber/" + Uri.encode(tel) + "/" + Uri.encode(mail), "GET", new VUIBaseAsyncTask() {
                                @Override
                                public void onTaskCompleted(int statusCode, JSONObject response) {


                                    // Status 0 is the only path that moves on; the first name
                                    // travels under the key FULLNAME and the gender under GDR.
                                    if (statusCode == 0) {
                                        Bundle bundle1 = new Bundle();
                                        Intent i = new Intent(RegistrationDetail.this,Verification.class);
                                        bundle1.putString("EMAIL",mail);
                                        bundle1.putString("PASSWORD",pas);
                                        bundle1.putString("CPASSWORD",conpas);
                                        bundle1.putString("MOBNO",tel);
                                        bundle1.putString("FULLNAME",firstname);
                                        bundle1.putString("LASTNAME",lastname);
                                        bundle1.putString("GDR",gender);
                                        bundle1.putString("DDOB",dob);
                                        bundle1.putString("UN",username);
                                        i.putExtras(bundle1);
                                        startActivity(i);
                                        // Finishing drops this screen from the back stack, so Back
                                        // from Verification does not return here.
                                        finish();
                                    } else {
                                        String message = null;
                                        try {
                                            // Any other status is expected to carry a "msg"
                                            // string; if it is missing, the exception is printed
                                            // and message stays null.
                                            message = response.getString("msg");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), "password and Re-enter password are not equal", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }

        }
        else
        {
            // An empty email lands here too, because the empty check and the format check are
            // joined in one condition.
            em.setErrorEnabled(true);
            em.setError("Enter valid Email-id");

        }

    }
}
