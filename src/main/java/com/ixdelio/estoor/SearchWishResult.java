/*
 * Searches wishlists by the first name, last name, wishlist name and email passed in the
 * fragment's arguments, and lists the matches. onCreateView reads the four values, binds the list
 * and the empty-result label, then starts setwishinList. Its callback either fills the list from
 * the response's "user" array or reveals the label. Each row's view link carries its JSON object
 * as a tag, and a click opens wish_searching with that object's customer_id under "CID", keeping
 * this screen on the back stack.
 */
package com.ixdelio.estoor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.estoor.Fragment.wish_searching;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWishResult extends Fragment{
    String fname,lname,wish_nme,emails;
    ListView result_wish;
    TextView no_wish;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.searchwishresult,container,false);
        // getArguments() is used without a null check, so the fragment must be given a Bundle
        // before it is shown; a missing key yields null for that field.
        fname=getArguments().getString("FNAME");
        lname=getArguments().getString("LNAME");
        wish_nme=getArguments().getString("WISHNAME");
        emails=getArguments().getString("EMAIL");
        Log.d("fname",fname);
        Log.d("lname",lname);
        Log.d("wname",wish_nme);
        Log.d("email",emails);
        // The views are bound before the request starts because the callback writes to both of
        // them.
        result_wish=(ListView)view.findViewById(R.id.wish_result);
        no_wish=(TextView)view.findViewById(R.id.txt_no_wish);
        setwishinList(fname,lname,wish_nme,emails);
        return view;
    }

    void setwishinList(String fname,String lname,String wish_name,String email){
        // Form keys and values go in as two arrays in the same order, so the fourth key, email,
        // pairs with the email argument; the serial executor runs this task only after any task
        // queued there earlier.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.storefront.example/api/customer/search/wishlist","POST", new String[]{"firstname", "lastname","wishlist_name","email"},new String[]{fname,lname,wish_name,email}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject jsonObject) {
                // The reply can arrive after the fragment has left its activity; with no activity
                // there is no context for the adapter, so the result is dropped.
                if (getActivity() == null) return;
                // Any success code other than 1 shows the no-results label; if the "user" array is
                // missing on success, the exception is only printed and the screen stays
                // unchanged.
                if(success==1){
                    try {
                        // Keys map to view ids by position: firstname to swish_name, email to
                        // semail, wishlist_age to sage, wishlist_location to sloc and
                        // wishlist_text to sabout.
                        result_wish.setAdapter(new JSONArrayAdapter(getActivity(),jsonObject.getJSONArray("user"),R.layout.searchresult,new String[]{"firstname","email","wishlist_age","wishlist_location","wishlist_text"},new int[]{R.id.swish_name,R.id.semail,R.id.sage,R.id.sloc,R.id.sabout}){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position, convertView, parent);
                                JSONObject obj= (JSONObject) getItem(position);
                                String c_id=null;
                                try {
                                    c_id=obj.getString("customer_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                TextView visit= (TextView) row.findViewById(R.id.view_wish);
                                // Rows are recycled, so the tag is reset on every bind and the
                                // click handler reads the current row's object from the clicked
                                // view rather than from this call.
                                visit.setTag(obj);
                                visit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (view.getTag()!=null) {
                                            JSONObject obj= (JSONObject) view.getTag();
                                            String c_id= null;
                                            try {
                                                c_id = obj.getString("customer_id");

                                                getActivity().getSupportFragmentManager();


                                                Bundle bun=new Bundle();
                                                Fragment fragment=new wish_searching();

                                                if (fragment!=null){
                                                    FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                                                    bun.putString("CID",c_id);
                                                    fragment.setArguments(bun);
                                                    // The back-stack entry lets Back restore these
                                                    // results after the wish_searching screen replaces
                                                    // them.
                                                    fragmentTransaction.addToBackStack("add_book");
                                                    fragmentTransaction.replace(R.id.container11,fragment);
                                                    fragmentTransaction.commit();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                return row;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    no_wish.setVisibility(View.VISIBLE);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
