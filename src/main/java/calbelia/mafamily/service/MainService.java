package calbelia.mafamily.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mofind.android.base.L;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.eye.LockAuthActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.ApplyForActivity;
import calbelia.mafamily.act.member.InvitationDialogActivity;
import calbelia.mafamily.act.member.ReviewApplyActivity;
import calbelia.mafamily.act.member.ReviewInvitationDialogActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.lockscreen.BarrageView;
import calbelia.mafamily.lockscreen.BarrageViewV;
import calbelia.mafamily.lockscreen.GIFShowView;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.receiver.MsgReceiver;
import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;

/**
 * 主服务：保持UDP连接并接收服务器推送（新聊天消息、邀请、申请及其结果），
 * 管理悬浮窗（锁屏/解锁密码界面、大招弹幕、大招GIF），并获取手机位置上报服务器。
 */
public class MainService extends Service {

	/** 申请对话框(ApplyForActivity)正在显示 */
	public static boolean applyForShowing = false;
	/** 申请结果对话框(ReviewApplyActivity)正在显示 */
	public static boolean reviewApplyShowing = false;
	/** 邀请对话框(InvitationDialogActivity)正在显示 */
	public static boolean invitationShowing = false;
	/** 邀请结果对话框(ReviewInvitationDialogActivity)正在显示 */
	public static boolean reviewInvitationShowing = false;

	/** 接收 MemberListUtils.getMembersUID4Service 的结果（GET_MEMBERS/GET_MEMBERS_ERROR），服务运行时有效 */
	public static Handler serviceHandler;

	/** UDP推送：新聊天消息，obj = MessageBean */
	public static final int PUSH_CHAT_MESSAGE = 60001;
	/** UDP推送：有人邀请我加入家庭，obj = Map(IFID, IUID, ITelNO, IRole) */
	public static final int PUSH_BE_INVITED = 60005;
	/** UDP推送：有人申请加入我的家庭，obj = Map(IFID, IUID, ITelNO) */
	public static final int PUSH_BE_APPLIED = 60006;
	/** UDP推送：我发出的邀请有了结果，obj = Map(IFID, IUID, ITelNO, IRead, IRole) */
	public static final int PUSH_INVITATION_RESULT = 60007;
	/** UDP推送：我发出的申请有了结果，obj = Map(IFID, IUID, ITelNO, IRead) */
	public static final int PUSH_APPLY_RESULT = 60008;

	/** UDP：家庭成员列表，obj = List&lt;UserInfoEntity&gt; */
	public static final int FAMILY_MEMBER_LIST = 11101;

	public static final String ACTION_LOCK = "lockphone";
	public static final String ACTION_PWD = "pwdphone";
	public static final String ACTION_CONTACTS = "contactsphone";
	public static final String ACTION_UNLOCK = "unlockphone";
	public static final String ACTION_BARRAGE_HIDE = "barrage_hide";
	public static final String ACTION_BAR_TO_GIF = "bar_to_gif";
	public static final String ACTION_GIF_HIDE = "gif_window_hide";

	private static final String BIG_MOVE_TEXT = "大招已发送，等我消息吧！+";
	/** 紧急联系（拨号）后恢复锁屏的时间 */
	private static final long LOCK_RESUME_DELAY = 2 * 60 * 1000L;
	/** 检查锁屏计划的间隔 */
	private static final long PLAN_CHECK_INTERVAL = 60 * 1000L;
	private static final long LOCATION_MIN_TIME = 5 * 60 * 1000L;
	private static final float LOCATION_MIN_DISTANCE = 50f;

	private static Location lastLocation;

