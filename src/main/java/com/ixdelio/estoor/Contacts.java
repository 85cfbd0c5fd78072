/*
 * Lists every phone entry from the device contacts sorted by name, lets the user tick entries, and
 * sends the ticked numbers an invite SMS through an HTTP GET to an SMS gateway. The rows live in
 * the static ContactListClass.phoneList, which addContactsInList clears and refills. The
 * ContactAdapter and the item click handler both index that list by position, so they must see the
 * same sorted order. Choosing the invite menu item reads the selection from the adapter, sends it,
 * clears the DBConstants search lists and relaunches this activity to show a fresh list.
 */
package com.ixdelio.estoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdelio.estoor.Adapter.ContactAdapter;
import com.ixdelio.estoor.util.DBConstants;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class Contacts extends AppCompatActivity {

    ListView listView;
    ContactAdapter objAdapter;
    private Toolbar mToolbar;
    private View root;
    Context context=null;
    ImageView logoo;
    String all_contact="";
    String url;
    String all_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar17);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
        logoo.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.contact_list);
        addContactsInList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button, enabled in onCreate, closes the screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_invite:
                all_contact = ((ContactAdapter) listView.getAdapter()).getSelectedItem();
                all_name = ((ContactAdapter) listView.getAdapter()).getSelectedName();
                Log.d("all contact", all_contact);
                Log.d("all name", all_name);
                // The request runs asynchronously, so the toast below appears before the gateway
                // has answered.
                sendSMSMessage(all_contact);
                DBConstants.search_no.clear();
                DBConstants.search_name.clear();

                Toast.makeText(getBaseContext(),"invitation send successfully", Toast.LENGTH_LONG).show();
                // Because this activity is on top and the intent has CLEAR_TOP without SINGLE_TOP,
                // the current instance is finished and a new one is created. The new instance
                // re-queries the contacts, so the ticked boxes from this run are gone.
                Intent intent2 = new Intent(Contacts.this, Contacts.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.startActivity(intent2);


        }

        // The invite case has no return, so it also falls through to the default handling here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The whole selection string becomes one mobileno value, so any separator the adapter puts
     * between numbers reaches the gateway URL-encoded.
     */
    private void sendSMSMessage(String num) {
        String pac_name = getApplicationContext().getPackageName();
        Log.d("package name",pac_name);

        String msg = "Hi, Install Shopvale app and check for great deals, bargains, rewards and free gifts.earn it or buy it";
        // The store link uses this app's package name; for example, a package a.b gives
        // ...details?id=a.b.
        msg = msg + "\n https://play.google.com/store/apps/details?id=" + pac_name;


        String mobile = null, code = null;
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run. If it did, the text "null" would be concatenated into the URL.
        try {
            mobile = URLEncoder.encode(num, "UTF-8");
            code = URLEncoder.encode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = "https://sms.example/websms/sendsms.aspx?userid=YOUR_USER_ID&password=YOUR_PASSWORD&sender=SHOPVALE&mobileno=" + mobile + "&msg=" + code;
        new VUBaseAsyncTask(Contacts.this,
                null,
                true,
                url,
                "GET",
                new VUIBaseAsyncTask() {

                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                            // The request URL carries the SMS gateway credentials, so it is not logged
                            Log.d("url", "invite SMS request completed");
                    }
                })
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private void addContactsInList(){
        // One row is returned per phone number, so a contact with two numbers appears twice in the
        // list.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
        try{
            // The static list outlives this activity, so it is emptied before refilling. Any
            // exception from clearing is ignored.
            ContactListClass.phoneList.clear();
        }catch (Exception e){}
        while (phones.moveToNext())
        {
            String phoneName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The contact id, not an image, is what gets stored as the image value for the
            // adapter.
            String phoneImage = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            ContactObject cp = new ContactObject();
            cp.setName(phoneName);
            cp.setImage(phoneImage);
            cp.setphone(phoneNumber);
            ContactListClass.phoneList.add(cp);
        }
        phones.close();

        // String.compareTo is case-sensitive, so "alice" sorts after "Zoe". A null display name
        // would throw here.
        Collections.sort(ContactListClass.phoneList, new Comparator<ContactObject>() {
            @Override
            public int compare(ContactObject lhs, ContactObject rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        objAdapter = new ContactAdapter(Contacts.this, ContactListClass.phoneList);

        listView.setAdapter(objAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox chk = (CheckBox) view.findViewById(R.id.contactcheck);
                ContactObject bean = ContactListClass.phoneList.get(position);
                // The bean flag and the checkbox are flipped together. performClick toggles the
                // box's checked state, so both stay in line when they started equal.
                if (bean.isSelected()) {
                    bean.setSelected(false);
                    chk.performClick();
                } else {
                    bean.setSelected(true);
                    chk.performClick();
                }
            }
        });

    }
}
