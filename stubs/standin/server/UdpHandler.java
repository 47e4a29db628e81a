/* Stand-in for the family server's UDP side: one JSON object per datagram, replies and pushes back to the app. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request: {"op":..,"seq":n,"self":phone,...}. Reply: {"seq":n,"what":code[,"arg1":n][,"data":..]}.
 * Push (unasked): {"seq":0,"what":code,"data":..}, sent to the address a phone last wrote from.
 */
class UdpHandler implements Runnable, Store.Pusher {
	private final Store store;
	private final DatagramSocket socket;
	private final Map<String, SocketAddress> addresses = new HashMap<String, SocketAddress>();

	UdpHandler(Store store, DatagramSocket socket) {
		this.store = store;
		this.socket = socket;
		store.setPusher(this);
	}

	public void run() {
		byte[] buf = new byte[65507];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				JsonObject req = JsonParser.parseString(text).getAsJsonObject();
				handle(req, p.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.err.println("standin udp: " + e);
				}
			}
		}
	}

	public boolean push(String phone, JsonObject push) {
		SocketAddress a;
		synchronized (addresses) {
			a = addresses.get(phone);
		}
		if (a == null) {
			return false;
		}
		push.addProperty("seq", 0);
		send(a, push);
		return true;
	}

	private void send(SocketAddress to, JsonObject o) {
		try {
			byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(b, b.length, to));
		} catch (Exception e) {
			System.err.println("standin udp send: " + e);
		}
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private void reply(SocketAddress to, JsonObject req, int what, Integer arg1, JsonElement data) {
		JsonObject r = new JsonObject();
		r.add("seq", req.get("seq"));
		r.addProperty("what", what);
		if (arg1 != null) {
			r.addProperty("arg1", arg1);
		}
		if (data != null) {
			r.add("data", data);
		}
		send(to, r);
	}

	private static JsonElement str(String s) {
		return new com.google.gson.JsonPrimitive(s);
	}

	void handle(JsonObject q, SocketAddress from) {
		String op = s(q, "op"), self = s(q, "self");
		Store.Account me = store.account(self);
		if (me != null) {
			synchronized (addresses) {
				addresses.put(me.phone, from);
			}
			store.seen(me.phone);
			for (JsonObject p : store.takePending(me.phone)) {
				push(me.phone, p);
			}
		}
		if (op == null) {
			return;
		}
		synchronized (store) {
			// the caller's record may change while an answer is built
			if ("heart".equals(op)) {
				return;
			}
			if ("start_time".equals(op)) {
				if (me != null) {
					me.onlineSince = System.currentTimeMillis();
				}
				return;
			}
			if ("reset_req".equals(op)) {
				String tel = s(q, "tel");
				if (store.issueCode(tel, "reset") == null) {
					JsonObject m = new JsonObject();
					m.addProperty("key", store.lastSmsCode(tel));
					reply(from, q, 70020, null, m);
				}
				return;
			}
			if ("reset_submit".equals(op)) {
				reply(from, q, 70021, store.resetPassword(s(q, "tel"), s(q, "code")) ? 0 : 1, null);
				return;
			}
			if ("nym_read".equals(op)) {
				Store.Account a = store.account(s(q, "uid"));
				if (a == null) {
					reply(from, q, 80007, null, str("系统中不存在此用户"));
				} else {
					reply(from, q, 80006, null, str(store.roleOf(a)));
				}
				return;
			}
			Store.Family fam = store.familyOf(me);
			if (me == null || fam == null) {
				notSignedIn(op, from, q);
				return;
			}
			if ("msg_send".equals(op)) {
				String sort = s(q, "sort");
				if (!"0".equals(sort) && !"1".equals(sort)) {
					reply(from, q, 50007, null, str("消息类型错误"));
					return;
				}
				Store.Msg m = store.addMessage(me, sort, s(q, "text"), s(q, "time"), s(q, "unickname"), null, null,
						null, null);
				reply(from, q, 20202, null, str(String.valueOf(m.cid)));
			} else if ("msg_load".equals(op)) {
				JsonArray ja = store.history(fam, s(q, "cid"));
				if (ja.size() == 0) {
					reply(from, q, 50006, null, str("暂时没有更多消息"));
				} else {
					reply(from, q, 20201, null, ja);
				}
			} else if ("member_list".equals(op)) {
				JsonArray ja = store.members(fam);
				for (JsonElement e : ja) {
					e.getAsJsonObject().addProperty("fid", fam.fid);
				}
				reply(from, q, 11101, null, ja);
			} else if ("invite".equals(op)) {
				String err = store.addRequest(me.phone, s(q, "add"), s(q, "role"));
				if (err == null) {
					reply(from, q, 80003, null, null);
				} else {
					reply(from, q, 80005, null, str(err));
				}
			} else if ("invite_resp".equals(op)) {
				store.invitationAnswer(me.phone, s(q, "uid"), "1".equals(s(q, "agree")));
			} else if ("apply_resp".equals(op)) {
				String err = store.applicationAnswer(me.phone, s(q, "uid"), "1".equals(s(q, "agree")));
				if (err == null) {
					reply(from, q, 60003, null, null);
				} else {
					reply(from, q, 60004, null, str(err));
				}
			} else if ("review_invitation".equals(op) || "review_apply".equals(op)) {
				// the answer has been seen: nothing left to keep
				return;
			} else if ("delete_member".equals(op)) {
				String uid = s(q, "uid");
				String err = store.deleteMember(me.phone, uid);
				if (err == null) {
					reply(from, q, 13112, null, str(uid));
				} else {
					reply(from, q, 13114, null, str(err));
				}
			} else if ("install_lock".equals(op) || "no_install_lock".equals(op)) {
				Store.Account m = store.account(s(q, "uid"));
				if (m != null && store.sameFamily(me, m)) {
					m.installLock = "install_lock".equals(op);
				}
			} else if ("baby_pwd".equals(op)) {
				Store.Account m = store.account(s(q, "member"));
				String pwd = s(q, "pwd");
				if (m != null && store.sameFamily(me, m) && me.role != 2 && pwd != null && pwd.matches("\\d{6}")) {
					m.lockpwd = pwd;
					reply(from, q, 40002, null, null);
				} else {
					reply(from, q, 50014, null, str("修改失败"));
				}
			} else if ("tel_code".equals(op)) {
				String tel = s(q, "tel");
				String why = store.account(tel) != null ? "该手机号码已被注册" : null;
				if (why == null) {
					String r = store.issueCode(tel, "tel");
					why = r == null ? null : "format".equals(r) ? "手机号码输入有误，请重新输入" : "获取短信验证码频繁，请稍后再试";
				}
				if (why == null) {
					JsonObject m = new JsonObject();
					m.addProperty("key", store.lastSmsCode(tel));
					reply(from, q, 40004, null, m);
				} else {
					reply(from, q, 50016, null, str(why));
				}
			} else if ("tel_change".equals(op)) {
				String tel = s(q, "tel");
				String err = store.changePhone(me.phone, tel, s(q, "code"));
				if (err == null) {
					synchronized (addresses) {
						addresses.put(tel, from);
					}
					JsonObject m = new JsonObject();
					m.addProperty("phone", tel);
					reply(from, q, 40005, null, m);
				} else {
					reply(from, q, 50017, null, str(err));
				}
			} else if ("pwd_change".equals(op)) {
				String err = store.changePassword(me.phone, s(q, "old"), s(q, "new"));
				if (err == null) {
					reply(from, q, 13201, null, null);
				} else {
					reply(from, q, 50003, null, str(err));
				}
			} else if ("nick".equals(op)) {
				String name = s(q, "name");
				if (name == null || name.trim().length() == 0 || name.length() > 16) {
					reply(from, q, 50013, null, str("昵称不合法"));
				} else {
					me.name = name.trim();
					store.oneTime(me, 9);
					reply(from, q, 40001, null, null);
				}
			} else if ("user_state".equals(op)) {
				Store.Account m = store.account(s(q, "uid"));
				if (m != null && store.sameFamily(me, m)) {
					JsonObject o = new JsonObject();
					o.addProperty("uid", m.phone);
					o.addProperty("online", isOnline(m) ? "1" : "0");
					o.addProperty("install_lock", m.installLock ? "1" : "0");
					// the last position the member's phone reported, as in a day's track
					Store.Loc last = null;
					List<Store.Loc> locs = store.locations.get(m.phone);
					for (int i = 0; locs != null && i < locs.size(); i++) {
						if (last == null || locs.get(i).time >= last.time) {
							last = locs.get(i);
						}
					}
					if (last != null) {
						o.addProperty("Latitude", String.valueOf(last.lat));
						o.addProperty("Longitude", String.valueOf(last.lng));
						o.addProperty("LastTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
								java.util.Locale.US).format(new java.util.Date(last.time)));
						o.addProperty("LocType", String.valueOf(last.locType));
					}
					reply(from, q, 11105, null, o);
				}
			} else if ("user_topapp".equals(op)) {
				Store.Account m = store.account(s(q, "uid"));
				if (m != null && store.sameFamily(me, m)) {
					JsonArray apps = new JsonArray();
					for (Map<String, String> r : store.activities) {
						if (m.uid.equals(r.get("uid")) || m.phone.equals(r.get("uid"))) {
							apps.add(r.get("data"));
						}
					}
					JsonObject o = new JsonObject();
					o.addProperty("uid", m.phone);
					o.add("apps", apps);
					reply(from, q, 11106, null, o);
				}
			} else if ("location".equals(op)) {
				try {
					long t = q.has("time") ? q.get("time").getAsLong() : System.currentTimeMillis();
					double lat = q.get("lat").getAsDouble(), lng = q.get("lng").getAsDouble();
					store.addLocation(me.phone, lat, lng, t, q.has("loctype") ? q.get("loctype").getAsInt() : 0);
					// 50025: users of other families whose last position is within 5 km
					JsonArray near = new JsonArray();
					for (Map.Entry<String, List<Store.Loc>> e : store.locations.entrySet()) {
						Store.Account o = store.account(e.getKey());
						if (o == null || o == me || store.sameFamily(me, o) || e.getValue().isEmpty()) {
							continue;
						}
						Store.Loc last = e.getValue().get(0);
						for (Store.Loc x : e.getValue()) {
							last = x.time >= last.time ? x : last;
						}
						double dLat = Math.toRadians(last.lat / 1e6 - lat), dLng = Math.toRadians(last.lng / 1e6 - lng);
						double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
								* Math.cos(Math.toRadians(last.lat / 1e6)) * Math.pow(Math.sin(dLng / 2), 2);
						if (2 * 6371 * Math.asin(Math.sqrt(h)) <= 5) {
							JsonObject n = new JsonObject();
							n.addProperty("NNAME", o.name);
							n.addProperty("FID", o.fid);
							near.add(n);
						}
					}
					if (near.size() > 0) {
						JsonObject p = new JsonObject();
						p.addProperty("what", 50025);
						p.add("data", near);
						store.push(me.phone, p);
					}
				} catch (Exception e) {
					// a malformed position is dropped
				}
			}
		}
	}

	private boolean isOnline(Store.Account m) {
		return store.isOnline(m.phone);
	}

	/** Requests that need a signed-in caller get their failure code. */
	private void notSignedIn(String op, SocketAddress from, JsonObject q) {
		String err = "您还没有登录，请重新登录";
		Map<String, Integer> codes = new HashMap<String, Integer>();
		codes.put("msg_send", 50007);
		codes.put("msg_load", 50006);
		codes.put("invite", 80005);
		codes.put("apply_resp", 60004);
		codes.put("delete_member", 13114);
		codes.put("baby_pwd", 50014);
		codes.put("tel_code", 50016);
		codes.put("tel_change", 50017);
		codes.put("pwd_change", 50003);
		codes.put("nick", 50013);
		Integer c = codes.get(op);
		if (c != null) {
			reply(from, q, c, null, str(err));
		}
	}
}
