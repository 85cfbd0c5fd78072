// Part of the stand-in for the shop's web API (not the real server): all its data, in memory, loaded
// from the seed files stubs/server/seed/*.json at start and on /stub/reset.
//
// Notes for the modules (Accounts, Catalog, Commerce, Social):
// - Every handler runs while holding the Store's lock (ShopServer synchronizes on Store.db()), so the lists
//   returned here may be read and changed freely inside a handler.
// - list(kind, key) entries, per customer id (a guest id such as "abc123" has its own lists):
//     "cart":     {product_id, quantity (int), product_option_id, product_option_value_id}  (option ids "" when none)
//     "wishlist": {product_id}
//     "rewards":  {date_added, description, points (int; negative when spent)}; rewardPoints(id) sums "points"
//     "transactions": {date_added, description, amount}
//     "addresses": {address_id, firstname, lastname, company, company_id, address_1, address_2, city, postcode,
//                   country_id, zone_id, country_name, zone_name}  (the user's default is user.address_id)
//   Catalog keeps product reviews under list("reviews", productId): {review_id, customer_id, name, text,
//   rating, date_added}.
//   Accounts keeps password-reset mails under list("mails", email): {to, subject, body, date_added}.
//   users.json may give a user starting lists under "lists": {kind: [entries]}; they are moved into list(kind, id).
// - seed(name) gives any seed file parsed (JSONObject or JSONArray), e.g. seed("countries"), seed("reward_rules").
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {
	private static Store instance;

	/** The one store of this class loader, loaded on first use. */
	public static synchronized Store db() {
		if (instance == null) {
			instance = new Store();
			instance.reset();
		}
		return instance;
	}

	/** The stand-in's folder (seed/ and images/ under it). */
	public static File dir() {
		return new File(System.getProperty("shopstub.dir", "stubs/server"));
	}

	private final Map<String, Object> seeds = new HashMap<>();
	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, Map<String, List<JSONObject>>> lists = new HashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();

	/** Drops all state and reloads every seed file. */
	public synchronized void reset() {
		seeds.clear();
		products.clear();
		users.clear();
		lists.clear();
		counters.clear();
		sms.clear();
		try {
			File[] files = new File(dir(), "seed").listFiles((d, n) -> n.endsWith(".json"));
			if (files == null) throw new IOException("no seed folder under " + dir().getAbsolutePath());
			for (File f : files) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				seeds.put(f.getName().substring(0, f.getName().length() - 5), new JSONTokener(text).nextValue());
			}
			JSONArray ps = (JSONArray) seeds.get("products");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject p = ps.getJSONObject(i);
				products.put(p.getString("product_id"), p);
			}
			JSONArray us = (JSONArray) seeds.get("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject u = new JSONObject(us.getJSONObject(i).toString());
				String id = u.getString("customer_id");
				JSONObject start = (JSONObject) u.remove("lists");
				if (start != null) {
					for (Iterator<String> it = start.keys(); it.hasNext(); ) {
						String kind = it.next();
						JSONArray entries = start.getJSONArray(kind);
						for (int j = 0; j < entries.length(); j++) list(kind, id).add(entries.getJSONObject(j));
					}
				}
				users.put(id, u);
			}
			JSONArray rs = (JSONArray) seeds.get("reviews");
			for (int i = 0; rs != null && i < rs.length(); i++) {
				JSONObject r = new JSONObject(rs.getJSONObject(i).toString());
				list("reviews", r.getString("product_id")).add(r);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("shop stand-in seed: " + e, e);
		}
	}

	/** A seed file's content (JSONObject or JSONArray), by file name without ".json"; null when absent. */
	public synchronized Object seed(String name) {
		return seeds.get(name);
	}

	// ---- products

	public synchronized JSONObject product(String id) {
		return id == null ? null : products.get(id.trim());
	}

	public synchronized List<JSONObject> products() {
		return new ArrayList<>(products.values());
	}

	/** The price a buyer pays now: the special price when there is one, else the price. */
	public static double salePrice(JSONObject p) {
		double special = p.optDouble("special", 0);
		return special > 0 ? special : p.optDouble("price", 0);
	}

	// ---- users

	public synchronized JSONObject user(String customerId) {
		return customerId == null ? null : users.get(customerId.trim());
	}

	public synchronized JSONObject userByEmail(String email) {
		if (email == null) return null;
		for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	public synchronized JSONObject userByName(String userName) {
		if (userName == null) return null;
		for (JSONObject u : users.values()) if (u.optString("user_name").equalsIgnoreCase(userName.trim())) return u;
		return null;
	}

	public synchronized JSONObject userByMobile(String mobile) {
		if (mobile == null) return null;
		for (JSONObject u : users.values()) if (u.optString("telephone").equals(mobile.trim())) return u;
		return null;
	}

	public synchronized List<JSONObject> users() {
		return new ArrayList<>(users.values());
	}

	/** Adds a new user with the next customer id, which it returns. */
	public synchronized String addUser(JSONObject u) throws JSONException {
		String id = String.valueOf(nextId("customer"));
		u.put("customer_id", id);
		users.put(id, u);
		return id;
	}

	/** Sum of the points of the user's "rewards" entries. */
	public synchronized int rewardPoints(String customerId) {
		int sum = 0;
		for (JSONObject r : list("rewards", customerId)) sum += r.optInt("points", 0);
		return sum;
	}

	// ---- helpers

	/** A full URL for a path under /image/ on one of the app's hosts. */
	public static String imageUrl(String path) {
		if (path == null || path.isEmpty()) return "";
		if (path.startsWith("http://") || path.startsWith("https://")) return path;
		return "https://www.shop.example" + (path.startsWith("/") ? "" : "/") + path;
	}

	/** Next id of a kind ("customer", "order", "address", "review", ...), above every seeded one. */
	public synchronized int nextId(String kind) {
		Integer n = counters.get(kind);
		if (n == null) {
			n = 100;
			if (kind.equals("customer")) for (String id : users.keySet()) n = Math.max(n, parse(id));
			if (kind.equals("product")) for (String id : products.keySet()) n = Math.max(n, parse(id));
		}
		n = n + 1;
		counters.put(kind, n);
		return n;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The live list of one kind for one key (usually a customer id), created empty on first use. */
	public synchronized List<JSONObject> list(String kind, String key) {
		Map<String, List<JSONObject>> byKey = lists.computeIfAbsent(kind, k -> new HashMap<>());
		return byKey.computeIfAbsent(key == null ? "" : key.trim(), k -> new ArrayList<>());
	}

	/** Every list of one kind, by key (live). */
	public synchronized Map<String, List<JSONObject>> lists(String kind) {
		return lists.computeIfAbsent(kind, k -> new HashMap<>());
	}

	/** An amount as the API shows it: "Rs." and the number, without decimals when whole ("Rs.1299", "Rs.0"). */
	public static String money(double amount) {
		if (amount == Math.rint(amount)) return "Rs." + (long) amount;
		return "Rs." + String.format(Locale.US, "%.2f", amount);
	}

	/** Today, as the API writes dates. */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** Now, as the API writes date-times. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ---- SMS gateway

	public synchronized void keepSms(String mobile, String text) {
		sms.put(mobile == null ? "" : mobile.trim(), text);
	}

	public synchronized String sms(String mobile) {
		return sms.get(mobile == null ? "" : mobile.trim());
	}
}
