// Part of the stand-in for the shop's web API (not the real server): cart listing and deleting, guest cart
// pricing, buy now, placing orders (cart and buy now), countries and zones, the payment gateway stand-in
// (it answers unpaid), order history and detail, transactions, order tracking, reward points, daily points,
// earn rules and the redeem zone.
//
// Prices: a product sells at its special price when it has one, else its price, plus the chosen option
// value's price. Each item (unit) of a priced line ships at FLAT_SHIPPING. A redeem-zone product (seed "points" > 0) is bought
// with points instead: its line costs no money and no shipping, the user's points must cover every such line,
// and placing the order spends them. A cart made only of redeem-zone products is a free checkout.
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Commerce {
	static final double FLAT_SHIPPING = 50;

	static void register(Router r) {
		r.post("/api/customer/getproductfromcart", Commerce::cart);
		r.post("/api/customer/getguestproducts", Commerce::guestCart);
		r.post("/api/customer/deleteproductfromcart", Commerce::deleteFromCart);
		r.post("/api/customer/buynow/getproduct", Commerce::buyNowProduct);
		r.post("/api/customer/order/add/{user}", Commerce::orderFromCart);
		r.post("/api/customer/buynow/order/add/{user}", Commerce::orderBuyNow);
		r.get("/api/countries", Commerce::countriesApi);
		r.get("/api/zones/{country}", Commerce::zonesApi);
		r.getHtml("/api/payment/place_order.php", Commerce::paymentPage);
		r.get("/api/customer/vieworder/{user}", Commerce::orderHistory);
		r.post("/api/customer/viewsingleorder/{user}", Commerce::singleOrder);
		r.get("/api/customer/transaction/{user}", Commerce::transactions);
		r.get("/api/trackorder/{order}", Commerce::track);
		r.get("/api/customer/rewardpoints/{user}", Commerce::rewardPoints);
		r.get("/api/customer/dailypoints/{user}", Commerce::dailyPoints);
		r.get("/api/earn/rewardpoints", Commerce::earnRules);
		r.get("/api/redeemzone", Commerce::redeemZone);
		r.get("/api/redeemzone/single/{product}", Commerce::redeemSingle);
	}

	// ---- small helpers shared with the other modules

	static Store db() {
		return Store.db();
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", 1);
	}

	/** A failure, with its message under both names the app's callers read. */
	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("success", 0).put("msg", msg).put("error", msg);
	}

	/** A posted value, trimmed; "" for absent or the text "null". */
	static String clean(String s) {
		if (s == null) return "";
		s = s.trim();
		return s.equals("null") ? "" : s;
	}

	static boolean blank(String s) {
		return clean(s).isEmpty();
	}

	/** An option id as posted or stored: "" for none ("0" too). */
	static String optionId(String s) {
		s = clean(s);
		return s.equals("0") ? "" : s;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(clean(s));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Money as the app shows it: "Rs.1299", "Rs.12.50". */
	static String money(double v) {
		return Store.money(Math.round(v * 100) / 100.0);
	}

	/** Undoes the app's own URL-encoding of some address fields (it encodes them before posting). */
	static String plain(String s) {
		s = clean(s);
		if (s.indexOf('%') < 0 && s.indexOf('+') < 0) return s;
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static boolean validEmail(String s) {
		return clean(s).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static JSONArray array(List<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) a.put(o);
		return a;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	// ---- countries and zones (seed countries.json)

	/** Every country of the seed, each with its zones under "zones" (possibly empty). */
	static List<JSONObject> countries() {
		List<JSONObject> out = new ArrayList<>();
		Object seed = db().seed("countries");
		JSONArray arr = null;
		if (seed instanceof JSONArray) arr = (JSONArray) seed;
		else if (seed instanceof JSONObject) {
			JSONObject o = (JSONObject) seed;
			arr = o.optJSONArray("countries");
			if (arr == null) arr = o.optJSONArray("country_array");
		}
		if (arr != null) for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.optJSONObject(i);
			if (c != null) out.add(c);
		}
		return out;
	}

	static JSONObject country(String id) {
		id = clean(id);
		for (JSONObject c : countries()) if (c.optString("country_id").equals(id)) return c;
		return null;
	}

	static JSONArray zonesOf(JSONObject country) {
		JSONArray z = country.optJSONArray("zones");
		if (z == null) z = country.optJSONArray("zone_array");
		return z == null ? new JSONArray() : z;
	}

	static JSONObject zone(JSONObject country, String zoneId) {
		JSONArray zs = zonesOf(country);
		for (int i = 0; i < zs.length(); i++) {
			JSONObject z = zs.optJSONObject(i);
			if (z != null && z.optString("zone_id").equals(clean(zoneId))) return z;
		}
		return null;
	}

	/**
	 * Checks a country and zone pair: null when fine, else the message. A country with zones needs one of its
	 * own; a country without zones takes no zone (blank or "0").
	 */
	static String checkPlace(String countryId, String zoneId) {
		JSONObject c = country(countryId);
		if (c == null) return "Country must be enter";
		if (zonesOf(c).length() > 0) return zone(c, zoneId) == null ? "State must be enter" : null;
		return optionId(zoneId).isEmpty() ? null : "State does not belong to the country";
	}

	static JSONObject countriesApi(Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : countries()) {
			out.put(new JSONObject().put("country_id", c.optString("country_id")).put("id", c.optString("country_id"))
					.put("name", c.optString("name")).put("iso_code_2", c.optString("iso_code_2")));
		}
		if (out.length() == 0) return fail("No countries");
		return ok().put("country_array", out);
	}

	/** A country's zones; a country without zones answers success with an empty zone_array. */
	static JSONObject zonesApi(Req r) throws JSONException {
		JSONObject c = country(r.param("country"));
		if (c == null) return fail("Country not found");
		JSONArray out = new JSONArray();
		JSONArray zs = zonesOf(c);
		for (int i = 0; i < zs.length(); i++) {
			JSONObject z = zs.getJSONObject(i);
			out.put(new JSONObject().put("zone_id", z.optString("zone_id")).put("id", z.optString("zone_id"))
					.put("country_id", c.optString("country_id")).put("name", z.optString("name"))
					.put("code", z.optString("code")));
		}
		return ok().put("zone_array", out);
	}

	// ---- pricing

	/**
	 * One priced line of a cart, guest cart or buy now; null when the product is unknown. An option value
	 * that does not belong to the product is ignored (not charged, not shown); the ids stay as given so a
	 * delete finds the line.
	 */
	static JSONObject line(String productId, int qty, String optId, String valId) throws JSONException {
		JSONObject p = db().product(clean(productId));
		if (p == null) return null;
		if (qty < 1) qty = 1;
		optId = optionId(optId);
		valId = optionId(valId);
		String extra = "";
		double optPrice = 0;
		JSONArray options = p.optJSONArray("options");
		if (options != null && !valId.isEmpty()) {
			for (int i = 0; i < options.length(); i++) {
				JSONObject o = options.getJSONObject(i);
				if (!optId.isEmpty() && !o.optString("product_option_id").equals(optId)) continue;
				JSONArray values = o.optJSONArray("values");
				for (int j = 0; values != null && j < values.length(); j++) {
					JSONObject v = values.getJSONObject(j);
					if (v.optString("product_option_value_id").equals(valId)) {
						optPrice = v.optDouble("price", 0);
						extra = o.optString("name") + ": " + v.optString("name");
					}
				}
			}
		}
		int points = p.optInt("points", 0);
		boolean redeem = points > 0;
		double unit = redeem ? 0 : Store.salePrice(p) + optPrice;
		int stock = p.optInt("quantity", 0);
		JSONObject l = new JSONObject();
		l.put("product_id", p.getString("product_id"));
		l.put("name", p.optString("name"));
		l.put("model", p.optString("model"));
		l.put("image", Store.imageUrl(p.optString("image")));
		l.put("quantity", String.valueOf(qty));
		l.put("product_option_id", optId);
		l.put("product_option_value_id", valId);
		l.put("extra_option", extra);
		l.put("price", money(unit));
		l.put("total_price", money(unit * qty));
		l.put("flat_shipping_rate", money(redeem ? 0 : FLAT_SHIPPING * qty));
		l.put("unit_points", String.valueOf(points));
		l.put("points", String.valueOf(points * qty));
		l.put("reward", String.valueOf(redeem ? 0 : p.optInt("reward", 0) * qty));
		l.put("in_stock", qty <= stock ? "yes" : "no");
		l.put("stock", String.valueOf(stock));
		l.put("is_redeem_zone", redeem ? "1" : "0");
		// numbers kept for the order, not read by the app
		l.put("_unit", unit);
		l.put("_qty", qty);
		l.put("_points", points * qty);
		return l;
	}

	/** The lines of a user's (or guest id's) stored cart, in cart order. */
	static List<JSONObject> cartLines(String customerId) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject e : db().list("cart", customerId)) {
			JSONObject l = line(e.optString("product_id"), e.optInt("quantity", 1),
					e.optString("product_option_id"), e.optString("product_option_value_id"));
			if (l != null) out.add(l);
		}
		return out;
	}

	/** The sums and checks of a set of lines. */
	static final class Totals {
		double subTotal, shipping;
		int points, redeemLines, moneyLines;
		boolean inStock = true;

		Totals(List<JSONObject> lines) {
			for (JSONObject l : lines) {
				if (l.optString("is_redeem_zone").equals("1")) {
					redeemLines++;
					points += l.optInt("_points");
				} else {
					moneyLines++;
					subTotal += l.optDouble("_unit") * l.optInt("_qty");
					shipping += FLAT_SHIPPING * l.optInt("_qty");
				}
				if (!l.optString("in_stock").equals("yes")) inStock = false;
			}
		}

		boolean mixed() {
			return redeemLines > 0 && moneyLines > 0;
		}

		boolean free() {
			return redeemLines > 0 && moneyLines == 0;
		}

		double total() {
			return subTotal + shipping;
		}

		/** null when the user's points cover the redeem-zone lines, else the message. */
		String pointsProblem(String customerId) {
			if (points == 0) return null;
			if (db().user(customerId) == null) return "Sign in to buy redeem zone products with your reward points";
			int have = db().rewardPoints(customerId);
			if (have >= points) return null;
			return "You do not have enough reward points: these products need " + points + " points and you have " + have;
		}
	}

	/** The answer for a list of lines: product array, flags and totals; failure when there are no lines. */
	static JSONObject cartAnswer(List<JSONObject> lines, String customerId, String emptyMsg) throws JSONException {
		if (lines.isEmpty()) return fail(emptyMsg);
		Totals t = new Totals(lines);
		String problem = t.pointsProblem(customerId);
		JSONArray products = new JSONArray();
		for (JSONObject l : lines) {
			JSONObject o = copy(l);
			o.remove("_unit");
			o.remove("_qty");
			o.remove("_points");
			products.put(o);
		}
		return ok().put("product", products)
				.put("is_checkout", t.inStock ? "1" : "0")
				.put("is_redeem_zone", t.mixed() ? "1" : "0")
				.put("is_free_checkout", t.free() ? "1" : "0")
				.put("msg", problem == null ? " " : problem)
				.put("sub_total", money(t.subTotal))
				.put("shipping_total", money(t.shipping))
				.put("total", money(t.total()))
				.put("total_points", String.valueOf(t.points))
				.put("reward_points", String.valueOf(db().user(customerId) == null ? 0 : db().rewardPoints(customerId)));
	}

	// ---- cart calls

	static JSONObject cart(Req r) throws JSONException {
		String id = clean(r.param("customer_id"));
		return cartAnswer(cartLines(id), id, "Your shopping cart is empty!");
	}

	/** The guest cart the app keeps: four comma-joined lists, one line per position, in order. */
	static JSONObject guestCart(Req r) throws JSONException {
		String[] ids = clean(r.param("product_id")).split(",", -1);
		String[] qty = clean(r.param("quantity")).split(",", -1);
		String[] opt = clean(r.param("product_option_id")).split(",", -1);
		String[] val = clean(r.param("product_option_value_id")).split(",", -1);
		List<JSONObject> lines = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			if (blank(ids[i])) continue;
			JSONObject l = line(ids[i], toInt(i < qty.length ? qty[i] : "1", 1),
					i < opt.length ? opt[i] : "", i < val.length ? val[i] : "");
			if (l != null) lines.add(l);
		}
		return cartAnswer(lines, "", "Your shopping cart is empty!");
	}

	static JSONObject deleteFromCart(Req r) throws JSONException {
		String id = clean(r.param("customer_id"));
		String pid = clean(r.param("product_id"));
		String opt = optionId(r.param("product_option_id"));
		String val = optionId(r.param("product_option_value_id"));
		List<JSONObject> cart = db().list("cart", id);
		for (Iterator<JSONObject> it = cart.iterator(); it.hasNext(); ) {
			JSONObject e = it.next();
			if (e.optString("product_id").equals(pid) && optionId(e.optString("product_option_id")).equals(opt)
					&& optionId(e.optString("product_option_value_id")).equals(val)) {
				it.remove();
				return ok().put("msg", "Product deleted from cart");
			}
		}
		return fail("Product not found in cart");
	}

	static JSONObject buyNowProduct(Req r) throws JSONException {
		String id = clean(r.param("customer_id"));
		JSONObject l = line(r.param("product_id"), toInt(r.param("quantity"), 1),
				r.param("product_option_id"), r.param("product_option_value_id"));
		List<JSONObject> lines = new ArrayList<>();
		if (l != null) lines.add(l);
		return cartAnswer(lines, id, "Product not found");
	}

	// ---- orders

	static JSONObject orderFromCart(Req r) throws JSONException {
		String id = clean(r.param("user"));
		return placeOrder(r, id, cartLines(id), false);
	}

	static JSONObject orderBuyNow(Req r) throws JSONException {
		String id = clean(r.param("user"));
		List<JSONObject> lines = new ArrayList<>();
		JSONObject l = line(r.param("product_id"), toInt(r.param("quantity"), 1),
				r.param("product_option_id"), r.param("product_option_value_id"));
		if (l != null) lines.add(l);
		return placeOrder(r, id, lines, true);
	}

	static final String[][] REQUIRED = {
			{"firstname", "First name must be enter"}, {"lastname", "Last name must be enter"},
			{"email", "email must be enter"}, {"telephone", "mobile no. must be enter"},
			{"payment_address_1", "Billing address must be enter"}, {"payment_city", "City must be enter"},
			{"payment_postcode", "Postcode must be enter"}};

	/**
	 * Places an order of the given lines for the user: checks, stores it (with products, both addresses and a
	 * status history), updates stock, spends and earns points, records the transaction, and empties the cart
	 * when the order was made from it.
	 */
	static JSONObject placeOrder(Req r, String customerId, List<JSONObject> lines, boolean buyNow) throws JSONException {
		Store db = db();
		JSONObject user = db.user(customerId);
		if (user == null) return fail("Please sign in to place an order");
		if (lines.isEmpty()) return fail(buyNow ? "Product not found" : "Your shopping cart is empty!");
		for (String[] f : REQUIRED) if (blank(r.param(f[0]))) return fail(f[1]);
		if (!validEmail(r.param("email"))) return fail("email must be valid");
		String place = checkPlace(r.param("payment_country_id"), r.param("payment_zone_id"));
		if (place != null) return fail(place);

		Totals t = new Totals(lines);
		if (!t.inStock) return fail("Selected quantity is not available");
		if (t.mixed()) return fail("Redeem zone products cannot be purchased with other products");
		String problem = t.pointsProblem(customerId);
		if (problem != null) return fail(problem);

		String code = clean(r.param("payment_code"));
		String method;
		if (t.free()) {
			code = "free_checkout";
			method = "Free Checkout";
		} else if (code.equals("free_checkout")) {
			return fail("Free checkout is only for redeem zone products paid with points");
		} else if (code.equalsIgnoreCase("payu")) {
			code = "payu";
			method = "PayU";
		} else if (code.equals("GOP_COD") || code.equalsIgnoreCase("cod")) {
			code = "GOP_COD";
			method = "Cash On Delivery";
		} else {
			return fail("Please choose a payment method");
		}

		String orderId = String.valueOf(db.nextId("order"));
		String now = Store.now();
		JSONObject o = new JSONObject();
		o.put("order_id", orderId);
		o.put("customer_id", customerId);
		o.put("date_added", now);
		o.put("firstname", clean(r.param("firstname")));
		o.put("lastname", clean(r.param("lastname")));
		o.put("email", clean(r.param("email")));
		o.put("telephone", clean(r.param("telephone")));
		o.put("payment_firstname", clean(r.param("firstname")));
		o.put("payment_lastname", clean(r.param("lastname")));
		o.put("payment_company", "");
		o.put("payment_company_id", "");
		o.put("payment_address_1", plain(r.param("payment_address_1")));
		o.put("payment_address_2", plain(r.param("payment_address_2")));
		o.put("payment_city", plain(r.param("payment_city")));
		o.put("payment_postcode", clean(r.param("payment_postcode")));
		o.put("payment_country", plain(r.param("payment_country")));
		o.put("payment_country_id", clean(r.param("payment_country_id")));
		JSONObject billingCountry = country(r.param("payment_country_id"));
		o.put("payment_zone", zone(billingCountry, r.param("payment_zone_id")) == null ? "" : plain(r.param("payment_zone")));
		o.put("payment_zone_id", clean(r.param("payment_zone_id")));
		o.put("payment_method", method);
		o.put("payment_code", code);
		// shipping: what was posted; a blank shipping name or address falls back to the billing one
		boolean noShipping = blank(r.param("shipping_firstname")) || blank(r.param("shipping_address_1"));
		o.put("shipping_firstname", noShipping ? o.getString("payment_firstname") : clean(r.param("shipping_firstname")));
		o.put("shipping_lastname", noShipping ? o.getString("payment_lastname") : clean(r.param("shipping_lastname")));
		o.put("shipping_company", "");
		o.put("shipping_address_1", noShipping ? o.getString("payment_address_1") : clean(r.param("shipping_address_1")));
		o.put("shipping_address_2", noShipping ? o.getString("payment_address_2") : clean(r.param("shipping_address_2")));
		o.put("shipping_city", noShipping ? o.getString("payment_city") : clean(r.param("shipping_city")));
		o.put("shipping_postcode", noShipping ? o.getString("payment_postcode") : clean(r.param("shipping_postcode")));
		o.put("shipping_country", noShipping ? o.getString("payment_country") : plain(r.param("shipping_country")));
		o.put("shipping_country_id", noShipping ? o.getString("payment_country_id") : clean(r.param("shipping_country_id")));
		o.put("shipping_zone", noShipping ? o.getString("payment_zone") : plain(r.param("shipping_zone")));
		o.put("shipping_zone_id", noShipping ? o.getString("payment_zone_id") : clean(r.param("shipping_zone_id")));
		o.put("shipping_method", t.shipping > 0 ? "Flat Shipping Rate" : "Free Shipping");

		JSONArray products = new JSONArray();
		int reward = 0;
		for (JSONObject l : lines) {
			String extra = l.getString("extra_option");
			products.put(new JSONObject().put("product_id", l.getString("product_id")).put("name", l.getString("name"))
					.put("model", l.getString("model")).put("quantity", l.getString("quantity"))
					.put("price", l.getString("price")).put("total", l.getString("total_price"))
					.put("points", l.getString("points")).put("reward", l.getString("reward"))
					.put("option", extra).put("product_option_id", extra.isEmpty() ? "" : l.getString("product_option_id"))
					.put("product_option_value_id", extra.isEmpty() ? "" : l.getString("product_option_value_id"))
					.put("image", l.getString("image")));
			reward += toInt(l.getString("reward"), 0);
			JSONObject p = db.product(l.getString("product_id"));
			p.put("quantity", p.optInt("quantity", 0) - l.optInt("_qty"));
		}
		o.put("order_product_array", products);
		o.put("sub_total", money(t.subTotal));
		o.put("shipping_total", money(t.shipping));
		o.put("total", money(t.total()));
		o.put("total_points", String.valueOf(t.points));
		o.put("is_buynow", buyNow ? "1" : "0");

		String statusId, status, comment, payStatus;
		if (code.equals("payu")) {
			statusId = "1";
			status = "Pending";
			comment = "Waiting for the payment gateway";
			payStatus = "unpaid";
			reward = 0; // reward points come with the payment, which this stand-in never receives
		} else if (code.equals("free_checkout")) {
			statusId = "2";
			status = "Processing";
			comment = "Paid with " + t.points + " reward points";
			payStatus = "paid with points";
		} else {
			statusId = "1";
			status = "Pending";
			comment = "Cash on delivery";
			payStatus = "to pay on delivery";
		}
		o.put("order_status_id", statusId);
		o.put("order_status", status);
		o.put("payment_status", payStatus);
		o.put("reward_earned", String.valueOf(reward));
		o.put("history", new JSONArray().put(new JSONObject().put("order_status_id", statusId).put("name", status)
				.put("date_added", now).put("comment", comment)));

		db.list("orders", customerId).add(o);
		db.list("orders", "*").add(o);
		if (t.points > 0) {
			db.list("rewards", customerId).add(new JSONObject().put("date_added", now)
					.put("description", "Points spent on order #" + orderId).put("points", -t.points).put("order_id", orderId));
		}
		if (reward > 0) {
			db.list("rewards", customerId).add(new JSONObject().put("date_added", now)
					.put("description", "Points earned on order #" + orderId).put("points", reward).put("order_id", orderId));
		}
		if (!code.equals("payu")) {
			db.list("transactions", customerId).add(new JSONObject().put("date_added", now)
					.put("description", "Order #" + orderId + " (" + method
							+ (t.points > 0 ? ", " + t.points + " reward points" : "") + ")")
					.put("amount", money(t.total())).put("order_id", orderId));
		}
		if (!buyNow) db.list("cart", customerId).clear();

		return ok().put("order_id", orderId).put("payment_method", method).put("payment_code", code)
				.put("total", money(t.total())).put("total_points", String.valueOf(t.points))
				.put("order_status", status).put("msg", "Your order has been placed");
	}

	static JSONObject findOrder(String orderId) {
		orderId = clean(orderId);
		for (JSONObject o : db().list("orders", "*")) if (o.optString("order_id").equals(orderId)) return o;
		return null;
	}

	/** The payment gateway stand-in: a plain HTML page saying the order is not paid; no payment can be made. */
	static String paymentPage(Req r) {
		// A real payment gateway takes the customer's payment. This page only looks the order up
		// and changes nothing, so a PayU order from placeOrder stays at status Pending with
		// payment_status "unpaid" and reward_earned "0", and no transaction is ever recorded for
		// it.
		JSONObject o = findOrder(r.param("order_id"));
		String body = o == null ? "<p>Order not found. Nothing was paid.</p>"
				: "<p>Order #" + html(o.optString("order_id")) + ", total " + html(o.optString("total")) + "</p>"
				+ "<p>Payment status: unpaid</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment gateway (stand-in)</title></head><body>"
				+ "<h1>Payment gateway (stand-in)</h1>" + body
				+ "<p>This page stands in for the payment service. It takes no payment, so the order is not paid.</p>"
				+ "</body></html>";
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject orderHistory(Req r) throws JSONException {
		String id = clean(r.param("user"));
		if (db().user(id) == null) return fail("Customer not found");
		List<JSONObject> orders = db().list("orders", id);
		if (orders.isEmpty()) return fail("You have not made any previous orders!");
		JSONArray out = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) out.put(orders.get(i));
		return ok().put("order_array", out);
	}

	static JSONObject singleOrder(Req r) throws JSONException {
		String id = clean(r.param("user"));
		JSONObject o = findOrder(r.param("order_id"));
		if (o == null || !o.optString("customer_id").equals(id)) return fail("Order not found");
		return ok().put("order_array", o);
	}

	static JSONObject transactions(Req r) throws JSONException {
		String id = clean(r.param("user"));
		if (db().user(id) == null) return fail("Customer not found");
		List<JSONObject> list = db().list("transactions", id);
		if (list.isEmpty()) return fail("You do not have any transactions!");
		JSONArray out = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) out.put(list.get(i));
		return ok().put("transaction_array", out);
	}

	static JSONObject track(Req r) throws JSONException {
		JSONObject o = findOrder(r.param("order"));
		if (o == null) return fail("Sorry,We cannot find your order status");
		JSONArray history = o.getJSONArray("history");
		JSONObject last = history.getJSONObject(history.length() - 1);
		return ok().put("order_id", o.getString("order_id")).put("status", last).put("history", history);
	}

	// ---- rewards

	static JSONObject rewardPoints(Req r) throws JSONException {
		String id = clean(r.param("user"));
		if (db().user(id) == null) return fail("Customer not found");
		List<JSONObject> list = db().list("rewards", id);
		JSONArray out = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject e = list.get(i);
			out.put(new JSONObject().put("date_added", e.optString("date_added"))
					.put("description", e.optString("description")).put("points", String.valueOf(e.optInt("points"))));
		}
		return ok().put("total_reward", String.valueOf(db().rewardPoints(id))).put("reward_array", out);
	}

	static JSONObject rule(String code) {
		Object seed = db().seed("reward_rules");
		if (!(seed instanceof JSONArray)) return null;
		JSONArray rules = (JSONArray) seed;
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			if (rule != null && rule.optString("code").equals(code)) return rule;
		}
		return null;
	}

	/** The daily points: once per user and calendar day. */
	static JSONObject dailyPoints(Req r) throws JSONException {
		String id = clean(r.param("user"));
		if (db().user(id) == null) return fail("Please sign in to get your daily reward points");
		JSONObject rule = rule("daily");
		int points = rule == null ? 0 : rule.optInt("points", 0);
		if (points <= 0) return fail("There are no daily reward points");
		String today = Store.today();
		List<JSONObject> list = db().list("rewards", id);
		for (JSONObject e : list) {
			if (e.optString("type").equals("daily") && e.optString("date_added").startsWith(today))
				return fail("You have already got today's reward points");
		}
		list.add(new JSONObject().put("date_added", Store.now()).put("description", "Daily reward points")
				.put("points", points).put("type", "daily"));
		return ok().put("msg", "You received " + points + " reward points")
				.put("points", String.valueOf(points)).put("total_reward", String.valueOf(db().rewardPoints(id)));
	}

	static JSONObject earnRules(Req r) throws JSONException {
		Object seed = db().seed("reward_rules");
		if (!(seed instanceof JSONArray) || ((JSONArray) seed).length() == 0) return fail("No reward rules");
		JSONArray rules = (JSONArray) seed;
		JSONArray out = new JSONArray();
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			out.put(new JSONObject().put("rule_id", rule.optString("rule_id")).put("name", rule.optString("name"))
					.put("reward_point", rule.optString("reward_point", String.valueOf(rule.optInt("points")))));
		}
		return ok().put("reward_array", out);
	}

	/** A redeem-zone product as the redeem screens read it. */
	static JSONObject redeemProduct(JSONObject p) throws JSONException {
		JSONArray images = new JSONArray();
		JSONArray paths = p.optJSONArray("images");
		if (paths == null || paths.length() == 0) paths = new JSONArray().put(p.optString("image"));
		for (int i = 0; i < paths.length(); i++) {
			String url = Store.imageUrl(paths.optString(i));
			images.put(new JSONObject().put("small_image", url).put("large_image", url));
		}
		String qty = String.valueOf(p.optInt("quantity", 0));
		return new JSONObject().put("product_id", p.getString("product_id")).put("name", p.optString("name"))
				.put("model", p.optString("model")).put("product_code", p.optString("model"))
				.put("points", String.valueOf(p.optInt("points"))).put("price", money(Store.salePrice(p)))
				.put("image", Store.imageUrl(p.optString("image"))).put("image_array", images)
				.put("quantity", qty).put("Available_quantity", qty).put("description", p.optString("description"));
	}

	static JSONObject redeemZone(Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : db().products()) if (p.optInt("points", 0) > 0) out.put(redeemProduct(p));
		if (out.length() == 0) return fail("No products in the redeem zone");
		return ok().put("product_array", out);
	}

	static JSONObject redeemSingle(Req r) throws JSONException {
		JSONObject p = db().product(r.param("product"));
		if (p == null || p.optInt("points", 0) <= 0) return fail("Product not found in the redeem zone");
		return ok().put("is_free_checkout", "1").put("product_array", redeemProduct(p));
	}
}
