// Replacement for the app's web server: HTTP, routing, sessions, uploaded files and the state.
package com.game.sns.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnsServer {

	public static final String DEFAULT_AVATAR = "data/upload/avatar/default.png";

	// state, read by the tests
	public final Map<Integer, Model.User> users = new LinkedHashMap<Integer, Model.User>();
	/** PHPSESSID -> uid */
	public final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
	public final Map<Integer, Model.Feed> feeds = new LinkedHashMap<Integer, Model.Feed>();
	public final Map<Integer, Model.Comment> comments = new LinkedHashMap<Integer, Model.Comment>();
	public final List<Model.Follow> follows = new ArrayList<Model.Follow>();
	public final List<Model.Favorite> favorites = new ArrayList<Model.Favorite>();
	public final Map<Integer, Model.PmList> pmLists = new LinkedHashMap<Integer, Model.PmList>();
	public final Map<Integer, Model.PmMessage> pmMessages = new LinkedHashMap<Integer, Model.PmMessage>();
	public final List<Model.ChatMessage> chats = new ArrayList<Model.ChatMessage>();
	/** "uid:partner" -> vc token of the open chat window */
	public final Map<String, String> chatTokens = new LinkedHashMap<String, String>();
	public final Map<Integer, Model.Card> cards = new LinkedHashMap<Integer, Model.Card>();
	public final Map<Integer, Model.Team> teams = new LinkedHashMap<Integer, Model.Team>();
	public final List<Model.Feedback> feedback = new ArrayList<Model.Feedback>();
	public final Map<Integer, Model.Album> albums = new LinkedHashMap<Integer, Model.Album>();
	/** relative path -> bytes, served from the site root */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** uid -> Steam account id of gamedata.json */
	public final Map<Integer, String> steamBinds = new LinkedHashMap<Integer, String>();
	/** emails that asked for a new password */
	public final List<String> passwordResets = new ArrayList<String>();
	/** newest app build, null = the client is up to date */
	public Model.Version version;
	/** outside game data (stubs/server/gamedata.json) */
	public JsonObject gameData;

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Shapes shapes = new Shapes(this);
	private final IndexApi indexApi = new IndexApi(this);
	private final MessageApi messageApi = new MessageApi(this);
	private final CardApi cardApi = new CardApi(this);
	private final SecureRandom random = new SecureRandom();
	private byte[] placeholder;
	private int lastId;
	private HttpServer http;

	public static SnsServer start(int port) throws IOException {
		SnsServer server = new SnsServer();
		server.loadGameData("stubs/server/gamedata.json");
		server.placeholder = pngBytes();
		server.files.put(DEFAULT_AVATAR, server.placeholder);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					server.serve(ex);
				} catch (RuntimeException e) {
					// shows the failure to the caller instead of a dropped connection
					e.printStackTrace();
					server.send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		SnsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server at " + server.url());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void loadGameData(String path) throws IOException {
		File f = new File(path);
		if (f.exists()) {
			gameData = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		} else {
			System.out.println("no " + path + ", game data is empty");
			gameData = new JsonObject();
		}
	}

	/** one id sequence for every record, so later records have higher ids */
	int nextId() {
		return ++lastId;
	}

	String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.equals("sysinfo.json")) {
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(sysinfo(readRequest(ex))).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.equals("index.php")) {
			byte[] bytes = files.get(path);
			if (bytes == null && (path.startsWith("addons/") || path.startsWith("gamedata/"))) {
				// theme icons and game pictures: one placeholder image
				bytes = placeholder;
			}
			if (bytes == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(path), bytes);
			}
			return;
		}
		Req r = readRequest(ex);
		String mod = r.get("mod");
		String act = r.get("act");
		Object reply;
		if (!"Public".equals(mod) && r.uid == 0) {
			reply = notLoggedIn(act);
		} else if ("Public".equals(mod) || "Index".equals(mod) || "Photo".equals(mod)) {
			reply = indexApi.call(mod, act, r);
		} else if ("Message".equals(mod) || "ChatBar".equals(mod)) {
			reply = messageApi.call(mod, act, r);
		} else if ("Card".equals(mod) || "Teamfind".equals(mod)) {
			reply = cardApi.call(mod, act, r);
		} else {
			reply = null;
		}
		if (reply == null) {
			send(ex, 404, "application/json; charset=utf-8", gson.toJson(fail("unknown act " + mod + "/" + act)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (r.newSession != null) {
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.newSession + "; Path=/");
		}
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** the update description com.pellevel's CheckUpdate reads: upgrade when the held version is above the request's ver */
	private Object sysinfo(Req r) {
		Model.Version v = version;
		boolean upgrade = v != null && newer(v.version, r.get("ver", ""));
		return map("upgrade_url", v != null ? r.base + v.link : "", "version", v != null ? v.version : r.get("ver", ""),
				"force_upgrade", upgrade && v.force, "upgrade", upgrade);
	}

	/** dotted version a above b, part by part as numbers */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private Object notLoggedIn(String act) {
		// these replies are parsed into beans with a boolean status
		boolean bool = Arrays.asList("setRemark", "addBlacklist", "removeBlacklist", "WowCheckRole",
				"WowAddData", "WowUpdateData", "LolAddData", "LolUpdateData", "Dota2AddData", "Dota2UpdateData").contains(act);
		return map("status", bool ? Boolean.FALSE : 0, "info", "请先登录", "data", "请先登录");
	}

	private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".gif")) {
			return "image/gif";
		} else if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (p.endsWith(".spx")) {
			return "audio/ogg";
		}
		return "application/octet-stream";
	}

	/** a 4x4 grey PNG */
	private static byte[] pngBytes() {
		return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADklEQVR4nGPoQAIMxHEAl1IZgUssDmYAAAAASUVORK5CYII=");
	}

	// ---- request

	/** one uploaded file part */
	static class Part {
		String name, filename;
		byte[] bytes;
	}

	/** query + form fields, uploaded files and the caller */
	static class Req {
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();
		/** current user, 0 = not logged in */
		int uid;
		/** http://host/ of the request, for absolute URLs */
		String base;
		/** session id to hand out with Set-Cookie */
		String newSession;

		String get(String key) {
			return p.get(key);
		}

		String get(String key, String def) {
			String v = p.get(key);
			return v == null ? def : v;
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(p.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		boolean has(String key) {
			return p.get(key) != null && p.get(key).length() > 0;
		}

		List<Part> files(String name) {
			List<Part> list = new ArrayList<Part>();
			for (Part part : files) {
				if (part.name.equals(name)) {
					list.add(part);
				}
			}
			return list;
		}
	}

	private Req readRequest(HttpExchange ex) throws IOException {
		Req r = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), r);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.p);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
					r.uid = sessions.get(kv[1]);
				}
			}
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** URL-decodes, keeping text with a stray % as it is */
	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEndMark = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, headEndMark, start);
			if (next < 0 || headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					Part part = new Part();
					part.name = name;
					part.filename = filename;
					part.bytes = content;
					r.files.add(part);
				} else {
					r.p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- reply helpers

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object data) {
		return map("status", 1, "info", "", "data", data);
	}

	static Map<String, Object> ok(String info, Object data) {
		return map("status", 1, "info", info, "data", data);
	}

	static Map<String, Object> fail(String info) {
		return map("status", 0, "info", info, "data", "");
	}

	/** page 1-based of count rows */
	static <T> List<T> page(List<T> all, int page, int count) {
		int from = (Math.max(page, 1) - 1) * count;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	static int totalPages(int rows, int count) {
		return (rows + count - 1) / count;
	}

	static <T> List<T> newestFirst(Collection<T> values) {
		List<T> list = new ArrayList<T>(values);
		Collections.reverse(list);
		return list;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** "刚刚", "5分钟前", "3小时前" or the date */
	static String friendly(long seconds) {
		long d = now() - seconds;
		if (d < 60) {
			return "刚刚";
		} else if (d < 3600) {
			return d / 60 + "分钟前";
		} else if (d < 86400) {
			return d / 3600 + "小时前";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** stores an upload under dir and returns its relative path */
	String store(String dir, Part part) {
		String ext = "jpg";
		int dot = part.filename.lastIndexOf('.');
		if (dot >= 0 && dot < part.filename.length() - 1) {
			ext = part.filename.substring(dot + 1).toLowerCase();
		}
		String path = "data/upload/" + dir + "/" + nextId() + "." + ext;
		files.put(path, part.bytes);
		return path;
	}
}
