/* Stand-in for the family server's data: accounts, families, chat, invitations, locations and records, in memory. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All server state. Accounts are keyed by phone number (the app's "uid" on the sockets); each also has the
 * numeric server uid and the random keys urad (user), irad (integral) and, through its family, fid/frad.
 * Every method is synchronized on the store.
 */
public class Store {

	/** Delivers a push to a signed-in phone; the UDP side installs it. */
	public interface Pusher {
		/** @return true when sent, false when the phone has no known address (the push is then kept) */
		boolean push(String phone, JsonObject push);
	}

	public static class Account {
		public String phone, uid, urad, irad, name, password, avatar = "", lockpwd = "", refereeCode;
		public String fid;
		public int role;
		public boolean installLock;
		public long onlineSince;
		public int coin, points;
		public final int[] medals = new int[4];
		public final Map<String, Integer> clicks = new LinkedHashMap<String, Integer>();
		public final Map<String, Integer> awardsTaken = new HashMap<String, Integer>();
		public String channel;
		public String signedDate;
		/** Uses of the daily tasks (codes 1-4) on dailyDate */
		public final Map<String, Integer> daily = new HashMap<String, Integer>();
		public String dailyDate;
		public byte[] avatarBytes;
	}

	public static class Family {
		public String fid, frad;
		public final List<String> members = new ArrayList<String>();
		public final List<Msg> msgs = new ArrayList<Msg>();
		public int nextCid = 1;
	}

	public static class Msg {
		public int cid;
		public String uid, unickname, text, time, sort, voiceMins;
		public byte[] voice, image, preview;
	}

	public static class Sms {
		public final String phone, code, purpose, text;
		public final long time;

		Sms(String phone, String code, String purpose, String text) {
			this.phone = phone;
			this.code = code;
			this.purpose = purpose;
			this.text = text;
			this.time = System.currentTimeMillis();
		}

		public String toString() {
			return phone + " [" + purpose + "] " + text;
		}
	}

	/** An invitation (from a family to a phone) or an application (from a phone to a family). */
	public static class Request {
		public String from, fromFid, to, role;
		public boolean apply;
	}

	public static class Loc {
		public long time;
		public int lat, lng, locType;
	}

	private final SecureRandom rnd = new SecureRandom();
	private int nextUid = 100001, nextFid = 500001, nextCode = 0;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Family> families = new LinkedHashMap<String, Family>();
	final List<Sms> outbox = new ArrayList<Sms>();
	private final Map<String, String> codes = new HashMap<String, String>();
	final List<Request> requests = new ArrayList<Request>();
	private final Map<String, List<JsonObject>> pending = new HashMap<String, List<JsonObject>>();
	final Map<String, List<Loc>> locations = new HashMap<String, List<Loc>>();
	final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> onlineReports = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> activities = new ArrayList<Map<String, String>>();
	/** Latest client release offered by gpc_update.php; null = the client is up to date. */
	public volatile String latestVersion, latestUrl, latestChangeLog = "[]";
	/** Files served over HTTP under /files/NAME (release packages, promotion images). */
	public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** Image URLs of the running promotion (gpc_get_promotion.php); empty = none. */
	public final List<String> promotionImages = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Minimum seconds between two SMS codes of one kind to one phone, and codes per phone per day. */
	public volatile int smsInterval = 30, smsDailyLimit = 10;
	/** A member counts as online this long after their last report or UDP contact. */
	public volatile long onlineWindowMs = 5 * 60 * 1000;
	private final Map<String, Long> lastSeen = new HashMap<String, Long>();
	private Pusher pusher;

	synchronized void seen(String phone) {
		lastSeen.put(phone, System.currentTimeMillis());
	}

	public synchronized boolean isOnline(String phone) {
		Long t = lastSeen.get(phone);
		return t != null && System.currentTimeMillis() - t < onlineWindowMs;
	}

