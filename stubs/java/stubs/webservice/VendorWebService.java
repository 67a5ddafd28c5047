// Stand-in for the vendor's web service (sign-in, cameras, sharing, alarms, update check), served over
// HTTPS on this machine: stubs/hosts maps its host names to 127.0.0.1 and its self-signed certificate
// is the one in the trust store the tests use (stubs/tls.p12). Users, cameras and alarms live in memory.
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorWebService {
	private static final String API = "https://webservices.vendor.example";
	private static final int MAX_FAILS = 5, CAPTCHA_FAILS = 4;

	private static class User {
		String uid, username, name, pwd, authcode;
		boolean activated;
		int fails;
		final Set<String> collections = new LinkedHashSet<String>();
	}

	private static class Camera {
		String obj_id, id, alias, user = "", pwd = "", model = "0", share_id;
		boolean ssl;
		User owner;
		final List<Alarm> alarms = new ArrayList<Alarm>();
	}

	private static class Alarm {
		String aid;
		int type;
		long time = System.currentTimeMillis();
		boolean read;
		List<byte[]> images = new ArrayList<byte[]>();
	}

	private static HttpsServer server;
	private static final SecureRandom random = new SecureRandom();
	private static int counter;
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, User> sessions = new HashMap<String, User>();
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private static final Map<String, Camera> shares = new HashMap<String, Camera>();
	private static final Map<String, Alarm> alarms = new HashMap<String, Alarm>();
	private static final Map<String, String> latest = new HashMap<String, String>();

	/** Starts empty on 127.0.0.1:443 with the key in the trust store file (one file holds both). */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		for (Map<?, ?> m : new Map<?, ?>[] { users, sessions, captchas, cameras, shares, alarms, latest })
			m.clear();
		char[] pwd = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/tls.p12"))) {
			ks.load(in, pwd);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pwd);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", VendorWebService::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static synchronized void add_user(String username, String pwd, String name, boolean activated) {
		User u = new User();
		u.uid = String.valueOf(1000 + ++counter);
		u.username = username;
		u.pwd = pwd;
		u.name = name;
		u.activated = activated;
		u.authcode = Long.toHexString(random.nextLong());
		users.put(username, u);
	}

	/** An alarm of a bound camera with its pictures (JPEG); returns its aid, or null if not bound. */
	public static synchronized String add_alarm(String camera_id, int type, byte[]... images) {
		for (Camera c : cameras.values()) {
			if (c.id.equals(camera_id)) {
				Alarm a = new Alarm();
				a.aid = String.valueOf(++counter);
				a.type = type;
				a.images.addAll(java.util.Arrays.asList(images));
				c.alarms.add(a);
				alarms.put(a.aid, a);
				return a.aid;
			}
		}
		return null;
	}

	/** The server forgets every session, as when they expire: clients must sign in again. */
	public static synchronized void end_sessions() {
		sessions.clear();
	}

	/** Latest version of a download type (1 camera firmware, 6 app). */
	public static synchronized void set_latest(int type, String version) {
		latest.put(String.valueOf(type), version);
	}

	/** Session ids are Base64 and so carry characters that must be URL-encoded. */
	private static String new_sid() {
		byte[] b = new byte[10];
		random.nextBytes(b);
		return Base64.getEncoder().encodeToString(b);
	}

	private static void handle(HttpExchange ex) {
		try {
			Map<String, String> q = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			String path = ex.getRequestURI().getPath();
			byte[] body;
			synchronized (VendorWebService.class) {
				if (path.equals("/api/client.php"))
					body = client(q).toString().getBytes(StandardCharsets.UTF_8);
				else if (path.equals("/upbin/api.php"))
					body = update(q).toString().getBytes(StandardCharsets.UTF_8);
				else if (path.equals("/api/verifycode.php") && captchas.containsKey(q.get("sid")))
					body = captchas.get(q.get("sid")).getBytes(StandardCharsets.US_ASCII);
				else
					body = picture(path);
			}
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static JSONObject reply(int result) throws Exception {
		return new JSONObject().put("error", 0).put("result", result);
	}

	private static JSONObject client(Map<String, String> q) throws Exception {
		String act = q.get("act"), type = q.get("type");
		if ("login".equals(act))
			return login(users.get(q.get("username")), q);
		if ("login_oauth".equals(act)) {
			if (!"qq".equals(type) && !"facebook".equals(type) && !"weixin".equals(type)
					|| q.getOrDefault("openid", "").isEmpty() || q.getOrDefault("access_token", "").isEmpty())
				return reply(-1).put("loginfailed", MAX_FAILS);
			if (!users.containsKey(type + ":" + q.get("openid")))
				add_user(type + ":" + q.get("openid"), null, "", true);
			return signed_in(users.get(type + ":" + q.get("openid")));
		}
		if ("share".equals(act) && ("check".equals(type) || "get_share".equals(type))) {
			Camera c = shares.get(q.get("share_id"));
			if ("get_share".equals(type))
				return new JSONObject().put("error", 0).put("data", new JSONArray().put(c == null ? reply(-2)
						: reply(0).put("alias", c.alias).put("cover", "")));
			if (c == null)
				return reply(-2);
			int port = c.ssl ? 443 : 80;
			StringBuilder id = new StringBuilder();
			for (byte b : c.id.getBytes(StandardCharsets.UTF_8))
				id.append(String.format("%02X", (b ^ port) & 0xFF));
			return reply(0).put("id", id.toString()).put("port", port).put("ssl", c.ssl ? 1 : 0);
		}
		User u = sessions.get(q.get("sid"));
		if (u == null)
			return new JSONObject().put("error", -1);
		Camera c = cameras.get(q.get("obj_id"));
		if (c != null && c.owner != u)
			c = null;
		JSONArray data = new JSONArray();
		switch (act) {
		case "keeplive":
			return reply(0);
		case "getobjs":
			for (Camera o : cameras.values())
				if (o.owner == u)
					data.put(new JSONObject().put("obj_id", o.obj_id).put("alias", o.alias).put("id", o.id)
							.put("ssl", o.ssl ? "1" : "0").put("user", o.user).put("pwd", o.pwd).put("model", o.model));
			return reply(0).put("data", data);
		case "bindobj": {
			for (Camera o : cameras.values())
				if (o.id.equals(q.get("id")))
					return o.owner == u ? reply(0).put("obj_id", o.obj_id) : reply(-3);
			if (q.getOrDefault("id", "").isEmpty())
				return reply(-1);
			Camera n = new Camera();
			n.obj_id = String.valueOf(++counter);
			n.id = q.get("id");
			n.alias = q.getOrDefault("alias", "");
			n.ssl = "true".equals(q.get("ssl"));
			n.model = q.getOrDefault("model", "0");
			n.owner = u;
			cameras.put(n.obj_id, n);
			return reply(0).put("obj_id", n.obj_id);
		}
		case "unbindobj":
			if (c == null)
				return reply(-1);
			cameras.remove(c.obj_id);
			shares.remove(c.share_id);
			return reply(0);
		case "setobj":
			if (c == null)
				return reply(-1);
			c.alias = q.getOrDefault("alias", c.alias);
			c.user = q.getOrDefault("user", c.user);
			c.pwd = q.getOrDefault("pwd", c.pwd);
			c.model = q.getOrDefault("model", c.model);
			if (q.containsKey("ssl"))
				c.ssl = q.get("ssl").equals("1") || q.get("ssl").equals("true");
			return reply(0);
		case "getalarms":
			for (Camera o : cameras.values()) {
				int unread = 0;
				for (Alarm a : o.alarms)
					unread += a.read ? 0 : 1;
				if (o.owner == u && !o.alarms.isEmpty())
					data.put(new JSONObject().put("id", o.id).put("obj_id", o.obj_id).put("unread", unread)
							.put("alarms", o.alarms.size()));
			}
			return reply(0).put("data", data);
		case "getalarm":
			if (c == null)
				return reply(-1);
			for (Alarm a : c.alarms)
				data.put(new JSONObject().put("aid", a.aid).put("type", "" + a.type).put("files", "" + a.images.size())
						.put("read", a.read ? "1" : "0").put("dateline", "" + a.time / 1000)
						.put("smallpic", API + "/alarm/" + a.aid + "/0.jpg"));
			return reply(0).put("data", data);
		case "getalarm_file": {
			Alarm a = alarms.get(q.get("aid"));
			boolean own = false;
			for (Camera o : cameras.values())
				own |= o.owner == u && o.alarms.contains(a);
			if (!own)
				return reply(-1);
			a.read = true;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < a.images.size(); i++)
				data.put(new JSONObject().put("dateline", f.format(new Date(a.time + i * 1000L)))
						.put("bigpic", API + "/alarm/" + a.aid + "/" + i + ".jpg"));
			return reply(0).put("data", data);
		}
		case "share":
			return share(u, c, type, q.get("share_id"));
		default:
			return new JSONObject().put("error", -2);
		}
	}

	/** -1 bad password (with the tries left), -2 locked, -3 captcha needed, -4 not activated. */
	private static JSONObject login(User u, Map<String, String> q) throws Exception {
		if (u == null || u.pwd == null)
			return reply(-1).put("loginfailed", MAX_FAILS);
		if (u.fails >= MAX_FAILS)
			return reply(-2);
		String code = captchas.remove(q.getOrDefault("sid", ""));
		if (u.fails >= CAPTCHA_FAILS && (code == null || !code.equals(q.get("code")))) {
			String sid = Long.toHexString(random.nextLong());
			captchas.put(sid, String.valueOf(1000 + random.nextInt(9000)));
			return reply(-3).put("sid", sid);
		}
		if (!u.pwd.equals(q.get("password")))
			return ++u.fails >= MAX_FAILS ? reply(-2) : reply(-1).put("loginfailed", MAX_FAILS - u.fails);
		if (!u.activated)
			return reply(-4).put("user_type", "1").put("authcode", u.authcode);
		u.fails = 0;
		return signed_in(u);
	}

	private static JSONObject signed_in(User u) throws Exception {
		String sid = new_sid();
		sessions.put(sid, u);
		return reply(0).put("sid", sid)
				.put("data", new JSONObject().put("uid", u.uid).put("name", u.name).put("username", u.username));
	}

	private static JSONObject share(User u, Camera c, String type, String share_id) throws Exception {
		Camera s = shares.get(share_id);
		switch (type) {
		case "open":
			if (c == null)
				return reply(-1);
			boolean had = c.share_id != null;
			if (!had) {
				c.share_id = Long.toHexString(random.nextLong());
				shares.put(c.share_id, c);
			}
			return reply(had ? -3 : 0).put("share_id", c.share_id).put("share_url", API + "/share.html?id=" + c.share_id)
					.put("share_qrcode", API + "/qrcode.php?id=" + c.share_id);
		case "del":
			if (c == null || c.share_id == null)
				return reply(-1);
			shares.remove(c.share_id);
			c.share_id = null;
			return reply(0);
		case "get":
			JSONArray list = new JSONArray();
			for (String id : u.collections)
				if (shares.containsKey(id))
					list.put(new JSONObject().put("share_id", id).put("alias", shares.get(id).alias).put("cover", ""));
			return new JSONObject().put("error", 0).put("share", list);
		case "set":
			if (s == null)
				return reply(-2);
			if (s.owner == u)
				return reply(-4);
			if (!u.collections.add(share_id))
				return reply(-5);
			return reply(0).put("alias", s.alias).put("cover", "");
		case "del_share":
			return reply(u.collections.remove(share_id) ? 0 : -2);
		default:
			return new JSONObject().put("error", -2);
		}
	}

	/** error -1 unknown type, 0 up to date, 1 newer version in data. */
	private static JSONObject update(Map<String, String> q) throws Exception {
		String last = latest.get(q.get("type"));
		if (last == null)
			return new JSONObject().put("error", -1);
		String[] a = q.getOrDefault("version", "").split("\\."), b = last.split("\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(a.length, b.length); i++)
			cmp = Integer.compare(number(a, i), number(b, i));
		if (cmp >= 0)
			return new JSONObject().put("error", 0);
		String base = "https://download.vendor.example/upbin/" + q.get("type") + "/" + last;
		return new JSONObject().put("error", 1)
				.put("data", new JSONObject().put("bin", base + ".bin").put("html", base + ".html").put("version", last));
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** /alarm/<aid>/<n>.jpg */
	private static byte[] picture(String path) {
		String[] p = path.split("/");
		if (p.length != 4 || !p[1].equals("alarm") || !alarms.containsKey(p[2]))
			return null;
		List<byte[]> images = alarms.get(p[2]).images;
		int n = number(new String[] { p[3].replace(".jpg", "") }, 0);
		return n < images.size() ? images.get(n) : null;
	}
}
