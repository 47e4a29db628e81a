/* Stand-in for the Baidu map SDK (com.baidu.mapapi): offline-map packages (city list, download records, progress). */
package com.baidu.mapapi.map.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The city list is a built-in table (the SDK's data). Package data itself is not fetched: a
 * download advances by a fixed share per tick on the main thread, so records go through
 * waiting / downloading / suspended / finished and listeners hear TYPE_DOWNLOAD_UPDATE as with
 * the SDK. Records are shared by every MKOfflineMap and, once SDKInitializer has a context, kept
 * in the app's preferences so finished packages survive a restart (an interrupted download comes
 * back suspended). Each city's package has a version (1 until publishUpdate publishes a newer
 * one); a finished record keeps the version it got and its update flag says a newer one is out.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	/**
	 * Never reported by this stub, which fetches no package data, whereas the SDK sends it when a
	 * download fails on the network.
	 */
	public static final int TYPE_NETWORK_ERROR = 2;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final long TICK_MS = 200;
	private static final int TICK_PERCENT = 5;

	/** id, name, type (0 country, 1 province, 2 city), parent id (0 none), size in KB, lat, lng. */
	private static final Object[][] CITIES = {
			{ 1, "全国基础包", 0, 0, 43 * 1024, 35.0, 103.0 },
			{ 131, "北京市", 2, 0, 93 * 1024, 39.915, 116.404 },
			{ 289, "上海市", 2, 0, 87 * 1024, 31.231, 121.472 },
			{ 332, "天津市", 2, 0, 46 * 1024, 39.084, 117.201 },
			{ 132, "重庆市", 2, 0, 71 * 1024, 29.563, 106.551 },
			{ 7, "广东省", 1, 0, 0, 23.132, 113.266 },
			{ 257, "广州市", 2, 7, 76 * 1024, 23.129, 113.264 },
			{ 340, "深圳市", 2, 7, 68 * 1024, 22.543, 114.058 },
			{ 119, "东莞市", 2, 7, 39 * 1024, 23.021, 113.752 },
			{ 138, "佛山市", 2, 7, 41 * 1024, 23.022, 113.122 },
			{ 140, "珠海市", 2, 7, 18 * 1024, 22.271, 113.577 },
			{ 16, "江苏省", 1, 0, 0, 32.061, 118.763 },
			{ 315, "南京市", 2, 16, 62 * 1024, 32.061, 118.763 },
			{ 224, "苏州市", 2, 16, 57 * 1024, 31.299, 120.585 },
			{ 317, "无锡市", 2, 16, 33 * 1024, 31.491, 120.312 },
			{ 11, "浙江省", 1, 0, 0, 30.267, 120.153 },
			{ 179, "杭州市", 2, 11, 64 * 1024, 30.274, 120.155 },
			{ 180, "宁波市", 2, 11, 38 * 1024, 29.868, 121.544 },
			{ 178, "温州市", 2, 11, 29 * 1024, 27.994, 120.699 },
			{ 32, "四川省", 1, 0, 0, 30.651, 104.076 },
			{ 75, "成都市", 2, 32, 66 * 1024, 30.573, 104.066 },
			{ 15, "湖北省", 1, 0, 0, 30.546, 114.342 },
			{ 218, "武汉市", 2, 15, 59 * 1024, 30.593, 114.305 },
			{ 27, "陕西省", 1, 0, 0, 34.265, 108.954 },
			{ 233, "西安市", 2, 27, 48 * 1024, 34.341, 108.940 },
			{ 12, "湖南省", 1, 0, 0, 28.112, 112.984 },
			{ 158, "长沙市", 2, 12, 42 * 1024, 28.228, 112.939 },
			{ 8, "山东省", 1, 0, 0, 36.675, 117.000 },
			{ 288, "济南市", 2, 8, 37 * 1024, 36.651, 117.120 },
			{ 236, "青岛市", 2, 8, 44 * 1024, 36.067, 120.383 },
	};

	/** Package versions published after the built-in ones (version 1), by city ID. */
	private static final HashMap<Integer, Integer> VERSIONS = new HashMap<Integer, Integer>();
	private static final LinkedHashMap<Integer, MKOLUpdateElement> RECORDS = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private static final CopyOnWriteArrayList<MKOfflineMap> OPEN = new CopyOnWriteArrayList<MKOfflineMap>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The application whose stored records RECORDS holds. */
	private static Context loadedFor = null;
	private static final String PREFS = "baidu_offline_map";

	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener l) {
		load();
		listener = l;
		OPEN.addIfAbsent(this);
		return true;
	}

	/** Closes this handle. When none is left open, running downloads are suspended. */
	public void destroy() {
		listener = null;
		OPEN.remove(this);
		if (OPEN.isEmpty()) {
			synchronized (RECORDS) {
				for (MKOLUpdateElement e : RECORDS.values()) {
					if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
						e.status = MKOLUpdateElement.SUSPENDED;
					}
				}
				save();
			}
		}
	}

	/** Country package, municipalities and provinces (with their cities in childCities). */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			if ((Integer) c[3] == 0) {
				list.add(record(c));
			}
		}
		return list;
	}

	/** Records whose name is the given name, also when one of them omits the trailing 市/省. Null when none. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		String key = stripSuffix(name.trim());
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			if (stripSuffix((String) c[1]).equals(key)) {
				list.add(record(c));
			}
		}
		return list.isEmpty() ? null : list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (RECORDS) {
			MKOLUpdateElement e = RECORDS.get(cityID);
			return e == null ? null : e.copy();
		}
	}

	/** All download records in the order they were started; null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (RECORDS) {
			if (RECORDS.isEmpty()) {
				return null;
			}
			ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
			for (MKOLUpdateElement e : RECORDS.values()) {
				list.add(e.copy());
			}
			return list;
		}
	}

	/** Starts or resumes the city's download. False for unknown IDs, provinces and finished packages. */
	public boolean start(int cityID) {
		Object[] c = find(cityID);
		if (c == null || (Integer) c[2] == 1) {
			return false;
		}
		synchronized (RECORDS) {
			MKOLUpdateElement e = RECORDS.get(cityID);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = (String) c[1];
				e.serversize = (Integer) c[4] * 1024;
				e.geoPt = new LatLng((Double) c[5], (Double) c[6]);
				RECORDS.put(cityID, e);
			} else if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING
					|| e.status == MKOLUpdateElement.WAITING) {
				return false;
			}
			e.status = MKOLUpdateElement.WAITING;
			save();
		}
		report(TYPE_DOWNLOAD_UPDATE, cityID);
		schedule();
		return true;
	}

	public boolean pause(int cityID) {
		synchronized (RECORDS) {
			MKOLUpdateElement e = RECORDS.get(cityID);
			if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
				return false;
			}
			e.status = MKOLUpdateElement.SUSPENDED;
			save();
		}
		report(TYPE_DOWNLOAD_UPDATE, cityID);
		return true;
	}

	/** Deletes the city's package and its record. */
	public boolean remove(int cityID) {
		synchronized (RECORDS) {
			boolean removed = RECORDS.remove(cityID) != null;
			save();
			return removed;
		}
	}

	/**
	 * Publishes a newer package of the city, as the map server does with a map update: a finished
	 * record of it gets its update flag, and listeners hear TYPE_VER_UPDATE.
	 */
	public static void publishUpdate(int cityID) {
		synchronized (RECORDS) {
			VERSIONS.put(cityID, version(cityID) + 1);
			MKOLUpdateElement e = RECORDS.get(cityID);
			if (e != null) {
				checkUpdate(e);
				save();
			}
		}
		report(TYPE_VER_UPDATE, cityID);
	}

	/** Caller holds the RECORDS lock. */
	private static int version(int cityID) {
		Integer v = VERSIONS.get(cityID);
		return v == null ? 1 : v;
	}

	/** A finished package is out of date when the city's published one is newer. Caller holds the RECORDS lock. */
	private static void checkUpdate(MKOLUpdateElement e) {
		e.update = e.status == MKOLUpdateElement.FINISHED && e.version < version(e.cityID);
	}

	// ---- download progress ----

	/** Keeps exactly one pending tick. */
	private static void schedule() {
		MAIN.removeCallbacks(TICK);
		MAIN.postDelayed(TICK, TICK_MS);
	}

	private static final Runnable TICK = new Runnable() {
		@Override
		public void run() {
			int reported = -1;
			boolean more;
			synchronized (RECORDS) {
				MKOLUpdateElement current = null;
				for (MKOLUpdateElement e : RECORDS.values()) {
					if (e.status == MKOLUpdateElement.DOWNLOADING) {
						current = e;
						break;
					}
				}
				if (current == null) {
					for (MKOLUpdateElement e : RECORDS.values()) {
						if (e.status == MKOLUpdateElement.WAITING) {
							current = e;
							current.status = MKOLUpdateElement.DOWNLOADING;
							break;
						}
					}
				}
				if (current != null) {
					current.ratio = Math.min(100, current.ratio + TICK_PERCENT);
					current.size = (int) ((long) current.serversize * current.ratio / 100);
					if (current.ratio >= 100) {
						current.status = MKOLUpdateElement.FINISHED;
						current.version = version(current.cityID);
						checkUpdate(current);
					}
					reported = current.cityID;
				}
				more = false;
				for (MKOLUpdateElement e : RECORDS.values()) {
					if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
						more = true;
						break;
					}
				}
				save();
			}
			if (reported != -1) {
				report(TYPE_DOWNLOAD_UPDATE, reported);
			}
			if (more) {
				schedule();
			}
		}
	};

	private static void report(final int type, final int cityID) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (MKOfflineMap m : OPEN) {
					MKOfflineMapListener l = m.listener;
					if (l != null) {
						l.onGetOfflineMapState(type, cityID);
					}
				}
			}
		};
		// Posted, so a listener never runs inside the start/pause call that caused the event.
		MAIN.post(r);
	}

	// ---- persistence ----

	private static SharedPreferences prefs() {
		Context c = SDKInitializer.getContext();
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Reads the stored records of the current application (again after the application changed). */
	private static void load() {
		synchronized (RECORDS) {
			Context app = SDKInitializer.getContext();
			if (app == null || app == loadedFor) {
				return;
			}
			loadedFor = app;
			RECORDS.clear();
			SharedPreferences sp = prefs();
			try {
				JSONArray ja = new JSONArray(sp.getString("records", "[]"));
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Object[] c = find(jo.getInt("id"));
					if (c == null || RECORDS.containsKey((Integer) c[0])) {
						continue;
					}
					MKOLUpdateElement e = new MKOLUpdateElement();
					e.cityID = (Integer) c[0];
					e.cityName = (String) c[1];
					e.serversize = (Integer) c[4] * 1024;
					e.geoPt = new LatLng((Double) c[5], (Double) c[6]);
					e.ratio = jo.getInt("ratio");
					e.size = (int) ((long) e.serversize * e.ratio / 100);
					e.status = jo.getInt("status");
					if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
						e.status = MKOLUpdateElement.SUSPENDED;
					}
					e.version = jo.optInt("version", 1);
					checkUpdate(e);
					RECORDS.put(e.cityID, e);
				}
			} catch (Exception ex) {
				// An unreadable store is treated as empty.
			}
		}
	}

	/** Caller holds the RECORDS lock. */
	private static void save() {
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		JSONArray ja = new JSONArray();
		try {
			for (MKOLUpdateElement e : RECORDS.values()) {
				JSONObject jo = new JSONObject();
				jo.put("id", e.cityID);
				jo.put("ratio", e.ratio);
				jo.put("status", e.status);
				jo.put("version", e.version);
				ja.put(jo);
			}
		} catch (Exception ex) {
			return;
		}
		sp.edit().putString("records", ja.toString()).apply();
	}

	// ---- city table ----

	private static Object[] find(int cityID) {
		for (Object[] c : CITIES) {
			if ((Integer) c[0] == cityID) {
				return c;
			}
		}
		return null;
	}

	private static MKOLSearchRecord record(Object[] c) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = (Integer) c[0];
		r.cityName = (String) c[1];
		r.cityType = (Integer) c[2];
		if (r.cityType == 1) {
			r.childCities = new ArrayList<MKOLSearchRecord>();
			for (Object[] child : CITIES) {
				if ((Integer) child[3] == r.cityID) {
					MKOLSearchRecord cr = record(child);
					r.childCities.add(cr);
					r.size += cr.size;
				}
			}
		} else {
			r.size = (Integer) c[4] * 1024;
		}
		return r;
	}

	private static String stripSuffix(String name) {
		if (name.length() > 1 && (name.endsWith("市") || name.endsWith("省"))) {
			return name.substring(0, name.length() - 1);
		}
		return name;
	}
}
