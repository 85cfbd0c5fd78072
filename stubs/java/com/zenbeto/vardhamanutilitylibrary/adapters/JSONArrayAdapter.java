/*
 * Replacement of the utility library's list adapter (served by no registry; written from the app's callers).
 * Each row is the layout given, with from[i] of the row's JSONObject set as text on the TextView to[i];
 * getItem gives the row's JSONObject. Serves ListView, GridView and Spinner.
 */
package com.zenbeto.vardhamanutilitylibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final JSONArray data;
    private final int resource;
    private final String[] from;
    private final int[] to;
    private final String idField;

    public JSONArrayAdapter(Context context, JSONArray data, int resource, String[] from, int[] to) {
        this(context, data, resource, from, to, null);
    }

    public JSONArrayAdapter(Context context, JSONArray data, int resource, String[] from, int[] to, String idField) {
        this.inflater = LayoutInflater.from(context);
        this.data = data == null ? new JSONArray() : data;
        this.resource = resource;
        this.from = from;
        this.to = to;
        this.idField = idField;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        JSONObject item = data.optJSONObject(position);
        try {
            return Long.parseLong(item.optString(idField));
        } catch (RuntimeException e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        JSONObject item = data.optJSONObject(position);
        for (int i = 0; i < from.length && i < to.length; i++) {
            View field = view.findViewById(to[i]);
            if (field instanceof TextView && item != null) {
                ((TextView) field).setText(item.optString(from[i]));
            }
        }
        return view;
    }
}
