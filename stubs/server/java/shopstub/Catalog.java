// Part of the stand-in for the shop's web API (not the real server): categories, banners, the home page,
// category pages, the product grid (search, sort, filter), search suggestions, product details, the
// delivery check, reviews, and adding to the wishlist and the cart.
package shopstub;

import static shopstub.Commerce.db;
import static shopstub.Commerce.fail;
import static shopstub.Commerce.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Catalog {
	/** Price bands the filter offers (only those holding a product of the listing). */
	private static final double[][] PRICE_BANDS = {
			{0, 100}, {100, 500}, {500, 1000}, {1000, 5000}, {5000, 10000}, {10000, 50000}, {50000, 100000}};
	private static final int SECTION_SIZE = 8;

	static void register(Router r) {
		r.get("/api/categories/all", Catalog::categories);
		r.get("/api/bannerimage", Catalog::banners);
		r.get("/api/homepage", Catalog::homePage);
		r.get("/api/getsubcategory/{id}", Catalog::subCategories);
		r.post("/api/customer/getproduct", Catalog::getProduct);
		r.post("/api/customer/productsearch", Catalog::productSearch);
		r.get("/api/customer/getproductinformation/{id}", Catalog::productInformation);
		r.get("/api/customer/checkdeliveryoption/{pin}", Catalog::checkDelivery);
		r.get("/api/customer/checkdeliveryoption", q -> fail("Please enter a PIN code"));
		r.get("/api/getreview/{id}", Catalog::reviews);
		r.post("/api/customer/review/add/{user}", Catalog::addReview);
		r.post("/api/customer/review/add", q -> fail("Please login to write a review"));
		r.post("/api/customer/addproductinwishlist", Catalog::addToWishlist);
		r.post("/api/customer/addproductincart", Catalog::addToCart);
	}

	// ---- categories

	static JSONArray categoryList() {
		return (JSONArray) db().seed("categories");
	}

	static JSONObject category(String id) throws JSONException {
		JSONArray cats = categoryList();
		for (int i = 0; i < cats.length(); i++)
			if (cats.getJSONObject(i).getString("category_id").equals(id == null ? "" : id.trim())) return cats.getJSONObject(i);
		return null;
	}

	static List<JSONObject> children(String id) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray cats = categoryList();
		for (int i = 0; i < cats.length(); i++)
			if (cats.getJSONObject(i).optString("parent_id").equals(id)) out.add(cats.getJSONObject(i));
		return out;
	}

	/** The category and all below it. */
	static Set<String> subtree(String id) throws JSONException {
		Set<String> ids = new HashSet<>();
		List<String> todo = new ArrayList<>();
		todo.add(id);
		while (!todo.isEmpty()) {
			String c = todo.remove(todo.size() - 1);
			if (!ids.add(c)) continue;
			for (JSONObject ch : children(c)) todo.add(ch.getString("category_id"));
		}
		return ids;
	}

	static boolean inCategory(JSONObject p, Set<String> ids) {
		JSONArray cs = p.optJSONArray("category_ids");
		for (int i = 0; cs != null && i < cs.length(); i++) if (ids.contains(cs.optString(i))) return true;
		return false;
	}

	/** Products under a category, newest first. */
	static List<JSONObject> productsUnder(String id) throws JSONException {
		Set<String> ids = subtree(id);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : db().products()) if (inCategory(p, ids)) out.add(p);
		out.sort(NEWEST);
		return out;
	}

	static final Comparator<JSONObject> NEWEST = (a, b) -> {
		int c = b.optString("date_added").compareTo(a.optString("date_added"));
		return c != 0 ? c : Integer.compare(b.optInt("product_id"), a.optInt("product_id"));
	};

	static JSONObject section(JSONObject cat, String name, int limit) throws JSONException {
		String id = cat.getString("category_id");
		JSONArray products = new JSONArray();
		for (JSONObject p : productsUnder(id)) if (products.length() < limit) products.put(card(p));
		return new JSONObject()
				.put("category_id", id)
				.put("name", name != null ? name : cat.getString("name"))
				.put("is_subcategory", children(id).isEmpty() ? "0" : "1")
				.put("product", products);
	}

	/** GET categories/all: the top-level categories, for the drawer. */
	static JSONObject categories(Req q) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : children("0"))
			out.put(new JSONObject()
					.put("category_id", c.getString("category_id"))
					.put("name", c.getString("name"))
					.put("parent_id", "0")
					.put("is_subcategory", children(c.getString("category_id")).isEmpty() ? "0" : "1"));
		return ok().put("Category", out);
	}

	/** GET getsubcategory/{id}: one section per sub-category (or the category itself when it has none). */
	static JSONObject subCategories(Req q) throws Exception {
		JSONObject cat = category(q.param("id"));
		if (cat == null) return fail("Category not found");
		JSONArray out = new JSONArray();
		List<JSONObject> subs = children(cat.getString("category_id"));
		if (subs.isEmpty()) out.put(section(cat, null, SECTION_SIZE));
		for (JSONObject s : subs) out.put(section(s, null, SECTION_SIZE));
		return ok().put("category_id", cat.getString("category_id")).put("name", cat.getString("name")).put("Category", out);
	}

	// ---- home

	static JSONObject banners(Req q) throws Exception {
		JSONArray seed = ((JSONObject) db().seed("home")).getJSONArray("banners");
		JSONArray out = new JSONArray();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject b = seed.getJSONObject(i);
			out.put(new JSONObject().put("image", Store.imageUrl(b.getString("image"))).put("title", b.optString("title")));
		}
		return ok().put("image", out);
	}

	static JSONObject homePage(Req q) throws Exception {
		JSONArray seed = ((JSONObject) db().seed("home")).getJSONArray("sections");
		JSONArray out = new JSONArray();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			JSONObject cat = category(s.getString("category_id"));
			if (cat != null) out.put(section(cat, s.optString("name", cat.getString("name")), SECTION_SIZE));
		}
		return ok().put("search_record", out);
	}

	// ---- product views

	/** A seed image path ("/image/catalog/p1-1.png") as the URL of a resized copy. */
	static String sized(String path, int size) {
		if (path == null || path.isEmpty()) return "";
		String rel = path.startsWith("/image/") ? path.substring("/image/".length()) : path;
		int dot = rel.lastIndexOf('.');
		String resized = rel.substring(0, dot) + "-" + size + "x" + size + rel.substring(dot);
		return Store.imageUrl("/image/cache/" + resized);
	}

	/** The product's rating: the rounded mean of its reviews, else the seed's. */
	static int rating(JSONObject p) {
		List<JSONObject> rs = db().list("reviews", p.optString("product_id"));
		if (rs.isEmpty()) return p.optInt("rating", 0);
		double sum = 0;
		for (JSONObject r : rs) sum += r.optDouble("rating", 0);
		return (int) Math.round(sum / rs.size());
	}

	static String discount(JSONObject p) {
		double price = p.optDouble("price", 0);
		double special = p.optDouble("special", 0);
		if (special <= 0 || price <= 0 || special >= price) return "0%";
		return Math.round((price - special) * 100 / price) + "%";
	}

	/** A product as the lists show it. */
	static JSONObject card(JSONObject p) throws JSONException {
		JSONObject c = new JSONObject()
				.put("product_id", p.getString("product_id"))
				.put("name", p.getString("name"))
				.put("model", p.optString("model"))
				.put("price", Store.money(p.optDouble("price", 0)))
				.put("special_price", Store.money(p.optDouble("special", 0) > 0 ? p.optDouble("special") : 0))
				.put("discount", discount(p))
				.put("image", sized(p.optString("image"), 250))
				.put("manufacturer_id", p.optString("manufacturer_id"))
				.put("manufacturer", p.optString("manufacturer"))
				.put("rating", String.valueOf(rating(p)))
				.put("quantity", p.optInt("quantity"));
		if (p.optInt("reward", 0) > 0) c.put("reward_point", String.valueOf(p.optInt("reward")));
		return c;
	}

	static int wishlistUsers(String productId) {
		int n = 0;
		for (List<JSONObject> l : db().lists("wishlist").values())
			for (JSONObject w : l)
				if (w.optString("product_id").equals(productId)) {
					n++;
					break;
				}
		return n;
	}

	/** GET customer/getproductinformation/{id}. */
	static JSONObject productInformation(Req q) throws Exception {
		JSONObject p = db().product(q.param("id"));
		if (p == null) return fail("Product not found");
		String id = p.getString("product_id");
		p.put("viewed", p.optInt("viewed", 0) + 1);
		double sale = Store.salePrice(p);
		int qty = p.optInt("quantity", 0);

		JSONArray optionValues = new JSONArray();
		JSONArray optionGroups = new JSONArray();
		JSONArray options = p.optJSONArray("options");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			optionGroups.put(new JSONObject()
					.put("product_option_id", o.getString("product_option_id"))
					.put("option_name", o.getString("name"))
					.put("option_type", o.getString("type")));
			JSONArray values = o.getJSONArray("values");
			for (int j = 0; j < values.length(); j++) {
				JSONObject v = values.getJSONObject(j);
				optionValues.put(new JSONObject()
						.put("product_option_id", o.getString("product_option_id"))
						.put("product_option_value_id", v.getString("product_option_value_id"))
						.put("option_name", o.getString("name"))
						.put("name", v.getString("name"))
						.put("price", Store.money(v.optDouble("price", 0)))
						.put("product_option_price", Store.money(sale + v.optDouble("price", 0))));
			}
		}
		JSONArray images = new JSONArray();
		JSONArray paths = p.optJSONArray("images");
		for (int i = 0; paths != null && i < paths.length(); i++)
			images.put(new JSONObject()
					.put("small_image", sized(paths.getString(i), 400))
					.put("large_image", sized(paths.getString(i), 800)));

		JSONObject info = new JSONObject()
				.put("product_id", id)
				.put("name", p.getString("name"))
				.put("product_code", p.optString("model"))
				.put("model", p.optString("model"))
				.put("share_link", "https://www.shop.example/index.php?route=product/product&product_id=" + id)
				.put("brand", p.optString("manufacturer"))
				.put("manufacturer_id", p.optString("manufacturer_id"))
				.put("Availibility", qty > 0 ? "In Stock" : "Out Of Stock")
				.put("rating", String.valueOf(rating(p)))
				.put("reviews", String.valueOf(db().list("reviews", id).size()))
				.put("Available_quantity", qty)
				.put("shipping", "Rs.50 per item")
				.put("despatched_in", qty > 0 ? "1-2 business days" : "When back in stock")
				.put("viewed", String.valueOf(p.optInt("viewed")))
				.put("vendor_id", p.optString("vendor_id", "1"))
				.put("price", Store.money(p.optDouble("price", 0)))
				.put("special_price", Store.money(p.optDouble("special", 0) > 0 ? p.optDouble("special") : 0))
				.put("discount", discount(p))
				.put("points", String.valueOf(p.optInt("points", 0)))
				.put("description", p.optString("description"))
				.put("date_added", p.optString("date_added"))
				.put("image", sized(p.optString("image"), 400))
				.put("option_array", optionValues)
				.put("option_value_array", optionGroups)
				.put("image_array", images);
		if (p.optInt("reward", 0) > 0) info.put("reward_point", String.valueOf(p.optInt("reward")));
		return ok().put("wishlist_user", String.valueOf(wishlistUsers(id))).put("product", new JSONArray().put(info));
	}

	// ---- product grid: category or search, sort, filter

	static List<String> csv(String s) {
		List<String> out = new ArrayList<>();
		if (s == null) return out;
		for (String part : s.split(",", -1)) {
			String t = part.trim();
			out.add(t.equals("null") ? "" : t);
		}
		return out;
	}

	static boolean nameMatches(JSONObject p, String text) {
		String name = p.optString("name").replace("&amp;", "&").toLowerCase(Locale.ROOT);
		for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+"))
			if (!word.isEmpty() && !name.contains(word)) return false;
		return true;
	}

	/**
	 * POST category_id, search, sort_by (price_asc, price_desc, new), manufacturer_filter (ids), price_filter_min and
	 * price_filter_max (paired comma lists), rating (stars, comma list). Also brand_array and price_range_array
	 * of the listing before its filters.
	 */
	static JSONObject getProduct(Req q) throws Exception {
		String categoryId = q.param("category_id", "").trim();
		String search = q.param("search", "").trim();
		List<JSONObject> base = new ArrayList<>();
		if (!categoryId.isEmpty()) {
			if (category(categoryId) == null) return fail("Category not found");
			base.addAll(productsUnder(categoryId));
		} else {
			base.addAll(db().products());
			base.sort(NEWEST);
		}
		if (!search.isEmpty()) base.removeIf(p -> !nameMatches(p, search));

		Map<String, String> brands = new LinkedHashMap<>();
		for (JSONObject p : base) brands.put(p.optString("manufacturer_id"), p.optString("manufacturer"));
		JSONArray brandArray = new JSONArray();
		for (Map.Entry<String, String> b : brands.entrySet())
			brandArray.put(new JSONObject().put("manufacturer_id", b.getKey()).put("name", b.getValue()));
		JSONArray rangeArray = new JSONArray();
		for (double[] band : PRICE_BANDS) {
			boolean any = false;
			for (JSONObject p : base) any |= inBand(Store.salePrice(p), band[0], band[1]);
			if (any)
				rangeArray.put(new JSONObject()
						.put("min", String.valueOf((long) band[0]))
						.put("max", String.valueOf((long) band[1]))
						.put("price_text", Store.money(band[0]) + " - " + Store.money(band[1])));
		}

		List<JSONObject> list = new ArrayList<>(base);
		Set<String> makers = new HashSet<>(csv(q.param("manufacturer_filter", "")));
		makers.remove("");
		if (!makers.isEmpty()) list.removeIf(p -> !makers.contains(p.optString("manufacturer_id")));
		List<String> mins = csv(q.param("price_filter_min", ""));
		List<String> maxs = csv(q.param("price_filter_max", ""));
		List<double[]> bands = new ArrayList<>();
		for (int i = 0; i < Math.min(mins.size(), maxs.size()); i++) {
			if (mins.get(i).isEmpty() && maxs.get(i).isEmpty()) continue;
			double min = mins.get(i).isEmpty() ? 0 : Double.parseDouble(mins.get(i));
			double max = maxs.get(i).isEmpty() ? Double.MAX_VALUE : Double.parseDouble(maxs.get(i));
			bands.add(new double[] {min, max});
		}
		if (!bands.isEmpty())
			list.removeIf(p -> {
				for (double[] b : bands) if (inBand(Store.salePrice(p), b[0], b[1])) return false;
				return true;
			});
		Set<Integer> stars = new HashSet<>();
		for (String s : csv(q.param("rating", ""))) if (s.matches("[1-5]")) stars.add(Integer.parseInt(s));
		if (!stars.isEmpty()) list.removeIf(p -> !stars.contains(rating(p)));

		String sort = q.param("sort_by", "").trim();
		if (sort.equals("price_asc")) list.sort(Comparator.comparingDouble(Store::salePrice));
		else if (sort.equals("price_desc")) list.sort(Comparator.comparingDouble(Store::salePrice).reversed());
		else if (sort.equals("new")) list.sort(NEWEST);

		JSONArray products = new JSONArray();
		for (JSONObject p : list) products.put(card(p));
		return ok().put("total", list.size()).put("product_array", products)
				.put("brand_array", brandArray).put("price_range_array", rangeArray);
	}

	static boolean inBand(double price, double min, double max) {
		return price >= min && price <= max;
	}

	/** POST search: names that match, for the suggestions (array spelled serach_record, as the app reads it). */
	static JSONObject productSearch(Req q) throws Exception {
		String text = q.param("search", "").trim();
		if (text.isEmpty()) return fail("Please enter a product name");
		JSONArray out = new JSONArray();
		List<JSONObject> all = db().products();
		all.sort(Comparator.comparing(p -> p.optString("name")));
		for (JSONObject p : all)
			if (nameMatches(p, text) && out.length() < 10)
				out.put(new JSONObject().put("product_id", p.getString("product_id")).put("name", p.getString("name"))
						.put("price", Store.money(Store.salePrice(p))).put("image", sized(p.optString("image"), 250)));
		if (out.length() == 0) return fail("No Result found");
		return ok().put("serach_record", out);
	}

	// ---- delivery check

	static JSONObject checkDelivery(Req q) throws Exception {
		String pin = q.param("pin", "").trim();
		JSONArray pins = (JSONArray) db().seed("pincodes");
		for (int i = 0; pins != null && i < pins.length(); i++) {
			JSONObject e = pins.getJSONObject(i);
			if (!e.getString("pincode").equals(pin)) continue;
			String city = e.optString("city");
			if (!e.optBoolean("deliverable"))
				return ok().put("pincode", pin).put("city", city)
						.put("status", "Sorry, we do not deliver to " + pin + " (" + city + ") yet")
						.put("delivery", "Not available");
			return ok().put("pincode", pin).put("city", city)
					.put("status", "Delivery available at " + pin + " (" + city + ")")
					.put("delivery", "Delivered in " + e.optString("days") + " business days. Cash on delivery "
							+ (e.optBoolean("cod") ? "available" : "not available"));
		}
		return fail("Please enter a correct PIN code");
	}

	// ---- reviews

	static JSONObject reviews(Req q) throws Exception {
		JSONObject p = db().product(q.param("id"));
		if (p == null) return fail("Product not found");
		List<JSONObject> rs = new ArrayList<>(db().list("reviews", p.getString("product_id")));
		if (rs.isEmpty()) return fail("No Reviews Available");
		rs.sort((a, b) -> {
			int c = b.optString("date_added").compareTo(a.optString("date_added"));
			return c != 0 ? c : Integer.compare(b.optInt("review_id"), a.optInt("review_id"));
		});
		JSONArray out = new JSONArray();
		for (JSONObject r : rs) out.put(new JSONObject(r.toString()));
		return ok().put("rating", String.valueOf(rating(p))).put("review", out);
	}

	/** POST review/add/{user}: product_id, text, rating (1-5), vendor_id. */
	static JSONObject addReview(Req q) throws Exception {
		JSONObject u = db().user(q.param("user"));
		if (u == null) return fail("Please login to write a review");
		JSONObject p = db().product(q.param("product_id"));
		if (p == null) return fail("Product not found");
		String text = q.param("text", "").trim();
		String rating = q.param("rating", "").trim();
		if (text.isEmpty() || text.length() > 1000) return fail("Review Text must be between 1 and 1000 characters");
		if (!rating.matches("[1-5]")) return fail("Please select a review rating");
		JSONObject r = new JSONObject()
				.put("review_id", String.valueOf(db().nextId("review")))
				.put("product_id", p.getString("product_id"))
				.put("customer_id", u.getString("customer_id"))
				.put("name", (u.optString("firstname") + " " + u.optString("lastname")).trim())
				.put("text", text)
				.put("rating", rating)
				.put("date_added", Store.today());
		db().list("reviews", p.getString("product_id")).add(r);
		return ok().put("msg", "Thank you for your review").put("review_id", r.getString("review_id"));
	}

	// ---- wishlist and cart

	/** POST customer_id, product_id (one id or a comma list). Entries: {product_id}. */
	static JSONObject addToWishlist(Req q) throws Exception {
		String customer = q.param("customer_id", "").trim();
		if (customer.isEmpty() || customer.equals("null")) return fail("You must be login");
		List<JSONObject> wish = db().list("wishlist", customer);
		int added = 0, known = 0;
		for (String id : csv(q.param("product_id", ""))) {
			JSONObject p = db().product(id);
			if (p == null) continue;
			known++;
			boolean there = false;
			for (JSONObject w : wish) there |= w.optString("product_id").equals(p.getString("product_id"));
			if (!there) {
				wish.add(new JSONObject().put("product_id", p.getString("product_id")));
				added++;
			}
		}
		if (known == 0) return fail("Product not found");
		return ok().put("msg", added > 0 ? "Product added to wishlist" : "Product is already in your wishlist")
				.put("total", wish.size());
	}

	/**
	 * POST customer_id, product_id, quantity, product_option_id, product_option_value_id: one entry or parallel
	 * comma lists. Entries: {product_id, quantity (int), product_option_id, product_option_value_id}; the same
	 * product with the same option value adds to the quantity.
	 */
	static JSONObject addToCart(Req q) throws Exception {
		String customer = q.param("customer_id", "").trim();
		if (customer.isEmpty() || customer.equals("null")) return fail("You must be login");
		List<String> ids = csv(q.param("product_id", ""));
		List<String> qtys = csv(q.param("quantity", ""));
		List<String> optIds = csv(q.param("product_option_id", ""));
		List<String> valIds = csv(q.param("product_option_value_id", ""));
		List<JSONObject> cart = db().list("cart", customer);
		List<String> errors = new ArrayList<>();
		int added = 0;
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).isEmpty()) continue;
			JSONObject p = db().product(ids.get(i));
			if (p == null) {
				errors.add("Product " + ids.get(i) + " not found");
				continue;
			}
			String pid = p.getString("product_id");
			int qty;
			try {
				qty = Integer.parseInt(i < qtys.size() ? qtys.get(i) : "1");
			} catch (NumberFormatException e) {
				qty = 0;
			}
			if (qty <= 0) {
				errors.add(p.getString("name") + ": quantity must be at least 1");
				continue;
			}
			String valueId = i < valIds.size() ? valIds.get(i) : "";
			String optionId = "";
			JSONArray options = p.optJSONArray("options");
			if (options != null && options.length() > 0) {
				JSONObject[] found = findValue(options, valueId);
				if (found == null) {
					errors.add(p.getString("name") + ": please select " + options.getJSONObject(0).optString("name"));
					continue;
				}
				optionId = found[0].getString("product_option_id");
			} else {
				valueId = "";
			}
			JSONObject entry = null;
			int inCart = 0;
			for (JSONObject c : cart) {
				if (!c.optString("product_id").equals(pid)) continue;
				inCart += c.optInt("quantity");
				if (c.optString("product_option_value_id").equals(valueId)) entry = c;
			}
			int stock = p.optInt("quantity", 0);
			if (stock <= 0) {
				errors.add(p.getString("name") + " is out of stock");
				continue;
			}
			if (inCart + qty > stock) {
				errors.add("Only " + stock + " of " + p.getString("name") + " in stock");
				continue;
			}
			if (entry != null) entry.put("quantity", entry.optInt("quantity") + qty);
			else
				cart.add(new JSONObject().put("product_id", pid).put("quantity", qty)
						.put("product_option_id", optionId).put("product_option_value_id", valueId));
			added++;
		}
		int count = 0;
		for (JSONObject c : cart) count += c.optInt("quantity");
		if (added == 0) return fail(errors.isEmpty() ? "No product given" : String.join("; ", errors));
		JSONObject out = ok().put("msg", "Product added to cart").put("cart_count", count);
		if (!errors.isEmpty()) out.put("warning", String.join("; ", errors));
		return out;
	}

	/** {option, value} of the product's option value with that id, or null. */
	static JSONObject[] findValue(JSONArray options, String valueId) throws JSONException {
		for (int i = 0; i < options.length(); i++) {
			JSONArray values = options.getJSONObject(i).getJSONArray("values");
			for (int j = 0; j < values.length(); j++)
				if (values.getJSONObject(j).getString("product_option_value_id").equals(valueId))
					return new JSONObject[] {options.getJSONObject(i), values.getJSONObject(j)};
		}
		return null;
	}
}
