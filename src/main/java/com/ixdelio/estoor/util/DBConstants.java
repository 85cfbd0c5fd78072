/*
 * Holds the string constants and shared mutable state of an Android shop client. Final strings are
 * relative path fragments, meant to be joined to one of two base URLs, and key names. Non-final
 * static fields hold session values, badge counts, menu references and guest-cart lists that any
 * class in the process can read and overwrite. Nothing is instance state, so each value lasts as
 * long as the loaded class and is shared by every screen.
 */
package com.ixdelio.estoor.util;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.ixdelio.estoor.BeanCollection.User_detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class DBConstants 
{
	/**
	 * This base for customer endpoints ends with a slash, so a fragment without a leading slash
	 * joins as a plain path segment; for example, HOST plus CHANGEPASS ends in changepassword/.
	 */
	public static final String HOST="https://www.shop.example/api/customer/";
	/**
	 * This second base sits one path level above HOST, and callers, not this class, choose which
	 * base a fragment is joined to.
	 */
	public static final String GUESTHOST="https://www.shop.example/api/";
	public static final String REGISTRATION="add";
	public static final String CHECK_USERNAME="username/check/";
	public static final String CHECK_EMAIL="email";
	public static final String CHECK_PASS="pass";
	public static final String MOBILE="checkmobilenumber/";
	public static final String MODIFY_ACC="getinfo/";
	public static final String CHANGEPASS="changepassword/";
	public static final String GUEST_CARTING="getguestproducts";
	public static final String GUEST_KEY_USER_ID = "guest_user_id";
	public static final String NEWSUPDATE="/newsletter/update/";
	/**
	 * This starts as null and is set only from outside, so readers must treat null as no user
	 * details loaded yet.
	 */
	public static List<User_detail> LoginUserDetailBean=null;
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_FIRST_NAME = "first_name";
	public static final String KEY_LAST_NAME = "last_name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PHONE = "phone";
	/**
	 * Anything stored under this key is no longer found by lookups that use a changed key.
	 */
	public static final String KEY_IS_LOGGED_IN = "is";
	public static final String GETADDRESS="address/";
	/**
	 * This is non-final and starts empty, unlike the endpoint constants around it, so its value is
	 * whatever other code last assigned.
	 */
	public static String MYORDER="";
	public static final String ADDADDRESS="address/add/";
	public static final String GETADD="address/byaddressid/";
	public static final String EDITADDRESS="address/edit/";
	public static final String DELADDRESS="address/delete/";
	public static final String TOTALCART="totcart";
	public static final String TOTALWISH="totwish";
	public static final String TOTALREWARD="totreward";
	public static final String HOME_PAGE="homepage";
	public static final String BANNER_IMAGE="bannerimage";
	public static final String GETCATEGORYLIST="/categories/all";
	public static final String SUBCATEGORY="getsubcategory/";
	public static final String CAT_ID="cat_id";
	public static final String NEXT_CAT_ID="catt_id";
	public static final String IMAGE="https://www.shop.example/image/";
	public static final String GETSUBCATEGORY="getproduct";
	/**
	 * This holds the same value as IMAGE but is a separate field, so editing one leaves the other
	 * unchanged.
	 */
	public static final String PRODUCT_IMAGE="https://www.shop.example/image/";
	public static final String ADDPRODUCTTOWISHLIST="addproductinwishlist";
	public static final String GETWISHLIST="getproductfromwishlist";
	public static final String DELETEWISHLIST="deleteproductfromwishlist";
	public static final String ADDPRODUCTINCART="addproductincart";
	public static final String GETPRODUCTCART="getproductfromcart";
	public static final String DELETECART="deleteproductfromcart";
	/**
	 * This stays an empty string until assigned, and empty is the only sign here that no id has
	 * been set.
	 */
	public static String Cus_ID="";
	/**
	 * These drawables are null until other code assigns them.
	 */
	public static Drawable fav;
	public static Drawable reward;
	public static Drawable cart;
	/**
	 * These counters start at zero and have no bounds, so any range rule is kept by the code that
	 * updates them.
	 */
	public static int Badge_wish=0;
	public static int Badge_cart=0;
	public static int Badge_reward=0;
	/**
	 * Each of the three references starts as null, and once assigned the static field keeps the
	 * menu item reachable while the class stays loaded.
	 */
	public static MenuItem item=null,item1=null,item2=null;
	public static final String PAY_FIRST_NAME="str";
	public static final String PAY_LAST_NAME="str";
	public static final String PAY_EMAIL="str";
	public static final String PAY_MOBILE="str";
	public static final String COUNTRYID="address/add/";
	public static final String ZONEID="address/add/";
	public static final String MODIFYADDRESSBOOK="address/add/";
	public static final String PAY_ADDRESS="str";
	public static final String PAY_CITY="str";
	public static final String PAY_POSTCODE="str";
	public static final String PAY_COUNTRY_NAME="str";
	public static final String PAY_ZONE_NAME="str";
	public static final String PAY_COUNTRY_ID="str";
	public static final String PAY_ZONE_ID="str";
	public static final String GETCOUNTRY="countries";
	public static final String GETSTATE="zones/";
	public static final String STATUS="checkdeliveryoption/";
	public static final String DOB="dob";
	public static String ZoneId="";
	public static final String MAKEPAYMENT="order/add/";
	public static final String TRACKORDER="trackorder/";
	public static final String VIEWSINGLEORDER="viewsingleorder/";
	public static final String ORDERHIST="vieworder/";
	public static String MYORDERPAGE="";
	/**
	 * These lists are created eagerly, so they start empty rather than null, and every reader
	 * shares the same list.
	 */
	public static List<String> GUEST_WISH = new ArrayList<String>();
	public static List<String> GUEST_CART =new ArrayList<String>();
	/**
	 * Nothing here keeps the sizes of these cart lists in step, so code that reads them by a
	 * shared index must add and remove entries in all of them together.
	 */
	public static List<Integer> GUEST_CART_QUANTITY=new ArrayList<Integer>();
	public static List<String> GUEST_CART_EXTRA_OPT_NAME=new ArrayList<String>();
	public static List<String> GUEST_CART_EXTRA_OPT_ATTRI=new ArrayList<String>();
	public static List<String> GUEST_CART_OPTION_ID=new ArrayList<String>();
	public static List<String> GUEST_CART_OPTION_VALUE_ID=new ArrayList<String>();
	public static final String GET_PRODUCT_INFO="getproductinformation/";
	/**
	 * This one statement declares seven buy-now and option strings, and each starts as an empty
	 * string.
	 */
	public static String EXTRA_NAME="",EXTRA_FIELD="",HAVE_FIELD="",BUY_NOW="",BUY_QUAN="",BUY_OPT_ID="",BUY_OPT_VAL_ID="";
	public static String SORT_FILTER="";
	public static String BACK_SORTING="";
	public static String guest_order_cart="";
	public static final String BUY_NOW_ORDER="buynow/order/add/";
	public static final String BUY_NOW1="buynow/getproduct";
	public static String single_list_view="";
	public static String order_product_id="";
	public static String FREE_CHECKOUT="";
	public static String buy_now_price = "";
	public static String free_check = "";
	public static final String SEARCHLIST="productsearch";
	public static String cons_min_price = "";
	public static String cons_max_price = "";
	public static String cons_vv = "";
	public static String cons_rate = "";
	public static final String GETSEARCHWISH="search/wishlist";
	public static final String TODAYPT="dailypoints/";
	public static final String REWARD="rewardpoints/";
	public static final String GETALLREWARDPRO="redeemzone";
	public static final String GETSINGLEREWARD="redeemzone/single/";
	public static final String REWARD_LIST="earn/rewardpoints";
	public static final String TRANSACTION="transaction/";
	public static String PRO_ID="";
	public static final String NEWSLETTER="news";
	public static final String CHANGEACCOUNTINFO="editinfo";
	public static final String REFER_FIREND="referral/send/";
	public static final String POSTREVIEW="review/add/";
	public static final String GETREVIEW="getreview/";
	/**
	 * These two search lists start empty, and their lengths are not tied together here.
	 */
	public static ArrayList<String> search_name=new ArrayList<String>();
	public static ArrayList<String> search_no=new ArrayList<String>();
	public static final String SHARE_WISH="user/share/wishlist/update";
	public static final String GET_SHARE_DETAIL="user/share/wishlist/get/";
	public static String REOPEN_CAT_ID="";
}
