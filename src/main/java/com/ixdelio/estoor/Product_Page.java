/*
 * Shows one product's detail screen and lets the user buy it, add it to the cart or wishlist,
 * check delivery for a PIN code, share it and post a review. onCreate wires the views, then starts
 * serial background requests for the product record and its reviews. The product response fills
 * shared fields (avail, image, prod_opt_id, prod_opt_price, v_id, share_link) and, when options
 * exist, triggers a second fetch that fills the option spinner. Later click handlers read those
 * fields along with p, the chosen option value id. Logged-in actions go to the server; guest cart
 * and wishlist actions write to static lists in DBConstants, which badgeCount and other screens
 * read.
 */
package com.ixdelio.estoor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Adapter.ProducListIcon;
import com.ixdelio.estoor.util.DBConstants;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.zenbeto.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.zenbeto.vardhamanutilitylibrary.util.VUStringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the wishlist icon, product image, add-to-cart label, PIN check
 * button and review button; the other views get their own anonymous listeners in onCreate.
 */
public class Product_Page extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives this activity instance; it is set to "1" only when the product
	 * response lists a "select" type option.
	 */
	public static String which = "";
	private Toolbar mToolbar;
	ProducListIcon pAdapter;
	ImageView product_image, logoo, prod_page_wishlist, share, specification;
	TextView product_name, product_price, product_code, oldy_price, brand, show_reward, addtocart, no_wishlist, available_quantity, cash_on_delivery;
	/**
	 * prod_opt_id and prod_opt_price are filled in the same loop over option_array, so the same
	 * index in both lists refers to the same option and lines up with the spinner row at that
	 * position.
	 */
	List produt_id, pp_id, wish_list, prod_opt_id,  prod_opt_price;
	Fragment fragment;
	FragmentManager fragmentManager;
	ListView lv,lv1;
	LinearLayout linearpro, colors, size_quant;
	/**
	 * p holds the selected option value id and stays "" until a spinner row is chosen; buy-now,
	 * wishlist and add-to-cart all treat "" as "no option chosen" whenever the option spinner or
	 * colour row is visible.
	 */
	String product_d, key_id, WORK_ID = "", iuri, quann,rad_op_id, rad_op_val_id, p = "", type_name, changed_price, status1, available1,user_first_name = "",user_last_name = "" , sharing_name = "";
	Button buynow, postview, check;
	private SharedPreferences prefs;
	/**
	 * avail is the stock count read from Available_quantity in the product response; the quantity
	 * checks compare against it, so it stays 0 until that response arrives.
	 */
	int guest_cart_size, guest_wish_size, total_reward, total_wish, total_cart, pos, qu, avail;
	Spinner size_sp;
	WebView product_description;
	ArrayList<Uri> imageUris = new ArrayList<Uri>();
	/**
	 * Starts empty and is replaced by the product's small-image URLs; the thumbnail list and its
	 * click handler index into it by row position.
	 */
	String[] image = new String[0];
	TextView text_size;
	EditText searchpro, write_rev, quantity, pincode;
	RadioGroup rating;
	List proid = new ArrayList();
	String share_link = "", v_id = "", rating_value = ""; 
	/**
	 * Holds the delayed badge refresh posted in onCreate; onDestroy clears it so the refresh
	 * cannot run after the activity is gone.
	 */
	final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The stored user_id decides logged-in versus guest behaviour in every handler; an empty
		// string means guest.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		key_id = prefs.getString("user_id", "");
		user_first_name = prefs.getString("first_name", "");
		user_last_name = prefs.getString("last_name", "");
		badgeCount();
		// Re-runs the menu and badge refresh two seconds later, giving the first badge request
		// time to return before the menu badges are drawn again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// call or recall your menu here
				supportInvalidateOptionsMenu();
				badgeCount();
			}
		}, 2000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product__page);
		// Only warns the user; the requests below are still started when offline.
		if (!VUNetworkUtil.isOnline(Product_Page.this)) {
			AlertDialog alertDialog = new AlertDialog.Builder(Product_Page.this)
					.create();
			alertDialog.setTitle("Connection Error");
			alertDialog.setMessage("Check Internet Connection...!");
			alertDialog.show();
		}
		Intent intent = getIntent();
		// product_d is the product id used in every request path and guest cart entry on this
		// screen.
		product_d = intent.getStringExtra("product_key");
		lv = (ListView)findViewById(R.id.listview6);
		lv1 = (ListView)findViewById(R.id.listview7);
		
		prod_opt_id = new ArrayList();
		prod_opt_price = new ArrayList();
		produt_id = new ArrayList();
		
		colors = (LinearLayout) findViewById(R.id.lp);
		size_quant = (LinearLayout) findViewById(R.id.size_quant);
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar13);
		size_sp = (Spinner) findViewById(R.id.size_sp);
		postview = (Button) findViewById(R.id.postReview);
		postview.setOnClickListener(Product_Page.this);
		share = (ImageView) findViewById(R.id.sharing);
		product_description = (WebView) findViewById(R.id.product_description);
		write_rev = (EditText) findViewById(R.id.wrt_revi);
		text_size = (TextView) findViewById(R.id.text_size);
		show_reward = (TextView) findViewById(R.id.get_reward_pro);
		quantity = (EditText) findViewById(R.id.quantity);
		product_image = (ImageView) findViewById(R.id.product_image);
		prod_page_wishlist = (ImageView) findViewById(R.id.product_page_wish);
		specification = (ImageView) findViewById(R.id.specif);
		buynow = (Button) findViewById(R.id.buynow);
		// pp_id and wish_list refer to the shared guest lists themselves, so later changes to
		// DBConstants.GUEST_CART or GUEST_WISH show through them; the two sizes are a snapshot
		// taken at creation.
		pp_id = DBConstants.GUEST_CART;
		wish_list = DBConstants.GUEST_WISH;
		guest_cart_size = pp_id.size();
		guest_wish_size = wish_list.size();
		rating = (RadioGroup) findViewById(R.id.rg_rating);
		// Turns the chosen radio button into a rating string of "1" to "5"; any other id,
		// including the -1 sent when the group is cleared, resets it to "".
		rating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rat1:
					// Replacing the whole current value with the digit always leaves just the
					// digit, e.g. "" becomes "1" and "4" becomes "1".
					rating_value = rating_value.replace(rating_value, "1");
					Log.d("rat",rating_value);
					break;
				case R.id.rat2:
					rating_value = rating_value.replace(rating_value, "2");
					Log.d("rat",rating_value);
					break;
				case R.id.rat3:
					rating_value = rating_value.replace(rating_value, "3");
					Log.d("rat",rating_value);
					break;
				case R.id.rat4:
					rating_value = rating_value.replace(rating_value, "4");
					Log.d("rat",rating_value);
					break;
				case R.id.rat5:
					rating_value = rating_value.replace(rating_value, "5");
					Log.d("rat",rating_value);
					break;
				default:
					rating_value = "";
					break;
				}
				Log.d("rat",rating_value);
			}
		});
		// Both branches check the same things before buying: an option must be chosen if one is
		// offered, the quantity must not be "0" or blank, and it must not exceed avail.
		buynow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Logged-in path: stores the displayed price and quantity in DBConstants, then
				// Loginn signs in again with the saved credentials before the order fragment
				// opens.
				if (VUStringUtility.stringNotEmpty(key_id)&& VUStringUtility.stringNotNull(key_id)) {
					DBConstants.buy_now_price = product_price.getText().toString();
					Log.d("gettext",product_price.getText().toString());
				
					Log.d("getinCons",DBConstants.buy_now_price);
					// The option check applies only when the option spinner or colour row is
					// visible, i.e. when the product response listed options.
					if (size_sp.getVisibility() == View.VISIBLE || colors.getVisibility() == View.VISIBLE) {
						if (p.equals("")) {
							Toast.makeText(getBaseContext(), type_name+" must be selected", Toast.LENGTH_LONG).show();
						}
						else if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
							Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
						}
						else
						{
							// matches tests the whole text, so only exactly "0" or an empty field
							// was rejected above; here the text is parsed and compared with the
							// stock count, e.g. 5 with avail 3 shows "quantity not available".
							String quant = quantity.getText().toString();
							int qua = Integer.parseInt(quant);
							if(qua > avail)
							{
								Toast.makeText(getBaseContext(), "quantity not available", Toast.LENGTH_LONG).show();
							}
							else
							{
								DBConstants.BUY_QUAN = quant;
								// The buy quantity must be stored before Loginn runs, because its
								// success callback reads the order state from DBConstants.
								Loginn();
							}
							
						}
					}
					else
					{
						if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
							Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
						}
						else
						{
							String quant = quantity.getText().toString();
							int qua = Integer.parseInt(quant);
							if(qua > avail)
							{
								Toast.makeText(getBaseContext(),"quantity not available", Toast.LENGTH_LONG).show();
							}
							else
							{
								DBConstants.BUY_QUAN = quant;
								Loginn();
							}
							
						}
					}
				} else {
					Log.d("guest acc", "guest_acc");
					Log.d("guest acc", "" + p);
					// Guest path: after the same checks it records the buy-now order state in
					// DBConstants and opens the login screen, which can pick the order up from
					// there.
					if (size_sp.getVisibility() == View.VISIBLE
							|| colors.getVisibility() == View.VISIBLE) {
						if (p.equals("")) {
							Toast.makeText(getBaseContext(), type_name+" must be selected", Toast.LENGTH_LONG).show();
						} else if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
							Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
						} else {
							String quant = quantity.getText().toString();
							int qua = Integer.parseInt(quant);
							if(qua > avail)
							{
								Toast.makeText(getBaseContext(), "quantity not available", Toast.LENGTH_LONG).show();
							}
							else
							{
								
								DBConstants.BUY_QUAN = quant;
								DBConstants.order_product_id = product_d;
								DBConstants.single_list_view = "1";
								DBConstants.BUY_NOW = "1";
								DBConstants.buy_now_price = product_price.getText().toString();
								DBConstants.MYORDER = "true";
								DBConstants.PRO_ID = product_d;
								// NO_HISTORY keeps the login screen out of the back stack once the
								// user leaves it.
								Intent i = new Intent(Product_Page.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								
							}
						
							
						}
					} else {
						// Same as the branch above for products with no options, so no option
						// value is checked.
						if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
							Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
						} else {
							String quant = quantity.getText().toString();
							int qua = Integer.parseInt(quant);
							if(qua > avail)
							{
								Toast.makeText(getBaseContext(), "quantity not available", Toast.LENGTH_LONG).show();
							}
							else
							{
								
								DBConstants.BUY_QUAN = quant;
								DBConstants.order_product_id = product_d;
								DBConstants.single_list_view = "1";
								DBConstants.BUY_NOW = "1";
								DBConstants.buy_now_price = product_price.getText().toString();
								DBConstants.MYORDER = "true";
								DBConstants.PRO_ID = product_d;
								Intent i = new Intent(Product_Page.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
							
						}
					}
				}
			}

		});

		// Toggles the description WebView between shown and gone.
		specification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product_description.getVisibility() == View.GONE) {
					product_description.setVisibility(View.VISIBLE);
				}
				else
				{
					product_description.setVisibility(View.GONE);
				}
			}
		});
		
		prod_page_wishlist.setOnClickListener(this);
		product_image.setOnClickListener(this);
		
		product_name = (TextView) findViewById(R.id.product_name);
		available_quantity = (TextView) findViewById(R.id.available_quantity);
		product_price = (TextView) findViewById(R.id.product_price);
		product_code = (TextView) findViewById(R.id.product_code);
		no_wishlist = (TextView) findViewById(R.id.no_ofwishlist);
		oldy_price = (TextView) findViewById(R.id.oldy_prc);
		brand = (TextView) findViewById(R.id.brand);
		addtocart = (TextView) findViewById(R.id.addtocart);
		// Sets the quantity to 1 so a plain add-to-cart or buy-now passes the zero-or-blank check.
		quantity.setText("1");
		addtocart.setOnClickListener(this);

		Log.d("Product_key", product_d);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		logoo = (ImageView) mToolbar.findViewById(R.id.loggo);
		logoo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Product_Page.this,MainActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});
		// Review loading starts before the product request below; both go on the serial executor,
		// so they run one after the other.
		getReview();
		check = (Button) findViewById(R.id.check);
		pincode = (EditText) findViewById(R.id.pincode);
		check.setOnClickListener(this);
		// The lists sit inside a scrolling parent; on press the parent is told not to intercept
		// touches, so the list can scroll itself, and on release the parent gets them back.
		// Returning true marks every event as handled after the list has seen it.
		lv1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
		           case MotionEvent.ACTION_DOWN:
		             // Disallow ScrollView to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(true);
		             break;
		           case MotionEvent.ACTION_UP:
		             // Allow ScrollView to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(false);
		             break;
		         }
		         // Handle ListView touch events.
		         v.onTouchEvent(event);
		         return true;
				}
		});
		// Same touch handling for the review list.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
		           case MotionEvent.ACTION_DOWN:
		             // Disallow ScrollView to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(true);
		             break;
		           case MotionEvent.ACTION_UP:
		             // Allow ScrollView to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(false);
		             break;
		         }
		         // Handle ListView touch events.
		         v.onTouchEvent(event);
		         return true;
				}
		});
		
		// Loads the product record; its callback fills the text views, price, options, images and
		// description, and starts the option spinner fetch when an option type is present.
		new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/getproductinformation/"+product_d,"GET",new VUIBaseAsyncTask() {
			String desc = null;
			public void onTaskCompleted(int success, JSONObject result){
				 try{
						 // Any exception in this callback is caught by the empty catch at the end,
						 // so a missing key stops the rest of the screen from filling without any
						 // message.
						 if(success == 1 && result != null) 
						 { 
							 String no_wish = result.getString("wishlist_user");
							 Log.d("nowish", no_wish);
							 no_wishlist.setText(result.getString("wishlist_user"));
							 JSONArray ob1 = result.getJSONArray("product");
							 // Each entry in the product array overwrites the same views, so when
							 // there are several entries the last one is what shows.
							 for(int i = 0; i < ob1.length() ; i++){
								 JSONObject json = ob1.getJSONObject(i); 
								 product_code.setText(json.getString("product_code"));
								 share_link = json.getString("share_link");
								 String br = json.getString("brand");
									if (VUStringUtility.stringNotEmpty(br) && VUStringUtility.stringNotNull(br)) {
										brand.setText(br);
									}
									else
									{
										brand.setText("UnKnown");
									}
								sharing_name = json.getString("name");
								 product_name.setText(json.getString("name"));
								 json.getString("Availibility");
								 json.getString("rating");
									// getInt fails with a JSONException when the value is not
									// numeric, which ends the whole callback at this point.
									avail	=	json.getInt("Available_quantity");							 
									 available_quantity.setText(json.getString("Available_quantity"));
							     json.getString("shipping");
								 json.getString("despatched_in");
								 // The reward line appears only when the product carries a
								 // reward_point key; otherwise it keeps its layout visibility.
								 if(json.has("reward_point"))
									 {
									 String rew_pts = json.getString("reward_point");
									 Log.d("rew_pts", rew_pts);
										show_reward.setVisibility(View.VISIBLE);
										show_reward.setText("You will earn " + rew_pts + " Rewards for buying this product.");
									 }
								 json.getString("viewed");
								 v_id =  json.getString("vendor_id");
								 String sp_price = json.getString("special_price");
								 // A special price other than "Rs.0" counts as a discount: it
								 // becomes the displayed price and the regular price is shown
								 // struck through in red.
								 if(!sp_price.matches("Rs.0"))
								 {
									 oldy_price.setVisibility(View.VISIBLE);
									 product_price.setText(json.getString("special_price"));
									 oldy_price.setText(json.getString("price"));
									 product_price.setTextColor(Color.parseColor("#5d99c8"));
									 oldy_price.setPaintFlags(oldy_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
									 oldy_price.setTextColor(Color.parseColor("#f20909"));
									
								 }
								 else
								 {
									 product_price.setText(json.getString("price"));
									 product_price.setTextColor(Color.parseColor("#5d99c8"));
								 }
								 // Collects every option's value id and price in response order,
								 // building the index-aligned lists the spinner selection reads
								 // later.
								 JSONArray ob4 = json.getJSONArray("option_array");
								 
								for(int s = 0; s < ob4.length(); s++){
									JSONObject option = ob4.getJSONObject(s); 
							 Log.d("length_of_ob4", ""+ob4.length());
							 Log.d("value_kk", ""+option);
							 
							 prod_opt_id.add(option.getString("product_option_value_id"));
							 prod_opt_price.add(option.getString("product_option_price"));

							 Log.d("price_list",""+prod_opt_price);
							 Log.d("pro_list",""+prod_opt_id);
 							}
							 int op_len = ob4.length();
							 Log.d("op_len", ""+op_len);
							 // For each option group, the type decides the label; "select" and
							 // "image" both use the same spinner, filled by totalsize or radio
							 // from a fresh product request.
							 JSONArray ob3 = json.getJSONArray("option_value_array");
							 Log.d("op array", ""+ob3);
								for(int k = 0; k < ob3.length(); k++){
									JSONObject option_value = ob3.getJSONObject(k);
									String type = option_value.getString("option_type");
									 type_name = option_value.getString("option_name");
									Log.d("option type", type);
								    if (VUStringUtility.stringNotNull(type)&& VUStringUtility.stringNotEmpty(type)) {
								    	// Also flags in DBConstants that this product has an extra
								    	// option field.
								    	if(type.equals("select")){
								    		Log.d("inside select", "inside spinner");
								    		size_sp.setVisibility(View.VISIBLE);
								    		text_size.setText("Size: ");
								    		text_size.setVisibility(View.VISIBLE);
								    		DBConstants.HAVE_FIELD = "1";
								    		which = "1";
								    		totalsize();
								    	}
								    	// Same as the "select" case, but labelled "Colors: " and
								    	// filled by radio.
								    	if(type.equals("image")){
								    		DBConstants.HAVE_FIELD = "1";
								    		size_sp.setVisibility(View.VISIBLE);
								    		text_size.setText("Colors: ");
								    		text_size.setVisibility(View.VISIBLE);
								    		radio();
								    	}					    	
								    }
									
									
								}

								 // Stores every small-image URL for the thumbnail list and the
								 // click handler below.
								 JSONArray ob2 = json.getJSONArray("image_array");
								 image = new String[ob2.length()];
								for(int j = 0; j < ob2.length(); j++){
									JSONObject jsn = ob2.getJSONObject(j);
									iuri = jsn.getString("small_image");
									image[j] = jsn.getString("small_image");
									jsn.getString("small_image");	
								}
								pAdapter = new ProducListIcon(Product_Page.this,image);
								lv1.setAdapter(pAdapter);
								Log.d("small image alex", image[0]);
								// The large image URL is made by replacing every "400" in the
								// small one with "800", e.g. a "400x400" path becomes "800x800";
								// image[0] throws when the image array is empty.
								Log.d("large image alex", image[0].replaceAll("400", "800"));
								Glide.with(Product_Page.this).load(image[0].replaceAll("400", "800")).into(product_image);
								Log.d("width of image product", ""+product_image.getWidth());
								Log.d("height of image product", ""+product_image.getHeight());
								// desc stays null unless the product array has at least one entry.
								desc = json.getString("description");
	 						}
							 
						 // The HTML description is loaded into the WebView, which is only shown
						 // once the specification icon is tapped.
						 product_description.loadData(desc, "text/html", "utf-8");
						 }
					 }
					 catch(Exception e){} 
			 	}}
			).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		 // Tapping a thumbnail loads that URL into the main image and remembers the index in pos,
		 // which the main-image click passes on.
		 lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Glide.with(Product_Page.this).load(image[position]).into(product_image);
				Log.d("width of image product", ""+product_image.getWidth());
				Log.d("height of image product", ""+product_image.getHeight());
				Log.d("width img list view", ""+lv1.getWidth());
				Log.d("Height img list view", ""+lv1.getHeight());
				pos = position;
				}
		 });
		// Shares the product name and share_link from the product response as plain text; before
		// the response arrives both are still "".
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View v) {
				  Intent sendIntent = new Intent();
				  sendIntent.setAction(Intent.ACTION_SEND);
				  sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check-out "+ sharing_name + " on ShopHub at " + share_link);
				  sendIntent.setType("text/plain");
				  startActivity(Intent.createChooser(sendIntent, "Share Product..."));
				 }});
	}
	
	 /**
	  * Writes the ImageView's bitmap as a PNG with a timestamped name into the public Downloads
	  * folder and returns a file Uri.
	  */
	 public Uri getLocalBitmapUri(ImageView imageView) {
		    // Extract Bitmap from ImageView drawable
		    Uri bmpUri = null;
	        // Returns null when the drawable is not a BitmapDrawable or when writing the file
	        // fails.
	        if (imageView.getDrawable() instanceof BitmapDrawable){
	           Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		    try {
		        // The timestamp in the name gives each call its own file instead of overwriting
		        // the last one.
		        File file =  new File(Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
		       
		        file.getParentFile().mkdirs();
		        FileOutputStream out = new FileOutputStream(file);
		        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		        out.close();

		        bmpUri = Uri.fromFile(file);
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	        }
		    return bmpUri;
		}
	 
	/**
	 * Used when this activity receives a new intent while already running.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Only search intents are inspected; the query extra is read but not kept.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.getStringExtra("query");
		}
	}
	/**
	 * Stores the badge drawables and menu items in DBConstants so the badgeCount callback can
	 * update the badges later without a reference to this menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_product__page, menu);
		DBConstants.reward = getResources().getDrawable(R.mipmap.ic_action_rewarding);
		DBConstants.fav = getResources().getDrawable(R.mipmap.ic_action_wishlisting);
		DBConstants.cart = getResources().getDrawable(R.mipmap.ic_action_carting);
		// These items are what the two-argument ActionItemBadge.update calls in badgeCount change.
		DBConstants.item = menu.findItem(R.id.action_reward_prod);
		DBConstants.item1 = menu.findItem(R.id.favorite_prod);
		DBConstants.item2 = menu.findItem(R.id.cart_prod);
		ActionItemBadge.update(this, DBConstants.item,DBConstants.reward,ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_reward);
		ActionItemBadge.update(this, DBConstants.item1,DBConstants.fav,ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_wish);
		ActionItemBadge.update(this, DBConstants.item2,DBConstants.cart,ActionItemBadge.BadgeStyles.BLUE, DBConstants.Badge_cart);
		menu.findItem(R.id.search_product);
		MenuItem loginitem = menu.findItem(R.id.login_d_pro);
		MenuItem logoutitem = menu.findItem(R.id.logout_pro);
		MenuItem myAccount = menu.findItem(R.id.pro_myacc);
		MenuItem myName = menu.findItem(R.id.my_name_product);
		MenuItem referal = menu.findItem(R.id.referal_prod);
		// Uppercases the stored fields in place; repeating it on each menu rebuild gives the same
		// result.
		user_first_name = user_first_name.toUpperCase();
		user_last_name = user_last_name.toUpperCase();
		String name = user_first_name + " " + user_last_name;
		SpannableString s = new SpannableString(name);
		s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
		myName.setTitle(s);
		// The "is" preference flags a logged-in session; it shows account, name, logout and
		// referral items and hides login, and the reverse for guests.
		if (prefs.getBoolean("is", false)) {
			loginitem.setVisible(false);
			logoutitem.setVisible(true);
			myAccount.setVisible(true);
			myName.setVisible(true);
			referal.setVisible(true);
		} else {
			loginitem.setVisible(true);
			logoutitem.setVisible(false);
			myAccount.setVisible(false);
			referal.setVisible(false);
			myName.setVisible(false);
		}
	return true;
	}

	/**
	 * Cases that return true are fully handled; those that break fall through to the superclass
	 * call at the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.search_product:
			Intent i7 = new Intent(Product_Page.this, Tooling_Search.class);
			startActivity(i7);
			break;
		// Reward zone, wishlist and order tracking need a non-empty user_id; guests get a toast
		// instead.
		case R.id.action_reward_prod:
			if (VUStringUtility.stringNotEmpty(key_id)
					&& VUStringUtility.stringNotNull(key_id)) {
				Intent i = new Intent(Product_Page.this, RewardZone.class);
				startActivity(i);
			} else {
				Toast.makeText(getBaseContext(), "You must be Login",
						Toast.LENGTH_LONG).show();
			}

			return true;
		case R.id.favorite_prod:
			if (VUStringUtility.stringNotEmpty(key_id)
					&& VUStringUtility.stringNotNull(key_id)) {
				Intent fav = new Intent(Product_Page.this, WishList.class);
				startActivity(fav);
			} else {
				Toast.makeText(getBaseContext(), "You must be Login",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cart_prod:
			Intent i1 = new Intent(Product_Page.this, MyCart1.class);
			startActivity(i1);
			break;
		case R.id.pro_myacc:
			Intent l = new Intent(Product_Page.this, MyAccount.class);
			startActivity(l);
			break;
		// Shows the orders fragment inside container7 on this screen instead of opening another
		// activity; guests get no reaction.
		case R.id.my_order_pro:
			if (VUStringUtility.stringNotEmpty(key_id)
					&& VUStringUtility.stringNotNull(key_id)) {

				fragmentManager = getSupportFragmentManager();
				fragment = new MyOrders();
				if (fragment != null) {
					fragmentManager.beginTransaction()
							.replace(R.id.container7, fragment).commit();
				} else {
					Toast.makeText(getBaseContext(), "You must be Login",
							Toast.LENGTH_LONG).show();
				}
			}
			return true;
		case R.id.login_d_pro:
			Intent i2 = new Intent(Product_Page.this, LoginActivity.class);
			startActivity(i2);
			return true;
		// Shares an install message with the store link for this app's package; any failure to
		// start the chooser is ignored.
		case R.id.product_share_app: 
			String pac_name = getApplicationContext().getPackageName();
			Log.d("package name", pac_name);
		 try {
			 Intent i = new Intent(Intent.ACTION_SEND);
			 i.setType("text/plain");
			 String sAux = "\n Hi, Install shophub app and check for great deals, bargains, rewards and free gifts.earn it or buy it\n\n";
			 sAux = sAux + "https://play.google.com/store/apps/details?id="+pac_name;
			 i.putExtra(Intent.EXTRA_TEXT, sAux);
			 startActivity(Intent.createChooser(i, "choose one"));
		 } catch(Exception e) {
		 } 
		break;
		case R.id.contact_share_pro:
			Intent l1 = new Intent(Product_Page.this, Contacts.class);
			startActivity(l1);
			Log.d("contact share", "share");
			break;
		case R.id.track_order_pro:
			if (VUStringUtility.stringNotEmpty(key_id)
					&& VUStringUtility.stringNotNull(key_id)) {
				Intent i3 = new Intent(Product_Page.this, TrackOrder.class);
				startActivity(i3);
			} else {
				Toast.makeText(getBaseContext(), "You must be Login",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.contact_us_pro:
			Intent i5 = new Intent(Product_Page.this, ContactUs.class);
			startActivity(i5);
			return true;
		case R.id.referal_prod:
			Intent l2 = new Intent(Product_Page.this, ReferAFriend.class);
			startActivity(l2);
			break;
		case R.id.feedback_pro:
			 final String appPackageName = getPackageName(); // package name of
																// the app
			 try {
				 // Tries the store app's market scheme first and falls back to the web store page
				 // when no activity handles it.
				 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			 } 
			 catch (ActivityNotFoundException anfe) 
			 {
			 startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			  
			 }
			 return true;
			// Finishes this screen, opens login with a cleared task, and clears the login flag and
			// stored user_id so every screen treats the user as a guest.
			case R.id.logout_pro:

				this.finish();
				Intent logout = new Intent(Product_Page.this, LoginActivity.class);
				logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(logout);
				LoginActivity.islogin = false;
				prefs.edit().putBoolean("is", false).commit();
				prefs.edit().putString("user_id", "").commit();
				return true;

		 }
		return super.onOptionsItemSelected(item);
		}

	/**
	 * Handles the five views that use this activity as their listener.
	 */
	@Override
	public void onClick(View v) {

		// The PIN is read on every click but only used by the delivery check.
		String pin = pincode.getText().toString().trim();
		switch (v.getId()) {
		
		case R.id.product_image:
			Intent i = new Intent(this, Product_image.class);
			i.putExtra("product_id", product_d);
			i.putExtra("product_pos", pos);
			startActivity(i);
			break;
		// The option-chosen rule applies to both paths; logged-in users go to the server and
		// guests to the local guest wishlist.
		case R.id.product_page_wish:
			if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
				if (size_sp.getVisibility() == View.VISIBLE||colors.getVisibility() == View.VISIBLE) {
					if (p.equals("")) {
						Toast.makeText(getBaseContext(), type_name+" must be selected", Toast.LENGTH_LONG).show();
					} 
					else {
						addwishlist(key_id, product_d);
					}
				}
				else
				{
					addwishlist(key_id, product_d); 
				}

			} else {
				if (size_sp.getVisibility() == View.VISIBLE
						|| colors.getVisibility() == View.VISIBLE) {
					if (p.equals("")) {
						Toast.makeText(getBaseContext(),type_name+" must be selected",Toast.LENGTH_LONG).show();
					} 
					else {
						addingWishList(product_d);
					}
				}
				else
				{
					addingWishList(product_d);
				}

			}
			break;
			
			// The PIN is encoded into the request path; on success the status screen is opened
			// with the returned status and delivery strings.
			case R.id.check:
				new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/checkdeliveryoption/"+Uri.encode(pin) ,"GET",new VUIBaseAsyncTask() {
					public void onTaskCompleted(int success, JSONObject result){
						// Any non-success answer is taken as an invalid PIN.
						if(success == 1)
						{
							
							try {
								status1 =  result.getString("status");
								available1 = result.getString("delivery");
								Log.e("tag1",status1);
								Log.e("tag1",available1);
								
								Intent i=new Intent(Product_Page.this, status.class);
								i.putExtra("status", status1);
								i.putExtra("available", available1);
								startActivity(i);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					else
					{
						Toast.makeText(getBaseContext(),"Please Enter correct PIN code",Toast.LENGTH_LONG).show();
					}
						}
				}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				break;
				
		// Logged-in users go to addcartt, which does its own quantity and option checks; guests
		// are checked here before guestadd_cart. Neither add-to-cart path compares the quantity
		// with avail.
		case R.id.addtocart:
			if (VUStringUtility.stringNotEmpty(key_id)&& VUStringUtility.stringNotNull(key_id)) {
				addcartt();
			} else {
				if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
					Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
				} else {
					if (size_sp.getVisibility() == View.VISIBLE
							|| colors.getVisibility() == View.VISIBLE) {
						if (p.equals("")) {
							Toast.makeText(getBaseContext(), type_name+" must be selected",
									Toast.LENGTH_LONG).show();
						}
						else {
							guestadd_cart();

						}
					} else {
						guestadd_cart();
					}
				}
			}
			break;
		// Needs non-empty review text and a logged-in user; the rating may still be "" when no
		// star is checked.
		case R.id.postReview:
			String text = write_rev.getText().toString().trim();
			if (VUStringUtility.stringNotEmpty(text)) {
				if (VUStringUtility.stringNotEmpty(key_id) && VUStringUtility.stringNotNull(key_id)) {
					postReview(product_d, text, rating_value, v_id);
				}
				else
				{
					Toast.makeText(getBaseContext(), "Please Login to post review", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(getBaseContext(), "Write some review", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Appends to the static guest wishlist without checking for duplicates, so tapping twice
	 * stores the id twice.
	 */
	void addingWishList(String pro_id) {
		DBConstants.GUEST_WISH.add(pro_id);
		// proid points at the same list, so work_id joins the whole guest wishlist, e.g. ["5","9"]
		// gives "5,9".
		proid = DBConstants.GUEST_WISH;
		work_id = TextUtils.join(",", proid);
		Log.d("guest selected wish", WORK_ID);
		Log.d("guest arrayList", ""+ DBConstants.GUEST_WISH);
		Log.d("guest join", work_id);
		Toast.makeText(getBaseContext(), "Product added to WishList",
				Toast.LENGTH_LONG).show();
		
	}
	String work_id = "";

		/**
		 * Fetches reviews for this product and shows them in lv, or hides lv and shows a "No
		 * Reviews Available" text when the request is not successful.
		 */
		void getReview(){
			new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/getreview/"+product_d,"GET",new VUIBaseAsyncTask() {
				
				public void onTaskCompleted(int success, final JSONObject result)
				{
					if(success == 1){
								// Builds the adapter on the UI thread because the callback may not
								// run there.
								Product_Page.this.runOnUiThread(new Runnable(){
									 @Override
									 public void run() {
										 try {
											// Maps each review's text, date_added and name fields
											// onto the row's three text views, with customer_id
											// passed as the adapter's key field.
											lv.setAdapter(new JSONArrayAdapter(Product_Page.this, result.getJSONArray("review"), R.layout.review_list, new String[]{"text","date_added","name"}, new int[]{R.id.reviews,R.id.review_time,R.id.review_name}, "customer_id"){
												 @Override
												public View getView(int position,
														View convertView,
														ViewGroup parent) {
													 View view = super.getView(position, convertView, parent);
													 // Adds the star rating the generic adapter cannot
													 // bind: the row's "rating" string is parsed as a
													 // float, e.g. "4" shows four stars.
													 RatingBar rat  = (RatingBar)view.findViewById(R.id.rating_bar);
													 JSONObject item = (JSONObject) getItem(position);
													 String total_rat;
													try {
														total_rat = item.getString("rating");
														float number = Float.parseFloat(total_rat); 
														rat.setRating(number);

													} catch (JSONException e) {
														e.printStackTrace();
													}
													
													return view;
												} 
											 });
										}
										 catch (JSONException e) {
												e.printStackTrace();
											}
									 }
								});
						}
					else
						{
							lv.setVisibility(View.GONE);
							TextView t = (TextView)findViewById(R.id.noreview);
					        t.setText("No Reviews Available");
						}
					}}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			
		}
/**
 * Adds the product to the logged-in customer's wishlist on the server and refreshes the badges on
 * success; any failure is reported as needing login.
 */
void addwishlist(String custmer, String product ) {
	new VUBaseAsyncTask(this, null, true,"https://www.shophub.example/api/customer/addproductinwishlist",
					"POST", new String[] { "customer_id", "product_id" },
					new String[] { custmer, product },
					new VUIBaseAsyncTask() {

						public void onTaskCompleted(int success,
								JSONObject result) {
							if (success == 1 && result != null) {
								Toast.makeText(getBaseContext(),"Product Added to WishList",
										Toast.LENGTH_LONG).show();

								badgeCount();
							} else {
								Toast.makeText(getBaseContext(),"You must be login", Toast.LENGTH_LONG)
										.show();
							}
						}
					}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
}
/**
 * Refreshes the reward, wishlist and cart badges from the server for DBConstants.Cus_ID and stores
 * the counts in DBConstants.
 */
void badgeCount() {
	new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/badgesnumber/"+DBConstants.Cus_ID,"GET",new VUIBaseAsyncTask() {
		
		public void onTaskCompleted(int success, JSONObject result) {
				if (success == 1 && result != null) {
					try {
					// The counts come from the user_array object; a missing key throws and leaves
					// the badges unchanged.
					JSONObject jo = result.getJSONObject("user_array");
					total_wish = jo.getInt("wishlist_count");
					total_cart = jo.getInt("cart_count");
					total_reward = jo.getInt("reward_count");
					Log.d("total wish", ""+total_wish);
					Log.d("total cart", ""+total_cart);
					Log.d("total reward", ""+total_reward);
					// Storing the counts lets onCreateOptionsMenu draw the same numbers when the
					// menu is rebuilt.
					DBConstants.Badge_wish = total_wish;
					DBConstants.Badge_cart = total_cart;
					DBConstants.Badge_reward = total_reward;
					ActionItemBadge.update(DBConstants.item, DBConstants.Badge_reward);
					ActionItemBadge.update(DBConstants.item1,DBConstants.Badge_wish);
					ActionItemBadge.update(DBConstants.item2, DBConstants.Badge_cart);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				else
				{
					// guest: badge shows the sum of locally stored cart quantities
					int sum=0;
					Log.d("ssize", ""+DBConstants.GUEST_CART_QUANTITY);
					// For example, guest quantities [2, 3] give a cart badge of 5; the wishlist
					// and reward badges are left as they are.
					for(int i=0;i<DBConstants.GUEST_CART_QUANTITY.size(); i++)
					{
						sum += DBConstants.GUEST_CART_QUANTITY.get(i);
						Log.d("totl", ""+sum);
					}
					ActionItemBadge.update(DBConstants.item2 ,sum);
				}
	}
	}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
}
/**
 * Fetches the product again and fills the size spinner from its option_array; rows show each
 * option's name.
 */
void totalsize()
{
	new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/getproductinformation/"+product_d,"GET",new VUIBaseAsyncTask() {
		
		public void onTaskCompleted(int success, JSONObject result) {
			if (success == 1 && result != null) {
			try {
				JSONArray products = result.getJSONArray("product");
				for (int h = 0; h < products.length(); h++) {
				JSONObject product = products.getJSONObject(h);
				// Spinner rows come from the same option_array as prod_opt_id and prod_opt_price,
				// so row position i matches index i in both lists.
				size_sp.setAdapter(new JSONArrayAdapter(Product_Page.this, product.getJSONArray("option_array"), android.R.layout.simple_spinner_dropdown_item, new String[] {"name"}, new int[] {android.R.id.text1 }){
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,parent);
						JSONObject item =  (JSONObject) this.getItem(position);
						try {
							// Each rendered row records its own option id and name in rad_op_id
							// and DBConstants, which the cart and buy requests send later.
							rad_op_id = item.getString("product_option_id");
							DBConstants.BUY_OPT_ID = rad_op_id;
							String name = item.getString("name");
							DBConstants.EXTRA_FIELD = "Size: ";
							DBConstants.EXTRA_NAME = name;

						} catch (JSONException e) { 
							e.printStackTrace();
						}
						
						// The selection listener is attached again every time a row is drawn; the
						// newest one replaces the previous.
						size_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								// Picks the entry matching the row position, e.g. row 1 sets p to
								// prod_opt_id[1] and shows prod_opt_price[1] as the price; a
								// position past the list's end changes nothing.
								for(int b = 0; b < prod_opt_id.size() ; b++)
								{
									if(b == position)
									{
										p = prod_opt_id.get(position).toString();
										changed_price = prod_opt_price.get(position).toString();
										Log.d("changed_price", changed_price);
										product_price.setText(changed_price);
										DBConstants.BUY_OPT_VAL_ID = p;
										Log.d("iid", p);
									}
								}
								
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						return view;
					}
				});
				}
			} 
					catch (Exception e) {		
			}
}
}
}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
}
/**
 * Same as totalsize, but the option name is stored with the "Color: " label for colour options.
 */
void radio()
{
	new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/getproductinformation/"+product_d,"GET",new VUIBaseAsyncTask() {
		
		public void onTaskCompleted(int success, JSONObject result) {
			if (success == 1 && result != null) {
			try {
				JSONArray products = result.getJSONArray("product");
				for (int h = 0; h < products.length(); h++) {
				JSONObject product = products.getJSONObject(h);
				// Rows are built from option_array just as in totalsize, so spinner positions line
				// up with prod_opt_id and prod_opt_price.
				size_sp.setAdapter(new JSONArrayAdapter(Product_Page.this, product.getJSONArray("option_array"), android.R.layout.simple_spinner_dropdown_item, new String[] {"name"}, new int[] {android.R.id.text1 }){
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,parent);
						JSONObject item =  (JSONObject) this.getItem(position);
						try {
							rad_op_id = item.getString("product_option_id");
							DBConstants.BUY_OPT_ID = rad_op_id;
							String name = item.getString("name");
							// The label stored here is what marks the chosen option as a colour
							// rather than a size.
							DBConstants.EXTRA_FIELD = "Color: ";
							DBConstants.EXTRA_NAME = name;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Same selection handling as in totalsize: the chosen row sets p, the
						// displayed price and DBConstants.BUY_OPT_VAL_ID.
						size_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								for(int b = 0; b < prod_opt_id.size() ; b++)
								{
									if(b == position)
									{
										p = prod_opt_id.get(position).toString();
										changed_price = prod_opt_price.get(position).toString();
										product_price.setText(changed_price);
										DBConstants.BUY_OPT_VAL_ID = p;
										Log.d("iid", p);
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
							});
						return view;
						}
					});
				}
			} 
					catch (Exception e) {		
			}
}
}
}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
}
/**
 * Adds the product to the logged-in customer's server cart with the quantity, option id and option
 * value id, then refreshes the badges on success.
 */
public void addcartt() {

	// Rejects exactly "0" or an empty field before any request is made.
	if (quantity.getText().toString().matches("0")|| quantity.getText().toString().matches("")) {
		Toast.makeText(getBaseContext(),"quantity must not be zero or blank", Toast.LENGTH_LONG).show();
	} 
	else {
		// When an option is offered a value must be chosen first; p is then the option value id
		// sent.
		if (size_sp.getVisibility() == View.VISIBLE|| colors.getVisibility() == View.VISIBLE) {
			if (p.equals("")) {
				Toast.makeText(getBaseContext(), type_name+" must be selected", Toast.LENGTH_LONG).show();
			}
			else {
				String quant = quantity.getText().toString();
				// Sends customer, product, quantity, rad_op_id and p as POST fields in that order.
				new VUBaseAsyncTask(this, null, true,"https://www.shophub.example/api/customer/addproductincart", "POST", 
						new String[] { "customer_id", "product_id",	"quantity", "product_option_id",
								"product_option_value_id" }, new String[] {
								key_id, product_d, quant, rad_op_id,p }, new VUIBaseAsyncTask() {
							public void onTaskCompleted(int success, JSONObject result) {
								if (success == 1 && result != null) {
									Toast.makeText(getApplicationContext(),"Add successfully in cart",Toast.LENGTH_LONG).show();
									badgeCount();
								} else {
									Toast.makeText(getApplicationContext(),"Not successfully in cart",Toast.LENGTH_LONG).show();

								}
							}
						}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		}
		else
		{
			// Products without options send the same request; rad_op_id is then whatever it holds,
			// possibly null, and p is still "".
			String quant = quantity.getText().toString();
			new VUBaseAsyncTask(this, null, true,"https://www.shophub.example/api/customer/addproductincart", "POST", 
					new String[] { "customer_id", "product_id",	"quantity", "product_option_id",
							"product_option_value_id" }, new String[] {
							key_id, product_d, quant, rad_op_id,p }, new VUIBaseAsyncTask() {
						public void onTaskCompleted(int success, JSONObject result) {
							if (success == 1 && result != null) {
								Toast.makeText(getApplicationContext(),"Add successfully in cart",Toast.LENGTH_LONG).show();
								badgeCount();
							} else {
								Toast.makeText(getApplicationContext(),"Not successfully in cart",Toast.LENGTH_LONG).show();

							}
						}
					}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					}
		}
}
/**
 * Adds to the guest cart, kept in DBConstants as four parallel lists (product id, quantity, option
 * id, option value id) where one index is one cart line; every branch adds to or updates all of
 * them together.
 */
public void guestadd_cart() {
	quann = quantity.getText().toString();
	qu = Integer.parseInt(quann);
	// With options, a line is identified by product id plus option value id. For example, cart
	// ["12"], quantities [2], option values ["55"]: adding product 12 with p "55" and quantity 3
	// makes the quantity 5, while p "56" appends a new line.
	if (size_sp.getVisibility() == View.VISIBLE) {
		int index = -1;
		// Scans for the first line matching both ids and stops once one is found.
		for (int e = 0; index == -1 && e < DBConstants.GUEST_CART.size(); e++) {
			if (DBConstants.GUEST_CART.get(e).equals(product_d) && TextUtils.equals(DBConstants.GUEST_CART_OPTION_VALUE_ID.get(e), p)) index = e;
		}
		// A product already in the cart but with a different option value falls through to a new
		// line.
		if (DBConstants.GUEST_CART.contains(product_d)) {
			if (index != -1) {
					int qun = DBConstants.GUEST_CART_QUANTITY.get(index);
					String q3 = quantity.getText().toString();
					int q4 = Integer.parseInt(q3);
					Log.d("Guest_cart", "" + DBConstants.GUEST_CART);
					int q5 = qun + q4;
					DBConstants.GUEST_CART_QUANTITY.set(index, q5);
					Log.d("increquan", "" + q5);
					Log.d("nowQuantitynoattbefore", "" + qun);
					Log.d("nowquantity", "" + DBConstants.GUEST_CART_QUANTITY);
					Log.d("selectedop", "" + DBConstants.GUEST_CART_OPTION_ID);
					Log.d("selectedopval", ""+ DBConstants.GUEST_CART_OPTION_VALUE_ID);
				} 
			else {
				// New line with the chosen option id and option value id.
				DBConstants.GUEST_CART.add(product_d);
				Log.d("addedcartnoatt", "" + DBConstants.GUEST_CART);
				String q1 = quantity.getText().toString();
				int q2 = Integer.parseInt(q1);
				DBConstants.GUEST_CART_QUANTITY.add(q2);
				Log.d("quantitinoatt", "" + DBConstants.GUEST_CART_QUANTITY);
				DBConstants.GUEST_CART_OPTION_ID.add(rad_op_id);
				DBConstants.GUEST_CART_OPTION_VALUE_ID.add(p);
				}
			}
			else {
				// Product not in the cart at all: new line, as above.
				DBConstants.GUEST_CART.add(product_d);
				Log.d("addedcartnoatt", "" + DBConstants.GUEST_CART);
				String q1 = quantity.getText().toString();
				int q2 = Integer.parseInt(q1);
				DBConstants.GUEST_CART_QUANTITY.add(q2);
				Log.d("quantitinoatt", "" + DBConstants.GUEST_CART_QUANTITY);
				DBConstants.GUEST_CART_OPTION_ID.add(rad_op_id);
				DBConstants.GUEST_CART_OPTION_VALUE_ID.add(p);
				}
			}
			else {

				// Without options the first line for the product is merged, e.g. quantity 2 plus 1
				// gives 3.
				if (DBConstants.GUEST_CART.contains(product_d)) {
					int index = DBConstants.GUEST_CART.indexOf(product_d);
					int qun = DBConstants.GUEST_CART_QUANTITY.get(index);
					Log.d("Guest_cart", "" + DBConstants.GUEST_CART);
					String q3 = quantity.getText().toString();
					int q4 = Integer.parseInt(q3);
					int q5 = qun + q4;
					DBConstants.GUEST_CART_QUANTITY.set(index, q5);
					Log.d("increquan", "" + q5);
					Log.d("nowQuantitynoattbefore", "" + qun);
					Log.d("nowquantity", "" + DBConstants.GUEST_CART_QUANTITY);
				} else {
					DBConstants.GUEST_CART.add(product_d);
					Log.d("addedcartnoatt", "" + DBConstants.GUEST_CART);
					String q1 = quantity.getText().toString();
					int q2 = Integer.parseInt(q1);
					DBConstants.GUEST_CART_QUANTITY.add(q2);
					Log.d("quantitinoatt", "" + DBConstants.GUEST_CART_QUANTITY);
					// Empty option ids keep the four lists the same length.
					DBConstants.GUEST_CART_OPTION_ID.add("");
					DBConstants.GUEST_CART_OPTION_VALUE_ID.add("");
				}
			}
		// Refreshes the badges; a guest's cart badge is then the sum of the quantities.
		badgeCount();			
	}

	/**
	 * Posts the review text, rating and vendor id for the product under the current user_id.
	 */
	void postReview(String p_id, String text , String rat, String v_id)
	{
		new VUBaseAsyncTask(this,null,true,"https://www.shophub.example/api/customer/review/add/"+ key_id,"POST",new String[]{"product_id", "text", "rating", "vendor_id"},new String[]{p_id, text,  rat, v_id},new VUIBaseAsyncTask() {
			
			public void onTaskCompleted(int success, JSONObject result) {
				if (success == 1 && result != null) {
					Toast.makeText(getApplicationContext(),"You Posted Review Successfully",Toast.LENGTH_LONG).show();
					// Clearing the group triggers the rating listener with no checked id, which
					// resets rating_value to "" for the next review.
					write_rev.getText().clear();
					rating.clearCheck();
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Review not Posted",Toast.LENGTH_LONG).show();
				}				
			}
		}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	/**
	 * Signs in again with the stored email and password before a logged-in buy-now; on success it
	 * records the order state in DBConstants and shows the orders fragment in container7.
	 */
	void Loginn() {
		// Missing credentials are sent as empty strings.
		String mmail = prefs.getString("email", "");
		String ppas = prefs.getString("pass", "");
		new VUBaseAsyncTask(this, null, true,"https://www.shophub.example/api/customer/login", "POST", 
				new String[] { "email", "password" }, new String[] {
						mmail, ppas },
				new VUIBaseAsyncTask() {

					public void onTaskCompleted(int success, JSONObject result) {
						// A response counts as a login only when it includes user_array.
						if (success == 1 && result != null && result.has("user_array")) {
							FragmentManager fragmentManager = Product_Page.this.getSupportFragmentManager();
							Fragment fragment = new MyOrders();
							DBConstants.MYORDER = "true";
							DBConstants.MYORDERPAGE = "1";
							DBConstants.BUY_NOW = "1";
							DBConstants.PRO_ID = product_d;
							DBConstants.order_product_id = product_d;
							DBConstants.single_list_view = "1";
							DBConstants.BUY_OPT_ID = rad_op_id;
							DBConstants.BUY_OPT_VAL_ID = p;
							if (fragment != null) {
								fragmentManager.beginTransaction()
										.replace(R.id.container7, fragment).commit();
							} 

						}
						else
						{
							// A failed sign-in clears the login flag and stored user_id and sends
							// the user to the login screen with a cleared task.
							Intent i = new Intent(Product_Page.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
								 Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							prefs.edit().putBoolean("is", false).commit();
							prefs.edit().putString("user_id", "").commit();
							startActivity(i);
						}
					}
					
				}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}
	/**
	 * Refreshes badges and rebuilds the menu each time the screen returns, so changes made on
	 * other screens show up here.
	 */
	@Override
	protected void onResume(){
		badgeCount();
		supportInvalidateOptionsMenu();
		super.onResume();
		
	}
	@Override
	public void onBackPressed(){
		Log.d("onProBack", "onProBack");
		super.onBackPressed();
	}

	/**
	 * Removing the handler's pending callbacks stops the delayed badge refresh from running after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
