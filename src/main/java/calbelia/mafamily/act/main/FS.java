package calbelia.mafamily.act.main;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calbelia.mafamily.db.model.UserLocModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.dbl.provider.ActionProvider;
import calbelia.mafamily.dbl.provider.ClickActionProvider;
import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.ClickActionEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.IconImageUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.URLUtils;

/**
 * 全局Application：当前用户、家庭成员、在线状态、待处理的邀请/申请、大招弹幕消息，
 * 头像加载，登录注销，以及心跳与使用统计的定时上报。
 */
public class FS extends Application {

	private static FS instance;

	/** 大招GIF类型（0~2），由弹幕消息“大招已发送，等我消息吧！+N”设置 */
	public static int gif_type = -1;

	/** 心跳（上报在线并获取其他成员在线状态）间隔 */
	private static final long HEART_DUMP_INTERVAL = 5 * 60 * 1000L;
	/** 使用统计上报间隔 */
	private static final long HISTORY_REPORT_INTERVAL = 30 * 60 * 1000L;

	/** 全部家庭成员 */
	public List<UserInfoEntity> mMemberAll = new ArrayList<UserInfoEntity>();
	/** 成员管理页的成员（已排序） */
	public List<UserInfoEntity> mMemberManage = new ArrayList<UserInfoEntity>();

	public Activity mLoginRegActivity;
	public Activity mLoginNewActivity;
	public Activity mMainSetupActivity;
	public Activity mMyCenterActivityNew;

	private UserInfoEntity mSelf;

	/** 我邀请的结果（IFID, IUID, ITelNO, IRead, IRole） */
	private final List<Map<String, String>> invitationList = new ArrayList<Map<String, String>>();
	/** 别人邀请我（IFID, IUID, ITelNO, IRole） */
	private final List<Map<String, String>> beInvitationList = new ArrayList<Map<String, String>>();
	/** 别人申请加入我的家庭（IFID, IUID, ITelNO） */
	private final List<Map<String, String>> beApplyforList = new ArrayList<Map<String, String>>();
	/** 我申请的结果（IFID, IUID, ITelNO, IRead） */
	private final List<Map<String, String>> applyforList = new ArrayList<Map<String, String>>();

	/** 待显示的大招弹幕 */
	private final ArrayList<MessageBean> barrageList = new ArrayList<MessageBean>();

	/** 在线成员uid */
	private final Set<String> onlineUids = new HashSet<String>();

	private LruCache<String, Bitmap> iconCache;
	private Handler timerHandler;
	private boolean historyReportRunning = false;
	private boolean engineInited = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		timerHandler = new Handler(Looper.getMainLooper());
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		iconCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static FS getInstance() {
		return instance;
	}

	public static boolean getLoginState() {
		return SPUtils.getLoginState();
	}

	/**
	 * 当前登录用户。每次返回同一个对象，调用者可直接修改其字段。
	 */
	public UserInfoEntity self() {
		if (mSelf == null) {
			mSelf = new UserInfoEntity();
			refreshSelf();
		}
		return mSelf;
	}

	/** 从SP和成员表刷新当前用户 */
	private void refreshSelf() {
		if (mSelf == null) {
			mSelf = new UserInfoEntity();
		}
		String uid = SPUtils.getUID();
		if ("0".equals(uid)) {
			String myuid = SPUtils.getMySelf(SPUtils.MYUID);
			if (!TextUtils.isEmpty(myuid))
				uid = myuid;
		}
		mSelf.setUid(uid);
		String fid = SPUtils.getFID();
		if ("0".equals(fid)) {
			String myfid = SPUtils.getMySelf(SPUtils.MYFID);
			if (!TextUtils.isEmpty(myfid))
				fid = myfid;
		}
		mSelf.setFid(fid);
		int role = SPUtils.getRole();
		if (role == -1) {
			try {
				role = Integer.parseInt(SPUtils.getMySelf(SPUtils.MYROLE));
			} catch (Exception e) {
				role = -1;
			}
		}
		mSelf.setRole(role);
		String name = SPUtils.getMySelf(SPUtils.MYNAME);
		if (TextUtils.isEmpty(name))
			name = SPUtils.getNickName();
		mSelf.setNickname(name);
		String phone = SPUtils.getMySelf(SPUtils.MYPHONE);
		mSelf.setTelephone(TextUtils.isEmpty(phone) ? uid : phone);
		// 成员表里自己的记录更新昵称、角色
		if (mMemberAll != null) {
			for (UserInfoEntity u : mMemberAll) {
				if (u != null && uid.equals(u.getUid())) {
					if (!TextUtils.isEmpty(u.getNickname()))
						mSelf.setNickname(u.getNickname());
					if (u.getRole() >= 0)
						mSelf.setRole(u.getRole());
					if (!TextUtils.isEmpty(u.getTelephone()))
						mSelf.setTelephone(u.getTelephone());
					mSelf.setIcon(u.getIcon());
					break;
				}
			}
		}
	}

