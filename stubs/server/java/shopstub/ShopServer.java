// Part of the stand-in for the shop's web API (not the real server): a small JDK HTTP/HTTPS server on
// 127.0.0.1 that answers the app's calls by path over HTTPS, whatever the host name, from the in-memory Store.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
	private static final String STARTED = "shopstub.started";

	/** Starts the servers once per JVM (the guard is a system property, shared by every class loader). */
	public static synchronized void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) return;
			try {
				start();
			} catch (Exception e) {
				throw new IllegalStateException("shop stand-in server did not start: " + e, e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("shop stand-in server running");
		Thread.currentThread().join();
	}

	private static void start() throws Exception {
		Store.db(); // load the seed now, so a bad seed file shows at start
		Router router = new Router();
		Accounts.register(router);
		Catalog.register(router);
		Commerce.register(router);
		Social.register(router);
		registerDebug(router);

		ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "shopstub");
			t.setDaemon(true);
			return t;
		});
		int port = Integer.getInteger("shopstub.port", 80);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		// as a live shop, the API answers over TLS only: plain http serves the tests' /stub/ calls and the images
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/stub/") || path.startsWith("/image/")) router.serve(ex);
			else {
				ex.sendResponseHeaders(403, -1);
				ex.close();
			}
		});
		http.setExecutor(pool);
		http.start();

		String keystore = System.getProperty("shopstub.keystore");
		if (keystore != null && !keystore.isEmpty()) {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			int sslPort = Integer.getInteger("shopstub.sslport", 443);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", sslPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", router::serve);
			https.setExecutor(pool);
			https.start();
		}
	}

	/** Endpoints for tests only. */
	private static void registerDebug(Router r) {
		r.get("/stub/reset", q -> {
			Store.db().reset();
			return new JSONObject().put("success", 1).put("msg", "reset");
		});
		r.get("/stub/sms", q -> {
			String text = Store.db().sms(q.param("mobileno"));
			if (text == null) return new JSONObject().put("success", 0).put("msg", "No message for that number");
			return new JSONObject().put("success", 1).put("msg", text);
		});
	}
}

/** A handler answering one route with a JSON object. */
interface Api {
	JSONObject handle(Req r) throws Exception;
}

/** A handler answering one route with plain text (the SMS gateways). */
interface TextApi {
	String handle(Req r) throws Exception;
}

/** One request: path variables, then form fields / query parameters. */
class Req {
	final String method;
	final String path;
	final Map<String, String> vars = new LinkedHashMap<>();
	final Map<String, String> form = new LinkedHashMap<>();

	Req(String method, String path) {
		this.method = method;
		this.path = path;
	}

	/** The named path variable, else the form field or query parameter; null when absent. */
	String param(String name) {
		String v = vars.get(name);
		return v != null ? v : form.get(name);
	}

	/** The parameter, or def when absent or blank. */
	String param(String name, String def) {
		String v = param(name);
		return v == null || v.trim().isEmpty() ? def : v;
	}
}

/** Matches paths segment by segment ("{x}" binds one segment) and answers each exchange. */
class Router {
	private static final class Route {
		final String method;
		final String[] parts;
		final Api api;
		final TextApi text;
		boolean html;

		Route(String method, String pattern, Api api, TextApi text) {
			this.method = method;
			this.parts = segments(pattern).toArray(new String[0]);
			this.api = api;
			this.text = text;
		}
	}

	private final List<Route> routes = new ArrayList<>();

	void get(String pattern, Api h) {
		routes.add(new Route("GET", pattern, h, null));
	}

	void post(String pattern, Api h) {
		routes.add(new Route("POST", pattern, h, null));
	}

	/** A GET route answered with plain text. */
	void getText(String pattern, TextApi h) {
		routes.add(new Route("GET", pattern, null, h));
	}

	/** A GET route answered with an HTML page. */
	void getHtml(String pattern, TextApi h) {
		Route route = new Route("GET", pattern, null, h);
		route.html = true;
		routes.add(route);
	}

