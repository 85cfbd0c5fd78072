/*
 * Lets the user request a password reset by email. onCreate wires the toolbar, the email field and
 * the send button, with the activity itself as the button's click listener. onClick validates the
 * address and posts it to the forgot-password endpoint. A success response shows a confirmation
 * toast and returns to LoginActivity, finishing this screen; any other response shows an error
 * toast and leaves the user here to retry. The window is flagged secure so its contents stay out
 * of screenshots and non-secure displays.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import org.json.JSONObject;

/**
 * One onClick serves the screen and dispatches on the clicked view's id.
 */
public class ForgetPassword extends ActionBarActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    Button sendPass;
    EditText fpass;
    /**
     * Holds the field's text as typed when send is pressed.
     */
    String emailforget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses activity_registration, which must contain toolbar_actionbar1, etforgetpass and
        // sendpass, because each is looked up by id below.
        setContentView(R.layout.activity_registration);

        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar1);

        fpass = (EditText) findViewById(R.id.etforgetpass);

        // Must run before getSupportActionBar, which returns the toolbar set here.
        setSupportActionBar(mToolbar);

        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        sendPass=(Button)findViewById(R.id.sendpass);

        sendPass.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_registration, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId())
        {
            // The up arrow simply finishes, returning to whichever activity is below.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sendpass:

                // When offline, a connection alert is shown on this screen.
                if (!VUNetworkUtil.isOnline(this)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }
                 emailforget=fpass.getText().toString();

                // Both checks must pass; the email check runs on the trimmed text.
                if(VUStringUtility.validateEditText(fpass) && VUStringUtility.validateEmail(fpass.getText().toString().trim())){
                    // Sends a single form field, "email", on the serial AsyncTask executor.
                    new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/forgotpassword", "POST", new String[]{"email"}, new String[]{emailforget}, new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int success, JSONObject result) {

                            // Only success equal to 1 with a non-null result counts as sent.
                            if (success == 1 && result != null) {
                                Toast.makeText(ForgetPassword.this, "E-mail Send to Your Mail ID", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(ForgetPassword.this, LoginActivity.class);
                                // CLEAR_TOP removes activities above an existing LoginActivity,
                                // and finish then removes this screen so Back does not return to
                                // it.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                // Every outcome other than success 1 with a result shows this same
                                // message.
                                Toast.makeText(getApplicationContext(), "Email address doesn't match.Please try again", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                else {
                    // Shown when either check fails; no request is made.
                    Toast.makeText(getApplicationContext(),"Please enter valid Email address",Toast.LENGTH_LONG).show();
                }

                break;
        }

    }
}
