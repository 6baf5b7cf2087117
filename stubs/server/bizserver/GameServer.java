/*
 * Stand-in for Bizman's online game server (the real one is not part of this project).
 * A plain JDK HTTP server on this machine that answers every endpoint the app calls from the
 * request and from its own in-memory state per user. Each area's endpoints are in their own class.
 */
package bizserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class GameServer {

	/** Same constant as CF.getAccessToken(). */
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN_PLACEHOLDER";

	public interface Handler {
		String handle(Req r) throws Exception;
	}

	/** The endpoints by php name; tests may wrap one for a while. */
	public static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();
	static final List<User> USERS = new ArrayList<User>();
	private static HttpServer server;

	public static void on(String php, Handler h) {
		HANDLERS.put(php, h);
	}

	/** Starts the server on localhost (port 0 = a free one) and returns its port. */
	public static synchronized int start(int port) throws Exception {
		if (server != null)
			return server.getAddress().getPort();
		Accounts.register();
		CeoSkills.register();
		Stocks.register();
		Assets.register();
		Office.register();
		Oil.register();
		Collectibles.register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String php = path.substring(path.lastIndexOf('/') + 1);
			String body;
			int code = 200;
			synchronized (GameServer.class) {
				Handler h = HANDLERS.get(php);
				try {
					body = h == null ? null : h.handle(new Req(php, ex.getRequestURI().getRawQuery()));
				} catch (Exception e) {
					body = reply(php, "500", String.valueOf(e));
				}
			}
			if (body == null) {
				code = 404;
				body = "";
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Game server stand-in on http://localhost:" + port + "/");
	}

	// ---------------------------------------------------------------- requests and users

	public static final class Req {
		public final String php;
		public final Map<String, String> q = new HashMap<String, String>();

		Req(String php, String rawQuery) {
			this.php = php;
			if (rawQuery != null)
				for (String kv : rawQuery.split("&")) {
					int i = kv.indexOf('=');
					String k = i < 0 ? kv : kv.substring(0, i);
					String v = i < 0 ? "" : kv.substring(i + 1);
					try {
						v = URLDecoder.decode(v, "UTF-8");
					} catch (Exception e) {
						// the client sends some values unencoded: keep them as they came
					}
					q.put(k, v);
				}
		}

		/** The parameter, "" when missing. */
		public String get(String k) {
			String v = q.get(k);
			return v == null ? "" : v;
		}

		/** The parameter as a number, 0 when missing or not numeric. */
		public double num(String k) {
			try {
				return Double.parseDouble(get(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public boolean accessOk() {
			return ACCESS_TOKEN.equals(get("accesstoken"));
		}

		/** The user named by the "identifier" parameter, or null. */
		public User user() {
			return byIdentifier(get("identifier"));
		}
	}

	public static final class User {
		public final int id;
		public final String identifier;
		public String email, password, name, facebookId = "";
		public final String regDate;
		/** Numeric state by name (cash, xp, bizpoints, counts, ...); each area keeps its own names. */
		public final Map<String, Double> v = new HashMap<String, Double>();
		/** Other per-user state of an area (lists, maps), by name. */
		public final Map<String, Object> data = new HashMap<String, Object>();

		User(int id, String identifier) {
			this.id = id;
			this.identifier = identifier;
			this.regDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		}

		public double get(String k) {
			Double d = v.get(k);
			return d == null ? 0 : d;
		}

		public long getLong(String k) {
			return (long) Math.floor(get(k));
		}

		public void set(String k, double d) {
			v.put(k, d);
		}

		public void add(String k, double d) {
			v.put(k, get(k) + d);
		}

		@SuppressWarnings("unchecked")
		public <T> T data(String k, java.util.function.Supplier<T> init) {
			Object o = data.get(k);
			if (o == null) {
				o = init.get();
				data.put(k, o);
			}
			return (T) o;
		}
	}

	public static User byIdentifier(String ident) {
		for (User u : USERS)
			if (u.identifier.equals(ident))
				return u;
		return null;
	}

	public static User byEmail(String email) {
		for (User u : USERS)
			if (u.email != null && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	public static User newUser() {
		int id = USERS.size() + 1;
		User u = new User(id, md5("IDENT" + id + System.nanoTime()).substring(0, 12));
		USERS.add(u);
		return u;
	}

	// ---------------------------------------------------------------- rules shared with CF

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Mirrors CF.tokenizeIdentifier. */
	public static String tokenize(String salt, String ident) {
		return md5(salt + ACCESS_TOKEN + ident);
	}

	/** Mirrors CF.getLevelForXP: level L starts at 500*(L-1)^2 XP. */
	public static int levelForXP(long xp) {
		int level = 1;
		while (nextLevelValue(level) <= xp)
			level++;
		return level;
	}

	/** Mirrors CF.getNextLevelValue: the XP at which level+1 starts. */
	public static long nextLevelValue(int level) {
		return 500L * level * level;
	}

	// ---------------------------------------------------------------- JSON replies (every value a string)

	/** A JSON object of the given key/value pairs; values are written as JSON strings. */
	public static String obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return obj(m);
	}

	public static String obj(Map<String, ?> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> e : m.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append(quote(e.getKey())).append(':').append(quote(str(e.getValue())));
		}
		return sb.append('}').toString();
	}

	/** A JSON array of already written JSON values (objects). */
	public static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	/** The reply the client expects: an array holding one object with status, message and requestType. */
	public static String reply(String php, String status, String message, Object... kv) {
		Object[] all = new Object[kv.length + 6];
		all[0] = "status";
		all[1] = status;
		all[2] = "message";
		all[3] = message;
		all[4] = "requestType";
		all[5] = php;
		System.arraycopy(kv, 0, all, 6, kv.length);
		return "[" + obj(all) + "]";
	}

	/** Whole numbers without ".0", as the client parses them with Long.valueOf/Integer.parseInt. */
	public static String str(Object o) {
		if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				return String.valueOf((long) d);
		}
		return String.valueOf(o);
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
