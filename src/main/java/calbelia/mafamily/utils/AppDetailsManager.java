package calbelia.mafamily.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.dbl.provider.AppDetailsProvider;
import calbelia.mafamily.entity.ActionEntity;

/**
 * 记录本机各应用的使用时段（UsageStatsManager 的前台/后台事件），写入 appDetailsTab：
 * _uid（当前用户）、_pkgname、_appname、_starttime、_stoptime（毫秒）。
 * 从上次记录到的时间（SPUtils EventLogTime，第一次为当天0点）记到现在；
 * 没有“有权查看使用情况”的授权时系统不给事件，什么也不记。
 * reportAppDetails 把还没上报的记录上报服务器（家人在“应用详情”里看）。
 */
public class AppDetailsManager {

	private static final String TAG = "AppDetailsManager";
	/** 已上报的最后一条记录的 _id */
	private static final String REPORTED_ID = "AppDetailsReportedId";

	private static AppDetailsManager instance;

	public static synchronized AppDetailsManager getInstance() {
		if (instance == null) {
			instance = new AppDetailsManager();
		}
		return instance;
	}

	public synchronized void LogAppDetails() {
		Context c = FS.getInstance();
		UsageStatsManager usm = (UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE);
		if (usm == null) {
			return;
		}
		long now = System.currentTimeMillis();
		long begin = getBeginTime();
		if (begin >= now) {
			return;
		}
		UsageEvents events;
		try {
			events = usm.queryEvents(begin, now);
		} catch (SecurityException e) {
			L.e(TAG, "no usage access", e);
			return;
		}
		if (events == null) {
			return;
		}
		String uid = SPUtils.getUID();
		String myPkg = c.getPackageName();
		// 每个应用最近一次到前台的时间
		Map<String, Long> foreground = new HashMap<String, Long>();
		UsageEvents.Event event = new UsageEvents.Event();
		int count = 0;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			String pkg = event.getPackageName();
			if (pkg == null || pkg.equals(myPkg)) {
				continue;
			}
			int type = event.getEventType();
			if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				if (!foreground.containsKey(pkg)) {
					foreground.put(pkg, event.getTimeStamp());
				}
			} else if (type == UsageEvents.Event.MOVE_TO_BACKGROUND) {
				Long start = foreground.remove(pkg);
				if (start != null && event.getTimeStamp() > start) {
					insert(c, uid, pkg, start, event.getTimeStamp());
					count++;
				}
			}
		}
		// 仍在前台的应用记到现在
		for (Map.Entry<String, Long> e : foreground.entrySet()) {
			if (now > e.getValue()) {
				insert(c, uid, e.getKey(), e.getValue(), now);
				count++;
			}
		}
		SPUtils.setEventLogTime(String.valueOf(now));
		SPUtils.setEventLogTimeSetted(true);
		L.i(TAG, "logged " + count + " app sessions");
	}

	/**
	 * 上报本机还没上报的使用记录：和功能使用记录同一地址（URLUtils.getActionPara 的参数），
	 * from=app_details，data 为 [{"pkg","name","start","stop"}]（毫秒）
	 */
	public void reportAppDetails() {
		Context c = FS.getInstance();
		String last = SPUtils.getTagStringValue(REPORTED_ID);
		JSONArray data = new JSONArray();
		long maxId = -1;
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(AppDetailsProvider.APPDETAIL_URI, null,
					AppDetailsProvider.ID + ">? AND " + AppDetailsProvider.APP_UID + "=?",
					new String[] { TextUtils.isEmpty(last) ? "0" : last, SPUtils.getUID() }, null);
			while (cursor != null && cursor.moveToNext()) {
				JSONObject o = new JSONObject();
				o.put("pkg", cursor.getString(cursor.getColumnIndex(AppDetailsProvider.PACKAGE_NAME)));
				o.put("name", cursor.getString(cursor.getColumnIndex(AppDetailsProvider.APP_NAME)));
				o.put("start", cursor.getLong(cursor.getColumnIndex(AppDetailsProvider.START_TIME)));
				o.put("stop", cursor.getLong(cursor.getColumnIndex(AppDetailsProvider.STOP_TIME)));
				data.put(o);
				maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex(AppDetailsProvider.ID)));
			}
		} catch (JSONException e) {
			L.e(TAG, "report", e);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (data.length() == 0) {
			return;
		}
		final String reported = String.valueOf(maxId);
		Map<String, String> params = URLUtils.getActionPara(c, new ArrayList<ActionEntity>());
		params.put("from", "app_details");
		params.put("data", data.toString());
		HttpUtils.startHttpPost(URLUtils.URL_ACTION, params, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String body) {
				if (isResult && body != null && body.contains("\"true\"")) {
					SPUtils.setTagStringValue(REPORTED_ID, reported);
				}
			}
		});
	}

	private long getBeginTime() {
		String last = SPUtils.getEventLogTime();
		if (!TextUtils.isEmpty(last)) {
			try {
				return Long.parseLong(last);
			} catch (NumberFormatException e) {
				L.e(TAG, "EventLogTime " + last, e);
			}
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private void insert(Context c, String uid, String pkg, long start, long stop) {
		ContentValues values = new ContentValues();
		values.put(AppDetailsProvider.APP_UID, uid);
		values.put(AppDetailsProvider.PACKAGE_NAME, pkg);
		values.put(AppDetailsProvider.APP_NAME, AppInfoUtils.getAppName(c, pkg));
		values.put(AppDetailsProvider.START_TIME, start);
		values.put(AppDetailsProvider.STOP_TIME, stop);
		try {
			c.getContentResolver().insert(AppDetailsProvider.APPDETAIL_URI, values);
		} catch (Exception e) {
			L.e(TAG, "insert", e);
		}
	}
}
