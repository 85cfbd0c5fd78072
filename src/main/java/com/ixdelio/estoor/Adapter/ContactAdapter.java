/*
 * Shows phone contacts in a list, each row with a name, photo and checkbox, and keeps the picked
 * contacts in the shared DBConstants.search_name and search_no collections. The constructor copies
 * the given list into arraylist as a full master copy. filter then rebuilds the caller's own list
 * (mainDataList) from that copy, so getView reads the filtered list while checkBoxState stays
 * indexed by each contact's place in the master copy. Ticking a box adds the contact's name and
 * digits-only phone to the shared collections. getSelectedItem and getSelectedName join those
 * collections with commas for the caller.
 */
package com.ixdelio.estoor.Adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelio.estoor.ContactObject;
import com.ixdelio.estoor.R;
import com.ixdelio.estoor.util.DBConstants;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy: filter clears and refills it, so the caller sees the
     * filtered list too, and getCount and getView read from it.
     */
    private List<ContactObject> mainDataList = null;
    Context mContext;
    LayoutInflater inflater;
    /**
     * Full, unfiltered copy taken once at construction; filter draws from it, and checkBoxState
     * indexes follow its order.
     */
    private ArrayList<ContactObject> arraylist;
    boolean[] checkBoxState;
    StringBuffer selectedIds = new StringBuffer();
    StringBuffer selectedName = new StringBuffer();
    /**
     * After the first tick, this and selno refer to the DBConstants collections themselves.
     */
    List selname = new ArrayList();
    List selno = new ArrayList();

    public ContactAdapter(Context context, List<ContactObject> messageDataList) {
        this.mContext = context;
        this.mainDataList = messageDataList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ContactObject>();
        this.arraylist.addAll(mainDataList);
        // Holds one checked flag per contact, at that contact's index in the full starting list.
        checkBoxState = new boolean[mainDataList.size()];
    }

    static class ViewHolder {
        protected TextView name;
        protected CheckBox check;
        protected ImageView image;
    }

    @Override
    public int getCount() {
        return mainDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactObject contact = mainDataList.get(position);
        final ViewHolder holder = new ViewHolder();
        view = inflater.inflate(R.layout.list_row, null);
        // Locate the views in list_row.xml
        holder.name = (TextView) view.findViewById(R.id.contactname);
        holder.check = (CheckBox) view.findViewById(R.id.contactcheck);
        holder.image = (ImageView) view.findViewById(R.id.contactimage);
        view.setTag(holder);
        view.setTag(R.id.contactname, holder.name);
        view.setTag(R.id.contactcheck, holder.check);
        holder.check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Every non-digit is stripped, so "(02) 345-67" becomes "0234567"; the same
                // stripped form is both stored and removed, so lookups match.
                String phone = contact.getphone().replaceAll("\\D", "");
                String name = contact.getName();
                Log.d("position", "" + position);
                // Any existing pair is removed first, so a click either leaves the contact out
                // (unticked) or adds it back once below (ticked), with no duplicates. The pair is
                // removed only when both the name and the number are present.
                if (DBConstants.search_name.contains(name) && DBConstants.search_no.contains(phone)) {
                    DBConstants.search_name.remove(name);
                    DBConstants.search_no.remove(phone);
                    Log.d("name_ Remove", DBConstants.search_name.toString());
                    Log.d("no_ Remove", DBConstants.search_no.toString());
                }
                if (((CheckBox) arg0).isChecked()) {
                    // The contact comes from mainDataList, which filter fills only from arraylist,
                    // so indexOf finds it; if equal contacts repeat, the first match's flag is
                    // used.
                    checkBoxState[arraylist.indexOf(contact)] = true;
                    Log.d("hhh", "kkk");
                } else {
                    checkBoxState[arraylist.indexOf(contact)] = false;
                }
                // holder.check is the clicked box, so this is the same test as above; only a
                // ticked box re-adds the pair.
                if (holder.check.isChecked()) {
                    DBConstants.search_name.add(name);
                    DBConstants.search_no.add(phone);
                    selname = DBConstants.search_name;
                    selno = DBConstants.search_no;
                    Log.d("selname", "" + selname);
                    Log.d("seln0", "" + selno);
                }
            }
        });
        holder.check.setTag(Integer.valueOf(position));
        holder.name.setText(contact.getName());
        // The photo is loaded twice when it exists, once to test and once to show; a contact with
        // no photo keeps the layout's default image.
        if (getByteContactPhoto(mainDataList.get(position).getImage()) != null) {
            holder.image.setImageBitmap(getByteContactPhoto(mainDataList.get(position).getImage()));
        }
        // Restores this contact's saved tick, because the row was just inflated unticked.
        holder.check.setChecked(checkBoxState[arraylist.indexOf(contact)]);
        return view;
    }

    /**
     * Treats the string as a contact ID: it is parsed as a long (non-numeric text throws
     * NumberFormatException), then the contact's photo directory is queried for the PHOTO blob and
     * the first row is decoded. Returns null when the cursor is null or empty or the blob is null;
     * finally closes the cursor on every path that opened one.
     */
    public Bitmap getByteContactPhoto(String contactId) {
        byte[] photoBytes = null;
        Bitmap photo = null;
        Uri phoneUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        Uri photoUri = Uri.withAppendedPath(phoneUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursorPhone = mContext.getContentResolver().query(photoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursorPhone != null) {
            try {
                if (cursorPhone.moveToFirst()) {
                    photoBytes = cursorPhone.getBlob(0);
                    if (photoBytes != null) {
                        photo = BitmapFactory.decodeStream(new ByteArrayInputStream(photoBytes));
                        return photo;
                    }
                }
            } finally {
                cursorPhone.close();
            }
        }
        return null;
    }

    // Filters the list by contact name
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mainDataList.clear();
        if (charText.length() == 0) {
            mainDataList.addAll(arraylist);
        } else {
            for (ContactObject wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainDataList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Numbers in the order they were added, for example "0234567,0765432"; empty when nothing is
     * picked.
     */
    public String getSelectedItem() {
        String new_phone = TextUtils.join(",", DBConstants.search_no);
        Log.d("seln01", new_phone);
        return new_phone;
    }

    /**
     * Names joined the same way and in the same order as getSelectedItem.
     */
    public String getSelectedName() {
        String new_name = TextUtils.join(",", DBConstants.search_name);
        Log.d("selname1", new_name);
        return new_name;
    }
}
