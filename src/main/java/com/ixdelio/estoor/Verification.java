/*
 * Runs a phone-number check before account creation, then registers and signs the user in.
 * onCreate draws a random four-digit code into uniqe_no, and sendSMSMessage sends it to the MOBNO
 * number with a GET request. When the button is tapped, onClick compares the typed code with
 * uniqe_no. On a match it posts the registration fields carried by the launching intent. If that
 * succeeds, newLogin signs in with the same email1/pass1, writes the profile to SharedPreferences,
 * adds a User_detail bean to DBConstants.LoginUserDetailBean and opens MainActivity. All three
 * requests go through AsyncTask.SERIAL_EXECUTOR, so they run one at a time in queue order.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelio.estoor.BeanCollection.User_detail;
import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends ActionBarActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    String u_no;
    ImageView logoo;
    private SharedPreferences prefs;
    EditText verification_code;
    Button registration;
    /**
     * min and max bound the code inclusively: nextInt(max - min + 1) + min is nextInt(9000) +
     * 1000, which gives 1000 through 9999, so the code always has four digits.
     */
    int min = 1000;
    int max = 9999;
    String email1;
    String pass1;
    String m_no;
    CheckBox newsletter;
    String newslettervalue;
    String ver_code;
    /**
     * Holds the last code sent and stays 0 until sendSMSMessage runs; every onCreate, including
     * recreation after rotation, draws and sends a new code, which invalidates the earlier one.
     */
    int uniqe_no;
    String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents, including the typed code, out of screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_verification);
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar4);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        logoo = (ImageView)mToolbar.findViewById(R.id.loggo);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        newsletter=(CheckBox)findViewById(R.id.newsletter);
        verification_code=(EditText)findViewById(R.id.vercode);
        registration=(Button)findViewById(R.id.reg);
        registration.setOnClickListener(this);
        Intent ii=getIntent();
        Bundle bundle=ii.getExtras();
        // The launching intent must carry extras, since getExtras returns null when there are none
        // and the getString call would then throw.
        m_no=bundle.getString("MOBNO");
        // The dialog only informs the user; execution continues and the SMS request is still
        // attempted while offline.
        if(!VUNetworkUtil.isOnline(Verification.this))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(Verification.this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        sendSMSMessage(m_no);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {

            // The Up arrow just closes this screen, so no registration happens.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onClick(View v) {
        // As in onCreate, the offline alert does not stop the code check or the request below.
        if(!VUNetworkUtil.isOnline(Verification.this))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(Verification.this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Check Internet Connection...!");
            alertDialog.show();
        }
        // Every registration field except the newsletter choice and the code comes from the intent
        // that started this screen, not from views here.
        Intent ii=getIntent();
        Bundle bundle=ii.getExtras();
        String firstname=bundle.getString("FULLNAME");
        String lastname=bundle.getString("LASTNAME");
        String gdr=bundle.getString("GDR");
        String dob=bundle.getString("DDOB");
        String username=bundle.getString("UN");
        email1=bundle.getString("EMAIL");
        pass1=bundle.getString("PASSWORD");
        // These are written before the code is compared, so the keys are stored even when the
        // entered code is wrong.
        prefs.edit().putString("email", email1).apply();

        prefs.edit().putString("pass", pass1).apply();
        String cpass=bundle.getString("CPASSWORD");
        String mno=bundle.getString("MOBNO");
        // The server receives the newsletter choice as the string "1" or "0".
        boolean isChecked=newsletter.isChecked();
        if(isChecked)
        {
            newslettervalue="1";
        }else
        {
            newslettervalue="0";
        }

        ver_code=verification_code.getText().toString();
        // The comparison is exact and untrimmed: with code 4821, "4821" matches but " 4821" does
        // not.
        u_no=String.valueOf(uniqe_no);
        if(u_no.equals(ver_code))
        {
            // The name and value arrays are parallel, so firstname pairs with firstname and so on
            // through dob; a new field must go at the same index in both.
            VUBaseAsyncTask previousRegAsyncTask = new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/add", "POST", new String[]{"firstname", "lastname", "password", "email", "telephone", "newsletter", "confirm_password", "user_name", "dob"}, new String[]{firstname, lastname, pass1, email1, mno, newslettervalue, cpass,username,dob}, new VUIBaseAsyncTask()
            {
                @Override
                public void onTaskCompleted(int updation_status, JSONObject result)
                {
                    // Only status 1 leads on to login; any other status shows the duplicate-email
                    // message, whatever the actual cause.
                    if (updation_status == 1)
                    {
                        newLogin();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Email id already exists", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // On the serial executor this waits behind the SMS request if that is still pending.
            previousRegAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Please enter correct verification code", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the code, stores it in uniqe_no for onClick, builds the message text, URL-encodes the
     * number and message, and fires the GET request.
     */
    private void sendSMSMessage(String num)
    {
        Random r = new SecureRandom();
        uniqe_no = r.nextInt((max - min) + 1) + min;
        Log.d("number for cheak",m_no);
        String s="Enter "+uniqe_no+" as your verification code to verify your mobile number. Do not share it with anyone";
        String code=null,mobile=null;
        // UTF-8 is always supported on the Java platform, so the catch cannot run in practice; if
        // it did, mobile and code would stay null and the URL would contain "null".
        try {
            mobile = URLEncoder.encode(num, "UTF-8");
            code = URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the mobile number and message are encoded; the other query values are inserted
        // exactly as written.
        url="https://tra.bulksmsinhyderabad.co.in/websms/sendsms.aspx?userid=YOUR_USER_ID&password=YOUR_PASSWORD&sender=YOUR_SENDER_ID&mobileno="+mobile+"&msg="+code;
        // The callback ignores both status and result, so the user is never told when the SMS
        // request fails.
        VUBaseAsyncTask previousCheckingAsyncTask = new VUBaseAsyncTask(Verification.this,null ,true , url, "GET", new VUIBaseAsyncTask() {

            @Override
            public void onTaskCompleted(int updation_status, JSONObject result) {
                Log.d("url", "sms request completed");
            }
        });
        previousCheckingAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Reached only after a successful registration; it relies on email1 and pass1 having been set
     * by onClick.
     */
    void newLogin() {
        new VUBaseAsyncTask(Verification.this, null, true, "https://www.shop.example/api/customer/login", "POST", new String[]{"email", "password"}, new String[]{email1, pass1}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // A login counts only when the status is 1, the result is not null and it contains
                // user_array; anything else shows the invalid-credentials toast.
                if (success == 1&&result!=null&&result.has("user_array")) {
                    try {
                        JSONObject jObject1 = result.getJSONObject("user_array");
                        User_detail dBean = new User_detail();
                        String first_name = jObject1.getString("firstname");
                        String last_name = jObject1.getString("lastname");
                        String emailid = jObject1.getString("email");
                        String contact_number = jObject1.getString("telephone");
                        String customer_id = jObject1.getString("customer_id");
                        Log.d("customer_id", customer_id);
                         String wis = jObject1.getString("wishlist");
                         String car = jObject1.getString("cart");
                        String dob = jObject1.getString("dob");
                        Log.d("total_wish", wis);
                        Log.d("total_cart", car);
                        // user_id is committed on its own first, and the log line after it reads
                        // the value back from prefs.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user_id", customer_id);
                        editor.commit();

                        Log.d("key_id", prefs.getString("user_id", ""));
                        // Each commit is a separate synchronous write.
                        prefs.edit().putString("first_name", first_name).commit();
                        prefs.edit().putString("last_name", last_name).commit();
                        prefs.edit().putString("email", emailid).commit();
                        prefs.edit().putString("phone", contact_number).commit();
                        prefs.edit().putString("dob", dob).commit();
                        Log.d("myorderall", "first_namelast_nameemailphone");
                        // getString throws JSONException if any key is missing. The catch then
                        // skips the remaining setters and the bean is never added, but the prefs
                        // written above remain and the flow still goes on to MainActivity.
                        dBean.setCustomer_id(jObject1.getString("customer_id"));
                        dBean.setStore_id(jObject1.getString("store_id"));
                        dBean.setFirstname(jObject1.getString("firstname"));
                        dBean.setLastname(jObject1.getString("lastname"));
                        dBean.setEmail(jObject1.getString("email"));
                        dBean.setTelephone(jObject1.getString("telephone"));
                        dBean.setPassword(jObject1.getString("password"));
                        dBean.setSalt(jObject1.getString("salt"));
                        dBean.setCart(jObject1.getString("cart"));
                        dBean.setNewsletter(jObject1.getString("newsletter"));
                        dBean.setAddress_id(jObject1.getString("address_id"));
                        dBean.setCustomer_group_id(jObject1.getString("customer_group_id"));
                        dBean.setIp(jObject1.getString("ip"));
                        dBean.setStatus(jObject1.getString("status"));
                        dBean.setApproved(jObject1.getString("approved"));
                        dBean.setToken(jObject1.getString("token"));
                        dBean.setDate_added(jObject1.getString("date_added"));
                        dBean.setSmshare_sms_code(jObject1.getString("smshare_sms_code"));
                        dBean.setTelephone_tmp(jObject1.getString("telephone_tmp"));
                        dBean.setSmshare_email_code(jObject1.getString("smshare_email_code"));
                        // The bean is appended to a shared static list, so every login adds one
                        // more entry.
                        DBConstants.LoginUserDetailBean.add(dBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // "is" is the logged-in flag that WishList reads to choose its menu items; it
                    // is set here even if parsing failed.
                    prefs.edit().putBoolean("is", true).commit();
                    Intent i = new Intent(Verification.this, MainActivity.class);
                    // CLEAR_TOP together with finish() means Back from MainActivity does not
                    // return to this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                   finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address or password", Toast.LENGTH_LONG).show();
                }
            }

        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
