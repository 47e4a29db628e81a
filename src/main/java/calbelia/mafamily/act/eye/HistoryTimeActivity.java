package calbelia.mafamily.act.eye;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.AppExAdapter;
import calbelia.mafamily.dbl.provider.AppDetailsProvider;
import calbelia.mafamily.dbl.provider.AppProvider;
import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.AppInfoUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.TripleDESUtil;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 应用详情：当前家人某一天各应用的使用时间（每个应用一组，展开是当天的时间轴）。
 * 可以看今天和之前7天，标题下选择家人（MemberListUtils.showList，ACT_HISTIME）。
 * 记录来源：自己的手机记在 appDetailsTab（先由 AppDetailsManager 记到现在），
 * 家人的记录在 appTable（从服务器取家人手机上报的，fetchRecords）。
 */
public class HistoryTimeActivity extends BaseActivity {

	private static final String TAG = "HistoryTimeActivity";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	/** 最多往前看的天数 */
	private static final int MAX_DAYS_BACK = 7;

	private LinearLayout memberLay;
	private ImageView memberArrow;
	private TextView memberNameTv, dateTv, totalTv, emptyTv, preDayTv, nextDayTv;
	private ExpandableListView listView;

	/** 0 为今天，1 为昨天…… */
	private int dayBack = 0;
	private HistoryHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_apptime_list);
		mHandler = new HistoryHandler(this);

		memberLay = (LinearLayout) findViewById(R.id.history_member_lay);
		memberArrow = (ImageView) findViewById(R.id.history_member_arrow);
		memberNameTv = (TextView) findViewById(R.id.history_member_name);
		dateTv = (TextView) findViewById(R.id.history_date);
		totalTv = (TextView) findViewById(R.id.history_total);
		emptyTv = (TextView) findViewById(R.id.history_empty);
		preDayTv = (TextView) findViewById(R.id.history_preday);
		nextDayTv = (TextView) findViewById(R.id.history_nextday);
		listView = (ExpandableListView) findViewById(R.id.history_list);

		memberLay.setOnClickListener(this);
		preDayTv.setOnClickListener(this);
		nextDayTv.setOnClickListener(this);
		// 宝贝只能看自己的
		if (FS.getInstance().self().getRole() == 2) {
			MemberListUtils.getInstance().setCurrentUser(FS.getInstance().self());
			memberArrow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.history_member_lay:
			MemberListUtils.getInstance().showList(this, memberLay, MemberListUtils.ACT_HISTIME,
					memberArrow, mHandler);
			break;
		case R.id.history_preday:
			if (dayBack < MAX_DAYS_BACK) {
				dayBack++;
				showDay();
			}
			break;
		case R.id.history_nextday:
			if (dayBack > 0) {
				dayBack--;
				showDay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示当前家人选中那天的使用记录
	 */
	private void showDay() {
		UserInfoEntity user = MemberListUtils.getInstance().getCurrentUser();
		String name = user.getNickname();
		memberNameTv.setText(TextUtils.isEmpty(name) ? user.getUid() : name);

		long dayStart = dayStart(dayBack);
		dateTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dayStart));
		preDayTv.setEnabled(dayBack < MAX_DAYS_BACK);
		preDayTv.setTextColor(dayBack < MAX_DAYS_BACK ? getResources().getColor(R.color.main_color) : 0xFFD9D9D9);
		nextDayTv.setEnabled(dayBack > 0);
		nextDayTv.setTextColor(dayBack > 0 ? getResources().getColor(R.color.main_color) : 0xFFD9D9D9);

		List<List<AppInfo>> all = loadDay(user.getUid(), dayStart);
		long total = 0;
		for (List<AppInfo> app : all) {
			for (AppInfo info : app) {
				total += info.getEndTime() - info.getStartTime();
			}
		}
		AppExAdapter adapter = new AppExAdapter(this, all);
		listView.setAdapter(adapter);
		if (all.isEmpty()) {
			emptyTv.setVisibility(View.VISIBLE);
			totalTv.setText("");
		} else {
			emptyTv.setVisibility(View.GONE);
			totalTv.setText("共使用" + all.size() + "个应用，" + adapter.getHHmm(total));
		}
	}

	/**
	 * 家人的记录从服务器取（家人的手机上报的），换掉 appTable 里此人的记录后重新显示
	 */
	private void fetchRecords() {
		final String uid = MemberListUtils.getInstance().getCurrentUser().getUid();
		MemberInfoEntity m = MemberListUtils.getInstance().getCurMemberURAD(this);
		if (TextUtils.isEmpty(uid) || uid.equals(FS.getInstance().self().getUid()) || m == null) {
			return;
		}
		final String id = m.getUid();
		final String urad = m.getUrad();
		HttpUtils.startHttpGet(URLUtils.URL_TASK_GET + id + "_" + urad + "_appdetails", new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String body) {
				String json = isResult ? TripleDESUtil.getJsonArrStr(id, urad, body) : null;
				if (TextUtils.isEmpty(json) || isFinishing()) {
					return;
				}
				try {
					JSONArray ja = new JSONArray(json);
					getContentResolver().delete(AppProvider.APP_URI, AppProvider.UID + "=?", new String[] { uid });
					SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					for (int i = 0; i < ja.length(); i++) {
						JSONObject o = ja.getJSONObject(i);
						ContentValues cv = new ContentValues();
						cv.put(AppProvider.UID, uid);
						cv.put(AppProvider.FID, SPUtils.getFID());
						cv.put(AppProvider.PACKAGE_NAME, o.getString("pkg"));
						cv.put(AppProvider.APP_NAME, o.optString("name"));
						cv.put(AppProvider.START_TIME, o.getString("start"));
						cv.put(AppProvider.END_TIME, o.getString("stop"));
						cv.put(AppProvider.DATE, day.format(parseTime(o.getString("start"))));
						getContentResolver().insert(AppProvider.APP_URI, cv);
					}
				} catch (JSONException e) {
					L.e(TAG, "app details " + json, e);
				}
				showDay();
			}
		});
	}

	/**
	 * 今天往前 back 天的0点
	 */
	private static long dayStart(int back) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, -back);
		return cal.getTimeInMillis();
	}

	/**
	 * 某人某天的使用记录，按应用分组；跨天的部分截到当天
	 */
	private List<List<AppInfo>> loadDay(String uid, long dayStart) {
		Map<String, List<AppInfo>> byPkg = new LinkedHashMap<String, List<AppInfo>>();
		if (!TextUtils.isEmpty(uid)) {
			if (uid.equals(FS.getInstance().self().getUid())) {
				// 自己手机上的记录先记到现在
				try {
					AppDetailsManager.getInstance().LogAppDetails();
				} catch (Exception e) {
					L.e(TAG, "log app details", e);
				}
				readRecords(byPkg, AppDetailsProvider.APPDETAIL_URI, AppDetailsProvider.APP_UID,
						AppDetailsProvider.PACKAGE_NAME, AppDetailsProvider.APP_NAME,
						AppDetailsProvider.START_TIME, AppDetailsProvider.STOP_TIME, uid, dayStart);
			} else {
				readRecords(byPkg, AppProvider.APP_URI, AppProvider.UID, AppProvider.PACKAGE_NAME,
						AppProvider.APP_NAME, AppProvider.START_TIME, AppProvider.END_TIME, uid, dayStart);
			}
		}
		return new ArrayList<List<AppInfo>>(byPkg.values());
	}

	private void readRecords(Map<String, List<AppInfo>> byPkg, android.net.Uri uri, String uidCol,
			String pkgCol, String nameCol, String startCol, String endCol, String uid, long dayStart) {
		long dayEnd = dayStart + DAY_MS;
		Cursor c = null;
		try {
			c = getContentResolver().query(uri, null, uidCol + "=?", new String[] { uid }, startCol);
			if (c == null || !c.moveToFirst()) {
				return;
			}
			int pkgI = c.getColumnIndex(pkgCol);
			int nameI = c.getColumnIndex(nameCol);
			int startI = c.getColumnIndex(startCol);
			int endI = c.getColumnIndex(endCol);
			do {
				String pkg = c.getString(pkgI);
				long start = parseTime(c.getString(startI));
				long end = parseTime(c.getString(endI));
				if (TextUtils.isEmpty(pkg) || start <= 0 || end <= start) {
					continue;
				}
				start = Math.max(start, dayStart);
				end = Math.min(end, dayEnd);
				if (end <= start) {
					continue;
				}
				String name = nameI >= 0 ? c.getString(nameI) : null;
				if (TextUtils.isEmpty(name)) {
					name = AppInfoUtils.getAppName(this, pkg);
				}
				List<AppInfo> list = byPkg.get(pkg);
				if (list == null) {
					list = new ArrayList<AppInfo>();
					byPkg.put(pkg, list);
				}
				list.add(new AppInfo(name, pkg, start, end));
			} while (c.moveToNext());
		} catch (Exception e) {
			L.e(TAG, "read " + uri, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 毫秒数、秒数或 "yyyy-MM-dd HH:mm:ss"；不能识别时为 0
	 */
	private static long parseTime(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		s = s.trim();
		try {
			long v = Long.parseLong(s);
			// 10位以内是秒
			return v < 100000000000L ? v * 1000 : v;
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(s).getTime();
			} catch (ParseException e2) {
				return 0;
			}
		}
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		showDay();
		fetchRecords();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	static class HistoryHandler extends Handler {
		private final WeakReference<HistoryTimeActivity> ref;

		HistoryHandler(HistoryTimeActivity a) {
			ref = new WeakReference<HistoryTimeActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			HistoryTimeActivity a = ref.get();
			if (a == null || a.isFinishing()) {
				return;
			}
			if (msg.what == MemberListUtils.MEMBER_CHANGER) {
				a.showDay();
				a.fetchRecords();
			}
		}
	}
}
