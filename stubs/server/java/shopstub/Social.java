// Part of the stand-in for the shop's web API (not the real server): wishlist listing and deleting, the shared
// wishlist profile and the search of shared wishlists, account info, edit, password and newsletter, the
// address book, contact-us messages and referrals (kept; GET /stub/messages lists them for tests).
//
// The shared-wishlist profile lives on the user object: share_wishlist ("1"/"0"), wishlist_name,
// wishlist_email, wishlist_age, wishlist_location, wishlist_text (users.json may seed them).
// The default address is the user's "address_id".
package shopstub;

import static shopstub.Commerce.array;
import static shopstub.Commerce.blank;
import static shopstub.Commerce.clean;
import static shopstub.Commerce.db;
import static shopstub.Commerce.fail;
import static shopstub.Commerce.money;
import static shopstub.Commerce.ok;
import static shopstub.Commerce.validEmail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Social {
	static final String[] SHARE_FIELDS = {"wishlist_name", "wishlist_email", "wishlist_age", "wishlist_location", "wishlist_text"};

	static void register(Router r) {
		r.post("/api/customer/getproductfromwishlist", Social::wishlist);
		r.post("/api/customer/deleteproductfromwishlist", Social::deleteFromWishlist);
		r.get("/api/user/share/wishlist/get/{user}", Social::shareGet);
		r.post("/api/user/share/wishlist/update", Social::shareUpdate);
		r.get("/api/user/share/wishlist/view/{user}", Social::sharedView);
		r.post("/api/customer/search/wishlist", Social::searchWishlists);

		r.get("/api/customer/getinfo/{user}", Social::info);
		r.post("/api/customer/editinfo", Social::editInfo);
		r.post("/api/customer/changepassword/{user}", Social::changePassword);
		r.post("/api/newsletter/update/{user}", Social::newsletter);

		r.get("/api/customer/address/{user}", Social::addresses);
		r.post("/api/customer/address/add/{user}", Social::addAddress);
		r.post("/api/customer/address/edit/{user}", Social::editAddress);
		r.post("/api/customer/address/delete/{user}", Social::deleteAddress);
		r.get("/api/customer/address/byaddressid/{address}/{user}", Social::addressById);

		r.post("/api/customer/sendmessage", Social::sendMessage);
		r.post("/api/customer/referral/send/{user}", Social::referral);
		r.post("/api/customer/referral/send", Social::referral);
		r.get("/stub/messages", Social::keptMessages);
	}

	// ---- wishlist

	static JSONObject wishlistRow(JSONObject p) throws JSONException {
		int qty = p.optInt("quantity", 0);
		return new JSONObject().put("product_id", p.getString("product_id")).put("name", p.optString("name"))
				.put("model", p.optString("model")).put("price", money(Store.salePrice(p)))
				.put("qty", String.valueOf(qty)).put("stock", qty > 0 ? "In Stock" : "Out Of Stock")
				.put("points", String.valueOf(p.optInt("points", 0)))
				.put("image", Store.imageUrl(p.optString("image")));
	}

	static JSONArray wishlistRows(String customerId) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : db().list("wishlist", customerId)) {
			JSONObject p = db().product(e.optString("product_id"));
			if (p != null) out.put(wishlistRow(p));
		}
		return out;
	}

	static JSONObject wishlist(Req r) throws JSONException {
		JSONArray rows = wishlistRows(clean(r.param("customer_id")));
		if (rows.length() == 0) return fail("Your wish list is empty.");
		return ok().put("product", rows);
	}

	static JSONObject deleteFromWishlist(Req r) throws JSONException {
		String pid = clean(r.param("product_id"));
		for (Iterator<JSONObject> it = db().list("wishlist", clean(r.param("customer_id"))).iterator(); it.hasNext(); ) {
			if (it.next().optString("product_id").equals(pid)) {
				it.remove();
				return ok().put("msg", "Product deleted from wishlist");
			}
		}
		return fail("Product not found in wishlist");
	}

	static String shareUrl(String customerId) {
		return "https://www.shop.example/api/user/share/wishlist/view/" + customerId;
	}

	static JSONObject shareGet(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONObject profile = new JSONObject().put("customer_id", u.getString("customer_id"))
				.put("share_wishlist", u.optString("share_wishlist", "0"));
		for (String f : SHARE_FIELDS) profile.put(f, u.optString(f, ""));
		return ok().put("url", shareUrl(u.getString("customer_id"))).put("user", profile);
	}

	static JSONObject shareUpdate(Req r) throws JSONException {
		JSONObject u = db().user(r.param("customer_id"));
		if (u == null) return fail("Customer not found");
		String share = clean(r.param("share_wishlist")).equals("1") ? "1" : "0";
		if (blank(r.param("wishlist_name"))) return fail("Name must be enter");
		if (!validEmail(r.param("wishlist_email"))) return fail("Email address must be valid");
		u.put("share_wishlist", share);
		for (String f : SHARE_FIELDS) u.put(f, clean(r.param(f)));
		return ok().put("msg", "Saved successfully").put("url", shareUrl(u.getString("customer_id")));
	}

	/** The page the share link points at: the user's wishlist, only when shared. */
	static JSONObject sharedView(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null || !u.optString("share_wishlist").equals("1")) return fail("This wishlist is not shared");
		return ok().put("wishlist_name", u.optString("wishlist_name"))
				.put("product", wishlistRows(u.getString("customer_id")));
	}

	static boolean contains(String have, String want) {
		return have.toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
	}

	/** Users who share their wishlist and match every field given (case-insensitive, part of the text). */
	static JSONObject searchWishlists(Req r) throws JSONException {
		String fn = clean(r.param("firstname")), ln = clean(r.param("lastname"));
		String wn = clean(r.param("wishlist_name")), em = clean(r.param("email"));
		if (fn.isEmpty() && ln.isEmpty() && wn.isEmpty() && em.isEmpty()) return fail("You must be fill any field");
		JSONArray out = new JSONArray();
		for (JSONObject u : db().users()) {
			if (!u.optString("share_wishlist").equals("1")) continue;
			if (!fn.isEmpty() && !contains(u.optString("firstname"), fn)) continue;
			if (!ln.isEmpty() && !contains(u.optString("lastname"), ln)) continue;
			if (!wn.isEmpty() && !contains(u.optString("wishlist_name"), wn)) continue;
			if (!em.isEmpty() && !contains(u.optString("wishlist_email"), em) && !contains(u.optString("email"), em)) continue;
			String email = u.optString("wishlist_email");
			out.put(new JSONObject().put("customer_id", u.getString("customer_id"))
					.put("firstname", u.optString("firstname")).put("lastname", u.optString("lastname"))
					.put("email", email.isEmpty() ? u.optString("email") : email)
					.put("wishlist_name", u.optString("wishlist_name")).put("wishlist_age", u.optString("wishlist_age"))
					.put("wishlist_location", u.optString("wishlist_location"))
					.put("wishlist_text", u.optString("wishlist_text"))
					.put("wishlist_count", String.valueOf(wishlistRows(u.getString("customer_id")).length())));
		}
		if (out.length() == 0) return fail("No shared wishlist found");
		return ok().put("user", out);
	}

	// ---- account

	static JSONObject info(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONObject out = new JSONObject();
		for (Iterator<String> it = u.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.equals("password")) out.put(k, String.valueOf(u.get(k)));
		}
		for (String k : new String[]{"firstname", "lastname", "email", "telephone", "dob", "newsletter"})
			if (!out.has(k)) out.put(k, k.equals("newsletter") ? "0" : "");
		return ok().put("user", out);
	}

	static JSONObject editInfo(Req r) throws JSONException {
		JSONObject u = db().user(r.param("customer_id"));
		if (u == null) return fail("Customer not found");
		String fn = clean(r.param("firstname")), ln = clean(r.param("lastname"));
		String tel = clean(r.param("telephone")), dob = clean(r.param("dob"));
		if (fn.isEmpty()) return fail("First Name must be enter");
		if (ln.isEmpty()) return fail("Last Name must be enter");
		if (tel.isEmpty()) return fail("Telephone must be enter");
		if (!dob.isEmpty() && !dob.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("Date of birth must be yyyy-MM-dd");
		JSONObject other = db().userByMobile(tel);
		if (other != null && other != u) return fail("Telephone is already registered");
		u.put("firstname", fn).put("lastname", ln).put("telephone", tel);
		if (!dob.isEmpty()) u.put("dob", dob);
		return ok().put("msg", "Account Changed Successfully");
	}

	static JSONObject changePassword(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		String old = r.param("old_password"), pw = r.param("new_password"), confirm = r.param("confirm_password");
		if (old == null || !old.equals(u.optString("password"))) return fail("Old password is wrong");
		if (pw == null || pw.trim().isEmpty()) return fail("New password must be enter");
		if (pw.length() < 4 || pw.length() > 20) return fail("Password must be between 4 and 20 characters");
		if (!pw.equals(confirm)) return fail("Password and confirm password do not match");
		u.put("password", pw);
		return ok().put("msg", "Password changed successfully");
	}

	static JSONObject newsletter(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		String v = clean(r.param("newsletter"));
		if (!v.equals("1") && !v.equals("0")) return fail("Newsletter must be 1 or 0");
		u.put("newsletter", v);
		return ok().put("msg", "Newsletter subscription saved");
	}

	// ---- address book

	static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "company", "company_id", "address_1", "address_2",
			"city", "postcode"};

	static JSONObject findAddress(String customerId, String addressId) {
		for (JSONObject a : db().list("addresses", customerId))
			if (a.optString("address_id").equals(clean(addressId))) return a;
		return null;
	}

	/** Fills an address from the posted fields: null when fine, else the message. */
	static String fillAddress(JSONObject a, Req r) throws JSONException {
		if (blank(r.param("firstname"))) return "First Name must be enter";
		if (blank(r.param("lastname"))) return "Last Name must be enter";
		if (blank(r.param("address_1"))) return "Address must be enter";
		if (blank(r.param("city"))) return "city must be enter";
		if (blank(r.param("postcode"))) return "postcode must be enter";
		String countryId = clean(r.param("country_id")), zoneId = clean(r.param("zone_id"));
		String place = Commerce.checkPlace(countryId, zoneId);
		if (place != null) return place;
		JSONObject c = Commerce.country(countryId);
		JSONObject z = Commerce.zone(c, zoneId);
		for (String f : ADDRESS_FIELDS) a.put(f, clean(r.param(f)));
		a.put("country_id", countryId).put("country_name", c.optString("name"));
		a.put("zone_id", z == null ? "0" : zoneId).put("zone_name", z == null ? "" : z.optString("name"));
		return null;
	}

	static JSONObject addressOut(JSONObject a, JSONObject u) throws JSONException {
		JSONObject o = new JSONObject(a.toString());
		o.put("default", a.optString("address_id").equals(u.optString("address_id")) ? "1" : "0");
		return o;
	}

	static JSONObject addresses(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONArray out = new JSONArray();
		for (JSONObject a : db().list("addresses", u.getString("customer_id"))) out.put(addressOut(a, u));
		return ok().put("address_array", out);
	}

	static JSONObject addAddress(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		String id = u.getString("customer_id");
		JSONObject a = new JSONObject();
		String problem = fillAddress(a, r);
		if (problem != null) return fail(problem);
		a.put("address_id", String.valueOf(db().nextId("address"))).put("customer_id", id);
		List<JSONObject> list = db().list("addresses", id);
		list.add(a);
		if (clean(r.param("default")).equals("1") || list.size() == 1) u.put("address_id", a.getString("address_id"));
		return ok().put("address_id", a.getString("address_id")).put("msg", "Address added");
	}

	static JSONObject editAddress(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONObject a = findAddress(u.getString("customer_id"), r.param("address_id"));
		if (a == null) return fail("Address not found");
		JSONObject changed = new JSONObject(a.toString());
		String problem = fillAddress(changed, r);
		if (problem != null) return fail(problem);
		for (Iterator<String> it = changed.keys(); it.hasNext(); ) {
			String k = it.next();
			a.put(k, changed.get(k));
		}
		if (clean(r.param("default")).equals("1")) u.put("address_id", a.getString("address_id"));
		else if (clean(r.param("default")).equals("0") && a.getString("address_id").equals(u.optString("address_id")))
			u.put("address_id", "0");
		return ok().put("address_id", a.getString("address_id")).put("msg", "Address changed");
	}

	static JSONObject deleteAddress(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONObject a = findAddress(u.getString("customer_id"), r.param("address_id"));
		if (a == null) return fail("Address not found");
		db().list("addresses", u.getString("customer_id")).remove(a);
		if (a.getString("address_id").equals(u.optString("address_id"))) u.put("address_id", "0");
		return ok().put("msg", "Address deleted");
	}

	static JSONObject addressById(Req r) throws JSONException {
		JSONObject u = db().user(r.param("user"));
		if (u == null) return fail("Customer not found");
		JSONObject a = findAddress(u.getString("customer_id"), r.param("address"));
		if (a == null) return fail("Address not found");
		JSONObject o = addressOut(a, u);
		return ok().put("check", o.getString("default")).put("address_array", new JSONArray().put(o));
	}

	// ---- contact us and referrals

	static JSONObject sendMessage(Req r) throws JSONException {
		String msg = r.param("message");
		if (msg == null || msg.trim().isEmpty()) return fail("Please fill Feedback..");
		JSONObject m = new JSONObject().put("message", msg).put("email", clean(r.param("email")))
				.put("date_added", Store.now());
		db().list("messages", "*").add(m);
		return ok().put("msg", "Feedback Send Successfully");
	}

	/** A referral kept for the user; a friend's email not yet referred and not a customer earns the rule's points. */
	static JSONObject referral(Req r) throws JSONException {
		String id = clean(r.param("user"));
		JSONObject u = db().user(id);
		if (blank(r.param("referee_name"))) return fail("Name must be enter");
		if (!validEmail(r.param("referee_email"))) return fail("friend's email address must be valid");
		if (!validEmail(r.param("email_address"))) return fail("Email address must be valid");
		String friend = clean(r.param("referee_email"));
		boolean fresh = db().userByEmail(friend) == null;
		for (JSONObject e : db().list("referrals", "*"))
			if (e.optString("customer_id").equals(id) && e.optString("referee_email").equalsIgnoreCase(friend)) fresh = false;
		JSONObject ref = new JSONObject().put("customer_id", u == null ? "" : id)
				.put("referee_name", clean(r.param("referee_name"))).put("referee_email", friend)
				.put("referrer_message", clean(r.param("referrer_message")))
				.put("email_address", clean(r.param("email_address"))).put("date_added", Store.now());
		db().list("referrals", "*").add(ref);
		int points = 0;
		JSONObject rule = Commerce.rule("referral");
		if (u != null && fresh && rule != null && rule.optInt("points", 0) > 0) {
			points = rule.optInt("points");
			db().list("rewards", id).add(new JSONObject().put("date_added", Store.now())
					.put("description", "Referral of " + friend).put("points", points));
		}
		ref.put("points", points);
		return ok().put("msg", "Sent successfully").put("points", String.valueOf(points));
	}

	/** For tests: every contact-us message and referral kept since the last reset. */
	static JSONObject keptMessages(Req r) throws JSONException {
		List<JSONObject> messages = new ArrayList<>(db().list("messages", "*"));
		return ok().put("messages", array(messages)).put("referrals", array(db().list("referrals", "*")));
	}
}