	/** Online states of the members of a family: [{"uid":phone,"online":"1"|"0"}]. */
	synchronized JsonArray onlineStates(Family f) {
		JsonArray ja = new JsonArray();
		for (String p : f.members) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", p);
			o.addProperty("online", isOnline(p) ? "1" : "0");
			ja.add(o);
		}
		return ja;
	}

	synchronized void setPusher(Pusher p) {
		pusher = p;
	}

	// ------------------------------------------------------------------ test/run access

	/** Every SMS the server has "sent" (none really leaves the machine), oldest first. */
	public synchronized List<Sms> smsOutbox() {
		return new ArrayList<Sms>(outbox);
	}

	/** The code of the latest SMS to this phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).phone.equals(phone)) {
				return outbox.get(i).code;
			}
		}
		return null;
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	public synchronized Family family(String fid) {
		return families.get(fid);
	}

	/** Records a position of a member (degrees), as a location upload does. */
	public synchronized void addLocation(String phone, double lat, double lng, long timeMillis, int locType) {
		Loc l = new Loc();
		l.time = timeMillis;
		l.lat = (int) Math.round(lat * 1e6);
		l.lng = (int) Math.round(lng * 1e6);
		l.locType = locType;
		List<Loc> list = locations.get(phone);
		if (list == null) {
			list = new ArrayList<Loc>();
			locations.put(phone, list);
		}
		list.add(l);
	}

	// ------------------------------------------------------------------ helpers

	String rad() {
		String a = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(8);
		for (int i = 0; i < 8; i++) {
			sb.append(a.charAt(rnd.nextInt(a.length())));
		}
		return sb.toString();
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	synchronized Account byUid(String uid) {
		for (Account a : accounts.values()) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** An account by phone or by server uid. */
	synchronized Account find(String id) {
		if (id == null) {
			return null;
		}
		Account a = accounts.get(id);
		return a != null ? a : byUid(id);
	}

	private Family newFamily(Account a) {
		Family f = new Family();
		f.fid = String.valueOf(nextFid++);
		f.frad = rad();
		f.members.add(a.phone);
		families.put(f.fid, f);
		a.fid = f.fid;
		a.role = 0;
		return f;
	}

	private void leaveFamily(Account a) {
		Family f = families.get(a.fid);
		if (f != null) {
			f.members.remove(a.phone);
			if (f.members.isEmpty()) {
				families.remove(f.fid);
			} else if (a.role == 0) {
				// the family keeps an administrator
				boolean admin = false;
				for (String p : f.members) {
					admin |= accounts.get(p).role == 0;
				}
				if (!admin) {
					accounts.get(f.members.get(0)).role = 0;
				}
			}
		}
		a.fid = null;
	}

	private void join(Account a, Family f, int role) {
		if (f.fid.equals(a.fid)) {
			return;
		}
		leaveFamily(a);
		f.members.add(a.phone);
		a.fid = f.fid;
		a.role = role;
	}

	Family familyOf(Account a) {
		return a == null ? null : families.get(a.fid);
	}

	boolean sameFamily(Account a, Account b) {
		return a != null && b != null && a.fid != null && a.fid.equals(b.fid);
	}

	void push(String phone, JsonObject p) {
		if (pusher == null || !pusher.push(phone, p)) {
			List<JsonObject> l = pending.get(phone);
			if (l == null) {
				l = new ArrayList<JsonObject>();
				pending.put(phone, l);
			}
			l.add(p);
		}
	}

	/** Pushes kept for a phone while it had no address; removes them. */
	synchronized List<JsonObject> takePending(String phone) {
		List<JsonObject> l = pending.remove(phone);
		return l == null ? new ArrayList<JsonObject>() : l;
	}

	private void pushFamily(Family f, String except, JsonObject p) {
		for (String m : f.members) {
			if (!m.equals(except)) {
				push(m, p);
			}
		}
	}

	// ------------------------------------------------------------------ SMS codes and sign-in

	/**
	 * Issues a code to the outbox. @return null when sent, else the refusal reason ("format", "none", "time_limit",
	 * "send_limit").
	 */
	public synchronized String issueCode(String phone, String purpose) {
		if (!isPhone(phone)) {
			return "format";
		}
		if (!"register".equals(purpose) && !"tel".equals(purpose) && !accounts.containsKey(phone)) {
			return "none";
		}
		long now = System.currentTimeMillis();
		int todayCount = 0;
		String day = today();
		for (Sms s : outbox) {
			if (s.phone.equals(phone)) {
				if (s.purpose.equals(purpose) && now - s.time < smsInterval * 1000L) {
					return "time_limit";
				}
				if (new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(s.time)).equals(day)) {
					todayCount++;
				}
			}
		}
		if (todayCount >= smsDailyLimit) {
			return "send_limit";
		}
		String code = String.format(Locale.US, "%06d", (rnd.nextInt(900000) + 100000 + nextCode++) % 1000000);
		codes.put(purpose + ":" + phone, code);
		outbox.add(new Sms(phone, code, purpose, "“天天爱”验证码为:" + code));
		return null;
	}

	/** Asks the SMS code service (the app's SMS SDK) whether it sent this code to this phone. */
	public interface SmsService {
		boolean verify(String phone, String code);
	}

	/**
	 * Verifies codes sent by the app's SMS SDK, as the real server asks the SMS service. By default it reads the
	 * in-process SDK stand-in's outbox (cn.smssdk.SMSSDK.lastCode) when that class is loaded in the same JVM.
	 */
	public volatile SmsService smsService = new SmsService() {
		public boolean verify(String phone, String code) {
			try {
				Class<?> c = Class.forName("cn.smssdk.SMSSDK", false, Store.class.getClassLoader());
				Object sent = c.getMethod("lastCode", String.class).invoke(null, phone);
				return sent != null && sent.equals(code);
			} catch (Throwable e) {
				return false;
			}
		}
	};
	/** phone -> the SDK's last reported send status ("2" sent, "0" failed) */
	final Map<String, String> sdkReports = new HashMap<String, String>();

	synchronized void sdkReport(String phone, String status) {
		sdkReports.put(phone, status);
	}

	/** Whether the SMS SDK's report of sending a code to this phone has arrived. */
	public synchronized boolean sdkReported(String phone) {
		return sdkReports.containsKey(phone);
	}

	/**
	 * Checks a code; the latest code for a phone stays valid (the app signs in again with it). A code the SMS SDK
	 * reported sending is checked with the SMS service and then kept like one of ours.
	 */
	synchronized String checkCode(String phone, String purpose, String code) {
		String c = codes.get(purpose + ":" + phone);
		if (c != null && c.equals(code)) {
			return null;
		}
		if (code != null && "2".equals(sdkReports.get(phone)) && smsService.verify(phone, code)) {
			codes.put(purpose + ":" + phone, code);
			return null;
		}
		return c == null && !sdkReports.containsKey(phone) ? "disabled" : "code";
	}

	/** Phone + SMS code sign-in; creates the account (with its own family) on first use. */
	public synchronized JsonObject login(String phone, String code, String channel) {
		JsonObject r = new JsonObject();
		String bad = isPhone(phone) ? checkCode(phone, "register", code) : "other";
		if (bad != null) {
			r.addProperty("status", "false");
			r.addProperty("reason", bad);
			return r;
		}
		Account a = accounts.get(phone);
		if (a == null) {
			a = new Account();
			a.phone = phone;
			a.uid = String.valueOf(nextUid++);
			a.urad = rad();
			a.irad = rad();
			a.name = phone.substring(7);
			a.password = phone;
			a.refereeCode = Integer.toString(Integer.parseInt(a.uid), 36).toUpperCase(Locale.US);
			accounts.put(phone, a);
		}
		if (a.fid == null || !families.containsKey(a.fid)) {
			newFamily(a);
		}
		if (channel != null) {
			a.channel = channel;
		}
		return loginInfo(a);
	}

	/** openid (per platform) -> phone of the account made for it */
	private final Map<String, String> openids = new HashMap<String, String>();
	private int nextVirtual = 1;

	/**
	 * Third-party sign-in (weixin/weibo/qq): the first sign-in makes an account whose number is a virtual
	 * 11-digit one starting with "10" (the app uses the number as the member id).
	 */
	public synchronized JsonObject rdLogin(String type, String openid, String token, String channel) {
		if (openid == null || openid.length() == 0 || token == null || token.length() == 0) {
			JsonObject r = new JsonObject();
			r.addProperty("status", "false");
			r.addProperty("reason", "other");
			return r;
		}
		String key = type + ":" + openid;
		String phone = openids.get(key);
		Account a = phone == null ? null : accounts.get(phone);
		if (a == null) {
			phone = String.format(Locale.US, "10%09d", nextVirtual++);
			a = new Account();
			a.phone = phone;
			a.uid = String.valueOf(nextUid++);
			a.urad = rad();
			a.irad = rad();
			a.name = type + phone.substring(7);
			a.password = phone;
			a.refereeCode = Integer.toString(Integer.parseInt(a.uid), 36).toUpperCase(Locale.US);
			accounts.put(phone, a);
			openids.put(key, phone);
		}
		if (a.fid == null || !families.containsKey(a.fid)) {
			newFamily(a);
		}
		if (channel != null) {
			a.channel = channel;
		}
		return loginInfo(a);
	}

	/** Who entered whose referee code: phone -> referee's phone */
	final Map<String, String> referees = new HashMap<String, String>();

	/** @return null or the reason ("none", "self", "used") */
	synchronized String addReferee(Account a, String code) {
		if (referees.containsKey(a.phone)) {
			return "used";
		}
		for (Account b : accounts.values()) {
			if (b.refereeCode.equalsIgnoreCase(code == null ? "" : code.trim())) {
				if (b == a) {
					return "self";
				}
				referees.put(a.phone, b.phone);
				b.coin += AWARD[19];
				return null;
			}
		}
		return "none";
	}

	/** Location reminders (fences) of a member: phone -> fences */
	final Map<String, List<JsonObject>> fences = new HashMap<String, List<JsonObject>>();

	/** Adds a fence for a member (degrees, radius in metres); returns its id. */
	public synchronized String addFence(String phone, double lat, double lng, int radius, String desc) {
		List<JsonObject> l = fences.get(phone);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			fences.put(phone, l);
		}
		JsonObject o = new JsonObject();
		String id = String.valueOf(l.size() + 1 + nextCode++);
		o.addProperty("id", id);
		o.addProperty("longitude", String.valueOf(lng));
		o.addProperty("latitude", String.valueOf(lat));
		o.addProperty("radius", String.valueOf(radius));
		o.addProperty("desc", desc);
		o.addProperty("enable", "1");
		l.add(o);
		return id;
	}

	synchronized JsonArray fencesOf(String phone) {
		JsonArray ja = new JsonArray();
		List<JsonObject> l = fences.get(phone);
		if (l != null) {
			for (JsonObject o : l) {
				ja.add(o);
			}
		}
		return ja;
	}

	/** Lock plans of a member (set by a parent): phone -> plans {id, start_time, stop_time, week, enable} */
	final Map<String, List<JsonObject>> lockPlans = new HashMap<String, List<JsonObject>>();

	/** Adds a lock plan for a member: times "HHmm", week the day digits (1 = Monday), enable "1"/"0". */
	public synchronized String addLockPlan(String phone, String start, String stop, String week, String enable) {
		List<JsonObject> l = lockPlans.get(phone);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			lockPlans.put(phone, l);
		}
		JsonObject o = new JsonObject();
		String id = String.valueOf(l.size() + 1 + nextCode++);
		o.addProperty("id", id);
		o.addProperty("start_time", start);
		o.addProperty("stop_time", stop);
		o.addProperty("week", week);
		o.addProperty("enable", enable);
		l.add(o);
		return id;
	}

	synchronized JsonArray lockPlansOf(String phone) {
		JsonArray ja = new JsonArray();
		List<JsonObject> l = lockPlans.get(phone);
		if (l != null) {
			for (JsonObject o : l) {
				ja.add(o);
			}
		}
		return ja;
	}

	/** App use reported from a member's phone: phone -> sessions {pkg, name, start, stop} (ms) */
	final Map<String, List<JsonObject>> appUsage = new HashMap<String, List<JsonObject>>();

	/** Keeps the sessions of an upload (a JSON array); a session already kept is not added twice. */
	synchronized boolean addAppUsage(String uid, String data) {
		Account a = find(uid);
		if (a == null || data == null) {
			return false;
		}
		List<JsonObject> l = appUsage.get(a.phone);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			appUsage.put(a.phone, l);
		}
		for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(data).getAsJsonArray()) {
			if (!l.contains(e.getAsJsonObject())) {
				l.add(e.getAsJsonObject());
			}
		}
		return true;
	}

	public synchronized JsonArray appUsageOf(String phone) {
		JsonArray ja = new JsonArray();
		List<JsonObject> l = appUsage.get(phone);
		if (l != null) {
			for (JsonObject o : l) {
				ja.add(o);
			}
		}
		return ja;
	}

	synchronized boolean deleteFence(Account me, String target, String id) {
		Account t = find(target);
		if (t == null || !(t == me || sameFamily(me, t))) {
			return false;
		}
		List<JsonObject> l = fences.get(t.phone);
		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i).get("id").getAsString().equals(id)) {
					l.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/** Goods of the coin mall (tests and runs may add more). */
	public final List<JsonObject> goods = new ArrayList<JsonObject>();
	/** Exchanges made: {phone, goods id, sn, tel, address, linkman} */
	final List<String[]> exchanges = new ArrayList<String[]>();

	/** Puts a good into the mall. */
	public synchronized void addGoods(int id, String name, int price, int limLevel, int amount, boolean entity) {
		JsonObject g = new JsonObject();
		g.addProperty("id", id);
		g.addProperty("name", name);
		g.addProperty("price", price);
		g.addProperty("lim_level", limLevel);
		g.addProperty("amount", amount);
		g.addProperty("sale_amount", 0);
		g.addProperty("is_entity", entity ? 1 : 0);
		g.addProperty("image", "http://mall.example/goods/" + id + ".png");
		g.addProperty("instruction", name);
		g.addProperty("detail", name);
		goods.add(g);
	}

	private JsonObject goodsById(int id) {
		for (JsonObject g : goods) {
			if (g.get("id").getAsInt() == id) {
				return g;
			}
		}
		return null;
	}

	static final int PAGE = 10;

	synchronized JsonObject goodsPage(int page) {
		return page(goods, page);
	}

	private static JsonObject page(List<JsonObject> all, int page) {
		JsonObject o = new JsonObject();
		o.addProperty("total_page", (all.size() + PAGE - 1) / PAGE);
		JsonArray ja = new JsonArray();
		for (int i = Math.max(0, (page - 1) * PAGE); i < all.size() && i < page * PAGE; i++) {
			ja.add(all.get(i));
		}
		o.add("goods", ja);
		return o;
	}

	synchronized JsonObject exchangedPage(Account a, int page) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (String[] e : exchanges) {
			if (e[0].equals(a.phone)) {
				JsonObject g = goodsById(Integer.parseInt(e[1]));
				JsonObject c = g == null ? new JsonObject() : g.deepCopy();
				c.addProperty("id", Integer.parseInt(e[1]));
				boolean post = g != null && g.get("is_entity").getAsInt() == 1;
				c.addProperty("sn", post ? "" : e[2]);
				c.addProperty("courier_name", post ? "顺丰速运" : "");
				c.addProperty("courier_number", post ? e[2] : "");
				mine.add(c);
			}
		}
		return page(mine, page);
	}

	synchronized JsonArray exchangedIds(Account a) {
		JsonArray ja = new JsonArray();
		for (String[] e : exchanges) {
			if (e[0].equals(a.phone)) {
				ja.add(Integer.parseInt(e[1]));
			}
		}
		return ja;
	}

	/** @return null or the reason ("coin", "level", "sold_out", "exchanged", "other") */
	synchronized String exchange(Account a, int id, String tel, String address, String linkman) {
		JsonObject g = goodsById(id);
		if (g == null) {
			return "other";
		}
		for (String[] e : exchanges) {
			if (e[0].equals(a.phone) && e[1].equals(String.valueOf(id))) {
				return "exchanged";
			}
		}
		if (g.get("amount").getAsInt() - g.get("sale_amount").getAsInt() <= 0) {
			return "sold_out";
		}
		if (a.points / 100 + 1 < g.get("lim_level").getAsInt()) {
			return "level";
		}
		int price = g.get("price").getAsInt();
		if (a.coin < price) {
			return "coin";
		}
		a.coin -= price;
		g.addProperty("sale_amount", g.get("sale_amount").getAsInt() + 1);
		String sn = Integer.toString(rnd.nextInt(Integer.MAX_VALUE), 36).toUpperCase(Locale.US);
		exchanges.add(new String[] {a.phone, String.valueOf(id), sn, tel, address, linkman});
		coinLog.add(new String[] {a.phone, "0", String.valueOf(-price),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())});
		return null;
	}

	JsonObject loginInfo(Account a) {
		Family f = families.get(a.fid);
		JsonObject r = new JsonObject();
		r.addProperty("uid", a.uid);
		r.addProperty("name", a.name);
		r.addProperty("urad", a.urad);
		r.addProperty("fid", a.fid);
		r.addProperty("frad", f.frad);
		r.addProperty("role", String.valueOf(a.role));
		r.addProperty("avatar", a.avatar);
		r.addProperty("irad", a.irad);
		r.addProperty("lockpwd", a.lockpwd);
		r.addProperty("phone", a.phone);
		r.addProperty("referee_code", a.refereeCode);
		return r;
	}

	/** Phone + password check ("_login"). */
	synchronized JsonObject passwordLogin(String phone, String pwd) {
		Account a = accounts.get(phone);
		if (a == null || !a.password.equals(pwd)) {
			JsonObject r = new JsonObject();
			r.addProperty("status", "false");
			return r;
		}
		return loginInfo(a);
	}

	// ------------------------------------------------------------------ families and members

	synchronized JsonArray members(Family f) {
		JsonArray ja = new JsonArray();
		for (String p : f.members) {
			Account m = accounts.get(p);
			JsonObject o = new JsonObject();
			o.addProperty("uid", m.uid);
			o.addProperty("name", m.name);
			o.addProperty("phone", m.phone);
			o.addProperty("role", String.valueOf(m.role));
			o.addProperty("urad", m.urad);
			o.addProperty("avatar", m.avatar);
			ja.add(o);
		}
		return ja;
	}

	/** The role of a user for others: 0..2 in a family with others, 3 when in no family. */
	synchronized String roleOf(Account a) {
		Family f = familyOf(a);
		return f == null ? "3" : String.valueOf(a.role);
	}

	/**
	 * An add request from a family member to a phone: an application to the other family when the sender is alone
	 * in their own, else an invitation into the sender's family. @return null when sent, else the error text.
	 */
	synchronized String addRequest(String selfPhone, String addPhone, String role) {
		Account me = accounts.get(selfPhone), other = accounts.get(addPhone);
		if (me == null || familyOf(me) == null) {
			return "您还没有登录，请重新登录";
		}
		if (other == null) {
			return "系统中不存在此用户";
		}
		if (me == other) {
			return "不能添加自己";
		}
		if (sameFamily(me, other)) {
			return "同一个家庭成员，无需进行此操作";
		}
		Family mine = familyOf(me);
		Request q = new Request();
		q.from = me.phone;
		q.to = other.phone;
		q.role = "2".equals(role) ? "2" : "1";
		q.apply = mine.members.size() == 1 && familyOf(other) != null;
		if (!q.apply && me.role == 2) {
			return "您没有添加成员的权限";
		}
		q.fromFid = q.apply ? other.fid : me.fid;
		for (int i = requests.size() - 1; i >= 0; i--) {
			Request o = requests.get(i);
			if (o.from.equals(q.from) && o.to.equals(q.to)) {
				requests.remove(i);
			}
		}
		requests.add(q);
		JsonObject p = new JsonObject();
		p.addProperty("IFID", me.fid);
		p.addProperty("IUID", me.phone);
		p.addProperty("ITelNO", me.phone);
		p.addProperty("IRole", q.role);
		if (q.apply) {
			// the other family's administrators answer an application
			Family f = familyOf(other);
			int sent = 0;
			for (String m : f.members) {
				if (accounts.get(m).role == 0) {
					push(m, pushOf(60006, p));
					sent++;
				}
			}
			if (sent == 0) {
				push(other.phone, pushOf(60006, p));
			}
		} else {
			push(other.phone, pushOf(60005, p));
		}
		return null;
	}

	static JsonObject pushOf(int what, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("what", what);
		o.add("data", data);
		return o;
	}

	private Request findRequest(String from, String to, boolean apply) {
		for (Request q : requests) {
			if (q.from.equals(from) && q.apply == apply && (to == null || q.to.equals(to))) {
				return q;
			}
		}
		return null;
	}

	/** The invited phone answers an invitation of inviterPhone. */
	synchronized void invitationAnswer(String selfPhone, String inviterPhone, boolean agree) {
		Account me = accounts.get(selfPhone), inviter = accounts.get(inviterPhone);
		Request q = findRequest(inviterPhone, selfPhone, false);
		if (me == null || inviter == null || q == null) {
			return;
		}
		requests.remove(q);
		Family f = families.get(q.fromFid);
		if (agree && f != null) {
			join(me, f, Integer.parseInt(q.role));
		}
		JsonObject p = new JsonObject();
		p.addProperty("IFID", me.fid);
		p.addProperty("IUID", me.phone);
		p.addProperty("ITelNO", me.phone);
		p.addProperty("IRead", agree && f != null ? "1" : "0");
		p.addProperty("IRole", q.role);
		push(inviter.phone, pushOf(60007, p));
	}

	/** An administrator answers the application of applicantPhone. @return null or the error text. */
	synchronized String applicationAnswer(String selfPhone, String applicantPhone, boolean agree) {
		Account me = accounts.get(selfPhone), ap = accounts.get(applicantPhone);
		if (me == null || ap == null) {
			return "用户不存在";
		}
		Request q = findRequest(applicantPhone, null, true);
		if (q == null || !q.fromFid.equals(me.fid)) {
			return "该申请已失效";
		}
		if (me.role != 0) {
			return "只有管理员可以处理申请";
		}
		requests.remove(q);
		Family f = families.get(me.fid);
		if (agree) {
			join(ap, f, Integer.parseInt(q.role));
		}
		JsonObject p = new JsonObject();
		p.addProperty("IFID", me.fid);
		p.addProperty("IUID", me.phone);
		p.addProperty("ITelNO", me.phone);
		p.addProperty("IRead", agree ? "1" : "0");
		p.addProperty("IRole", q.role);
		push(ap.phone, pushOf(60008, p));
		return null;
	}

	/** Removes a member from the caller's family; the removed member gets a family of their own. */
	synchronized String deleteMember(String selfPhone, String memberPhone) {
		Account me = accounts.get(selfPhone), m = accounts.get(memberPhone);
		if (me == null || m == null) {
			return "用户不存在";
		}
		if (!sameFamily(me, m)) {
			return "对方不是您的家庭成员";
		}
		// as the app offers it: an administrator deletes anyone but an administrator, a parent only a child
		if (me != m && (m.role == 0 || me.role != 0 && !(me.role == 1 && m.role == 2))) {
			return "只有管理员可以删除成员";
		}
		Family f = familyOf(me);
		leaveFamily(m);
		newFamily(m);
		JsonObject p = new JsonObject();
		p.addProperty("IFID", f.fid);
		p.addProperty("IUID", me.phone);
		p.addProperty("ITelNO", me.phone);
		push(m.phone, pushOf(13113, p));
		return null;
	}

	// ------------------------------------------------------------------ account changes

	synchronized String changePassword(String phone, String oldPwd, String newPwd) {
		Account a = accounts.get(phone);
		if (a == null) {
			return "用户不存在";
		}
		if (!a.password.equals(oldPwd)) {
			return "原密码错误";
		}
		if (newPwd == null || newPwd.length() == 0) {
			return "新密码不能为空";
		}
		a.password = newPwd;
		return null;
	}

	synchronized boolean resetPassword(String phone, String code) {
		Account a = accounts.get(phone);
		if (a == null || checkCode(phone, "reset", code) != null) {
			return false;
		}
		a.password = phone;
		return true;
	}

	synchronized String changePhone(String phone, String newPhone, String code) {
		Account a = accounts.get(phone);
		if (a == null) {
			return "用户不存在";
		}
		if (accounts.containsKey(newPhone)) {
			return "该手机号码已被注册";
		}
		if (checkCode(newPhone, "tel", code) != null) {
			return "验证码不正确";
		}
		accounts.remove(phone);
		a.phone = newPhone;
		accounts.put(newPhone, a);
		Family f = families.get(a.fid);
		if (f != null) {
			f.members.set(f.members.indexOf(phone), newPhone);
		}
		List<Loc> l = locations.remove(phone);
		if (l != null) {
			locations.put(newPhone, l);
		}
		codes.put("register:" + newPhone, code);
		return null;
	}

	// ------------------------------------------------------------------ chat

	synchronized Msg addMessage(Account a, String sort, String text, String time, String nick, String mins,
			byte[] voice, byte[] image, byte[] preview) {
		Family f = familyOf(a);
		Msg m = new Msg();
		m.cid = f.nextCid++;
		m.uid = a.phone;
		m.unickname = nick != null && nick.length() > 0 ? nick : a.name;
		m.text = text == null ? "" : text;
		m.time = time != null ? time : new SimpleDateFormat("MM.dd HH:mm:ss", Locale.US).format(new Date());
		m.sort = sort;
		m.voiceMins = mins;
		m.voice = voice;
		m.image = image;
		m.preview = preview;
		f.msgs.add(m);
		pushFamily(f, a.phone, pushOf(60001, msgJson(m)));
		return m;
	}

	/** A text chat message from a member to the family, as if sent from their phone (tests and runs). */
	public synchronized void say(String phone, String text) {
		addMessage(accounts.get(phone), "0", text, null, null, null, null, null, null);
	}

	static JsonObject msgJson(Msg m) {
		JsonObject o = new JsonObject();
		o.addProperty("cid", String.valueOf(m.cid));
		o.addProperty("uid", m.uid);
		o.addProperty("unickname", m.unickname);
		o.addProperty("text", m.text);
		o.addProperty("time", m.time);
		o.addProperty("sort", m.sort);
		if (m.voiceMins != null) {
			o.addProperty("voice_mins", m.voiceMins);
		}
		return o;
	}

	/** Up to 20 messages before cid ("0" = the newest), oldest first. */
	synchronized JsonArray history(Family f, String cid) {
		int before = Integer.MAX_VALUE;
		try {
			int c = Integer.parseInt(cid);
			if (c > 0) {
				before = c;
			}
		} catch (Exception e) {
			// the newest page
		}
		List<Msg> page = new ArrayList<Msg>();
		for (int i = f.msgs.size() - 1; i >= 0 && page.size() < 20; i--) {
			if (f.msgs.get(i).cid < before) {
				page.add(0, f.msgs.get(i));
			}
		}
		JsonArray ja = new JsonArray();
		for (Msg m : page) {
			ja.add(msgJson(m));
		}
		return ja;
	}

	synchronized Msg message(Family f, String cid) {
		if (f != null) {
			for (Msg m : f.msgs) {
				if (String.valueOf(m.cid).equals(cid)) {
					return m;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ locations

	/** A member's records of one day from beginTime ("yyyy-MM-dd HH:mm:ss"), by time. */
	synchronized JsonArray dayTrack(String phone, String beginTime) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long from = df.parse(beginTime).getTime(), to = from + 24L * 3600 * 1000;
		List<Loc> all = new ArrayList<Loc>();
		List<Loc> l = locations.get(phone);
		if (l != null) {
			for (Loc x : l) {
				if (x.time >= from && x.time < to) {
					all.add(x);
				}
			}
		}
		java.util.Collections.sort(all, new java.util.Comparator<Loc>() {
			public int compare(Loc a, Loc b) {
				return Long.compare(a.time, b.time);
			}
		});
		JsonArray ja = new JsonArray();
		for (Loc x : all) {
			JsonObject o = new JsonObject();
			o.addProperty("Latitude", String.valueOf(x.lat));
			o.addProperty("Longitude", String.valueOf(x.lng));
			o.addProperty("LastTime", df.format(new Date(x.time)));
			o.addProperty("LocType", String.valueOf(x.locType));
			ja.add(o);
		}
		return ja;
	}

	/** Some real cities: name, province, centre; a position within 50 km of one lies in it. */
	private static final Object[][] CITIES = {
			{ "北京市", "北京市", 39.915, 116.404 }, { "上海市", "上海市", 31.231, 121.472 },
			{ "天津市", "天津市", 39.084, 117.201 }, { "重庆市", "重庆市", 29.563, 106.551 },
			{ "广州市", "广东省", 23.129, 113.264 }, { "深圳市", "广东省", 22.543, 114.058 },
			{ "南京市", "江苏省", 32.061, 118.763 }, { "杭州市", "浙江省", 30.274, 120.155 },
			{ "成都市", "四川省", 30.573, 104.066 }, { "武汉市", "湖北省", 30.593, 114.305 } };

	/** Province/city/district of a position: a listed city near it, else its 5°, 1° and 0.1° grid cells. */
	public static JsonObject addressComponent(double lat, double lng) {
		JsonObject o = new JsonObject();
		o.addProperty("province", String.format(Locale.US, "%d-%d省", (long) Math.floor(lat / 5), (long) Math.floor(lng / 5)));
		o.addProperty("city", String.format(Locale.US, "%d-%d市", (long) Math.floor(lat), (long) Math.floor(lng)));
		for (Object[] c : CITIES) {
			double dy = (lat - (Double) c[2]) * 111.0, dx = (lng - (Double) c[3]) * 111.0 * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < 50 * 50) {
				o.addProperty("province", (String) c[1]);
				o.addProperty("city", (String) c[0]);
			}
		}
		o.addProperty("district", String.format(Locale.US, "%d-%d区", (long) Math.floor(lat * 10) % 10,
				(long) Math.floor(lng * 10) % 10));
		return o;
	}

	/** A readable address for a position, built from its 0.01° grid cell. */
	public static String address(double lat, double lng) {
		long cy = (long) Math.floor(lat * 100), cx = (long) Math.floor(lng * 100);
		String ns = lat >= 0 ? "北纬" : "南纬", ew = lng >= 0 ? "东经" : "西经";
		return String.format(Locale.US, "%s%.2f度%s%.2f度附近 %d区%d号", ns, Math.abs(cy / 100.0), ew,
				Math.abs(cx / 100.0), Math.abs(cy % 100) + 1, Math.abs(cx % 100) + 1);
	}

	// ------------------------------------------------------------------ integral (tasks, coins, medals)

	static final int[] AWARD = {0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 5, 10, 5, 5, 5};

	synchronized void addClicks(Account a, Map<String, String> data) {
		for (Map.Entry<String, String> e : data.entrySet()) {
			String k = e.getKey();
			if (k.matches("\\d+") && Integer.parseInt(k) <= 16) {
				int n;
				try {
					n = Integer.parseInt(e.getValue());
				} catch (NumberFormatException x) {
					continue;
				}
				Integer old = a.clicks.get(k);
				a.clicks.put(k, (old == null ? 0 : old) + n);
				a.points += n;
				if (Integer.parseInt(k) <= 4) {
					if (!today().equals(a.dailyDate)) {
						a.daily.clear();
						a.dailyDate = today();
					}
					old = a.daily.get(k);
					a.daily.put(k, (old == null ? 0 : old) + n);
				}
			} else if ("18".equals(k)) {
				a.channel = e.getValue();
			}
		}
	}

	synchronized JsonObject integral(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("coin", a.coin);
		int level = a.points / 100 + 1;
		o.addProperty("level", level);
		int better = 0;
		for (Account b : accounts.values()) {
			if (b.points > a.points) {
				better++;
			}
		}
		o.addProperty("rank", String.valueOf(better + 1));
		o.addProperty("points", a.points);
		o.addProperty("next_points", level * 100);
		o.add("medal", medals(a));
		JsonObject disp = new JsonObject();
		for (String k : a.awardsTaken.keySet()) {
			if (k.matches("[789]|1[7-9]|20")) {
				disp.addProperty(k, 1);
			}
		}
		o.add("disposable", disp);
		JsonObject award = new JsonObject(), coins = new JsonObject(), medals = new JsonObject();
		for (Map.Entry<String, Integer> e : a.clicks.entrySet()) {
			int code = Integer.parseInt(e.getKey());
			if (code < 16 && e.getValue() > 0 && !a.awardsTaken.containsKey(e.getKey())) {
				coins.addProperty(e.getKey(), AWARD[code]);
			}
		}
		if (!today().equals(a.signedDate)) {
			coins.addProperty("16", AWARD[16]);
		}
		Family fam = familyOf(a);
		if (fam != null && fam.members.size() > 1 && !a.awardsTaken.containsKey("17")) {
			coins.addProperty("17", AWARD[17]);
		}
		if (a.channel != null && !a.awardsTaken.containsKey("18")) {
			coins.addProperty("18", AWARD[18]);
		}
		if (referees.containsKey(a.phone) && !a.awardsTaken.containsKey("19")) {
			coins.addProperty("19", AWARD[19]);
		}
		for (int code = 10; code <= 15; code++) {
			if (a.clicks.containsKey(String.valueOf(code)) && !a.awardsTaken.containsKey("20")) {
				coins.addProperty("20", AWARD[20]);
				break;
			}
		}
		for (int i = 0; i < 4; i++) {
			int reached = a.points / ((i + 1) * 100);
			if (reached > a.medals[i]) {
				medals.addProperty(String.valueOf(i + 1), reached - a.medals[i]);
			}
		}
		award.add("coin", coins);
		award.add("medal", medals);
		o.add("award", award);
		JsonObject daily = new JsonObject();
		daily.addProperty("date", Integer.parseInt(today()));
		if (today().equals(a.signedDate)) {
			daily.addProperty("16", 1);
		}
		if (today().equals(a.dailyDate)) {
			for (Map.Entry<String, Integer> e : a.daily.entrySet()) {
				daily.addProperty(e.getKey(), e.getValue());
			}
		}
		o.add("daily", daily);
		int adds = 0;
		Family f = familyOf(a);
		if (f != null) {
			adds = f.members.size() - 1;
		}
		o.addProperty("add_times", adds);
		o.addProperty("is_commend", referees.containsKey(a.phone) ? 1 : 0);
		return o;
	}

	JsonObject medals(Account a) {
		JsonObject m = new JsonObject();
		for (int i = 0; i < 4; i++) {
			m.addProperty(String.valueOf(i + 1), a.medals[i]);
		}
		return m;
	}

	final List<String[]> coinLog = new ArrayList<String[]>();

	/** Claims a coin award (code = task number) or a medal (code = medal number). */
	synchronized boolean claim(Account a, String kind, int tag) {
		if ("medal".equals(kind)) {
			if (tag < 1 || tag > 4 || a.points / (tag * 100) <= a.medals[tag - 1]) {
				return false;
			}
			a.medals[tag - 1]++;
			return true;
		}
		String k = String.valueOf(tag);
		if (tag < 1 || tag >= AWARD.length) {
			return false;
		}
		if (tag == 16) {
			if (today().equals(a.signedDate)) {
				return false;
			}
			a.signedDate = today();
		} else {
			if (a.awardsTaken.containsKey(k)) {
				return false;
			}
			a.awardsTaken.put(k, 1);
		}
		a.coin += AWARD[tag];
		coinLog.add(new String[] {a.phone, k, String.valueOf(AWARD[tag]),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())});
		return true;
	}

	/** A one-time task done (8 avatar, 9 nickname): its coins are paid the first time. */
	public synchronized void oneTime(Account a, int code) {
		if (!a.awardsTaken.containsKey(String.valueOf(code))) {
			claim(a, "coin", code);
		}
	}

	synchronized JsonArray coinLog(Account a) {
		JsonArray ja = new JsonArray();
		for (String[] e : coinLog) {
			if (e[0].equals(a.phone)) {
				JsonObject o = new JsonObject();
				o.addProperty("code", Integer.parseInt(e[1]));
				o.addProperty("amount", Integer.parseInt(e[2]));
				o.addProperty("date", e[3]);
				ja.add(o);
			}
		}
		return ja;
	}
}
