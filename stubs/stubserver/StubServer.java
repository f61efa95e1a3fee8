// Stands in for www.clubservice.example, www.appserver.example and Qiniu's upload.qiniu.com (used as HTTP proxy, https routed to it);
// in-memory data seeded from seed.json.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.*;

public class StubServer {
	private static final String SK = "stubSecretKey", E = "请填写完整", API = "requestToken|addStudentPhaseinfo|postgenjinjilunew|getCampus"
			+ "|postManagerExam(Info)?|get(Sent)?NewsList|sendNews|getClassStudentsAndCoachList";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private HttpServer server;
	private JsonObject db; // records, notifications: newest first
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	static { // the app's https requests reach this stub as plain HTTP on loopback
		URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL("http", u.getHost(), u.getFile()).openConnection();
			}
		});
	}

	public static StubServer start() {
		try {
			StubServer st = new StubServer();
			st.db = JsonParser.parseString(Files.readString(Path.of("stubs/stubserver/seed.json"))).getAsJsonObject();
			for (JsonElement u : a(st.db, "users")) {
				st.users.put(s(u, "uid"), u.getAsJsonObject());
			}
			// seed images: an 8x8 solid PNG per key
			for (JsonElement r : a(st.db, "records")) {
				for (JsonElement k : a(r, "images")) {
					BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
					for (int i = 0; i < 64; i++) {
						im.setRGB(i % 8, i / 8, k.getAsString().hashCode());
					}
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					ImageIO.write(im, "png", b);
					st.files.putIfAbsent(k.getAsString(), b.toByteArray());
				}
			}
			HttpServer hs = st.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			hs.createContext("/", st::handle);
			hs.setExecutor(Executors.newFixedThreadPool(4));
			hs.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + hs.getAddress().getPort());
			return st;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.replaceAll("^/clientapi/(\\w+)\\.php$", "$1"), key = path.replace("/images/", "");
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/images/") && files.containsKey(key)) {
				send(ex, 200, files.get(key));
			} else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
				upload(ex, body);
			} else if (name.matches(API)) {
				Map<String, String> p = new HashMap<>();
				for (String kv : new String(body, UTF_8).split("&")) {
					String[] a = kv.split("=", 2);
					p.put(URLDecoder.decode(a[0], UTF_8), a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
				}
				try {
					send(ex, 200, obj("flag", new JsonPrimitive(1), "msg", obj("text", "成功"), "data", api(name, p, users.get(p.get("uid")))));
				} catch (IllegalArgumentException e) {
					send(ex, 200, obj("flag", new JsonPrimitive(0), "msg", obj("text", e.getMessage())));
				}
			} else {
				send(ex, 404, obj());
			}
		} catch (Exception e) {
			send(ex, 500, obj("error", "" + e));
		}
		ex.close();
	}

	private JsonElement api(String name, Map<String, String> p, JsonObject user) throws Exception {
		if (user == null) {
			throw new IllegalArgumentException("用户不存在");
		}
		String uid = s(user, "uid");
		boolean flag = name.endsWith("Info") || name.startsWith("getSent");
		JsonArray out = new JsonArray();
		switch (name) {
			case "requestToken":
				String pol = b64(("{\"scope\":\"sportshappy\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(UTF_8));
				return new JsonPrimitive("stubAK:" + b64(hmac(pol.getBytes(UTF_8))) + ":" + pol);
			case "addStudentPhaseinfo":
				a(db, "records").asList().add(0, obj("studentID", p.get("studentID"), "name", s(user, "name"), "time", now(),
						"status", "1".equals(p.get("type")) ? "阶段总结" : "跟进", "content", need(p.get("msg"), "内容不能为空"), "images", list(p.get("imgs"), ";")));
				return null;
			case "postgenjinjilunew":
				for (JsonElement e : a(db, "records")) {
					if (s(e, "studentID").equals(p.get("studentid"))) {
						JsonArray imgs = new JsonArray();
						for (JsonElement k : a(e, "images")) {
							imgs.add(obj("original", "http://www.clubservice.example/images/" + k.getAsString()));
						}
						out.add(copy(obj("images", imgs), e, "", "name", "time", "status", "content"));
					}
				}
				return out;
			case "getCampus":
				return a(db, "campuses");
			case "postManagerExam":
			case "postManagerExamInfo":
				for (JsonElement e : a(db, "exams")) {
					JsonObject o = copy(obj("num", a(e, "students").size()), e, "", "iden", "name", "addr", "time");
					if (flag && s(e, "iden").equals(p.get("iden"))) {
						o.add("students", people(a(e, "students"), "uid", "name"));
						return o;
					} else if (!flag && s(e, "campus_id").equals(p.get("campus_id"))) {
						out.add(o);
					}
				}
				if (flag) {
					throw new IllegalArgumentException("考级不存在");
				}
				return out;
			case "sendNews":
				a(db, "notifications").asList().add(0, obj("id", a(db, "notifications").size() + 1, "type", 6, "from", uid, "time", now(),
						"title", need(p.get("title"), E), "message", need(p.get("message"), E), "to", list(need(p.get("receivers"), E), ",")));
				return null;
			case "getClassStudentsAndCoachList":
				for (JsonElement e : a(db, "classes")) {
					out.add(obj("className", s(e, "className"), "coach", people(a(e, "coach"), "uid", "avatar", "name"),
							"students", people(a(e, "students"), "uid", "avatar", "name", "gender", "age")));
				}
				return out;
			default: // get(Sent)NewsList, paged
				int size = Integer.parseInt(p.get("pageSize")), from = (Integer.parseInt(p.get("pageNo")) - 1) * size, i = 0;
				for (JsonElement n : a(db, "notifications")) {
					boolean hit = flag ? s(n, "from").equals(uid) : a(n, "to").contains(new JsonPrimitive(uid)) && p.getOrDefault("type", "0").matches("0|" + s(n, "type"));
					if (hit && i++ >= from && i <= from + size) {
						JsonObject o = copy(obj("from", s(users.getOrDefault(s(n, "from"), new JsonObject()), "name")), n, "", "type", "id", "title", "fromCourse", "message", "time");
						out.add(copy(copy(o, n, "0", "needReceipt", "isHandled", "isAccept"), n, null, "extra"));
					}
				}
				return obj("isAddAvaliable", "" + !"1".equals(s(user, "role")), "notifys", out);
		}
	}

	// Qiniu form upload: multipart token, file, optional key, crc32
	private void upload(HttpExchange ex, byte[] body) throws Exception {
		Map<String, String> f = new HashMap<>();
		byte[] data = null;
		for (String part : new String(body, ISO_8859_1).split("\\Q--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1") + "\\E")) {
			int i = part.indexOf("\r\n\r\n");
			if (i < 0) {
				continue;
			}
			String head = part.substring(0, i), val = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
			if (head.contains("filename=")) {
				data = val.getBytes(ISO_8859_1);
			} else {
				f.put(head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1"), new String(val.getBytes(ISO_8859_1), UTF_8));
			}
		}
		String[] tk = f.getOrDefault("token", "").split(":");
		// Only the signature and a file part are checked; Qiniu also rejects a token past its
		// deadline and a wrong crc32.
		if (tk.length != 3 || !b64(hmac(tk[2].getBytes(UTF_8))).equals(tk[1]) || data == null) {
			send(ex, 401, obj("error", "bad token"));
			return;
		}
		String key = f.getOrDefault("key", "");
		// Without a key this stub makes up a random one, whereas Qiniu names the file by its
		// content hash.
		key = key.isEmpty() ? "u" + files.size() + "_" + (int) (Math.random() * 1e6) : key;
		files.put(key, data);
		// The returned hash is an HMAC of the bytes, not Qiniu's content hash.
		send(ex, 200, obj("key", key, "hash", b64(hmac(data))));
	}

	// byte[] = PNG, else JSON
	private static void send(HttpExchange ex, int code, Object body) throws IOException {
		boolean img = body instanceof byte[];
		byte[] b = img ? (byte[]) body : GSON.toJson(body).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", img ? "image/png" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add("" + kv[i], v == null || v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive("" + v));
		}
		return o;
	}

	// copy fields as strings, missing ones as def (none if null)
	private static JsonObject copy(JsonObject dst, JsonElement src, String def, String... keys) {
		for (String k : keys) {
			JsonElement v = src.getAsJsonObject().get(k);
			if (v != null || def != null) {
				dst.add(k, v == null ? new JsonPrimitive(def) : v.isJsonPrimitive() ? new JsonPrimitive(v.getAsString()) : v);
			}
		}
		return dst;
	}

	private static String s(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null ? "" : v.getAsString();
	}

	private static JsonArray a(JsonElement o, String k) {
		return o.getAsJsonObject().getAsJsonArray(k);
	}

	private static String need(String v, String err) {
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException(err);
		}
		return v;
	}

	private JsonArray people(JsonArray uids, String... keys) {
		JsonArray r = new JsonArray();
		for (JsonElement u : uids) {
			r.add(copy(new JsonObject(), users.getOrDefault(u.getAsString(), obj("uid", u)), "", keys));
		}
		return r;
	}

	private static JsonElement list(String s, String sep) {
		return GSON.toJsonTree(s == null || s.isEmpty() ? new String[0] : s.split(sep));
	}

	private static String now() {
		return String.format("%tF %<tR", new Date());
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	private static byte[] hmac(byte[] b) throws Exception {
		Mac m = Mac.getInstance("HmacSHA1");
		m.init(new SecretKeySpec(SK.getBytes(UTF_8), "HmacSHA1"));
		return m.doFinal(b);
	}
}
