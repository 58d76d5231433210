// Stand-in for the book site (WebUrls.WebHost): its /api/api/... calls, the audio list, pages with share fields, audio, video and image files, from catalogue.json and in-memory users.
package com.elretor.bookapp.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SiteServer {

	static class Category { String cid, name, member; List<String> links = new ArrayList<>(); boolean videos; }
	static class Album { int id; String cid, name; long publishtime; List<String> tracks; }
	static class Video { int id; String title; }
	static class Data { List<Category> categories; List<Album> albums; List<Video> videos; Map<String, String> pages; Map<String, String> wxpay; }

	private static final String DATA = "com/elretor/bookapp/server/catalogue.json";
	private static final int MEDIA_SIZE = 64 * 1024, CODE_TTL = 10 * 60 * 1000, DOWNLOAD_LIMIT = 3;
	private static final String[] USER_FIELDS = { "levelid", "groupid", "studyid", "starttime", "endtime", "gstarttime",
			"gendtime", "sstarttime", "sendtime", "g_thstarttime", "g_thendtime" };
	private static SiteServer running;

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Data data;
	private final Random random = new Random();
	/**
	 * Users, codes, orders, download counts and uploads live only in memory and start empty on
	 * each run, where the site keeps its accounts and orders stored.
	 */
	private final List<Map<String, String>> users = new ArrayList<>();
	private final Map<String, String[]> codes = new HashMap<>(); // purpose:phone -> {code, millis}
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private final Map<String, Integer> downloads = new HashMap<>(); // userid url -> count
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int nextUserId = 1;

	private SiteServer(int port) throws Exception {
		InputStream in = SiteServer.class.getClassLoader().getResourceAsStream(DATA);
		if (in == null) in = new FileInputStream("stubs/server/" + DATA);
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = gson.fromJson(r, Data.class);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(run -> { Thread t = new Thread(run, "SiteServer"); t.setDaemon(true); return t; }));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port once per JVM; later calls return the running one. */
	public static synchronized SiteServer start(int port) {
		if (running == null) {
			try {
				running = new SiteServer(port);
			} catch (Exception e) {
				throw new IllegalStateException("SiteServer cannot start on port " + port, e);
			}
		}
		return running;
	}

	public void stop() {
		synchronized (SiteServer.class) {
			http.stop(0);
			if (running == this) running = null;
		}
	}

	// ---- test helpers ----

	/** While set, the site is down: every request answers 503. */
	public volatile boolean down;

	/** The last code sent to this phone (any purpose), as an SMS gateway would deliver it; null if none. */
	public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

	/** Sets a stored user's field (levelid, groupid, studyid, their times, nickname, password ...). */
	public synchronized void setUserField(String phone, String field, String value) { byPhone(phone).put(field, value); }

	/** A copy of the stored user of this phone, or null. */
	public synchronized Map<String, String> user(String phone) {
		Map<String, String> u = byPhone(phone);
		return u == null ? null : new LinkedHashMap<>(u);
	}

	/** How many times this user (by phone) has completed downloading this url. */
	public synchronized int downloadCount(String phone, String url) {
		Integer n = downloads.get(byPhone(phone).get("userid") + " " + url);
		return n == null ? 0 : n;
	}

	/** The WeChat pay notification: marks the order paid and grants the membership it bought. */
	public synchronized void markPaid(String ordersn) {
		Map<String, String> o = orders.get(ordersn);
		o.put("status", "2");
		Map<String, String> u = byField("userid", o.get("userid"));
		long now = System.currentTimeMillis() / 1000, end = now + Long.parseLong(o.get("num")) * 365 * 86400;
		String[] f = "1".equals(o.get("buytype")) ? new String[] { "levelid", "starttime", "endtime" }
				: "3".equals(o.get("buytype")) ? new String[] { "studyid", "sstarttime", "sendtime" }
				: "5".equals(o.get("groupid")) ? new String[] { "groupid", "g_thstarttime", "g_thendtime" }
				: new String[] { "groupid", "gstarttime", "gendtime" };
		u.put(f[0], "2");
		u.put(f[1], String.valueOf(now));
		u.put(f[2], String.valueOf(end));
	}

	public static void main(String[] args) {
		int port = URI.create(System.getProperty("bookapp.host", "http://127.0.0.1:18080")).getPort();
		start(port < 0 ? 18080 : port);
		System.out.println("SiteServer on http://127.0.0.1:" + (port < 0 ? 18080 : port));
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			if (down) { send(ex, 503, "text/plain", "down".getBytes()); return; }
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			Map<String, String> p = params(ex);
			Matcher m = Pattern.compile("^/uploadfile/(audio|video)/(\\d+)\\.(mp3|mp4)$").matcher(path);
			byte[] upload;
			synchronized (this) { upload = uploads.get(path); }
			if (path.startsWith("/api/api/")) {
				Object reply;
				synchronized (this) { reply = api(path.substring(9), p, base); }
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/reader/book")) {
				Object reply;
				synchronized (this) { reply = list(p, base); }
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (m.matches() && mediaExists(m.group(1), Integer.parseInt(m.group(2)))) {
				media(ex, m.group(1).equals("audio") ? "audio/mpeg" : "video/mp4", Integer.parseInt(m.group(2)));
			} else if (upload != null) {
				send(ex, 200, "image/jpeg", upload);
			} else if (path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/uploadfile/")) {
				send(ex, 404, "text/plain", "not found".getBytes());
			} else {
				page(ex, path, base);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	// ---- /api/api/... ----

	private Object api(String name, Map<String, String> p, String base) throws Exception {
		String phone = p.getOrDefault("mobile", ""), key = p.getOrDefault("uniquekey", "");
		Map<String, String> u = key.isEmpty() ? null : byField("uniquekey", key);
		switch (name) {
		case "mobile": {
			String purpose = p.getOrDefault("type", "");
			if (!phone.matches("1\\d{10}")) return reply(3, "手机号格式不正确", null);
			if (purpose.equals("register") && byPhone(phone) != null) return reply(2, "该手机号已注册", null);
			if (purpose.equals("forget") && byPhone(phone) == null) return reply(2, "该手机号未注册", null);
			// No SMS goes out here: the code is printed and kept for lastCode, where the site
			// texts it to the phone.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(purpose + ":" + phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
			lastCodes.put(phone, code);
			System.out.println("[SMS " + phone + "] 您的" + purpose + "验证码是 " + code);
			return reply(0, "验证码已发送", null);
		}
		case "reg": {
			if (byPhone(phone) != null) return reply(2, "该手机号已注册", null);
			int c = checkCode("register", phone, p.get("code"));
			if (c != 0) return reply(c, c == 3 ? "请先获取验证码" : c == 4 ? "验证码错误" : "验证码已过期", null);
			u = newUser();
			u.put("username", phone);
			u.put("password", p.getOrDefault("password", ""));
			u.put("nickname", p.getOrDefault("nickname", ""));
			return reply(0, "注册成功", map("userid", u.get("userid"), "uniquekey", u.get("uniquekey")));
		}
		case "login":
			u = byPhone(phone);
			if (u == null) return reply(2, "该手机号未注册", null);
			if (!u.get("password").equals(p.get("password"))) return reply(3, "密码错误", null);
			if (u.get("uniquekey").isEmpty()) u.put("uniquekey", newKey());
			return reply(0, "登录成功", info(u, base));
		case "getpass": {
			u = byPhone(phone);
			if (u == null) return reply(2, "该手机号未注册", null);
			int c = checkCode("forget", phone, p.get("code"));
			if (c != 0) return reply(c == 4 ? 4 : 5, c == 4 ? "验证码错误" : "验证码无效，请重新获取", null);
			u.put("password", p.getOrDefault("password", ""));
			return reply(0, "密码已重置", null);
		}
		case "otherlogin": {
			u = byOpenid(p.get("openid"), p.get("type"));
			if (u == null) {
				u = newUser();
				u.put("openId", p.getOrDefault("openid", ""));
				u.put("type", p.getOrDefault("type", ""));
				u.put("nickname", p.getOrDefault("nickname", ""));
				u.put("headurl", p.getOrDefault("headurl", ""));
			}
			if (u.get("uniquekey").isEmpty()) u.put("uniquekey", newKey());
			return reply(0, "登录成功", info(u, base));
		}
		case "bind": {
			int c = checkCode("bind", phone, p.get("code"));
			if (c != 0) return reply(c == 4 ? 4 : 5, c == 4 ? "验证码错误" : "验证码无效，请重新获取", null);
			Map<String, String> other = byOpenid(p.get("openid"), p.get("type"));
			u = byPhone(phone);
			if (u == null) {
				u = other != null ? other : newUser();
				u.put("username", phone);
				u.put("nickname", p.getOrDefault("nickname", ""));
				u.put("headurl", p.getOrDefault("headurl", ""));
			} else if (other != null && other != u) {
				users.remove(other);
			}
			u.put("openId", p.getOrDefault("openid", ""));
			u.put("type", p.getOrDefault("type", ""));
			if (u.get("uniquekey").isEmpty()) u.put("uniquekey", newKey());
			return reply(0, "绑定成功", info(u, base));
		}
		case "orderres": {
			Map<String, String> o = orders.get(p.getOrDefault("ordersn", ""));
			if (o == null) return reply(2, "订单不存在", map("status", 3));
			return reply(0, "", map("status", Integer.parseInt(o.get("status"))));
		}
		}
		if (u == null) return reply(2, "登录信息已过期，请重新登录", null);
		switch (name) {
		case "userinfo":
			return reply(0, "", info(u, base));
		case "nick":
			u.put("nickname", p.getOrDefault("nickname", ""));
			return reply(0, "修改成功", null);
		case "password":
			if (!u.get("password").equals(p.get("oldpassword"))) return reply(3, "原密码错误", null);
			u.put("password", p.getOrDefault("password", ""));
			return reply(0, "修改成功", null);
		case "upload": {
			byte[] img = java.util.Base64.getDecoder().decode(p.getOrDefault("photo", ""));
			if (img.length == 0) return reply(1, "没有图片", null);
			String path = "/uploadfile/head/" + u.get("userid") + "-" + uploads.size() + ".jpg";
			uploads.put(path, img);
			u.put("headurl", base + path);
			return reply(0, "上传成功", map("head", base + path));
		}
		case "loginout":
			u.put("uniquekey", "");
			return reply(0, "退出成功", null);
		case "wxorder": {
			Map<String, String> w = data.wxpay, o = new LinkedHashMap<>();
			String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
			o.put("ordersn", sn);
			o.put("userid", u.get("userid"));
			for (String f : new String[] { "money", "num", "type", "buytype", "groupid" }) o.put(f, p.getOrDefault(f, ""));
			// Orders stay at status 1 until a test calls markPaid; with the real service, WeChat
			// Pay notifies the site of a payment itself.
			o.put("status", "1");
			orders.put(sn, o);
			Map<String, String> r = new LinkedHashMap<>();
			r.put("appid", w.get("appid"));
			r.put("noncestr", newKey());
			r.put("partnerid", w.get("partnerid"));
			// The prepay id is made up here from the order number, where a real order gets its
			// prepay_id from WeChat Pay's unified order call.
			r.put("prepayid", "wx" + sn + newKey().substring(0, 8));
			r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder s = new StringBuilder();
			for (String f : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" })
				s.append(f).append('=').append(f.equals("package") ? "Sign=WXPay" : r.get(f)).append('&');
			r.put("sign", md5(s + "key=" + w.get("key")).toUpperCase());
			r.put("ordersn", sn);
			return reply(0, "下单成功", r);
		}
		case "download": {
			Integer n = downloads.get(u.get("userid") + " " + p.get("url"));
			return (n == null ? 0 : n) < DOWNLOAD_LIMIT ? reply(1, "可以下载", null) : reply(3, "下载次数超过" + DOWNLOAD_LIMIT + "次", null);
		}
		case "downloadadd":
			downloads.merge(u.get("userid") + " " + p.get("url"), 1, Integer::sum);
			return reply(0, "", null);
		}
		return reply(1, "未知接口: " + name, null);
	}

	/** 0 ok (the code is used up), 3 none sent, 4 wrong, 5 expired. */
	private int checkCode(String purpose, String phone, String code) {
		String[] sent = codes.get(purpose + ":" + phone);
		if (sent == null) return 3;
		if (!sent[0].equals(code)) return 4;
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL) return 5;
		codes.remove(purpose + ":" + phone);
		return 0;
	}

	private Map<String, String> newUser() {
		Map<String, String> u = new LinkedHashMap<>();
		u.put("userid", String.valueOf(nextUserId++));
		u.put("username", "");
		u.put("password", "");
		u.put("nickname", "");
		u.put("headurl", "");
		u.put("uniquekey", newKey());
		for (String f : USER_FIELDS) u.put(f, "1");
		users.add(u);
		return u;
	}

	/** The user as the site reports it: everything but the password. */
	private static Map<String, String> info(Map<String, String> u, String base) {
		Map<String, String> r = new LinkedHashMap<>(u);
		r.remove("password");
		r.put("url", base + "/user/user/index");
		return r;
	}

	private Map<String, String> byField(String field, String value) {
		for (Map<String, String> u : users) if (value != null && value.equals(u.get(field))) return u;
		return null;
	}

	private Map<String, String> byPhone(String phone) { return phone == null || phone.isEmpty() ? null : byField("username", phone); }

	private Map<String, String> byOpenid(String openid, String type) {
		for (Map<String, String> u : users) if (openid != null && openid.equals(u.get("openId")) && String.valueOf(type).equals(u.get("type"))) return u;
		return null;
	}

	/** Lower-case hex: the app lower-cases page URLs before comparing them with switchUrl's. */
	private static String newKey() { return UUID.randomUUID().toString().replace("-", ""); }

	private static Map<String, Object> reply(int code, String msg, Object result) {
		return map("code", code, "msg", msg, "result", result == null ? new HashMap<>() : result);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	// ---- audio list (WebUrls.MUSIC_LIST) ----

	private Object list(Map<String, String> p, String base) {
		String key = p.getOrDefault("uniquekey", ""), cid = p.getOrDefault("catid", "");
		Map<String, String> u = key.isEmpty() ? null : byField("uniquekey", key);
		if (!key.isEmpty() && u == null) return reply(2, "您的账号在另一个手机登录", null);
		Category cat = category(cid);
		String level = u == null ? "1" : u.get(cat != null && cat.member != null ? cat.member : "groupid");
		int isvip = "2".equals(level) ? 1 : "3".equals(level) ? 3 : 0;
		List<Map<String, Object>> all = new ArrayList<>();
		for (Album a : data.albums) {
			if (!a.cid.equals(cid)) continue;
			for (int i = 0; i < a.tracks.size(); i++) {
				int id = a.id * 100 + i + 1;
				all.add(map("id", id, "title", a.tracks.get(i), "thumb", base + "/uploadfile/img/" + a.id + ".png",
						"audio", base + "/uploadfile/audio/" + id + ".mp3", "publishtime", String.valueOf(a.publishtime + i * 86400L),
						"albumId", a.id, "albumImg", base + "/uploadfile/img/" + a.id + ".png", "albumName", a.name));
			}
		}
		int size = Integer.parseInt(p.getOrDefault("pagesize", "15")), page = Integer.parseInt(p.getOrDefault("page", "1"));
		int from = Math.min(all.size(), (page - 1) * size);
		return reply(0, "", map("isvip", isvip, "list", all.subList(from, Math.min(all.size(), from + size))));
	}

	private Category category(String cid) {
		for (Category c : data.categories) if (c.cid.equals(cid)) return c;
		return null;
	}

	// ---- files ----

	private boolean mediaExists(String kind, int n) {
		if (kind.equals("video")) return data.videos.stream().anyMatch(v -> v.id == n);
		for (Album a : data.albums) if (n / 100 == a.id && n % 100 >= 1 && n % 100 <= a.tracks.size()) return true;
		return false;
	}

	/** Deterministic bytes for file n; Range requests answer 206 with Content-Range. */
	private static void media(HttpExchange ex, String type, int n) throws Exception {
		// Every audio and video file here is 64 KB of computed bytes, not playable media as the
		// site serves.
		byte[] all = new byte[MEDIA_SIZE];
		for (int i = 0; i < all.length; i++) all[i] = (byte) (i * 31 + n * 17 + (i >> 8));
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
		if (m == null || !m.matches() || m.group(1).isEmpty()) {
			send(ex, 200, type, all);
			return;
		}
		int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
		if (from >= all.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		send(ex, 206, type, java.util.Arrays.copyOfRange(all, from, to + 1));
	}

	private static byte[] png(int seed) throws Exception {
		// Images here are 16 by 16 squares coloured from the path's hash, not the site's pictures.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, (seed & 0xffffff) ^ (x * 8 << 8) ^ y * 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- pages ----

	private void page(HttpExchange ex, String path, String base) throws Exception {
		Matcher km = Pattern.compile("/uniquekey/([^/]+)").matcher(path), cm = Pattern.compile("/cid/(\\d+)").matcher(path);
		String key = km.find() ? km.group(1) : "", cid = cm.find() ? cm.group(1) : "";
		String plain = path.replaceFirst("/uniquekey/[^/]+", "");
		Map<String, String> u;
		List<String[]> links = new ArrayList<>(); // {href, text}
		String title = "晨光读书会", image = base + "/uploadfile/img/1.png", video = null;
		synchronized (this) {
			u = key.isEmpty() ? null : byField("uniquekey", key);
			if (u == null && plain.startsWith("/user/") && !plain.startsWith("/user/user/login") && !plain.startsWith("/user/user/registerdeal")) {
				ex.getResponseHeaders().set("Location", base + "/user/user/login");
				send(ex, 302, "text/html; charset=utf-8", new byte[0]);
				return;
			}
			for (Map.Entry<String, String> e : data.pages.entrySet()) if (plain.startsWith(e.getKey())) title = e.getValue();
			Category cat = category(cid);
			if (plain.contains("action/video") || plain.contains("/video/")) {
				Matcher im = Pattern.compile("/id/(\\d+)").matcher(plain);
				int id = im.find() ? Integer.parseInt(im.group(1)) : 1;
				for (Video v : data.videos) if (v.id == id) title = v.title;
				video = base + (plain.contains("type/3/") ? "/uploadfile/audio/" + id + ".mp3" : "/uploadfile/video/" + id + ".mp4");
			} else if (plain.startsWith("/search/search")) {
				Matcher wm = Pattern.compile("/keywords/([^/]*)").matcher(plain);
				String word = wm.find() ? URLDecoder.decode(wm.group(1), "UTF-8") : "";
				title = "搜索: " + word;
				for (Album a : data.albums)
					for (String t : a.tracks) if (!word.isEmpty() && (t.contains(word) || a.name.contains(word))) links.add(new String[] { "/reader/book/cid/" + a.cid + "/id/" + a.id, a.name + " · " + t });
			} else if (plain.startsWith("/user/user/order")) {
				for (Map<String, String> o : orders.values())
					if (o.get("userid").equals(u.get("userid"))) links.add(new String[] { "/user/user/order/sn/" + o.get("ordersn"), o.get("ordersn") + " ¥" + o.get("money") + " " + new String[] { "", "待支付", "已支付", "已取消" }[Integer.parseInt(o.get("status"))] });
			} else if (cat != null) {
				title = cat.name;
				for (Album a : data.albums) if (a.cid.equals(cid)) {
					links.add(new String[] { "/reader/book/cid/" + cid + "/id/" + a.id, a.name });
					image = base + "/uploadfile/img/" + a.id + ".png";
				}
				for (String c : cat.links) {
					Category lc = category(c);
					links.add(new String[] { (lc.member != null ? "/reader/book/cid/" : "/category/category/list/cid/") + c, lc.name });
				}
				if (cat.videos) for (Video v : data.videos) links.add(new String[] { "/content/index/type/2/action/video/id/" + v.id, v.title });
			}
		}
		// Pages here carry only a title, the user's nickname or a login link, a list of links, an
		// optional video and the hidden share fields, not the site's full pages.
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title></head><body>\n");
		h.append("<h1>").append(esc(title)).append("</h1>\n");
		h.append(u != null ? "<p class=\"user\">" + esc(u.get("nickname")) + "</p>\n" : "<p><a href=\"" + base + "/user/user/login\">登录</a></p>\n");
		h.append("<ul>\n");
		for (String[] l : links) h.append("<li><a href=\"").append(base).append(esc(l[0])).append("\">").append(esc(l[1])).append("</a></li>\n");
		h.append("</ul>\n");
		if (video != null) h.append("<video src=\"").append(video).append("\" controls></video>\n<input type=\"hidden\" id=\"video_view\" value=\"").append(video).append("\">\n");
		h.append(hidden("title_share", title)).append(hidden("image_share", image)).append(hidden("content_share", "晨光读书会 · " + title)).append(hidden("url_share", base + plain));
		h.append("</body></html>\n");
		send(ex, 200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String hidden(String id, String value) {
		return "<input type=\"hidden\" id=\"" + id + "\" value=\"" + esc(value) + "\">\n";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