	/**
	 * 从数据库重新读取家庭成员，并刷新当前用户
	 */
	public void updateDBData() {
		try {
			List<UserInfoEntity> users = new UserModel(this).queryUserInfoAll();
			if (users != null) {
				mMemberAll = users;
			}
		} catch (Exception e) {
			L.e("FS", "updateDBData", e);
		}
		if (mMemberAll == null)
			mMemberAll = new ArrayList<UserInfoEntity>();
		refreshSelf();
	}

	/**
	 * 清除本地的家庭数据（切换家庭或注销前）
	 */
	public void cleanData(Context c) {
		try {
			new UserModel(c).deleteUserInfoTable();
		} catch (Exception e) {
			L.e("FS", "cleanData user", e);
		}
		try {
			new UserLocModel(c).deleteMsgTable();
		} catch (Exception e) {
			L.e("FS", "cleanData loc", e);
		}
		mMemberAll = new ArrayList<UserInfoEntity>();
		mMemberManage = new ArrayList<UserInfoEntity>();
		MemberListUtils.getInstance().setMembers(mMemberAll);
		synchronized (onlineUids) {
			onlineUids.clear();
		}
		invitationList.clear();
		beInvitationList.clear();
		beApplyforList.clear();
		applyforList.clear();
		barrageList.clear();
		iconCache.evictAll();
	}

	/**
	 * 注销：清除登录信息和本地家庭数据，停止定时任务和主服务，打开登录界面
	 */
	public void logout() {
		stopTimers();
		SPUtils.clean(this);
		SPUtils.setLoginState(false);
		SPUtils.setIsStopTime(true);
		SPUtils.setIsLockedState(false);
		SPUtils.setVerifyCode("");
		SPUtils.saveSelf(new UserInfoEntity("0", "0", "", -1, ""));
		MemberInfoEntity empty = new MemberInfoEntity("", "", "", "", "", "");
		empty.setFid("");
		empty.setFrad("");
		empty.setIrad("");
		empty.setLockpwd("");
		SPUtils.saveMySelf(empty);
		cleanData(this);
		mSelf = null;
		try {
			stopService(new Intent(this, MainService.class));
		} catch (Exception e) {
			L.e("FS", "stop service", e);
		}
		Intent intent = new Intent(this, LoginNewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void logout(Activity a) {
		logout();
		if (a != null)
			a.finish();
	}

	public String getRoleStr(int role) {
		switch (role) {
		case 0:
			return "管理员";
		case 1:
			return "家长";
		case 2:
			return "宝贝";
		default:
			return "";
		}
	}

	// ---------------------------------------------------------------- 在线状态

	public boolean isOnline(String uid) {
		if (uid == null)
			return false;
		if (getLoginState() && uid.equals(self().getUid()))
			return true;
		synchronized (onlineUids) {
			return onlineUids.contains(uid);
		}
	}

	/** 一个成员的在线状态（成员状态应答） */
	public void setOnline(String uid, boolean online) {
		synchronized (onlineUids) {
			if (online)
				onlineUids.add(uid);
			else
				onlineUids.remove(uid);
		}
	}

	/**
	 * 上报注册信息（设备、版本），成功后记住已上报的渠道和版本
	 */
	public void doApplyRegInfo2Server() {
		String uid = SPUtils.getMySelf(SPUtils.MYUID);
		if (TextUtils.isEmpty(uid))
			uid = SPUtils.getUID();
		Map<String, String> para = URLUtils.getRegisterPara(this, uid);
		HttpUtils.startHttpPost(URLUtils.URL_REGISTER, para, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String body) {
				if (!isResult)
					return;
				try {
					JSONObject jo = JSONParser.getJSONObject(body);
					if ("false".equals(JSONParser.getString(jo, "status")))
						return;
				} catch (Exception e) {
					// 非JSON的成功回复也视为已上报
				}
				SPUtils.setVersionChannel(PhoneInfoUtils.getVersionChannel(FS.this));
				SPUtils.setVersion(PhoneInfoUtils.getVersion(FS.this));
			}
		});
	}

