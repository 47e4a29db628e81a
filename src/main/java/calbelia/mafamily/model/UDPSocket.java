package calbelia.mafamily.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mofind.android.base.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.SPUtils;

/**
 * 与服务器的UDP通讯（家庭成员、邀请/申请、聊天文字消息、账号修改）。
 * <p>
 * 每个数据报是一个JSON对象：请求 {"op":..,"seq":n,"self":本机账号,...}，应答 {"seq":n,"what":code[,"arg1":n][,"data":..]}，
 * 服务器主动推送的消息 seq 为 0。应答与推送在主线程发给所有注册的Handler（msg.what/arg1/obj）。
 * 服务器地址：系统属性 mafamily.server.host（默认 api.calbelia.com）、mafamily.udp.port（默认 9600），
 * 超时 mafamily.socket.timeout（毫秒，默认 10000）后发出请求对应的失败消息。
 */
public class UDPSocket {
	private static final String TAG = "UDPSocket";

	public static final String HOST_PROPERTY = "mafamily.server.host";
	public static final String DEFAULT_HOST = "api.calbelia.com";
	public static final String PORT_PROPERTY = "mafamily.udp.port";
	public static final int DEFAULT_PORT = 9600;
	public static final String TIMEOUT_PROPERTY = "mafamily.socket.timeout";
	/** 心跳间隔：让服务器知道推送发往哪里 */
	private static final long HEART_INTERVAL = 60 * 1000;

	private static UDPSocket instance;

	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ScheduledExecutorService worker;
	private final AtomicInteger seq = new AtomicInteger(0);
	/** 等待应答的请求：seq -> 超时时发出的消息 {what, 错误文字} */
	private final Map<Integer, Object[]> waiting = new ConcurrentHashMap<Integer, Object[]>();
	/** 已按超时处理的请求，之后到的应答丢弃 */
	private final java.util.Set<Integer> timedOut = java.util.Collections.newSetFromMap(
			new ConcurrentHashMap<Integer, Boolean>());
	private DatagramSocket socket;
	private Thread receiver;

