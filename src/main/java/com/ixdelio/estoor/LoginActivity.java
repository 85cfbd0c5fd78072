/*
 * Login screen whose clickable views all route to one onClick that dispatches on view id. Sign-in
 * saves the typed credentials, checks the input and posts it to the login endpoint. On a response
 * containing "user_array" it stores the user id and profile fields in default SharedPreferences,
 * adds a User_detail to DBConstants.LoginUserDetailBean, raises the login flags, then opens
 * MainActivity and finishes. Skip and forgot-password first empty the guest cart and wishlist
 * collections in DBConstants, then move on without finishing. Register opens Registration_form.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.ixdelio.estoor.BeanCollection.User_detail;
import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    Button register, signin;
    TextView skip, forgetPass, newstoor;
    /**
     * emailid, islogin and customer_id are public static, so they live as long as the process and
     * can be read without an instance of this activity.
     */
    public static String emailid;
    public static Boolean islogin = false;
    public static String customer_id;
    private SharedPreferences prefs;
    String stemail, stpasswd;
    EditText email, passwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before the content view so screenshots and the recent-apps preview of
        // this screen are blocked from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_login);
        register = (Button) findViewById(R.id.register);
        signin = (Button) findViewById(R.id.signin);
        skip = (TextView) findViewById(R.id.skip);
        forgetPass = (TextView) findViewById(R.id.forgetpass);
        newstoor = (TextView) findViewById(R.id.newtostoor);
        email = (EditText) findViewById(R.id.etemail);
        passwd = (EditText) findViewById(R.id.etpass);
        forgetPass.setOnClickListener(this);
        signin.setOnClickListener(this);
        register.setOnClickListener(this);
        skip.setOnClickListener(this);
        newstoor.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        RippleView rippleView = (RippleView) findViewById(R.id.more);
        RippleView rippleView1 = (RippleView) findViewById(R.id.more2);

        // Replaced with a new empty list each time this activity is created, so a successful
        // sign-in leaves exactly one entry from this session.
        DBConstants.LoginUserDetailBean = new ArrayList<User_detail>();
        // The ripple views only log on click and on ripple end; they trigger no navigation.
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Sample", "Click Rect !");
            }
        });

        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Log.d("Sample", "Ripple completed");
            }
        });
        rippleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Sample", "Click Rect !");
            }
        });

        rippleView1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Log.d("Sample", "Ripple completed");
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.signin:

                // Both values are written to preferences before any check, so every press of
                // sign-in, valid or not, overwrites "email" and "pass".
                stemail = email.getText().toString();
                stpasswd = passwd.getText().toString();
                prefs.edit().putString("email", stemail).apply();
                prefs.edit().putString("pass", stpasswd).apply();
                // Being offline only shows a dialog; the code still goes on to validation and, if
                // that passes, the request.
                if (!VUNetworkUtil.isOnline(LoginActivity.this)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                    alertDialog.setTitle("Connection Error");
                    alertDialog.setMessage("Check Internet Connection...!");
                    alertDialog.show();
                }

                // The email must be non-empty and pass validateEmail on its trimmed text. The
                // request itself sends stemail exactly as typed.
                if (!VUStringUtility.validateEditText(email) || (!VUStringUtility.validateEmail(email.getText().toString().trim()))) {

                    Toast.makeText(getApplicationContext(), "Please enter valid Email address", Toast.LENGTH_LONG).show();
                } else if (!VUStringUtility.validateEditText(passwd)) {
                    Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
                } else {

                    // Form keys and values are paired by array position, so "email" carries
                    // stemail and "password" carries stpasswd.
                    new VUBaseAsyncTask(LoginActivity.this, null, true, "https://www.shop.example/api/customer/login",
                            "POST", new String[]{"email", "password"}, new String[]{stemail, stpasswd}, new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int taskCode, JSONObject jsonObject) {
                            // Login counts as successful only with code 1, a non-null body and a
                            // "user_array" object; every other outcome shows the same toast.
                            if ((taskCode == 1) && (jsonObject != null) && jsonObject.has("user_array")) {
                                JSONObject jObject1;
                                // If any field is missing, say "fax", the keys read before it are
                                // already saved but the bean is never added. islogin and "is" are
                                // still set and MainActivity still opens.
                                try {
                                    jObject1 = jsonObject.getJSONObject("user_array");

                                    User_detail dBean = new User_detail();
                                    String first_name = jObject1.getString("firstname");
                                    String last_name = jObject1.getString("lastname");
                                    emailid = jObject1.getString("email");
                                    String contact_number = jObject1.getString("telephone");
                                    customer_id = jObject1.getString("customer_id");
                                    Log.d("customer_id", customer_id);
                                    String wis = jObject1.getString("wishlist");
                                    String car = jObject1.getString("cart");
                                    String dob = jObject1.getString("dob");
                                    Log.d("total_wish", wis);
                                    Log.d("total_cart", car);

                                    // commit writes synchronously, so user_id is stored before the
                                    // log line reads it back and before MainActivity starts.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("user_id", customer_id);

                                    editor.commit();


                                    Log.d("key_id", prefs.getString("user_id", ""));

                                    // Each field is committed through its own editor. "email" here
                                    // replaces the typed address saved earlier with the server's
                                    // value.
                                    prefs.edit().putString("first_name", first_name).commit();
                                    prefs.edit().putString("last_name", last_name).commit();
                                    prefs.edit().putString("email", emailid).commit();
                                    prefs.edit().putString("phone", contact_number).commit();
                                    prefs.edit().putString("dob", dob).commit();


                                    // The bean re-reads every key from the response rather than
                                    // reusing the locals above, so a key missing here throws even
                                    // after the preferences were written.
                                    dBean.setCustomer_id(jObject1.getString("customer_id"));
                                    dBean.setStore_id(jObject1.getString("store_id"));
                                    dBean.setFirstname(jObject1.getString("firstname"));
                                    dBean.setLastname(jObject1.getString("lastname"));
                                    dBean.setEmail(jObject1.getString("email"));
                                    dBean.setTelephone(jObject1.getString("telephone"));
                                    dBean.setFax(jObject1.getString("fax"));
                                    dBean.setPassword(jObject1.getString("password"));
                                    dBean.setSalt(jObject1.getString("salt"));
                                    dBean.setCart(jObject1.getString("cart"));
                                    dBean.setWishlist(jObject1.getString("wishlist"));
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
                                    // Reached only when every key above was present.
                                    DBConstants.LoginUserDetailBean.add(dBean);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                islogin = true;
                                // Saved alongside islogin so the login state also survives in
                                // preferences, not only in the static field.
                                prefs.edit().putBoolean("is", true).commit();

                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(i);
                                // Finishing removes the login screen from the back stack, so Back
                                // from MainActivity does not return here.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please enter valid email address or password", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                break;
            case R.id.register:
                // Registration opens on top of this screen, which stays on the back stack.
                Intent i = new Intent(LoginActivity.this, Registration_form.class);
                startActivity(i);
                break;
            case R.id.skip:
                // Skipping clears every guest collection and sets MYORDER to "false" before
                // MainActivity opens. This activity is not finished, so Back returns to it.
                DBConstants.GUEST_CART.clear();
                DBConstants.GUEST_WISH.clear();
                DBConstants.GUEST_CART_QUANTITY.clear();
                DBConstants.GUEST_CART_OPTION_ID.clear();
                DBConstants.GUEST_CART_OPTION_VALUE_ID.clear();
                DBConstants.MYORDER = "false";
                Intent i2 = new Intent(this, MainActivity.class);
                startActivity(i2);
                break;
            case R.id.forgetpass:

                // Same reset of guest state as skip, followed by the password reset screen.
                DBConstants.GUEST_CART.clear();
                DBConstants.GUEST_WISH.clear();
                DBConstants.GUEST_CART_QUANTITY.clear();
                DBConstants.GUEST_CART_OPTION_ID.clear();
                DBConstants.GUEST_CART_OPTION_VALUE_ID.clear();
                DBConstants.MYORDER = "false";
                Intent i1 = new Intent(this, ForgetPassword.class);
                startActivity(i1);
                break;
            default:
                break;
        }

    }
}