	/**
	 * 上报我在线，并获取其他成员的在线状态
	 */
	public void doApplyOnlineInfo2Server() {
		String uid = SPUtils.getUID();
		if ("0".equals(uid))
			return;
		Map<String, String> para = URLUtils.getOnlinePara(this, uid);
		HttpUtils.startHttpPost(URLUtils.URL_ONLINE, para, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String body) {
				if (isResult)
					parseOnline(body);
			}
		});
	}

	/**
	 * 回复可以是成员数组，或 {"data"/"online"/"members": 数组}；数组元素为在线uid字符串，
	 * 或含 uid 和 online/state/status("1"/"true"为在线) 的对象。
	 */
	private void parseOnline(String body) {
		if (TextUtils.isEmpty(body))
			return;
		JSONArray ary = null;
		try {
			String trimmed = body.trim();
			if (trimmed.startsWith("[")) {
				ary = new JSONArray(trimmed);
			} else {
				JSONObject jo = new JSONObject(trimmed);
				String[] keys = { "data", "online", "members", "list" };
				for (String k : keys) {
					ary = jo.optJSONArray(k);
					if (ary != null)
						break;
				}
			}
		} catch (Exception e) {
			L.e("FS", "online reply: " + body);
			return;
		}
		if (ary == null)
			return;
		Set<String> online = new HashSet<String>();
		for (int i = 0; i < ary.length(); i++) {
			Object o = ary.opt(i);
			if (o instanceof JSONObject) {
				JSONObject m = (JSONObject) o;
				String id = m.optString("uid", null);
				if (id == null)
					continue;
				String state = null;
				String[] stateKeys = { "online", "state", "status" };
				for (String k : stateKeys) {
					if (m.has(k)) {
						state = m.optString(k);
						break;
					}
				}
				if (state == null || "1".equals(state) || "true".equalsIgnoreCase(state))
					online.add(id);
			} else if (o != null) {
				online.add(String.valueOf(o));
			}
		}
		synchronized (onlineUids) {
			onlineUids.clear();
			onlineUids.addAll(online);
		}
	}

	// ---------------------------------------------------------------- 定时任务

	private final Runnable heartDumpTask = new Runnable() {
		@Override
		public void run() {
			if (getLoginState() && NetUtils.getInstance().netstate() != NetUtils.NET_NONE) {
				doApplyOnlineInfo2Server();
			}
			timerHandler.postDelayed(this, HEART_DUMP_INTERVAL);
		}
	};

	private final Runnable historyReportTask = new Runnable() {
		@Override
		public void run() {
			if (getLoginState() && !SPUtils.getIsStopTime() && NetUtils.getInstance().netstate() != NetUtils.NET_NONE) {
				reportActionHistory();
				// 本机的应用使用记录记到现在并上报（家人在“应用详情”里看）
				AppDetailsManager.getInstance().LogAppDetails();
				AppDetailsManager.getInstance().reportAppDetails();
			}
			timerHandler.postDelayed(this, HISTORY_REPORT_INTERVAL);
		}
	};

	/**
	 * 开始定时心跳（立即执行一次）
	 */
	public void keepRTCHeartDumpStart() {
		timerHandler.removeCallbacks(heartDumpTask);
		timerHandler.post(heartDumpTask);
	}

	/**
	 * 开始定时上报功能使用记录（页面使用时长和点击次数）
	 */
	public void keepRTCHistoryTimeReport() {
		if (historyReportRunning)
			return;
		historyReportRunning = true;
		timerHandler.postDelayed(historyReportTask, HISTORY_REPORT_INTERVAL);
	}

	private void stopTimers() {
		timerHandler.removeCallbacks(heartDumpTask);
		timerHandler.removeCallbacks(historyReportTask);
		historyReportRunning = false;
	}

	/**
	 * 上传本地的页面使用记录(actionTable)和点击次数(clickTable)，成功后删除已上传的记录
	 */
	public void reportActionHistory() {
		ContentResolver cr = getContentResolver();
		final List<ActionEntity> actions = new ArrayList<ActionEntity>();
		long maxActionId = -1;
		Cursor c = null;
		try {
			c = cr.query(ActionProvider.ACTION_URI, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					long id = c.getLong(c.getColumnIndex(ActionProvider.ID));
					long start = Long.parseLong(c.getString(c.getColumnIndex(ActionProvider.START_TIME)));
					long end = Long.parseLong(c.getString(c.getColumnIndex(ActionProvider.END_TIME)));
					int eId = c.getInt(c.getColumnIndex(ActionProvider.ACTION_NUM));
					actions.add(new ActionEntity(eId, 1, start / 1000, Math.max(0, (end - start) / 1000)));
					if (id > maxActionId)
						maxActionId = id;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			L.e("FS", "read actions", e);
		} finally {
			if (c != null)
				c.close();
		}
		// 点击记录是累加写入的，每个动作取最大的次数
		final List<ClickActionEntity> clicks = new ArrayList<ClickActionEntity>();
		long maxClickId = -1;
		c = null;
		try {
			c = cr.query(ClickActionProvider.ACTION_URI, null, null, null, null);
			java.util.LinkedHashMap<Integer, Integer> counts = new java.util.LinkedHashMap<Integer, Integer>();
			if (c != null && c.moveToFirst()) {
				do {
					long id = c.getLong(c.getColumnIndex(ClickActionProvider.ID));
					int num = c.getInt(c.getColumnIndex(ClickActionProvider.ACTION_NUM));
					int count = c.getInt(c.getColumnIndex(ClickActionProvider.CLICK_NUM));
					Integer old = counts.get(num);
					if (old == null || count > old)
						counts.put(num, count);
					if (id > maxClickId)
						maxClickId = id;
				} while (c.moveToNext());
			}
			for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
				clicks.add(new ClickActionEntity(String.valueOf(e.getKey()), e.getValue()));
			}
		} catch (Exception e) {
			L.e("FS", "read clicks", e);
		} finally {
			if (c != null)
				c.close();
		}

		if (!actions.isEmpty()) {
			final long lastId = maxActionId;
			HttpUtils.startHttpPost(URLUtils.URL_ACTION, URLUtils.getActionPara(this, actions),
					new HttpUtils.HttpResultCallback() {
						@Override
						public void result(String url, boolean isResult, String body) {
							if (isResult && !isFalseStatus(body)) {
								getContentResolver().delete(ActionProvider.ACTION_URI,
										ActionProvider.ID + "<=?", new String[] { String.valueOf(lastId) });
							}
						}
					});
		}
		if (!clicks.isEmpty()) {
			final long lastId = maxClickId;
			HttpUtils.startHttpPost(URLUtils.URL_ACTION, URLUtils.getActionClickPara(this, clicks),
					new HttpUtils.HttpResultCallback() {
						@Override
						public void result(String url, boolean isResult, String body) {
							if (isResult && !isFalseStatus(body)) {
								getContentResolver().delete(ClickActionProvider.ACTION_URI,
										ClickActionProvider.ID + "<=?", new String[] { String.valueOf(lastId) });
							}
						}
					});
		}
	}

	private static boolean isFalseStatus(String body) {
		try {
			JSONObject jo = JSONParser.getJSONObject(body);
			return "false".equals(JSONParser.getString(jo, "status"));
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- 服务与引擎

	public void startMainService() {
		try {
			startService(new Intent(this, MainService.class));
		} catch (Exception e) {
			L.e("FS", "startMainService", e);
		}
	}

	/**
	 * 初始化百度地图SDK（只做一次）
	 */
	public void initEngineManager() {
		if (engineInited)
			return;
		SDKInitializer.initialize(getApplicationContext());
		engineInited = true;
	}

	/**
	 * 应用数据根目录：有SD卡时为 SD卡/MABaby，否则为 files/MABaby
	 */
	public String getParentPath() {
		String path = getFilesDir().getAbsolutePath() + File.separator + "MABaby";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory() + File.separator + "MABaby";
		}
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}

	// ---------------------------------------------------------------- 列表

	public ArrayList<MessageBean> getBarrageList() {
		return barrageList;
	}

	public List<Map<String, String>> getInvitationList() {
		return invitationList;
	}

	public List<Map<String, String>> getBeInvitationList() {
		return beInvitationList;
	}

	public List<Map<String, String>> getBeApplyforList() {
		return beApplyforList;
	}

	public List<Map<String, String>> getApplyforList() {
		return applyforList;
	}

	// ---------------------------------------------------------------- 头像

	/**
	 * 在线头像。style 0：圆形；1：方形原图。
	 */
	public void loadIcon(Context c, ImageView iv, String uid, int style) {
		showIcon(c, iv, uid, style, true);
	}

	/**
	 * 离线头像（灰色）
	 */
	public void loadOfflineIcon(Context c, ImageView iv, String uid, int style) {
		showIcon(c, iv, uid, style, false);
	}

	public void loadDrawable(Context c, ImageView iv, String uid, boolean online) {
		showIcon(c, iv, uid, 0, online);
	}

	private void showIcon(Context c, ImageView iv, String uid, int style, boolean online) {
		if (iv == null)
			return;
		Bitmap bmp = getIconBitmap(uid, style);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
		} else {
			iv.setImageResource(R.drawable.icon);
		}
		if (online) {
			iv.clearColorFilter();
		} else {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			iv.setColorFilter(new ColorMatrixColorFilter(cm));
		}
	}

	/**
	 * 头像文件：SP 中记录的文件名（SPUtils.getMD5ImgUrl，下载或上传的头像），
	 * 没有时为头像目录下自己拍照/裁剪的 FS_&lt;uid&gt;。
	 * 本地没有时，若成员记录中有头像地址则请求下载，本次显示默认头像。
	 */
	private Bitmap getIconBitmap(String uid, int style) {
		if (TextUtils.isEmpty(uid))
			return null;
		File file = findIconFile(uid);
		if (file == null) {
			requestIconDownload(uid);
			return null;
		}
		String key = file.getAbsolutePath() + "#" + file.lastModified() + "#" + style;
		Bitmap cached = iconCache.get(key);
		if (cached != null)
			return cached;
		Bitmap src = decodeIcon(file);
		if (src == null)
			return null;
		Bitmap result = style == 0 ? toRound(src) : src;
		iconCache.put(key, result);
		return result;
	}

	private File findIconFile(String uid) {
		String dir;
		try {
			dir = IconImageUtils.getInstance().UserLogoFilesPath();
		} catch (Exception e) {
			return null;
		}
		if (dir == null)
			return null;
		String name = SPUtils.getMD5ImgUrl(uid);
		if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
			File g = name.startsWith("/") ? new File(name) : new File(dir, name);
			if (g.isFile() && g.length() > 0)
				return g;
		}
		File f = new File(dir, "FS_" + uid);
		if (f.isFile() && f.length() > 0)
			return f;
		return null;
	}

	private void requestIconDownload(String uid) {
		if (mMemberAll == null)
			return;
		for (UserInfoEntity u : mMemberAll) {
			if (u != null && uid.equals(u.getUid())) {
				String url = u.getIcon();
				if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
					try {
						IconImageUtils.getInstance().downIconImgIfNotExits(uid, url);
					} catch (Exception e) {
						L.e("FS", "icon download", e);
					}
				}
				return;
			}
		}
	}

	private static Bitmap decodeIcon(File file) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			int sample = 1;
			int max = Math.max(opts.outWidth, opts.outHeight);
			while (max / sample > 400) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		} catch (Throwable t) {
			return null;
		}
	}

	private static Bitmap toRound(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		if (size <= 0)
			return src;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}
}
