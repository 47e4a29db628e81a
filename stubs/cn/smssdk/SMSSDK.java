/* Stand-in for the Mob SMS code service SDK (cn.smssdk): issues codes locally and keeps them in an outbox. */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * No SMS gateway is reachable from here, so a requested code is generated on the device and put
 * into an outbox (readable with lastCode) instead of being texted. Results reach every registered
 * EventHandler on the SDK's worker thread, as with the real service.
 */
public class SMSSDK {
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	/** A code stays valid this long. */
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;

	/**
	 * Only these four zones are known here, so a number from any other zone fails with 603. The
	 * real service accepts many more countries.
	 */
	private static final String[][] COUNTRIES = {
			{ "86", "^1[3-9]\\d{9}$" },
			{ "852", "^[5689]\\d{7}$" },
			{ "853", "^6\\d{7}$" },
			{ "886", "^9\\d{8}$" },
	};

	private static final CopyOnWriteArrayList<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, Sent> OUTBOX = new HashMap<String, Sent>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SMSSDK");
			t.setDaemon(true);
			return t;
		}
	});

	private static volatile String appKey;

	private static class Sent {
		final String code;
		final long time;

		Sent(String code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	/**
	 * Only the key is kept, and only whether it is null is ever looked at. The context and secret
	 * are ignored, and nothing is checked with the service as the real SDK does.
	 */
	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null) {
			HANDLERS.addIfAbsent(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		if (handler != null) {
			HANDLERS.remove(handler);
		}
	}

	/** Answers with EVENT_GET_SUPPORTED_COUNTRIES: a list of maps with "zone" and "rule". */
	public static void getSupportedCountries() {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (String[] c : COUNTRIES) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("zone", c[0]);
					m.put("rule", c[1]);
					list.add(m);
				}
				dispatch(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
			}
		});
	}

	public static void getVerificationCode(String country, String phone) {
		getVerificationCode(country, phone, null);
	}

	/** Answers with EVENT_GET_VERIFICATION_CODE; on success the data is Boolean.FALSE (not a smart-verified number). */
	public static void getVerificationCode(final String country, final String phone, final OnSendMessageHandler listener) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				if (appKey == null) {
					dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(400, "SMSSDK未初始化"));
					return;
				}
				String zone = normalizeZone(country);
				if (!isPhoneValid(zone, phone)) {
					dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
					return;
				}
				if (listener != null && listener.onSendMessage(zone, phone)) {
					dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new UserInterruptException());
					return;
				}
				String key = key(zone, phone);
				long now = System.currentTimeMillis();
				synchronized (OUTBOX) {
					// A new request replaces the number's earlier code.
					OUTBOX.put(key, new Sent(String.format("%04d", RANDOM.nextInt(10000)), now));
				}
				dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
			}
		});
	}

	/** Answers with EVENT_SUBMIT_VERIFICATION_CODE; on success the data is a map with "country" and "phone". */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				String zone = normalizeZone(country);
				String key = key(zone, phone);
				boolean ok;
				synchronized (OUTBOX) {
					Sent sent = OUTBOX.get(key);
					ok = sent != null && code != null && sent.code.equals(code.trim())
							&& System.currentTimeMillis() - sent.time <= CODE_LIFETIME;
					if (ok) {
						OUTBOX.remove(key);
					}
				}
				if (ok) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("country", zone);
					data.put("phone", phone);
					dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
				} else {
					dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "验证码错误"));
				}
			}
		});
	}

	/** The outbox: the code last issued to this number (any country), or null. For test runs. */
	public static String lastCode(String phone) {
		synchronized (OUTBOX) {
			Sent found = null;
			for (Map.Entry<String, Sent> e : OUTBOX.entrySet()) {
				if (e.getKey().endsWith("|" + phone) && (found == null || e.getValue().time >= found.time)) {
					found = e.getValue();
				}
			}
			return found == null ? null : found.code;
		}
	}

	private static String normalizeZone(String country) {
		if (country == null) {
			return "86";
		}
		country = country.trim();
		return country.startsWith("+") ? country.substring(1) : country;
	}

	private static boolean isPhoneValid(String zone, String phone) {
		if (phone == null) {
			return false;
		}
		for (String[] c : COUNTRIES) {
			if (c[0].equals(zone)) {
				return phone.matches(c[1]);
			}
		}
		return false;
	}

	private static String key(String zone, String phone) {
		return zone + "|" + phone;
	}

	private static Throwable error(int status, String detail) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", status);
			jo.put("detail", detail);
		} catch (JSONException e) {
			// put with a non-null key and plain values does not fail
		}
		return new Throwable(jo.toString());
	}

	private static void dispatch(int event, int result, Object data) {
		for (EventHandler h : HANDLERS) {
			try {
				h.afterEvent(event, result, data);
			} catch (RuntimeException e) {
				// One failing handler must not keep the event from the others.
				Log.e("SMSSDK", "EventHandler failed", e);
			}
		}
	}
}
