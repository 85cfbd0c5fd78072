/*
 * Binds price-range rows from a JSON array, each with a checkbox, and tracks picked ranges as two
 * comma-separated strings: selectedIds1 for min values and selectedIds2 for max values. getView
 * ticks a box when its min is found in one string and its max in the other. The box's listener
 * adds or removes the pair. checkAll fills or empties both strings for every range and toggles the
 * drawn boxes in views. getSelectedItemmin and getSelectedItemmax hand the two strings to the
 * caller.
 */
package com.ixdelio.estoor.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixdelio.estoor.R;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class FilterPriceAdapter extends JSONArrayAdapter {

		Context co;
		CheckBox checkAll;
		/**
		 * Last checkbox drawn at each position; checkAll toggles only these, and other rows read
		 * the two strings when drawn.
		 */
		Map<Integer,CheckBox> views = new HashMap<Integer,CheckBox>();
		StringBuffer selectedIds1 = new StringBuffer();
		StringBuffer selectedIds2 = new StringBuffer();

		public FilterPriceAdapter(Context context, JSONArray jsonArray,
								 int resource, String[] from, int[] to,CheckBox checkall) {
			super(context, jsonArray, resource, from, to);
			co = context;
			checkAll = checkall;
		}

		public FilterPriceAdapter(Context context, JSONArray jsonArray,
								 int resource, String[] from, int[] to,String idField,CheckBox checkall) {
			super(context, jsonArray, resource, from, to,idField);
			co = context;
			checkAll = checkall;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View view = super.getView(position, convertView, parent);

			final JSONObject item=(JSONObject)getItem(position);

			CheckBox price_ch=(CheckBox)view.findViewById(R.id.selected_price);

			views.put(position, price_ch);

			price_ch.setTag(item);
			// A reused row shows this range's own pick; its old listener must not see the change.
			price_ch.setOnCheckedChangeListener(null);
			// A box is ticked when its min is a whole entry of the min list and its max a whole
			// entry of the max list; the two need not sit at the same position.
			price_ch.setChecked(("," + selectedIds1 + ",").contains("," + item.optString("min") + ",") && ("," + selectedIds2 + ",").contains("," + item.optString("max") + ","));
			price_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Object tag=buttonView.getTag();
					try{
						if(tag !=null){
							String min_price,max_price;

							min_price = item.getString("min");

							max_price = item.getString("max");

							Log.d("manid", ""+min_price);
							Log.d("manid", ""+max_price);
							if(isChecked){
								// A range is added only when neither value is already an entry, so
								// both lists grow together. For example, ranges 0–100 and 100–500
								// give "0,100" and "100,500".
								if(!("," + selectedIds1 + ",").contains("," + min_price + ",") && !("," + selectedIds2 + ",").contains("," + max_price + ",") ){
									if(selectedIds1.length() > 0){
										selectedIds1.append(",");
									}
									selectedIds1.append(min_price);


									if(selectedIds2.length() > 0){
										selectedIds2.append(",");
									}
									selectedIds2.append(max_price);
								}
							}else{
								// A pair is removed only when both values are present, each from
								// its own list, using the padded-index arithmetic: with mins
								// "0,100", unticking min 100 finds index 2 in ",0,100," and
								// deletes ",100" (chars 1 to 5), leaving "0".
								if(("," + selectedIds1 + ",").contains("," + min_price + ",") && ("," + selectedIds2 + ",").contains("," + max_price + ",") ){
									int index1 = ("," + selectedIds1 + ",").indexOf("," + min_price + ",");
									int index2 = ("," + selectedIds2 + ",").indexOf("," + max_price + ",");
									if(index1 > 0){
										selectedIds1.delete(index1-1, index1+min_price.length());
									}else{
										// A first entry takes the comma after it, or only itself
										// when it is the whole list; the max list below follows
										// the same rule.
										selectedIds1.delete(index1, selectedIds1.length() == min_price.length() ? index1+min_price.length():index1+min_price.length()+1);
									}
									if(index2 > 0){
										selectedIds2.delete(index2-1, index2+max_price.length());
									}else{
										selectedIds2.delete(index2, selectedIds2.length() == max_price.length() ? index2+max_price.length():index2+max_price.length()+1);
									}
								}
								// isChecked is false here, so the select-all box is cleared.
								checkAll.setChecked(isChecked);
							}

							Log.d("Filter Adapter", "selected ids : "+selectedIds1.toString());
							Log.d("Filter Adapter", "selected ids : "+selectedIds2.toString());
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return view;
		}

		/**
		 * Puts every range, drawn or not, in both lists, or none. Then only boxes whose state differs
		 * are toggled; their listeners find both lists already set.
		 */
		public void checkAll(boolean check){
			selectedIds1.setLength(0);
			selectedIds2.setLength(0);
			// Both lists are built in item order, so ranges 0–50 and 50–200 give mins "0,50" and
			// maxes "50,200"; when check is false both stay empty.
			for(int i = 0; check && i < getCount(); i++){
				selectedIds1.append(i > 0 ? "," : "").append(((JSONObject)getItem(i)).optString("min"));
				selectedIds2.append(i > 0 ? "," : "").append(((JSONObject)getItem(i)).optString("max"));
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
	 * Picked min values, comma-separated, in the order they were added.
	 */
	public String getSelectedItemmin() {
		return selectedIds1.toString();
	}

	/**
	 * Picked max values, built alongside the min list.
	 */
	public String getSelectedItemmax() {
		return selectedIds2.toString();
	}

}