	private UDPSocket() {
		worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "UDPSocket");
				t.setDaemon(true);
				return t;
			}
		});
		worker.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				sendHeart();
			}
		}, 0, HEART_INTERVAL, TimeUnit.MILLISECONDS);
	}

	public static synchronized UDPSocket getInstance(Context c) {
		if (instance == null) {
			instance = new UDPSocket();
		}
		return instance;
	}

	static String host() {
		return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
	}

	static int port(String property, int def) {
		try {
			return Integer.parseInt(System.getProperty(property, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long timeout() {
		try {
			return Long.parseLong(System.getProperty(TIMEOUT_PROPERTY, "10000"));
		} catch (NumberFormatException e) {
			return 10000;
		}
	}

	public void registerCallBackHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void unregisterCallBackHandler(Handler handler) {
		handlers.remove(handler);
	}

	// ---------------------------------------------------------------- 家庭成员

	/** 回复别人的加入申请（"1"同意，"0"拒绝）：60003 成功 / 60004 错误文字 */
	public void sendApplyforResponse(String fid, String uid, String agree) {
		request(op("apply_resp").put("fid", fid).put("uid", uid).put("agree", agree), 60004, "网络连接超时，请稍后重试");
	}

	/** 已查看邀请结果 */
	public void sendReviewInvitation(String fid, String uid) {
		request(op("review_invitation").put("fid", fid).put("uid", uid), 0, null);
	}

	/** 已查看申请结果 */
	public void sendReviewApply(String fid, String uid) {
		request(op("review_apply").put("fid", fid).put("uid", uid), 0, null);
	}

	/** 家庭成员列表：11101，obj 为 List&lt;UserInfoEntity&gt; */
	public void sendFamilyMemberListRequest(String fid, String uid) {
		request(op("member_list").put("fid", fid).put("uid", uid), 0, null);
	}

	/** 回复别人的邀请（"1"接受，"0"拒绝） */
	public void sendInvitationResponse(String fid, String uid, String agree) {
		request(op("invite_resp").put("fid", fid).put("uid", uid).put("agree", agree), 0, null);
	}

	/** 删除成员：13112 obj 为被删除的uid / 13114 错误文字 */
	public void sendDeleteMemberRequest(String uid) {
		request(op("delete_member").put("uid", uid), 13114, "网络连接超时，请稍后重试");
	}

	/** 关闭成员的防卸载 */
	public void sendNoInstallLockRequestToServer(String uid) {
		request(op("no_install_lock").put("uid", uid), 0, null);
	}

	/** 开启成员的防卸载 */
	public void sendInstallLockRequestToServer(String uid) {
		request(op("install_lock").put("uid", uid), 0, null);
	}

	/** 修改宝贝的锁屏密码：40002 成功 / 50014 失败 */
	public void sendChangeBabyPwd(String memberFid, String selfUid, String memberUid, String pwd) {
		request(op("baby_pwd").put("fid", memberFid).put("uid", selfUid).put("member", memberUid).put("pwd", pwd),
				50014, "修改失败");
	}

	/** 邀请/申请：80003 已发送 / 80005 错误文字 */
	public void sendNewInviteMemberRequest(String selfFid, String selfUid, String addUid, String role) {
		request(op("invite").put("fid", selfFid).put("uid", selfUid).put("add", addUid).put("role", role), 80005,
				"网络连接超时，请稍后重试");
	}

	/** 对方的角色：80006 角色（"3"为没有家庭） / 80007 错误文字 */
	public void sendNymReadInfoRequest(String uid) {
		request(op("nym_read").put("uid", uid), 80005, "网络连接超时，请稍后重试");
	}

	/** 成员状态（服务器应答 11105） */
	public void sendGetUserStateRequest(String selfUid, String uid) {
		request(op("user_state").put("uid", uid), 0, null);
	}

	/** 成员常用应用（服务器应答 11106） */
	public void sendGetUserTopAppRequest(String selfUid, String uid) {
		request(op("user_topapp").put("uid", uid), 0, null);
	}

	/** 上报一个位置（度），服务器按成员按天保存，供位置记录查询 */
	public void sendLocationToServer(String fid, String uid, double lat, double lng, int locType) {
		request(op("location").put("fid", fid).put("uid", uid).put("lat", lat).put("lng", lng)
				.put("loctype", locType).put("time", System.currentTimeMillis()), 0, null);
	}

	// ---------------------------------------------------------------- 登录 / 账号

	/** 登录后上报开始时间（也让服务器记下推送地址） */
	public void sendStartTimeRequest(String fid, String uid) {
		request(op("start_time").put("fid", fid).put("uid", uid), 0, null);
	}

	/** 找回密码的验证码：70020，obj 为 Map，"key" 为验证码 */
	public void sendResetPasswordReq(String tel, String uid) {
		request(op("reset_req").put("tel", tel).put("uid", uid), 0, null);
	}

	/** 重置密码（重置为手机号码）：70021，arg1 为 0 表示成功 */
	public void sendResetPasswordSubmit(String tel, String uid, String code) {
		request(op("reset_submit").put("tel", tel).put("uid", uid).put("code", code), 70021, null);
	}

	/** 更换手机号的验证码：40004，obj 为 Map，"key" 为验证码 / 50016 错误文字 */
	public void sendChangePhoneNum(String fid, String uid, String selfUid, String newTel) {
		request(op("tel_code").put("fid", fid).put("uid", uid).put("tel", newTel), 50016, "网络连接超时，请稍后重试");
	}

	/** 更换手机号：40005 成功 / 50017 错误文字 */
	public void sendChangePhoneNumByKey(String uid, String newTel, String code) {
		request(op("tel_change").put("uid", uid).put("tel", newTel).put("code", code), 50017, "网络连接超时，请稍后重试");
	}

	/** 修改密码：13201 成功 / 50003 错误文字 */
	public void sendChangePassword(String fid, String uid, String selfUid, String oldPwd, String newPwd) {
		request(op("pwd_change").put("fid", fid).put("uid", uid).put("old", oldPwd).put("new", newPwd), 50003,
				"网络连接超时，请稍后重试");
	}

	/** 修改昵称：40001 成功 / 50013 失败 */
	public void sendChangeNickName(String fid, String uid, String selfUid, String nickname) {
		request(op("nick").put("fid", fid).put("uid", uid).put("name", nickname), 50013, "修改失败");
	}

	// ---------------------------------------------------------------- 聊天

	/** 发送文字消息：20202，obj 为服务器分配的CID / 50007 失败。应答按发送顺序到达 */
	public void Send_Message_toServer(MessageBean bean) {
		request(op("msg_send").put("fid", bean.getFid()).put("uid", bean.getUid())
				.put("unickname", bean.getUnickname()).put("text", bean.getText()).put("time", bean.getTime())
				.put("sort", bean.getSort()), 50007, "发送失败");
	}

	/** 历史消息（cid 为 "0" 时取最新一页，否则取该CID之前的）：20201，obj 为 List&lt;MessageBean&gt; / 50006 没有更多 */
	public void Load_Message_toServer(String cid, String fid, String uid) {
		request(op("msg_load").put("cid", cid).put("fid", fid).put("uid", uid), 50006, "暂时没有更多消息");
	}

	// ---------------------------------------------------------------- 收发

	/** 请求体，"self" 为本机账号（手机号） */
	private Req op(String name) {
		Req r = new Req();
		r.put("op", name);
		String self = null;
		try {
			self = SPUtils.getUID();
		} catch (Exception e) {
			L.e(TAG, "no account yet", e);
		}
		r.put("self", self);
		return r;
	}

	/** JSONObject with a chainable put that never throws */
	private static class Req {
		final JSONObject json = new JSONObject();

		Req put(String k, Object v) {
			try {
				json.put(k, v == null ? JSONObject.NULL : v);
			} catch (JSONException e) {
				L.e(TAG, "bad value " + k, e);
			}
			return this;
		}
	}

	/**
	 * 发出请求；failWhat 不为 0 时，超时未应答则发出 failWhat（obj 为 failText，70021 时 arg1 为 -1）。
	 */
	private void request(final Req req, final int failWhat, final String failText) {
		final int n = seq.incrementAndGet();
		req.put("seq", n);
		if (failWhat != 0) {
			waiting.put(n, new Object[] {failWhat, failText});
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (!send(req.json) && failWhat != 0) {
					timeoutOf(n);
				}
			}
		});
		if (failWhat != 0) {
			worker.schedule(new Runnable() {
				@Override
				public void run() {
					timeoutOf(n);
				}
			}, timeout(), TimeUnit.MILLISECONDS);
		}
	}

	private void timeoutOf(int n) {
		Object[] fail = waiting.remove(n);
		if (fail != null) {
			timedOut.add(n);
			int what = (Integer) fail[0];
			dispatch(what, what == 70021 ? -1 : 0, fail[1] == null ? null : JSONObject.quote((String) fail[1]));
		}
	}

	private void sendHeart() {
		try {
			String self = SPUtils.getUID();
			if (self != null && !"0".equals(self)) {
				JSONObject o = new JSONObject();
				o.put("op", "heart");
				o.put("seq", 0);
				o.put("self", self);
				send(o);
			}
		} catch (Throwable e) {
			// 还没有账号或应用未启动完成
		}
	}

	/** 在工作线程上发送 */
	private boolean send(JSONObject o) {
		try {
			ensureSocket();
			byte[] b = o.toString().getBytes("UTF-8");
			InetAddress addr = InetAddress.getByName(host());
			socket.send(new DatagramPacket(b, b.length, addr, port(PORT_PROPERTY, DEFAULT_PORT)));
			return true;
		} catch (Exception e) {
			L.e(TAG, "send failed", e);
			return false;
		}
	}

	private synchronized void ensureSocket() throws Exception {
		if (socket == null || socket.isClosed()) {
			socket = new DatagramSocket();
			final DatagramSocket s = socket;
			receiver = new Thread(new Runnable() {
				@Override
				public void run() {
					receive(s);
				}
			}, "UDPSocket-receive");
			receiver.setDaemon(true);
			receiver.start();
		}
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[65507];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				JSONObject o = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
				int n = o.optInt("seq", 0);
				if (n != 0) {
					waiting.remove(n);
					if (timedOut.remove(n)) {
						// 超时后才到的应答：失败消息已经发出
						continue;
					}
				}
				dispatch(o.optInt("what"), o.optInt("arg1", 0), dataText(o));
			} catch (Exception e) {
				if (!s.isClosed()) {
					L.e(TAG, "receive failed", e);
				}
			}
		}
	}

	/** "data" 的JSON文本（字符串带引号），没有时为 null */
	static String dataText(JSONObject o) {
		if (!o.has("data") || o.isNull("data")) {
			return null;
		}
		Object data = o.opt("data");
		return data instanceof String ? JSONObject.quote((String) data) : data.toString();
	}

	/** 在主线程把消息发给每个注册的Handler（每个Handler得到自己的obj） */
	private void dispatch(final int what, final int arg1, final String data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Handler h : handlers) {
					Object obj;
					try {
						obj = toObj(what, data);
					} catch (JSONException e) {
						L.e(TAG, "bad data for " + what, e);
						obj = null;
					}
					Message msg = h.obtainMessage(what, arg1, 0, obj);
					h.sendMessage(msg);
				}
			}
		});
	}

	/** data 为JSON文本（字符串带引号） */
	static Object toObj(int what, String data) throws JSONException {
		if (data == null) {
			return null;
		}
		Object v = new JSONArray("[" + data + "]").get(0);
		switch (what) {
		case 20201: {
			JSONArray ja = (JSONArray) v;
			List<MessageBean> list = new ArrayList<MessageBean>();
			for (int i = 0; i < ja.length(); i++) {
				list.add(toBean(ja.getJSONObject(i)));
			}
			return list;
		}
		case 60001:
			return toBean((JSONObject) v);
		case 11101: {
			JSONArray ja = (JSONArray) v;
			List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				UserInfoEntity u = new UserInfoEntity();
				u.setUid(jo.optString("phone"));
				u.setNickname(jo.optString("name"));
				u.setIcon(jo.optString("avatar"));
				u.setRole(Integer.parseInt(jo.optString("role", "2")));
				u.setTelephone(jo.optString("phone"));
				u.setFid(jo.optString("fid"));
				list.add(u);
			}
			return list;
		}
		case 50025: {
			JSONArray ja = (JSONArray) v;
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < ja.length(); i++) {
				list.add(toMap(ja.getJSONObject(i)));
			}
			return list;
		}
		case 70020:
		case 40004:
		case 40005: {
			Map<String, Object> m = new HashMap<String, Object>();
			m.putAll(toMap((JSONObject) v));
			return m;
		}
		default:
			if (v instanceof JSONObject) {
				return toMap((JSONObject) v);
			}
			return v == JSONObject.NULL ? null : String.valueOf(v);
		}
	}

	static Map<String, String> toMap(JSONObject jo) {
		Map<String, String> m = new HashMap<String, String>();
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String k = it.next();
			m.put(k, jo.optString(k));
		}
		return m;
	}

	static MessageBean toBean(JSONObject jo) {
		MessageBean b = new MessageBean(jo.optString("sort", "0"));
		b.setCid(jo.optString("cid"));
		b.setUid(jo.optString("uid"));
		b.setUnickname(jo.optString("unickname"));
		b.setText(jo.optString("text"));
		b.setTime(jo.optString("time"));
		if (jo.has("voice_mins")) {
			b.setVoice_mins(jo.optString("voice_mins"));
		}
		return b;
	}
}
