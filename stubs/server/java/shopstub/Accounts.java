// Part of the stand-in for the shop's web API (not the real server): sign in, registration with its
// username / mobile / email checks, forgotten password, the toolbar badge counts, and the SMS gateways,
// which keep each message by number instead of sending it.
package shopstub;

import static shopstub.Commerce.db;
import static shopstub.Commerce.fail;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handlers are registered on a Router by path. Each reads request parameters through Req and
 * answers with a JSONObject, except the SMS path, which answers in plain text; failures are built
 * by Commerce.fail. Accounts live in the shared store reached through db(). add checks its fields
 * in a fixed order and stops at the first failure; it looks for an existing email, username or
 * mobile only after every format check has passed. login compares the stored password as sent,
 * puts last_login on the account object it looked up and answers with userArray. userArray gives
 * the account a random nine-character salt when it has none and returns the SHA-1 hex of salt plus
 * password in place of the password. badges sums cart quantities instead of counting entries.
 */
public class Accounts {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Router r) {
		r.post("/api/customer/login", Accounts::login);
		r.post("/api/customer/add", Accounts::add);
		r.get("/api/customer/username/check/{name}", Accounts::checkUsername);
		r.get("/api/customer/username/check", q -> fail("Username is required"));
		r.get("/api/customer/checkmobilenumber/{mobile}/{email}", Accounts::checkMobileAndEmail);
		r.post("/api/customer/forgotpassword", Accounts::forgotPassword);
		r.get("/api/customer/badgesnumber/{id}", Accounts::badges);
		r.get("/api/customer/badgesnumber", q -> fail("Customer id is required"));
		r.getText("/websms/sendsms.aspx", Accounts::sendSms);
	}

	/** POST email, password → user_array with the account's details. */
	static JSONObject login(Req q) throws Exception {
		String email = q.param("email", "").trim();
		String password = q.param("password", "");
		JSONObject u = db().userByEmail(email);
		if (email.isEmpty() || password.isEmpty()) return fail("Please enter your email address and password");
		if (u == null || !u.optString("password").equals(password)) return fail("Please enter valid email address or password");
		if (!u.optString("status", "1").equals("1")) return fail("Your account is disabled");
		u.put("last_login", Store.now());
		return new JSONObject().put("success", 1).put("msg", "Login successful").put("user_array", userArray(u));
	}

	/** The account as the login answer gives it: every value a string. */
	static JSONObject userArray(JSONObject u) throws JSONException {
		String id = u.getString("customer_id");
		if (u.optString("salt").isEmpty()) u.put("salt", token(9));
		List<String> wish = new ArrayList<>();
		for (JSONObject w : db().list("wishlist", id)) wish.add(w.optString("product_id"));
		List<String> cart = new ArrayList<>();
		for (JSONObject c : db().list("cart", id)) cart.add(c.optString("product_id"));
		return new JSONObject()
				.put("customer_id", id)
				.put("store_id", "0")
				.put("firstname", u.optString("firstname"))
				.put("lastname", u.optString("lastname"))
				.put("user_name", u.optString("user_name"))
				.put("email", u.optString("email"))
				.put("telephone", u.optString("telephone"))
				.put("fax", u.optString("fax"))
				.put("dob", u.optString("dob"))
				.put("password", sha1(u.getString("salt") + u.optString("password")))
				.put("salt", u.getString("salt"))
				.put("cart", String.join(",", cart))
				.put("wishlist", String.join(",", wish))
				.put("newsletter", u.optString("newsletter", "0"))
				.put("address_id", u.optString("address_id"))
				.put("customer_group_id", "1")
				.put("ip", "127.0.0.1")
				.put("status", u.optString("status", "1"))
				.put("approved", "1")
				.put("token", "")
				.put("date_added", u.optString("date_added"))
				.put("smshare_sms_code", "")
				.put("telephone_tmp", "")
				.put("smshare_email_code", "");
	}

	/** POST firstname, lastname, password, email, telephone, newsletter, confirm_password, user_name, dob. */
	static JSONObject add(Req q) throws Exception {
		String first = q.param("firstname", "").trim();
		String last = q.param("lastname", "").trim();
		String password = q.param("password", "");
		String confirm = q.param("confirm_password", "");
		String email = q.param("email", "").trim();
		String phone = q.param("telephone", "").trim();
		String userName = q.param("user_name", "").trim();
		String dob = q.param("dob", "").trim();
		if (first.isEmpty() || first.length() > 32) return fail("First Name must be between 1 and 32 characters");
		if (last.isEmpty() || last.length() > 32) return fail("Last Name must be between 1 and 32 characters");
		if (userName.isEmpty()) return fail("Username is required");
		if (!EMAIL.matcher(email).matches()) return fail("E-Mail Address does not appear to be valid");
		if (!phone.matches("\\+?\\d{10,15}")) return fail("Telephone must be 10 to 15 digits");
		if (password.length() < 4 || password.length() > 20) return fail("Password must be between 4 and 20 characters");
		if (!password.equals(confirm)) return fail("Password confirmation does not match password");
		if (!dob.isEmpty() && !DATE.matcher(dob).matches()) return fail("Date of birth must be yyyy-mm-dd");
		if (db().userByEmail(email) != null) return fail("Email id already exists");
		if (db().userByName(userName) != null) return fail("Username already exists");
		if (db().userByMobile(phone) != null) return fail("Mobile number already registered");
		JSONObject u = new JSONObject()
				.put("firstname", first).put("lastname", last).put("user_name", userName)
				.put("email", email).put("telephone", phone).put("password", password).put("dob", dob)
				.put("newsletter", "1".equals(q.param("newsletter")) ? "1" : "0")
				.put("address_id", "").put("status", "1").put("date_added", Store.now());
		String id = db().addUser(u);
		return new JSONObject().put("success", 1).put("msg", "Your account has been created").put("customer_id", id);
	}

	/** success 1: the username is free; 0: taken. */
	static JSONObject checkUsername(Req q) throws Exception {
		String name = q.param("name", "").trim();
		if (name.isEmpty()) return fail("Username is required");
		if (db().userByName(name) != null) return fail("Username already exist");
		return new JSONObject().put("success", 1).put("msg", "Username is available");
	}

	/** As RegistrationDetail reads it: success 0 means both are free; 1 with msg when one is taken. */
	static JSONObject checkMobileAndEmail(Req q) throws Exception {
		String mobile = q.param("mobile", "").trim();
		String email = q.param("email", "").trim();
		if (db().userByMobile(mobile) != null)
			return new JSONObject().put("success", 1).put("msg", "Mobile number already registered");
		if (db().userByEmail(email) != null)
			return new JSONObject().put("success", 1).put("msg", "Email id already registered");
		return new JSONObject().put("success", 0).put("msg", "Mobile number and email are available");
	}

	/** POST email: a known address gets a reset mail (kept under list("mails", email)). */
	static JSONObject forgotPassword(Req q) throws Exception {
		String email = q.param("email", "").trim();
		JSONObject u = db().userByEmail(email);
		if (u == null) return fail("Email address doesn't match. Please try again");
		String code = token(20);
		u.put("reset_code", code);
		db().list("mails", u.getString("email")).add(new JSONObject()
				.put("to", u.getString("email"))
				.put("subject", "Password reset request")
				.put("body", "Follow https://www.shop.example/index.php?route=account/reset&code=" + code
						+ " to choose a new password.")
				.put("date_added", Store.now()));
		return new JSONObject().put("success", 1).put("msg", "A password reset link has been sent to your e-mail address");
	}

	/**
	 * Badge counts from the Store's lists. A customer always gets them; any other id (a guest's "abc…")
	 * gets them when the server holds something under it, else a failure, which the app takes as the
	 * guest case (its own in-memory cart).
	 */
	static JSONObject badges(Req q) throws Exception {
		String id = q.param("id", "").trim();
		List<JSONObject> wish = db().list("wishlist", id);
		List<JSONObject> cart = db().list("cart", id);
		int cartCount = 0;
		for (JSONObject c : cart) cartCount += c.optInt("quantity", 1);
		int rewards = db().rewardPoints(id);
		if (db().user(id) == null && wish.isEmpty() && cart.isEmpty() && rewards == 0)
			return fail("No customer with that id");
		JSONObject counts = new JSONObject()
				.put("wishlist_count", wish.size())
				.put("cart_count", cartCount)
				.put("reward_count", rewards);
		return new JSONObject().put("success", 1).put("user_array", counts);
	}

	/** The SMS gateways: GET userid, password, sender, mobileno (one or a comma list), msg; plain text back. */
	static String sendSms(Req q) {
		String numbers = q.param("mobileno", "").trim();
		String msg = q.param("msg", "");
		if (numbers.isEmpty()) return "Error: Invalid Mobile Number";
		if (msg.trim().isEmpty()) return "Error: Message is empty";
		int sent = 0;
		for (String n : numbers.split(",")) {
			String number = n.trim();
			if (number.isEmpty()) continue;
			db().keepSms(number, msg);
			sent++;
		}
		if (sent == 0) return "Error: Invalid Mobile Number";
		return "Message Submitted Successfully. Sent to " + sent + " number(s). MessageId: " + db().nextId("sms");
	}

	static String token(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