	private WindowManager mWindowManager;
	private View lockView;
	private boolean lockIsPwd = false;
	private View barrageView;
	private GIFShowView gifView;
	/** 弹幕是由“大招”打开的：收起弹幕时接着显示GIF */
	private boolean gifPending = false;
	private ServiceHandler mHandler;
	private LocationManager mLocationManager;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null && isBetterLocation(location)) {
				lastLocation = location;
				reportLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable resumeLockTask = new Runnable() {
		@Override
		public void run() {
			if (SPUtils.getIsLockedState())
				showLockView(false);
		}
	};

	private final Runnable planCheckTask = new Runnable() {
		@Override
		public void run() {
			checkLockPlan();
			// 服务器上的计划可能已改，每次检查时重新取（取到后再检查一次）
			LoginUtils.getInstance().getLockPolicy(MainService.this, SPUtils.getMySelf(SPUtils.MYUID),
					SPUtils.getMySelf(SPUtils.MYURAD), mHandler);
			mHandler.postDelayed(this, PLAN_CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mHandler = new ServiceHandler(this);
		serviceHandler = mHandler;
		UDPSocket.getInstance(this).registerCallBackHandler(mHandler);
		startLocation();
		if (FS.getLoginState()) {
			MemberListUtils.getInstance().getMembersUID4Service(this);
			// 服务被系统重启时恢复锁屏
			if (SPUtils.getIsLockedState())
				showLockView(false);
			// 自己的锁屏计划（家长设置的），取到后检查，之后每分钟重新取并检查
			LoginUtils.getInstance().getLockPolicy(this, SPUtils.getMySelf(SPUtils.MYUID),
					SPUtils.getMySelf(SPUtils.MYURAD), mHandler);
			mHandler.postDelayed(planCheckTask, PLAN_CHECK_INTERVAL);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (action != null) {
			handleAction(action);
		} else {
			// 设置里切换了GPS定位
			startLocation();
		}
		return START_STICKY;
	}

	private void handleAction(String action) {
		if (ACTION_LOCK.equals(action)) {
			SPUtils.setIsLockedState(true);
			showLockView(false);
		} else if (ACTION_PWD.equals(action)) {
			SPUtils.setIsLockedState(true);
			showLockView(true);
		} else if (ACTION_CONTACTS.equals(action)) {
			callParent();
		} else if (ACTION_UNLOCK.equals(action)) {
			SPUtils.setIsLockedState(false);
			mHandler.removeCallbacks(resumeLockTask);
			removeLockView();
		} else if (ACTION_BARRAGE_HIDE.equals(action)) {
			removeBarrageView();
			if (gifPending) {
				gifPending = false;
				showGifView();
			}
		} else if (ACTION_BAR_TO_GIF.equals(action)) {
			gifPending = false;
			removeBarrageView();
			showGifView();
		} else if (ACTION_GIF_HIDE.equals(action)) {
			removeGifView();
		}
	}

	@Override
	public void onDestroy() {
		UDPSocket.getInstance(this).unregisterCallBackHandler(mHandler);
		if (serviceHandler == mHandler)
			serviceHandler = null;
		mHandler.removeCallbacksAndMessages(null);
		stopLocation();
		removeBarrageView();
		removeGifView();
		removeLockView();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- 推送

	private static class ServiceHandler extends Handler {
		private final WeakReference<MainService> ref;

		ServiceHandler(MainService service) {
			super(Looper.getMainLooper());
			ref = new WeakReference<MainService>(service);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainService service = ref.get();
			if (service == null)
				return;
			switch (msg.what) {
			case PUSH_CHAT_MESSAGE:
				if (msg.obj instanceof MessageBean)
					service.onChatMessage((MessageBean) msg.obj);
				break;
			case PUSH_BE_INVITED:
				service.onFamilyNotice(FS.getInstance().getBeInvitationList(), msg.obj,
						MsgReceiver.TYPE_INVITE);
				break;
			case PUSH_BE_APPLIED:
				service.onFamilyNotice(FS.getInstance().getBeApplyforList(), msg.obj,
						MsgReceiver.TYPE_APPLY);
				break;
			case PUSH_INVITATION_RESULT:
				service.onFamilyNotice(FS.getInstance().getInvitationList(), msg.obj,
						MsgReceiver.TYPE_REVIEW_INVITE);
				break;
			case PUSH_APPLY_RESULT:
				service.onFamilyNotice(FS.getInstance().getApplyforList(), msg.obj,
						MsgReceiver.TYPE_REVIEW_APPLY);
				break;
			case FAMILY_MEMBER_LIST:
				// 家庭成员列表（UDP 11101）：更新内存和成员表，成员管理页随后据此刷新
				if (msg.obj instanceof List) {
					List<UserInfoEntity> members = (List<UserInfoEntity>) msg.obj;
					FS.getInstance().mMemberAll = members;
					try {
						UserModel userModel = new UserModel(service);
						userModel.deleteUserInfoTable();
						userModel.insertMemberAll(members);
					} catch (Exception e) {
						L.e("MainService", "save members", e);
					}
					FS.getInstance().updateDBData();
				}
				break;
			case MemberListUtils.GET_MEMBERS:
				if (msg.obj instanceof List) {
					MemberListUtils.getInstance().setMembers((List<UserInfoEntity>) msg.obj);
					FS.getInstance().doApplyOnlineInfo2Server();
				}
				break;
			case LoginUtils.WEEKPLAN_SUCCESS:
			case LoginUtils.WEEKPLAN_NULL:
				service.checkLockPlan();
				break;
			case MemberListUtils.GET_MEMBERS_ERROR:
				L.e("MainService", "get members error");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 邀请/申请类通知：记入FS对应列表，对应对话框未显示时打开一次，并通知 MsgReceiver。
	 * obj 为 Map 时加入列表；为空时表示列表已由 UDPSocket 填好。
	 */
	@SuppressWarnings("unchecked")
	private void onFamilyNotice(List<Map<String, String>> list, Object obj, String type) {
		boolean showing = isDialogShowing(type);
		if (obj instanceof Map) {
			Map<String, String> entry = new HashMap<String, String>((Map<String, String>) obj);
			if (!showing)
				list.clear();
			list.add(entry);
		}
		if (list.isEmpty())
			return;
		Intent broadcast = new Intent(MsgReceiver.ACTION);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra(MsgReceiver.EXTRA_TYPE, type);
		sendBroadcast(broadcast);
		if (showing)
			return;
		Class<?> cls;
		if (MsgReceiver.TYPE_INVITE.equals(type)) {
			invitationShowing = true;
			cls = InvitationDialogActivity.class;
		} else if (MsgReceiver.TYPE_APPLY.equals(type)) {
			applyForShowing = true;
			cls = ApplyForActivity.class;
		} else if (MsgReceiver.TYPE_REVIEW_INVITE.equals(type)) {
			reviewInvitationShowing = true;
			cls = ReviewInvitationDialogActivity.class;
		} else {
			reviewApplyShowing = true;
			cls = ReviewApplyActivity.class;
		}
		Intent i = new Intent(this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private static boolean isDialogShowing(String type) {
		if (MsgReceiver.TYPE_INVITE.equals(type))
			return invitationShowing;
		if (MsgReceiver.TYPE_APPLY.equals(type))
			return applyForShowing;
		if (MsgReceiver.TYPE_REVIEW_INVITE.equals(type))
			return reviewInvitationShowing;
		return reviewApplyShowing;
	}

	/**
	 * 新聊天消息：标记未读；应用在后台时以弹幕显示，“大招”先以弹幕显示，弹幕收起时显示GIF。
	 * 弹幕显示期间，后续消息由弹幕视图自己接收。
	 */
	private void onChatMessage(MessageBean msg) {
		String self = SPUtils.getUID();
		if (msg.getUid() != null && msg.getUid().equals(self))
			return;
		SPUtils.setTagBoolValue("HasNewChatMessage", true);
		if (barrageView != null || gifView != null)
			return;
		if (msg.getText() == null || !isAppInBackground())
			return;
		if (!canDrawOverlays())
			return;
		String text = msg.getText();
		if (text.contains(BIG_MOVE_TEXT)) {
			String[] rev = text.split("\\+");
			try {
				FS.gif_type = Integer.parseInt(rev[rev.length - 1].trim());
			} catch (NumberFormatException e) {
				FS.gif_type = -1;
			}
			msg.setText(rev[0]);
			gifPending = true;
		}
		List<MessageBean> list = FS.getInstance().getBarrageList();
		list.clear();
		list.add(msg);
		showBarrageView();
	}

	private boolean isAppInBackground() {
		try {
			return MySelfUtils.getInstance().isBackgroundRunning(this);
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- 悬浮窗

	private boolean canDrawOverlays() {
		if (Build.VERSION.SDK_INT >= 23)
			return Settings.canDrawOverlays(this);
		return true;
	}

	@SuppressWarnings("deprecation")
	private WindowManager.LayoutParams newParams(boolean touchable, boolean fullScreen) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		if (!touchable)
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		if (fullScreen) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		params.gravity = Gravity.CENTER;
		return params;
	}

	private boolean addOverlay(View v, WindowManager.LayoutParams params) {
		try {
			mWindowManager.addView(v, params);
			return true;
		} catch (Exception e) {
			L.e("MainService", "add overlay", e);
			return false;
		}
	}

	private void removeOverlay(View v) {
		if (v == null)
			return;
		try {
			mWindowManager.removeView(v);
		} catch (Exception e) {
			L.e("MainService", "remove overlay", e);
		}
	}

	/**
	 * 显示锁屏界面（pwd 为 true 时显示输入解锁密码界面）
	 */
	private void showLockView(boolean pwd) {
		if (lockView != null && lockIsPwd == pwd)
			return;
		if (!canDrawOverlays()) {
			Intent i = new Intent(this, LockAuthActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return;
		}
		removeLockView();
		View v = new calbelia.mafamily.widgets.LockPhoneView(this, !pwd);
		if (addOverlay(v, newParams(true, true))) {
			lockView = v;
			lockIsPwd = pwd;
		}
	}

	/**
	 * 锁屏计划：计划的时段开始时锁屏，每个时段只锁一次（输对密码解锁后这个时段不再锁），
	 * 时段结束时解锁。正在锁的时段记在 SPUtils WeekPlanTime（没有时为 "0"）。
	 */
	private void checkLockPlan() {
		if (!FS.getLoginState())
			return;
		WeekPlanBean plan = WeekPlanDBModel.getActivePlan(this, Calendar.getInstance());
		if (plan != null) {
			String key = plan.getPlan_id() + plan.getWeek() + plan.getStart_time() + plan.getEnd_time();
			if (!key.equals(SPUtils.getWeekPlanTime())) {
				handleAction(ACTION_LOCK);
				// 没有悬浮窗权限时锁屏没有显示，下次检查再锁
				if (lockView != null)
					SPUtils.setWeekPlanTime(plan.getPlan_id(), plan.getWeek(), plan.getStart_time(), plan.getEnd_time());
			}
		} else if (!"0".equals(SPUtils.getWeekPlanTime())) {
			SPUtils.setWeekPlanTime("0", "", "", "");
			handleAction(ACTION_UNLOCK);
		}
	}

	private void removeLockView() {
		if (lockView != null) {
			removeOverlay(lockView);
			lockView = null;
		}
	}

	/**
	 * 锁屏上的“紧急联系”：暂时移开锁屏，打开拨号界面拨给家长，稍后恢复锁屏
	 */
	private void callParent() {
		String number = getParentNumber();
		removeLockView();
		Intent i = new Intent(Intent.ACTION_DIAL,
				TextUtils.isEmpty(number) ? Uri.parse("tel:") : Uri.parse("tel:" + number));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(i);
		} catch (Exception e) {
			L.e("MainService", "dial", e);
		}
		mHandler.removeCallbacks(resumeLockTask);
		if (SPUtils.getIsLockedState())
			mHandler.postDelayed(resumeLockTask, LOCK_RESUME_DELAY);
	}

	/** 第一个管理员（没有时第一个家长）的电话 */
	private String getParentNumber() {
		List<UserInfoEntity> members = FS.getInstance().mMemberAll;
		if (members == null)
			return null;
		String self = SPUtils.getUID();
		for (int role = 0; role <= 1; role++) {
			for (UserInfoEntity u : members) {
				if (u == null || u.getRole() != role || self.equals(u.getUid()))
					continue;
				return TextUtils.isEmpty(u.getTelephone()) ? u.getUid() : u.getTelephone();
			}
		}
		return null;
	}

	private void showBarrageView() {
		if (barrageView != null || FS.getInstance().getBarrageList().isEmpty())
			return;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		View v = landscape ? new BarrageViewV(this) : new BarrageView(this);
		if (addOverlay(v, newParams(false, true))) {
			barrageView = v;
		} else {
			destroyBarrage(v);
		}
	}

	private void removeBarrageView() {
		if (barrageView != null) {
			View v = barrageView;
			barrageView = null;
			destroyBarrage(v);
			removeOverlay(v);
		}
	}

	private static void destroyBarrage(View v) {
		if (v instanceof BarrageView)
			((BarrageView) v).Destory();
		else if (v instanceof BarrageViewV)
			((BarrageViewV) v).Destory();
	}

	private void showGifView() {
		if (gifView != null)
			return;
		if (!canDrawOverlays())
			return;
		GIFShowView v = new GIFShowView(this);
		if (addOverlay(v, newParams(false, false))) {
			gifView = v;
		} else {
			v.Destory();
		}
	}

	private void removeGifView() {
		if (gifView != null) {
			GIFShowView v = gifView;
			gifView = null;
			v.Destory();
			removeOverlay(v);
		}
	}

	// ---------------------------------------------------------------- 位置

	/** 最近一次取得的手机位置，没有时为 null */
	public static Location getLastLocation() {
		return lastLocation;
	}

	private boolean hasLocationPermission() {
		return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private void startLocation() {
		stopLocation();
		// 所在城市（离线地图页显示在最上面）也从这时开始定位
		BaiduLocationUtils.getInstance(this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null || !hasLocationPermission())
			return;
		// 设置里的GPS定位开关（SPUtils.getSavingMode）关着时只用网络定位
		String[] providers = SPUtils.getSavingMode() ? new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER } : new String[] { LocationManager.NETWORK_PROVIDER };
		List<String> all = mLocationManager.getAllProviders();
		for (String p : providers) {
			if (all == null || !all.contains(p))
				continue;
			try {
				Location last = mLocationManager.getLastKnownLocation(p);
				if (last != null && isBetterLocation(last))
					lastLocation = last;
				mLocationManager.requestLocationUpdates(p, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE,
						mLocationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				L.e("MainService", "location " + p, e);
			} catch (IllegalArgumentException e) {
				L.e("MainService", "location " + p, e);
			}
		}
	}

	private void stopLocation() {
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (Exception e) {
				L.e("MainService", "stop location", e);
			}
		}
	}

	/**
	 * 登录后把位置上报服务器（供家人查看位置记录）
	 */
	private void reportLocation(Location location) {
		if (!FS.getLoginState() || "0".equals(SPUtils.getUID()))
			return;
		int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LocationUtis.TYPE_GPS
				: LocationUtis.TYPE_NETWORK;
		UDPSocket.getInstance(this).sendLocationToServer(SPUtils.getFID(), SPUtils.getUID(),
				location.getLatitude(), location.getLongitude(), locType);
	}

	/** 新位置比已有的新（超过2分钟）或更准时采用 */
	private static boolean isBetterLocation(Location location) {
		Location cur = lastLocation;
		if (cur == null)
			return true;
		long delta = location.getTime() - cur.getTime();
		if (delta > 2 * 60 * 1000L)
			return true;
		if (delta < -2 * 60 * 1000L)
			return false;
		return location.getAccuracy() <= cur.getAccuracy() || delta > 0;
	}
}
