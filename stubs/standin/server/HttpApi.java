/* Stand-in for the family server's HTTP side (gpc_* APIs, pages, avatars, reverse geocoding), reached through a proxy. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers on any Host (requests usually arrive in proxy form, with absolute URLs). Encrypted APIs:
 * POST .../api/gpc_set_api.php (form from, ut|uid, data) and GET .../api/gpc_get_api.phps?A_B_op, each reply
 * encrypted with the same (id, secret) pair the app decrypts with.
 */
class HttpApi implements HttpHandler {
	private final Store store;

	HttpApi(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
			if (query != null && !path.endsWith("/gpc_get_api.phps")) {
				for (Map.Entry<String, String> e : parseForm(query).entrySet()) {
					if (!form.containsKey(e.getKey())) {
						form.put(e.getKey(), e.getValue());
					}
				}
			}
			String text;
			if (path.endsWith("/api/gpc_set_api.php")) {
				text = setApi(form);
			} else if (path.endsWith("/api/gpc_get_api.phps")) {
				text = getApi(query == null ? "" : URLDecoder.decode(query, "UTF-8"));
			} else if (path.endsWith("/api/gpc_device.php")) {
				text = record(form, "device");
			} else if (path.endsWith("/api/gpc_online.php")) {
				text = record(form, "online");
			} else if (path.endsWith("/api/gpc_feedback.php")) {
				text = record(form, "feedback");
			} else if (path.endsWith("/api/gpc_activity.php")) {
				text = record(form, "activity");
			} else if (path.endsWith("/api/gpc_update.php")) {
				text = update(form);
			} else if (path.endsWith("/api/gpc_get_promotion.php")) {
				text = promotion(form);
			} else if (path.contains("/geocoder/") || path.endsWith("/api/gpc_geocoder.php")) {
				text = geocode(form);
				type = "application/json; charset=utf-8";
			} else if (path.contains("/files/")) {
				byte[] file = store.files.get(path.substring(path.lastIndexOf('/') + 1));
				if (file != null) {
					send(ex, 200, "application/octet-stream", file);
					return;
				}
				code = 404;
				text = "not found";
			} else if (path.startsWith("/avatar/") || path.contains("/avatar/")) {
				byte[] img = avatar(path.substring(path.lastIndexOf('/') + 1));
				if (img == null) {
					code = 404;
					text = "not found";
				} else {
					send(ex, 200, "image/jpeg", img);
					return;
				}
			} else if (path.contains("/goods/") && path.endsWith(".png")) {
				// a goods picture of the coin mall: a square in a colour of its own
				java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(48, 48,
						java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = bi.getGraphics();
				g.setColor(new java.awt.Color(path.hashCode() & 0xFFFFFF));
				g.fillRect(0, 0, 48, 48);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				javax.imageio.ImageIO.write(bi, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
				return;
			} else if (path.contains("/page/")) {
				text = page(path.substring(path.lastIndexOf('/') + 1), form);
				type = "text/html; charset=utf-8";
			} else {
				code = 404;
				text = "not found";
			}
			out = text.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, code, type, out);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.length() == 0) {
			return m;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				// keep '+' of Base64 data when the sender did not escape it
				String k = URLDecoder.decode(kv.substring(0, i), "UTF-8");
				String raw = kv.substring(i + 1);
				String v = "data".equals(k) && raw.indexOf('%') < 0 ? raw : URLDecoder.decode(raw, "UTF-8");
				m.put(k, v);
			}
		}
		return m;
	}

	private static Map<String, String> jsonMap(String json) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive()
					? e.getValue().getAsString() : e.getValue().toString());
		}
		return m;
	}

	private static JsonObject status(String s) {
		JsonObject o = new JsonObject();
		o.addProperty("status", s);
		return o;
	}

	// ------------------------------------------------------------------ POST gpc_set_api.php

	private String setApi(Map<String, String> f) {
		String from = f.get("from");
		String data = f.get("data");
		if ("get_code".equals(from) || "register".equals(from)) {
			String ut = f.get("ut");
			String plain = ut == null || data == null ? null : Crypto.decode(ut, from, data);
			JsonObject r;
			if (plain == null) {
				r = status("false");
				r.addProperty("reason", "other");
			} else {
				Map<String, String> d = jsonMap(plain.substring(0, plain.lastIndexOf('}') + 1));
				if ("get_code".equals(from)) {
					String type = d.get("type");
					String reason = store.issueCode(d.get("phone"), "register".equals(type) ? "register" : "find");
					r = status(reason == null ? "true" : "false");
					if (reason != null) {
						r.addProperty("reason", reason);
					}
				} else if ("phone".equals(d.get("type"))) {
					r = store.login(d.get("phone"), d.get("code"), d.get("channel"));
				} else if (d.get("openid") != null) {
					r = store.rdLogin(d.get("type"), d.get("openid"), d.get("access_token"), d.get("channel"));
				} else {
					r = status("false");
					r.addProperty("reason", "other");
				}
			}
			return ut == null ? "" : Crypto.encode(ut, from, r.toString());
		}
		if ("response_code".equals(from)) {
			String ut = f.get("ut");
			String plain = ut == null || data == null ? null : Crypto.decode(ut, "response", data);
			JsonObject r = status("false");
			if (plain != null) {
				Map<String, String> d = jsonMap(plain.substring(0, plain.lastIndexOf('}') + 1));
				if (d.get("phone") != null) {
					store.sdkReport(d.get("phone"), d.get("status"));
					r = status("true");
				}
			}
			return ut == null ? "" : Crypto.encode(ut, "response", r.toString());
		}
		if ("add_referee".equals(from)) {
			Store.Account a = store.byUid(f.get("uid"));
			if (a == null) {
				return "";
			}
			String plain = data == null ? null : Crypto.decode(a.uid, a.urad, data);
			JsonObject r;
			if (plain == null) {
				r = status("false");
				r.addProperty("reason", "other");
			} else {
				String why = store.addReferee(a, jsonMap(plain.substring(0, plain.lastIndexOf('}') + 1)).get("code"));
				r = status(why == null ? "true" : "false");
				if (why != null) {
					r.addProperty("reason", why);
				}
			}
			return Crypto.encode(a.uid, a.urad, r.toString());
		}
		if ("integral".equals(from) || "integral_get_award".equals(from) || "change_phone".equals(from)
				|| "fence_del".equals(from) || from != null && from.startsWith("mall_")) {
			Store.Account a = store.byUid(f.get("uid"));
			if (a == null) {
				return "";
			}
			if (!"integral".equals(from) && !"integral_get_award".equals(from)) {
				String plain = data == null ? null : Crypto.decode(a.uid, a.irad, data);
				JsonObject r;
				if (plain == null) {
					r = status("false");
					r.addProperty("reason", "other");
				} else {
					r = signedIn(a, from, jsonMap(plain.substring(0, plain.lastIndexOf('}') + 1)));
				}
				return Crypto.encode(a.uid, a.irad, r.toString());
			}
			String plain = data == null ? null : Crypto.decode(a.uid, a.irad, data);
			boolean ok = false;
			if (plain != null) {
				Map<String, String> d = jsonMap(plain.substring(0, plain.lastIndexOf('}') + 1));
				if ("integral".equals(from)) {
					store.addClicks(a, d);
					ok = true;
				} else if (d.containsKey("coin")) {
					ok = store.claim(a, "coin", Integer.parseInt(d.get("coin")));
				} else if (d.containsKey("medal")) {
					ok = store.claim(a, "medal", Integer.parseInt(d.get("medal")));
				}
			}
			return Crypto.encode(a.uid, a.irad, status(ok ? "true" : "false").toString());
		}
		return status("false").toString();
	}

	/** POSTs of a signed-in user keyed by (uid, irad): change_phone, fence_del, mall_*. */
	private JsonObject signedIn(Store.Account a, String from, Map<String, String> d) {
		JsonObject r;
		String why;
		synchronized (store) {
			if ("change_phone".equals(from)) {
				String phone = d.get("phone");
				if (store.account(phone) != null) {
					why = "used";
				} else {
					String err = store.changePhone(a.phone, phone, d.get("code"));
					why = err == null ? null : "验证码不正确".equals(err) ? "code" : "other";
				}
			} else if ("fence_del".equals(from)) {
				why = store.deleteFence(a, d.get("target"), d.get("id")) ? null : "none";
			} else if ("mall_goods".equals(from) || "mall_exchanged".equals(from)) {
				int page = 1;
				try {
					page = Integer.parseInt(d.get("page"));
				} catch (Exception e) {
					// first page
				}
				return "mall_goods".equals(from) ? store.goodsPage(page) : store.exchangedPage(a, page);
			} else if ("mall_exchange".equals(from)) {
				int id;
				try {
					id = Integer.parseInt(d.get("id"));
				} catch (Exception e) {
					id = -1;
				}
				why = store.exchange(a, id, d.get("tel"), d.get("address"), d.get("linkman"));
				if (why == null) {
					r = status("true");
					r.addProperty("msg", "兑换成功");
					return r;
				}
			} else {
				why = "other";
			}
		}
		r = status(why == null ? "true" : "false");
		if (why != null) {
			r.addProperty("reason", why);
		}
		return r;
	}

	// ------------------------------------------------------------------ GET gpc_get_api.phps?id_secret_op

	private String getApi(String q) {
		int i = q.indexOf('_'), j = q.lastIndexOf('_');
		if (i < 0 || j <= i) {
			return "";
		}
		String id = q.substring(0, i), secret = q.substring(i + 1, j), op = q.substring(j + 1);
		JsonElement r;
		synchronized (store) {
			r = getOp(id, secret, op);
		}
		return Crypto.encode(id, secret, r.toString());
	}

	private JsonElement getOp(String id, String secret, String op) {
		if ("member".equals(op) || "device".equals(op)) {
			Store.Family f = store.family(id);
			if (f == null || !f.frad.equals(secret)) {
				return status("false");
			}
			if ("member".equals(op)) {
				return store.members(f);
			}
			JsonArray ja = new JsonArray();
			for (String p : f.members) {
				Store.Account m = store.account(p);
				Map<String, String> d = store.devices.get(m.uid);
				if (d == null) {
					d = store.devices.get(m.phone);
				}
				if (d != null) {
					JsonObject o = new JsonObject();
					o.addProperty("uid", m.phone);
					o.addProperty("os", d.get("os_name"));
					ja.add(o);
				}
			}
			return ja.size() == 0 ? status("false") : ja;
		}
		if ("login".equals(op)) {
			return store.passwordLogin(id, secret);
		}
		Store.Account acc = store.find(id);
		if ("variety".equals(op) || "policy".equals(op) || "fence".equals(op) || "referee".equals(op)
				|| "appdetails".equals(op)) {
			if (acc == null || !acc.urad.equals(secret)) {
				return status("false");
			}
			if ("variety".equals(op)) {
				JsonObject o = new JsonObject();
				o.addProperty("role", String.valueOf(acc.role));
				o.addProperty("fid", acc.fid);
				o.addProperty("frad", store.family(acc.fid).frad);
				return o;
			}
			if ("referee".equals(op)) {
				JsonObject o = new JsonObject();
				o.addProperty("referee_code", acc.refereeCode);
				return o;
			}
			if ("fence".equals(op)) {
				return store.fencesOf(acc.phone);
			}
			if ("appdetails".equals(op)) {
				return store.appUsageOf(acc.phone);
			}
			return store.lockPlansOf(acc.phone);
		}
		if (op.startsWith("Integral") || "integral".equals(op) || op.startsWith("Mall")) {
			if (acc == null || !acc.irad.equals(secret)) {
				return status("false");
			}
			if ("integral".equals(op)) {
				return store.integral(acc);
			}
			if ("IntegralMedal".equals(op)) {
				return store.medals(acc);
			}
			if ("IntegralCoinLog".equals(op)) {
				return store.coinLog(acc);
			}
			if ("MallChangedId".equals(op)) {
				return store.exchangedIds(acc);
			}
			return status("true");
		}
		return status("false");
	}

	// ------------------------------------------------------------------ client.* plain APIs

	private boolean keyOk(Map<String, String> f) {
		String k = Crypto.md5hex(f.get("uuid") + "mo" + f.get("imei") + "family" + f.get("imsi") + "an" + f.get("uid"));
		return k.equals(f.get("key"));
	}

	private String record(Map<String, String> f, String kind) {
		if (!keyOk(f)) {
			return status("false").toString();
		}
		Map<String, String> copy = new HashMap<String, String>(f);
		copy.put("time", String.valueOf(System.currentTimeMillis()));
		synchronized (store) {
			if ("device".equals(kind)) {
				// before a sign-in (uid "0") the device is known by its uuid only
				store.devices.put(store.find(f.get("uid")) != null ? f.get("uid") : "uuid:" + f.get("uuid"), copy);
			} else if ("online".equals(kind)) {
				store.onlineReports.add(copy);
				// a device registered before its sign-in (uid "0") now reports for this user: it is theirs
				for (Map<String, String> d : new java.util.ArrayList<Map<String, String>>(store.devices.values())) {
					if (f.get("uuid") != null && f.get("uuid").equals(d.get("uuid"))) {
						store.devices.put(f.get("uid"), d);
						break;
					}
				}
				// the reporter is online; the answer carries the family's online states
				Store.Account a = store.find(f.get("uid"));
				Store.Family fam = store.familyOf(a);
				if (fam != null) {
					store.seen(a.phone);
					JsonObject o = status("true");
					o.add("data", store.onlineStates(fam));
					return o.toString();
				}
			} else if ("feedback".equals(kind)) {
				store.feedbacks.add(copy);
			} else if ("app_details".equals(f.get("from"))) {
				// app use from a member's phone
				return status(String.valueOf(store.addAppUsage(f.get("uid"), f.get("data")))).toString();
			} else {
				store.activities.add(copy);
			}
		}
		return status("true").toString();
	}

	private static int versionCompare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String update(Map<String, String> f) {
		if (!keyOk(f)) {
			return status("false").toString();
		}
		JsonObject o = status("true");
		String latest = store.latestVersion, mine = f.get("cs_version");
		if (latest != null && mine != null && versionCompare(latest, mine) > 0) {
			o.addProperty("version", latest);
			o.addProperty("ext_version", latest);
			o.addProperty("change_log", store.latestChangeLog);
			o.addProperty("url", store.latestUrl);
			o.addProperty("force", "false");
			o.addProperty("view", "0,1,2");
		}
		return o.toString();
	}

	private String promotion(Map<String, String> f) {
		if (!keyOk(f)) {
			return status("false").toString();
		}
		JsonObject o = status("true");
		JsonArray data = new JsonArray();
		for (String url : store.promotionImages) {
			data.add(url);
		}
		o.add("data", data);
		return o.toString();
	}

	private String geocode(Map<String, String> f) {
		JsonObject o = new JsonObject();
		try {
			double lat, lng;
			if (f.get("location") != null) {
				String[] ll = f.get("location").split(",");
				lat = Double.parseDouble(ll[0].trim());
				lng = Double.parseDouble(ll[1].trim());
			} else {
				lat = Double.parseDouble(f.get("lat").trim());
				lng = Double.parseDouble(f.get("lng").trim());
			}
			JsonObject res = new JsonObject(), loc = new JsonObject();
			loc.addProperty("lat", lat);
			loc.addProperty("lng", lng);
			res.add("location", loc);
			res.addProperty("formatted_address", Store.address(lat, lng));
			res.add("addressComponent", Store.addressComponent(lat, lng));
			o.addProperty("status", 0);
			o.add("result", res);
		} catch (Exception e) {
			o.addProperty("status", 2);
			o.addProperty("message", "Parameter Invalid");
		}
		return o.toString();
	}

	private byte[] avatar(String name) {
		synchronized (store) {
			for (Store.Account a : store.accounts.values()) {
				if (a.avatarBytes != null && a.avatar.endsWith("/" + name)) {
					return a.avatarBytes;
				}
			}
		}
		return null;
	}

	private static String page(String name, Map<String, String> f) {
		String title;
		if (name.startsWith("gpc_manual")) {
			title = "使用者指南";
		} else if (name.startsWith("gpc_protocol")) {
			title = "免责声明";
		} else if (name.startsWith("tta_help") || name.startsWith("gpc_help")) {
			String open = f.get("open");
			title = "帮助" + (open == null ? "" : " - " + open);
		} else if (name.startsWith("tta_security")) {
			// how to put the app on the whitelist of each security app the phone has
			String pks = f.get("pk_name");
			title = "白名单设置" + (pks == null || pks.length() == 0 ? "" : " - " + pks.replace(",", "、"));
		} else {
			title = name;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>天天爱 " + title + "</p></body></html>";
	}
}