	/** Path segments without empty ones, so "/api//categories/all" matches "/api/categories/all". */
	static List<String> segments(String path) {
		List<String> out = new ArrayList<>();
		for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
		return out;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static void parseForm(String body, Map<String, String> into) {
		if (body == null || body.isEmpty()) return;
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			into.put(k, v);
		}
	}

	void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase();
			String rawPath = ex.getRequestURI().getRawPath();
			List<String> raw = segments(rawPath);
			if (!raw.isEmpty() && raw.get(0).equals("image")) {
				serveImage(ex, raw);
				return;
			}
			Req req = new Req(method, rawPath);
			parseForm(ex.getRequestURI().getRawQuery(), req.form);
			if (method.equals("POST")) {
				String ctype = ex.getRequestHeaders().getFirst("Content-Type");
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				if (ctype == null || !ctype.toLowerCase().contains("json")) parseForm(body, req.form);
				else {
					JSONObject o = new JSONObject(body);
					for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
						String k = it.next();
						req.form.put(k, o.get(k).toString());
					}
				}
			}
			Route route = match(method, raw, req);
			if (route == null) {
				send(ex, 404, "application/json", new JSONObject().put("success", 0).put("msg", "Not found").toString());
				return;
			}
			if (route.text != null) {
				String out;
				synchronized (Store.db()) {
					out = route.text.handle(req);
				}
				send(ex, 200, (route.html ? "text/html" : "text/plain") + "; charset=utf-8", out);
				return;
			}
			JSONObject out;
			try {
				synchronized (Store.db()) {
					out = route.api.handle(req);
				}
			} catch (Exception e) {
				out = new JSONObject().put("success", 0).put("msg", e.toString());
			}
			send(ex, 200, "application/json; charset=utf-8", out.toString());
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString());
		} finally {
			ex.close();
		}
	}

	/** The first route of that method whose segments match (GET routes also answer POST and back). */
	private Route match(String method, List<String> raw, Req req) {
		Route fallback = null;
		Map<String, String> fallbackVars = null;
		for (Route r : routes) {
			Map<String, String> vars = bind(r, raw);
			if (vars == null) continue;
			if (r.method.equals(method)) {
				req.vars.putAll(vars);
				return r;
			}
			if (fallback == null) {
				fallback = r;
				fallbackVars = vars;
			}
		}
		if (fallback != null) req.vars.putAll(fallbackVars);
		return fallback;
	}

	private static Map<String, String> bind(Route r, List<String> raw) {
		if (r.parts.length != raw.size()) return null;
		Map<String, String> vars = new LinkedHashMap<>();
		for (int i = 0; i < r.parts.length; i++) {
			String p = r.parts[i];
			String s = decode(raw.get(i));
			if (p.startsWith("{") && p.endsWith("}")) vars.put(p.substring(1, p.length() - 1), s);
			else if (!p.equalsIgnoreCase(s)) return null;
		}
		return vars;
	}

	private static void serveImage(HttpExchange ex, List<String> raw) throws IOException {
		File dir = new File(Store.dir(), "images").getCanonicalFile();
		StringBuilder rel = new StringBuilder();
		for (int i = 1; i < raw.size(); i++) rel.append(i > 1 ? "/" : "").append(decode(raw.get(i)));
		File f = new File(dir, rel.toString()).getCanonicalFile();
		if (!f.isFile() && rel.toString().startsWith("cache/")) {
			// a resized copy ("cache/catalog/p1-1-400x400.png") is served from its original ("catalog/p1-1.png")
			String original = rel.substring("cache/".length()).replaceFirst("-\\d+x\\d+(\\.[A-Za-z]+)$", "$1");
			f = new File(dir, original).getCanonicalFile();
		}
		if (!f.getPath().startsWith(dir.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "application/json", "{\"success\":0,\"msg\":\"Not found\"}");
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
