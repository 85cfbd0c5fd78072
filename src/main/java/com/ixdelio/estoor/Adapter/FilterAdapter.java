/*
 * Binds brand rows from a JSON array, each with a checkbox, and keeps the picked manufacturer_id
 * values as one comma-separated string in selectedIds. getView sets each box from that string and
 * attaches a listener that adds or removes the row's id. checkAll rewrites the string for every
 * item and toggles the drawn boxes recorded in views. getSelectedItem hands the string to the
 * caller.
 */
package com.ixdelio.estoor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class FilterAdapter extends JSONArrayAdapter {
	Activity activity;
	LayoutInflater inflater;

	Context co;
	StringBuffer buil=new StringBuffer("");
	/**
	 * The select-all box; any untick in a row clears it.
	 */
	CheckBox checkAll;
	StringBuffer selectedIds = new StringBuffer();
	Bundle bundle = new Bundle();
	public static String va = "";
	List manufacturer_ids = new ArrayList();
	/**
	 * Last checkbox drawn at each position; checkAll toggles only these, and rows not yet drawn
	 * read selectedIds when getView runs.
	 */
	Map<Integer,CheckBox> views = new HashMap<Integer,CheckBox>();

	public FilterAdapter(Context context, JSONArray jsonArray,
						 int resource, String[] from, int[] to,CheckBox checkall) {
		super(context, jsonArray, resource, from, to);
		co = context;
		checkAll = checkall;
	}

	public FilterAdapter(Context context, JSONArray jsonArray,
						 int resource, String[] from, int[] to,String idField,CheckBox checkall) {
		super(context, jsonArray, resource, from, to,idField);
		co = context;
		checkAll = checkall;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = super.getView(position, convertView, parent);

		final JSONObject item=(JSONObject)getItem(position);

		CheckBox brand_ch=(CheckBox)view.findViewById(R.id.selected_brand);

		views.put(position, brand_ch);

		try {
			String manufacturer_id = item.getString("manufacturer_id");
			manufacturer_ids.add(manufacturer_id);
			Log.d("manu_id", ""+manufacturer_ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		brand_ch.setTag(item);
		// A reused row shows this item's own pick; its old listener must not see the change.
		brand_ch.setOnCheckedChangeListener(null);
		// Padding both the string and the id with commas matches whole entries only, so id 1 is
		// not found inside "12,13".
		brand_ch.setChecked(("," + selectedIds + ",").contains("," + item.optString("manufacturer_id") + ","));
		brand_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.getTag() !=null){
					try {
						final String b_id = item.getString("manufacturer_id");
						if(isChecked){
							// Appends only when absent, with a comma before every entry but the
							// first: picking 3 then 7 gives "3,7".
							if(!("," + selectedIds + ",").contains("," + b_id + ",")){
								if(selectedIds.length() > 0){
									selectedIds.append(",");
								}
								selectedIds.append(b_id);
							}
						}else{
							if(("," + selectedIds + ",").contains("," + b_id + ",")){
								// index is found in the padded string, so it is one place ahead of
								// the real one. If the entry is not first, deleting from index-1
								// also takes its leading comma: unticking 7 in "3,7" finds index 2
								// and deletes ",7", leaving "3".
								int index = ("," + selectedIds + ",").indexOf("," + b_id + ",");
								if(index > 0){
									selectedIds.delete(index -1, index+b_id.length());
								}else{
									// A first entry (index 0) is removed with the comma after it,
									// so "3,7" becomes "7", or alone when it is the whole string,
									// giving "".
									selectedIds.delete(index, selectedIds.length() == b_id.length() ? index+b_id.length():index+b_id.length()+1);
								}
							}
							// isChecked is false here, so the select-all box is cleared.
							checkAll.setChecked(isChecked);
						}

						Log.d("Filter Adapter", "selected ids : "+selectedIds.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				va = buil.toString();
				Log.d("append string", va);
			}
		});

		return view;
	}

	/**
	 * Picks every row, drawn or not, or none. Then only boxes whose state differs are toggled; their
	 * listeners find selectedIds already set.
	 */
	public void checkAll(boolean check){
		selectedIds.setLength(0);
		// The loop ends at once when check is false, so the string stays empty; with ids 4, 9 and
		// 2 it becomes "4,9,2".
		for(int i = 0; check && i < getCount(); i++){
			selectedIds.append(i > 0 ? "," : "").append(((JSONObject)getItem(i)).optString("manufacturer_id"));
		}
		if(views!=null){
			for(int key : views.keySet()){
				if(views.get(key).isChecked() != check){
					views.get(key).setChecked(check);
				}
			}
		}
	}

	/**
	 * Picked ids in pick order, comma-separated, or empty.
	 */
	public String getSelectedItem() {
		return selectedIds.toString();
	}

}
