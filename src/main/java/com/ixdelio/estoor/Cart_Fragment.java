/*
 * Shows the shopping cart as a list, either for a signed-in customer or for a guest, by fetching
 * cart rows from the server and binding each JSON product object into a row view. The mode depends
 * on the stored "user_id": if it is non-empty, getProductCart loads the customer's cart and stores
 * the checkout flags that onClick later checks before calling Loginn and opening the orders
 * screen. Otherwise getGuestProductCart sends the four parallel DBConstants guest lists as
 * comma-joined strings, and its delete button edits those lists in place. badgeCount refreshes the
 * shared badge counters, and onResume repeats the badge and cart loads.
 */
package com.ixdelio.estoor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart_Fragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    Button checkout,cartshopping;
    /**
     * Counts read by badgeCount from the server's "user_array"; they are copied into the
     * DBConstants badge fields before the menu badges are updated.
     */
    int total_wish,total_cart,total_reward;
    LinearLayout nocart;
    ListView lv;
    /**
     * Untyped list of product id strings. Every row bind appends the row's product id, and both
     * delete handlers remove it again by value.
     */
    List produt_id;
    /**
     * Flags from the latest signed-in cart response: "is_checkout", "is_redeem_zone", "msg" and
     * "is_free_checkout". They stay null until that response has been parsed, and onClick reads
     * them for signed-in users.
     */
    String able_checkout,is_redeem_zone,is_have_reawrdpt,is_free_checkout;
    TextView no_check_text;
    /**
     * Guest id from preferences, -1 when none is stored; its string form g_id is sent as
     * customer_id in the guest cart request.
     */
    int guest_key_id;
    String key_id,g_id,p_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_cartt, container, false);

        // Default shared preferences supply the user id, guest id and stored credentials; the cart
        // count and logout state are written back to them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        lv=(ListView)view.findViewById(R.id.cart_listview1);

        // An empty key_id (the default when no user is stored) selects guest mode here, in onClick
        // and in onResume.
        key_id = prefs.getString("user_id", "");
        guest_key_id = prefs.getInt("guest_user_id",-1);
        g_id = String.valueOf(guest_key_id);
        Log.d("guest_id",g_id);
        Log.d("key_id",key_id);

        nocart =(LinearLayout)view.findViewById(R.id.noitemscart);

        checkout = (Button) view.findViewById(R.id.checkout);
        cartshopping =(Button)view.findViewById(R.id.contshoppingcart);

        no_check_text=(TextView) view.findViewById(R.id.not_checkout_text);

        checkout.setOnClickListener(this);
        cartshopping.setOnClickListener(this);

        // A new product id list is created for each new view, so ids appended during earlier binds
        // are dropped when the view is recreated.
        produt_id=new ArrayList();

         badgeCount();

        // Lets the list scroll inside a scrolling parent. On ACTION_DOWN the parent is told not to
        // intercept the gesture, and on ACTION_UP it may intercept again. The event is then passed
        // to the list's own onTouchEvent, and true is returned so no other handler gets it.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });


        // Both checks must pass for the signed-in path; a missing or empty user id falls through
        // to the guest cart.
        if(VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id))
        {
            getProductCart();
        }
     else {
            getGuestProductCart();
    }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked button's id; only the continue-shopping and checkout buttons
        // have this fragment as their listener.
        switch (v.getId()) {

            case R.id.contshoppingcart: {
               // Restarts MainActivity as the root of a new, cleared task, so the cart screen is
               // not left on the back stack.
               Intent i = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

            break;

            case R.id.checkout:
                // Clears the single-list flag before checkout begins; BUY_NOW is only cleared
                // after the connectivity check passes.
                DBConstants.single_list_view = "0";
                // Without a connection, a dialog is shown and the method returns before any
                // checkout state changes.
                if(!VUNetworkUtil.isOnline(getActivity())){
                    android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(
                            getActivity()).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("Connection Error");
                    // Setting Dialog Message
                    alertDialog.setMessage("Check Internet Connection...!");
                    // Showing Alert Message
                    alertDialog.show();
                    return;
                }
                DBConstants.BUY_NOW = "0";

              // Signed-in checkout runs three checks in order, using the flags stored from the
              // last cart response. "is_checkout" must be "1" and "is_redeem_zone" must be "0".
              // The server "msg" must be exactly a single space, and only then does Loginn run.
              // Any other msg value is shown to the user as a toast.
              if(VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)){

                    if(able_checkout.equals("1")){

                        if(is_redeem_zone.equals("0")){
                            if(is_have_reawrdpt.equals(" ")) {
                                    Loginn();
                            }
                            else {
                                Toast.makeText(getActivity(),is_have_reawrdpt,Toast.LENGTH_LONG).show();
                            }

                        }else {
                            Toast.makeText(getActivity()," Redeem zone products cannot be purchased with other products",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),"Selected quantity is not available",Toast.LENGTH_LONG).show();
                    }

                    }

                else
                {
                    // Guests are sent to LoginActivity in a cleared task. The two DBConstants
                    // flags are set to "true" first, so code after login can tell that the user
                    // came from the cart.
                    DBConstants.MYORDER="true";
                    DBConstants.guest_order_cart = "true";
                    Intent i = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Log.d("myoreder",DBConstants.MYORDER);
                }

                break;


        }
    }

    /**
     * POSTs the stored customer id. On success it records the checkout flags and binds the
     * "product" array to the list. On failure it shows the empty-cart layout instead.
     */
    void getProductCart(){

        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getproductfromcart", "POST",
                new String[]{"customer_id"}, new String[]{key_id}
                , new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // The callback can arrive after the fragment has left its activity; returning here
                // avoids touching views or starting activities without a context.
                if (getActivity() == null) return;
                if (success == 1) {
                    checkout.setVisibility(View.VISIBLE);

                    try {
                        // The flags are parsed in their own try block. A missing key stops the
                        // remaining flag assignments, but the list binding below still runs.
                        able_checkout =result.getString("is_checkout");
                        // The fragment-wide "cannot checkout" message follows is_checkout here,
                        // and the row binding below may turn it on again for out-of-stock items.
                        if (able_checkout.equals("1")){
                            no_check_text.setVisibility(View.GONE);
                        }
                        else {
                            no_check_text.setVisibility(View.VISIBLE);
                        }
                        is_redeem_zone=result.getString("is_redeem_zone");
                        is_free_checkout=result.getString("is_free_checkout");
                        is_have_reawrdpt=result.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                         // The adapter copies the "name", "total_price", "flat_shipping_rate" and
                         // "quantity" values, in that order, into the four listed row views.
                         // getView is overridden to handle stock, pricing mode, image, click and
                         // delete for each row.
                         lv.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"), R.layout.my_cart_list,
                                new String[]{"name", "total_price", "flat_shipping_rate","quantity"}, new int[]{R.id.cart_name, R.id.cart_price,R.id.cart_shipping,R.id.set_quan},"product_id") {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // The superclass binds the mapped text fields first; everything
                                // below only adjusts the row it returns.
                                View view= super.getView(position, convertView, parent);

                                ImageView img =(ImageView)view.findViewById(R.id.cart_image);

                                final JSONObject item= (JSONObject) getItem(position);

                                TextView extra=(TextView)view.findViewById(R.id.cart_extra_op);
                                TextView pts=(TextView)view.findViewById(R.id.redeem_pts);
                                TextView txtpts =(TextView)view.findViewById(R.id.txtpoint);

                                TextView price_txt=(TextView)view.findViewById(R.id.price_txt);
                                TextView price=(TextView)view.findViewById(R.id.cart_price);

                                TextView ship_txt=(TextView)view.findViewById(R.id.ship_txt);
                                TextView  shipp =(TextView)view.findViewById(R.id.cart_shipping);

                                TextView no_check=(TextView)view.findViewById(R.id.not_checkout);

                                TextView quan =(TextView)view.findViewById(R.id.set_quan);
                                TextView txt_quan =(TextView)view.findViewById(R.id.txt_quan);


                                try {
                                    // The row count comes from the whole response array, so every
                                    // row bind writes the same total to the "totcart" preference
                                    // below.
                                    int tot_cart= result.getJSONArray("product").length();
                                    Log.d("total cart",tot_cart+"");

                                    String ppt=item.getString("points");

                                    String pricce=item.getString("price");

                                    String in_stock=item.getString("in_stock");
                                    
                                    // An item whose "in_stock" is "no" shows its own marker and
                                    // also shows the fragment-wide notice that the cart cannot be
                                    // checked out.
                                    if (in_stock.equals("no")){
                                        no_check.setVisibility(View.VISIBLE);
                                        no_check_text.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        no_check.setVisibility(View.GONE);
                                    }


                                    // Chooses the pricing mode. A cash item has points "0" and a
                                    // price other than "0"; it shows quantity, price and shipping
                                    // and hides points. Every other item hides price and shipping
                                    // and shows its points value. For example, points "0" with
                                    // price "0" takes the points branch and displays "0" points.
                                    if(ppt.equalsIgnoreCase("0") && !pricce.equalsIgnoreCase("0")){
                                        quan.setVisibility(View.VISIBLE);
                                        txt_quan.setVisibility(View.VISIBLE);
                                        pts.setVisibility(View.GONE);
                                        txtpts.setVisibility(View.GONE);

                                        price_txt.setVisibility(View.VISIBLE);
                                        price.setVisibility(View.VISIBLE);
                                        shipp.setVisibility(View.VISIBLE);
                                        ship_txt.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        pts.setVisibility(View.VISIBLE);
                                        txtpts.setVisibility(View.VISIBLE);
                                        pts.setVisibility(View.VISIBLE);
                                        txtpts.setVisibility(View.VISIBLE);

                                        price_txt.setVisibility(View.GONE);
                                        price.setVisibility(View.GONE);
                                        shipp.setVisibility(View.GONE);
                                        ship_txt.setVisibility(View.GONE);
                                        pts.setText(ppt);
                                    }
                                    Log.d("pttts",ppt);

                                    // commit writes the cart total synchronously before the row is
                                    // returned.
                                    prefs.edit().putInt("totcart",tot_cart).commit();
                                    String ext= item.getString("extra_option");

                                    if (VUStringUtility.stringNotEmpty(ext) && VUStringUtility.stringNotNull(ext))
                                    {
                                    }
                                    // The extra-option text is set whatever its value, including
                                    // when it is empty.
                                    extra.setText(ext);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    produt_id.add(item.getString("product_id"));

                                    // Tapping a row opens Product_Page with that row's
                                    // "product_id" passed as the "product_key" extra.
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            for (int h = 0; h < produt_id.size(); h++) {

                                                if (h == position) {
                                                    String p = ((JSONObject) parent.getItemAtPosition(position)).optString("product_id");

                                                    Intent i = new Intent(getActivity(), Product_Page.class);
                                                    i.putExtra("product_key", p);
                                                    startActivity(i);
                                                    Log.d("iid", p);

                                                }
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Glide loads the row's image URL into the thumbnail. A
                                    // missing "image" key or an IllegalArgumentException is
                                    // caught, so the row is still returned.
                                    Glide.with(Cart_Fragment.this.getActivity()).load(item.getString("image")).into(img);
                                    Log.d("image",item.getString("image"));
                                } catch (JSONException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                                ImageView delcart=(ImageView)view.findViewById(R.id.delete_cart);
                                // The row's JSON object is stored as the delete icon's tag, so the
                                // click handler reads the ids of the item last bound to this view,
                                // even after the view is recycled.
                                delcart.setTag(item);
                                delcart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Deleting needs the network, so when offline a dialog is
                                        // shown and nothing is removed.
                                        if(!VUNetworkUtil.isOnline(getActivity())){
                                            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(
                                                    getActivity()).create();
                                            // Setting Dialog Title
                                            alertDialog.setTitle("Connection Error");
                                            // Setting Dialog Message
                                            alertDialog.setMessage("Check Internet Connection...!");
                                            // Showing Alert Message
                                            alertDialog.show();
                                            return;
                                        }

                                        if (v.getTag()!=null)
                                        {
                                            try
                                            {
                                                // All three ids are required; a missing key throws
                                                // before any removal or request happens.
                                                String pro_id = ((JSONObject) v.getTag()).getString("product_id");
                                                String op_id=((JSONObject) v.getTag()).getString("product_option_id");
                                                String op_value_id=((JSONObject) v.getTag()).getString("product_option_value_id");
                                                produt_id.remove(pro_id);
                                                // The delete request and the cart reload that
                                                // follows are both queued on
                                                // AsyncTask.SERIAL_EXECUTOR, which runs tasks one at
                                                // a time in the order they were submitted, so the
                                                // delete runs before the fresh cart fetch.
                                                deleteCart(pro_id,op_id,op_value_id);
                                                onResume();

                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                });


                                return view;
                            }
                        });


                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else{

                    // A failed or empty response hides the list and the checkout button and shows
                    // the no-items layout.
                    lv.setVisibility(View.GONE);
                    checkout.setVisibility(View.GONE);
                    nocart.setVisibility(View.VISIBLE);
                    no_check_text.setVisibility(View.GONE);

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

    }

    /**
     * POSTs the customer id with the product, option and option value ids. Success only shows a
     * toast; refreshing the list is left to the caller.
     */
    void deleteCart(String pid,String op_id,String p_val_id){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/deleteproductfromcart", "POST",
                new String[]{"customer_id","product_id","product_option_id","product_option_value_id"},
                new String[]{key_id,pid,op_id,p_val_id}
                , new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                // Skips the toast when the fragment is no longer attached.
                if (getActivity() == null) return;

                if (success == 1) {
                    Toast.makeText(getActivity(),"product deleted from cart",Toast.LENGTH_LONG).show();

                }
            }
        })
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }


    /**
     * On every resume the badges and the cart are reloaded, with the mode chosen by key_id as in
     * onCreateView; super.onResume runs after both requests are queued.
     */
    @Override
    public void onResume() {
        badgeCount();
        if(VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id))
        {

            getProductCart();
        }
      else {

            getGuestProductCart();
    }
        super.onResume();

    }

    /**
     * GETs badge counts for DBConstants.Cus_ID. On success it updates the reward, wishlist and
     * cart badges on the three shared menu items. In every other case, including a null result,
     * only the cart badge is set, from the guest quantities.
     */
    void badgeCount(){
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/badgesnumber/"+DBConstants.Cus_ID, "GET",
                new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (success == 1 && result!=null) {

                            try {
                                // All three counts must be present in "user_array"; a missing key
                                // throws before the DBConstants fields and badges change.
                                JSONObject jo = result.getJSONObject("user_array");
                                total_wish=jo.getInt("wishlist_count");
                                total_cart=jo.getInt("cart_count");
                                total_reward=jo.getInt("reward_count");

                                Log.d("total wish",""+total_wish);
                                Log.d("total cart",""+total_cart);
                                Log.d("total reward",""+total_reward);


                                DBConstants.Badge_wish=total_wish;
                                DBConstants.Badge_cart=total_cart;
                                DBConstants.Badge_reward=total_reward;


                                ActionItemBadge.update(DBConstants.item,DBConstants.Badge_reward);
                                ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);
                                ActionItemBadge.update(DBConstants.item2,DBConstants.Badge_cart);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else
                        {
                            // The guest cart badge shows the sum of quantities, not the number of
                            // lines. For example, quantities [2, 1, 3] give a badge of 6, and an
                            // empty list gives 0.
                            int sum=0;
                            Log.d("ssize",""+DBConstants.GUEST_CART_QUANTITY);

                            for (int i=0;i<DBConstants.GUEST_CART_QUANTITY.size();i++){
                                sum=sum+DBConstants.GUEST_CART_QUANTITY.get(i);
                                Log.d("totl",""+sum);
                            }
                            ActionItemBadge.update(DBConstants.item2,sum);

                        }

                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

    }

    /**
     * Builds the guest cart request from the four parallel DBConstants lists and binds the
     * returned "product" array like the signed-in cart. Deleting a row edits the local lists
     * instead of calling the server.
     */
    void getGuestProductCart(){

        // selectedIds is only used for logging; the request below sends work_id directly.
        StringBuffer selectedIds=new StringBuffer();
        List<String> work_p_id=new ArrayList<>();
        List<Integer> work_quant=new ArrayList<>();
        List<String> work_op_id=new ArrayList<>();
        List<String> work_op_val_id=new ArrayList<>();

            // Index k of each of the four lists describes the same guest cart line. For example,
            // GUEST_CART [12, 40] with quantities [2, 1] is sent as "12,40" and "2,1", so the
            // server pairs the values by position.
            String work_id  = TextUtils.join(",", DBConstants.GUEST_CART);
            String g_quan  = TextUtils.join(",", DBConstants.GUEST_CART_QUANTITY);
            String g_op_id = TextUtils.join(",", DBConstants.GUEST_CART_OPTION_ID);
            String g_op_val_id = TextUtils.join(",", DBConstants.GUEST_CART_OPTION_VALUE_ID);
            if (!selectedIds.toString().contains(work_id))
            {
                // add to selectedIds when work doesn't have selectedIds in
                if (selectedIds.length() > 0) {
                    // only add comma separator if we have filled out the list with a first id and this is the next one
                    selectedIds.append(",");
                }
                selectedIds.append(work_id);
            }
        Log.d("selected id",""+selectedIds);

        // g_id goes in the customer_id field, and the four joined strings go in the product,
        // quantity, option and option value fields.
        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/getguestproducts", "POST",
                        new String[]{"customer_id", "product_id","quantity","product_option_id", "product_option_value_id"}, new String[]{g_id, work_id,g_quan,g_op_id,g_op_val_id}
                        , new VUIBaseAsyncTask() {
                    @Override
                    public void onTaskCompleted(int success, JSONObject result) {
                        if (getActivity() == null) return;
                        if (success == 1) {
                            checkout.setVisibility(View.VISIBLE);

                            try {
                                // Uses the same field-to-view mapping as the signed-in cart, so
                                // both modes share the row layout.
                                lv.setAdapter(new JSONArrayAdapter(getActivity(), result.getJSONArray("product"), R.layout.my_cart_list,
                                        new String[]{"name", "total_price", "flat_shipping_rate","quantity"}, new int[]{R.id.cart_name, R.id.cart_price,R.id.cart_shipping,R.id.set_quan},"product_id") {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view= super.getView(position, convertView, parent);


                                        ImageView img =(ImageView)view.findViewById(R.id.cart_image);

                                        final JSONObject item= (JSONObject) getItem(position);

                                        TextView pts=(TextView)view.findViewById(R.id.redeem_pts);
                                        TextView txtpts =(TextView)view.findViewById(R.id.txtpoint);

                                        TextView price_txt=(TextView)view.findViewById(R.id.price_txt);
                                        TextView price=(TextView)view.findViewById(R.id.cart_price);

                                        TextView ship_txt=(TextView)view.findViewById(R.id.ship_txt);
                                        TextView  shipp =(TextView)view.findViewById(R.id.cart_shipping);

                                        TextView extra_op =(TextView)view.findViewById(R.id.cart_extra_op);
                                        TextView quan =(TextView)view.findViewById(R.id.set_quan);
                                        TextView txt_quan =(TextView)view.findViewById(R.id.txt_quan);

                                        // Extra option and points start hidden on every bind,
                                        // because recycled views may carry the visibility from an
                                        // earlier row; they are shown again below when the item
                                        // needs them.
                                        extra_op.setVisibility(View.GONE);
                                        pts.setVisibility(View.GONE);
                                        txtpts.setVisibility(View.GONE);



                                        try {
                                            int tot_cart= result.getJSONArray("product").length();
                                            Log.d("total cart",tot_cart+"");

                                            String ppt=item.getString("points");
                                            String pricce=item.getString("price");
                                            String extra_optioon= item.getString("extra_option");

                                            // Same pricing rule as the signed-in cart: points "0"
                                            // with a non-"0" price is a cash item, and anything
                                            // else is shown by its points.
                                            if(ppt.equalsIgnoreCase("0") && !pricce.equalsIgnoreCase("0")){
                                                quan.setVisibility(View.VISIBLE);
                                                txt_quan.setVisibility(View.VISIBLE);
                                                pts.setVisibility(View.GONE);
                                                txtpts.setVisibility(View.GONE);

                                                price_txt.setVisibility(View.VISIBLE);
                                                price.setVisibility(View.VISIBLE);
                                                shipp.setVisibility(View.VISIBLE);
                                                ship_txt.setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                pts.setVisibility(View.VISIBLE);
                                                txtpts.setVisibility(View.VISIBLE);


                                                price_txt.setVisibility(View.GONE);
                                                price.setVisibility(View.GONE);
                                                shipp.setVisibility(View.GONE);
                                                ship_txt.setVisibility(View.GONE);
                                                pts.setText(ppt);
                                            }


                                            if(VUStringUtility.stringNotEmpty(extra_optioon) && VUStringUtility.stringNotNull(extra_optioon))
                                            {
                                            }
                                            // The extra-option line is shown whenever all three
                                            // fields were parsed, even if the text is empty.
                                            extra_op.setVisibility(View.VISIBLE);
                                            extra_op.setText(extra_optioon);

                                            Log.d("pttts",ppt);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {

                                            produt_id.add(item.getString("product_id"));

                                            // Tapping a row opens Product_Page with that row's
                                            // product id as "product_key".
                                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                    for (int h = 0; h < produt_id.size(); h++) {

                                                        if (h == position) {
                                                            String p = ((JSONObject) parent.getItemAtPosition(position)).optString("product_id");

                                                            Intent i = new Intent(getActivity(), Product_Page.class);
                                                            i.putExtra("product_key", p);
                                                            startActivity(i);
                                                            Log.d("iid", p);

                                                        }
                                                    }
                                                }
                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        try {
                                            // Image loading failures are caught so the row is
                                            // still returned.
                                            Glide.with(Cart_Fragment.this.getActivity()).load(item.getString("image")).into(img);
                                            Log.d("image",item.getString("image"));
                                        } catch (JSONException | IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }

                                        ImageView delcart=(ImageView)view.findViewById(R.id.delete_cart);
                                        // The bound item is kept on the delete icon so the handler
                                        // removes the entry for this row's product.
                                        delcart.setTag(item);
                                        delcart.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Guest deletion is local only: it edits the
                                                // DBConstants lists and then reloads, so no
                                                // connectivity check is made.
                                                if (v.getTag()!=null)
                                                {
                                                    try
                                                    {
                                                        String pro_id = ((JSONObject) v.getTag()).getString("product_id");
                                                        // op_val_id keeps its initial value when the item
                                                        // has no "product_option_id" key, and the search
                                                        // below compares against that value.
                                                        String op_val_id="";
                                                         if (((JSONObject) v.getTag()).has("product_option_id")){
                                                        String op_id=((JSONObject) v.getTag()).getString("product_option_id");
                                                        op_val_id=((JSONObject) v.getTag()).getString("product_option_value_id");
                                                    }
                                                        int i = -1;
                                                        // Finds the first index k where both the product id
                                                        // and the option value id match; the loop stops once
                                                        // i is set. For example, GUEST_CART [7, 7] with
                                                        // option value ids ["a", "b"] and a row for 7/"b"
                                                        // gives i = 1.
                                                        for (int k = 0; k < DBConstants.GUEST_CART.size() && i < 0; k++)
                                                            if (DBConstants.GUEST_CART.get(k).equals(pro_id) && DBConstants.GUEST_CART_OPTION_VALUE_ID.get(k).equals(op_val_id)) i = k;
                                                        // The same index is removed from all four lists,
                                                        // which keeps them aligned. The quantity list holds
                                                        // Integers, so remove(i) with an int removes by
                                                        // position, not by value.
                                                        if (i >= 0) {
                                                            Log.d("index_value",""+i);

                                                            DBConstants.GUEST_CART.remove(i);
                                                            produt_id.remove(pro_id);
                                                            DBConstants.GUEST_CART_QUANTITY.remove(i);
                                                            DBConstants.GUEST_CART_OPTION_ID.remove(i);
                                                            DBConstants.GUEST_CART_OPTION_VALUE_ID.remove(i);
                                                            Log.i("Work_ Remove",DBConstants.GUEST_CART.toString());
                                                            onResume();
                                                            Log.d("selected del",""+selectedIds);
                                                        }
                                                        else if (DBConstants.GUEST_CART.contains(pro_id)) {
                                                            i = DBConstants.GUEST_CART.indexOf(pro_id);
                                                            Log.d("index_value",""+i);

                                                            DBConstants.GUEST_CART.remove(pro_id);
                                                            produt_id.remove(pro_id);
                                                            DBConstants.GUEST_CART_QUANTITY.remove(i);
                                                            DBConstants.GUEST_CART_OPTION_ID.remove(i);
                                                            DBConstants.GUEST_CART_OPTION_VALUE_ID.remove(i);
                                                            Log.i("Work_ Remove",DBConstants.GUEST_CART.toString());
                                                            onResume();
                                                            Log.d("selected del",""+selectedIds);

                                                        }

                                                    }
                                                    catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                }


                                            }
                                        });
                                        return view;
                                    }
                                });
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else{
                            // With no guest products returned, the list and checkout button are
                            // hidden and the empty-cart layout is shown.
                            lv.setVisibility(View.GONE);
                            checkout.setVisibility(View.GONE);
                            nocart.setVisibility(View.VISIBLE);
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Sends the stored email and password to log in again. If the response has "user_array", the
     * orders screen replaces the cart in R.id.container2 and the transaction is added to the back
     * stack as "order". Any other result clears the "is" flag and the stored user id, then opens
     * LoginActivity in a cleared task.
     */
    void Loginn(){
        String mmail=prefs.getString("email","");
        String ppas=prefs.getString("pass","");

        new VUBaseAsyncTask(getActivity(), null, true, "https://www.shop.example/api/customer/login", "POST",
                new String[]{"email","password"}, new String[]{mmail, ppas}, new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                if (getActivity() == null) return;

                // Success alone is not enough; the response must also contain "user_array" before
                // the orders screen opens.
                if (success == 1 && result != null && result.has("user_array")) {

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        Fragment fragment = new MyOrders();
                        if (fragment != null) {
                            fragmentManager.beginTransaction().replace(R.id.container2, fragment).addToBackStack("order").commit();

                        }

                }
                   else {

                        Intent i = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Clearing "user_id" makes the next onCreateView or onResume read an empty
                        // key and take the guest path.
                        prefs.edit().putBoolean("is", false).commit();
                        prefs.edit().putString("user_id", "").commit();
                        startActivity(i);
                    }
                }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }
}
