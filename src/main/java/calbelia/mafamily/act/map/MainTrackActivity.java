package calbelia.mafamily.act.map;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.chat.ChatMainFragment;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.AddFriendGuideActivity;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.act.member.QRAddMemberActivity;
import calbelia.mafamily.act.member.ReviewApplyActivity;
import calbelia.mafamily.act.member.ReviewInvitationActivity;
import calbelia.mafamily.act.setup.MainSetupActivity;
import calbelia.mafamily.act.setup.MyCenterActivityNew;
import calbelia.mafamily.act.setup.MyCoinsActivity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;
import calbelia.mafamily.widgets.MemberView;

/**
 * 主界面：登录后进入，是任务的根界面（返回键退出）。
 * <p>
 * 地图页：家人各自的在线状态和最后的位置（MemberListUtils.requestStatus，UDP 应答 11105），
 * 同一地点（50米内）的家人合成一个标记；点标记打开该家人的位置记录（LocationTrackActivity）。
 * 标题左侧选择当前家人（MemberListUtils.showMapMemberList），右侧自己的头像进入设置。
 * 聊天页：ChatMainFragment.getInstance()，进入聊天页时加入，离开时移除
 * （BaseFragment 在 onResume/onPause/onDetach 时调用 onSelfResume/onSelfPause/onSelfDetach）。
 * 聊天页离开去相册、相机前记下页码 2（SPUtils.savePageNum），回来时仍显示聊天页。
 */
public class MainTrackActivity extends BaseActivity {

	private static final String TAG = "MainTrackActivity";

	/** 页码，与 SPUtils.savePageNum / getPageNum 一致 */
	public static final int PAGE_MAP = 0;
	public static final int PAGE_CHAT = 2;

	private static final String KEY_PAGE = "main_page";
	private static final String CHAT_TAG = "chat";
	private static final String NEW_CHAT_TAG = "HasNewChatMessage";

	/** 家人的状态：obj 为 Map（uid、online，报过位置时还有 Latitude、Longitude 微度、LastTime、LocType） */
	private static final int USER_STATE = 11105;
	/** 新聊天消息（UDPSocket 推送） */
	private static final int NEW_CHAT_MESSAGE = 60001;
	/** 刷新家人（成员变化的监听通知后） */
	private static final int REFRESH_MEMBERS = 1;
	/** 刷新聊天未读标记 */
	private static final int REFRESH_CHAT_MARK = 2;

	/** 这个距离（米）以内的家人画成一个标记 */
	private static final double GROUP_DISTANCE = 50;
	private static final float MEMBER_ZOOM = 16f;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View mapPage, chatPage, chatDot;
	private TextView tabMap, tabChatTv, memberNameTv;
	private LinearLayout memberLay;
	private ImageView memberArrow, setupBtn;
	private TextView coinsBtn, addFriendBtn;

	private int curPage = -1;
	private boolean paused = true;
	private MainHandler mHandler;

	private List<UserInfoEntity> members = new ArrayList<UserInfoEntity>();
	/** 家人最后的位置：uid -> 位置 */
	private final Map<String, LatLng> positions = new HashMap<String, LatLng>();
	/** 地图上的标记组 */
	private final List<List<UserInfoEntity>> groups = new ArrayList<List<UserInfoEntity>>();
	/** 标记 -> 组的下标 */
	private final Map<Marker, Integer> markerGroups = new HashMap<Marker, Integer>();
	/** 是否已把地图移到当前家人处 */
	private boolean centered = false;

	private MyCenterActivityNew.OnNemuIconListener nemuIconListener;
	private MyCenterActivityNew.OnEyeIconListener eyeIconListener;
	private ReviewInvitationActivity.OnMemberChangeListener reviewInvitationListener;
	private ReviewApplyActivity.OnMemberChangeListener reviewApplyListener;
	private MemberInfoActivity.OnMemberChangeListener memberInfoListener;
	private QRAddMemberActivity.OnMemberChangeListener qrAddListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		// 地图控件要在引擎初始化之后才能创建
		FS.getInstance().initEngineManager();
		setContentView(R.layout.act_maintrack);
		// 主服务保持与服务器的连接（推送、位置上报）
		FS.getInstance().startMainService();

		// Must exist before registerListeners, because the listeners post to it.
		mHandler = new MainHandler(this);
		initView();
		// Must come before showPage and loadMembers, which use mBaiduMap.
		initMap();
		registerListeners();
		UDPSocket.getInstance(FS.getInstance()).registerCallBackHandler(mHandler);

		loadMembers();
		int page = PAGE_MAP;
		if (savedInstanceState != null) {
			page = savedInstanceState.getInt(KEY_PAGE, PAGE_MAP);
		}
		showPage(page);
		// 新版本提示；有进行中的活动时打开成长页
		calbelia.mafamily.utils.MySelfUtils.getInstance().getUpdateApp(this, false);
		calbelia.mafamily.utils.MySelfUtils.getInstance().getGrowUp(this);
	}

	private void initView() {
		mapPage = findViewById(R.id.main_map_page);
		chatPage = findViewById(R.id.main_chat_page);
		chatDot = findViewById(R.id.main_chat_dot);
		tabMap = (TextView) findViewById(R.id.main_tab_map);
		tabChatTv = (TextView) findViewById(R.id.main_tab_chat_tv);
		memberLay = (LinearLayout) findViewById(R.id.main_member_lay);
		memberNameTv = (TextView) findViewById(R.id.main_member_name);
		memberArrow = (ImageView) findViewById(R.id.main_member_arrow);
		setupBtn = (ImageView) findViewById(R.id.main_setup_btn);
		coinsBtn = (TextView) findViewById(R.id.main_coins_btn);
		addFriendBtn = (TextView) findViewById(R.id.main_addfriend_btn);

		tabMap.setOnClickListener(this);
		findViewById(R.id.main_tab_chat).setOnClickListener(this);
		memberLay.setOnClickListener(this);
		setupBtn.setOnClickListener(this);
		coinsBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		loadMenuIcon();
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.main_mapView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMaxAndMinZoomLevel(19, 3);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Integer index = markerGroups.get(marker);
				// This guards against a marker left over from before groups was rebuilt.
				if (index == null || index >= groups.size()) {
					return false;
				}
				onGroupClick(groups.get(index), marker);
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
	}

	/**
	 * 登记其它界面提供的监听：头像更换、家人增减
	 */
	private void registerListeners() {
		nemuIconListener = new MyCenterActivityNew.OnNemuIconListener() {
			@Override
			public void onIconChange() {
				loadMenuIcon();
			}
		};
		eyeIconListener = new MyCenterActivityNew.OnEyeIconListener() {
			@Override
			public void onIconChange() {
				// 地图上自己的头像
				showMarkers();
			}
		};
		reviewInvitationListener = new ReviewInvitationActivity.OnMemberChangeListener() {
			@Override
			public void onChangeMember() {
				mHandler.sendEmptyMessage(REFRESH_MEMBERS);
			}
		};
		reviewApplyListener = new ReviewApplyActivity.OnMemberChangeListener() {
			@Override
			public void onChangeMember() {
				mHandler.sendEmptyMessage(REFRESH_MEMBERS);
			}
		};
		memberInfoListener = new MemberInfoActivity.OnMemberChangeListener() {
			@Override
			public void onDeleteMember() {
				mHandler.sendEmptyMessage(REFRESH_MEMBERS);
			}
		};
		qrAddListener = new QRAddMemberActivity.OnMemberChangeListener() {
			@Override
			public void onAddMember() {
				mHandler.sendEmptyMessage(REFRESH_MEMBERS);
			}
		};
		MyCenterActivityNew.setOnNemuIconListener(nemuIconListener);
		MyCenterActivityNew.setOnEyeIconListener(eyeIconListener);
		ReviewInvitationActivity.setOnMemberChangeListener(reviewInvitationListener);
		ReviewApplyActivity.setOnMemberChangeListener(reviewApplyListener);
		MemberInfoActivity.setOnMemberChangeListener(memberInfoListener);
		QRAddMemberActivity.setOnMemberChangeListener(qrAddListener);
	}

	/**
	 * 去掉仍指向本界面的监听（静态的，不去掉会一直引用本界面）
	 */
	private void unregisterListeners() {
		if (MyCenterActivityNew.getOnNemuIconListener() == nemuIconListener) {
			MyCenterActivityNew.setOnNemuIconListener(null);
		}
		if (MyCenterActivityNew.getOnEyeIconListener() == eyeIconListener) {
			MyCenterActivityNew.setOnEyeIconListener(null);
		}
		if (ReviewInvitationActivity.getOnMemberChangeListener() == reviewInvitationListener) {
			ReviewInvitationActivity.setOnMemberChangeListener(null);
		}
		if (ReviewApplyActivity.getOnMemberChangeListener() == reviewApplyListener) {
			ReviewApplyActivity.setOnMemberChangeListener(null);
		}
		if (MemberInfoActivity.getOnMemberChangeListener() == memberInfoListener) {
			MemberInfoActivity.setOnMemberChangeListener(null);
		}
		if (QRAddMemberActivity.getOnMemberChangeListener() == qrAddListener) {
			QRAddMemberActivity.setOnMemberChangeListener(null);
		}
	}

	/** 设置按钮显示自己的头像 */
	private void loadMenuIcon() {
		FS.getInstance().loadIcon(this, setupBtn, FS.getInstance().self().getUid(), 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.main_tab_map:
			showPage(PAGE_MAP);
			break;
		case R.id.main_tab_chat:
			showPage(PAGE_CHAT);
			break;
		case R.id.main_member_lay:
			MemberListUtils.getInstance().showMapMemberList(this, memberLay, mHandler, members);
			break;
		case R.id.main_setup_btn:
			MainSetupActivity.launch(this, new Intent());
			break;
		case R.id.main_coins_btn:
			startActivity(new Intent(this, MyCoinsActivity.class));
			break;
		case R.id.main_addfriend_btn:
			startActivity(new Intent(this, AddFriendGuideActivity.class));
			break;
		default:
			break;
		}
	}

	// ---------------------------------------------------------------- 页面切换

	/**
	 * 显示地图页或聊天页。聊天页的 Fragment 在显示时加入、离开时移除。
	 */
	private void showPage(int page) {
		// Any value other than PAGE_CHAT, including a stale saved one, means the map page.
		if (page != PAGE_CHAT) {
			page = PAGE_MAP;
		}
		// curPage starts at -1, so the first call always lays out a page.
		if (page == curPage) {
			return;
		}
		curPage = page;
		FragmentManager fm = getFragmentManager();
		if (page == PAGE_CHAT) {
			mBaiduMap.hideInfoWindow();
			mapPage.setVisibility(View.GONE);
			chatPage.setVisibility(View.VISIBLE);
			attachChat();
		} else {
			Fragment f = fm.findFragmentByTag(CHAT_TAG);
			if (f != null) {
				// Removing rather than hiding lets the chat fragment run its own leave handling.
				fm.beginTransaction().remove(f).commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			chatPage.setVisibility(View.GONE);
			mapPage.setVisibility(View.VISIBLE);
		}
		int on = getResources().getColor(R.color.main_color);
		int off = getResources().getColor(R.color.black9);
		tabMap.setTextColor(page == PAGE_MAP ? on : off);
		tabChatTv.setTextColor(page == PAGE_CHAT ? on : off);
		refreshChatMark();
	}

	/**
	 * 把聊天 Fragment 放进聊天页。它是单例：另一个主界面（如重新登录后新开的）还占着时先从那里移走。
	 */
	private void attachChat() {
		ChatMainFragment chat = ChatMainFragment.getInstance();
		// A fragment instance can only be added to one FragmentManager, so the singleton is first
		// removed from any other activity holding it.
		if (chat.isAdded() && chat.getActivity() == this) {
			return;
		}
		if (chat.isAdded() && chat.getFragmentManager() != null) {
			FragmentManager old = chat.getFragmentManager();
			old.beginTransaction().remove(chat).commitAllowingStateLoss();
			old.executePendingTransactions();
		}
		FragmentManager fm = getFragmentManager();
		// commitAllowingStateLoss avoids an exception if this runs after state is saved.
		// executePendingTransactions makes the change take effect before returning.
		fm.beginTransaction().add(R.id.main_chat_page, chat, CHAT_TAG).commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * 聊天页未显示且有未读消息时显示红点
	 */
	private void refreshChatMark() {
		if (curPage == PAGE_CHAT) {
			SPUtils.setTagBoolValue(NEW_CHAT_TAG, false);
			chatDot.setVisibility(View.GONE);
		} else {
			chatDot.setVisibility(SPUtils.getTagBoolValue(NEW_CHAT_TAG) ? View.VISIBLE : View.GONE);
		}
	}

	// ---------------------------------------------------------------- 家人

	/**
	 * 读取家人列表，更新标题和地图，并重新查询各人的位置
	 */
	private void loadMembers() {
		List<UserInfoEntity> list = MemberListUtils.getInstance().getMembers();
		// This is a copy, so later changes to the shared list do not alter members between
		// redraws.
		members = list != null ? new ArrayList<UserInfoEntity>(list) : new ArrayList<UserInfoEntity>();
		// 去掉已不在家庭中的家人的位置
		List<String> uids = new ArrayList<String>();
		for (UserInfoEntity u : members) {
			uids.add(u.getUid());
		}
		// Drops positions of people no longer in the family so they get no marker.
		positions.keySet().retainAll(uids);
		// 之前查到过的位置先显示出来
		Map<String, String> locMap = MemberListUtils.getInstance().getLocMap();
		for (UserInfoEntity u : members) {
			// A cached location is only a fallback. A position received this session is kept.
			if (!positions.containsKey(u.getUid()) && locMap.containsKey(u.getUid())) {
				LatLng p = parseLoc(locMap.get(u.getUid()));
				if (p != null) {
					positions.put(u.getUid(), p);
				}
			}
		}
		UserInfoEntity cur = MemberListUtils.getInstance().getCurrentUser();
		// If the current member has left the family, a new one is picked before the title and
		// markers use it.
		if (cur == null || !uids.contains(cur.getUid())) {
			MemberListUtils.getInstance().initCurMember();
		}
		// Role 2 cannot add family members, so the button is hidden.
		boolean baby = FS.getInstance().self().getRole() == 2;
		addFriendBtn.setVisibility(baby ? View.GONE : View.VISIBLE);
		showCurrentMember();
		showMarkers();
	}

	private void showCurrentMember() {
		UserInfoEntity cur = MemberListUtils.getInstance().getCurrentUser();
		String name = cur.getNickname();
		if (TextUtils.isEmpty(name)) {
			// Falls back to the uid when the nickname is empty.
			name = cur.getUid();
		}
		memberNameTv.setText(name);
	}

	/**
	 * 地图移到当前家人的位置
	 */
	private void centerOnCurrent(boolean tip) {
		UserInfoEntity cur = MemberListUtils.getInstance().getCurrentUser();
		LatLng p = positions.get(cur.getUid());
		if (p != null) {
			// The flag is set only when a position exists, so the automatic center in onUserState
			// can still happen later.
			centered = true;
			moveMap(p, MEMBER_ZOOM);
		} else if (tip) {
			Toast.makeText(this, "暂时没有TA的位置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 地图显示全部家人的位置
	 */
	private void showAllMembers() {
		if (positions.isEmpty()) {
			Toast.makeText(this, "暂时没有家人的位置", Toast.LENGTH_SHORT).show();
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : positions.values()) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		int w = mMapView.getWidth();
		int h = mMapView.getHeight();
		if (w == 0 || h == 0) {
			// When the view has not been laid out yet its size is 0, which would make log2 give
			// negative infinity; the screen size is used instead.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		// 256像素一块的墨卡托投影下，让全部位置落在地图中间七成的范围内
		double zoom = MEMBER_ZOOM;
		double lngSpan = (maxLng - minLng) / 360.0;
		// A span of 0 means every point shares that coordinate, so the zoom stays at MEMBER_ZOOM.
		if (lngSpan > 0) {
			zoom = Math.min(zoom, log2(w * 0.7 / (lngSpan * 256)));
		}
		// mercY grows southward, so the minimum latitude gives the larger value and the difference
		// is positive.
		double latSpan = mercY(minLat) - mercY(maxLat);
		if (latSpan > 0) {
			zoom = Math.min(zoom, log2(h * 0.7 / (latSpan * 256)));
		}
		// Same floor as the minimum zoom set in initMap.
		zoom = Math.max(3, zoom);
		moveMap(center, (float) zoom);
	}

	private void moveMap(LatLng center, float zoom) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static double mercY(double lat) {
		// Clamped to ±85° because the log diverges at the poles. Latitude 0 gives 0.5 and 85°
		// gives about 0.0026.
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/**
	 * 重画家人标记：同一地点的家人合成一个 MemberView
	 */
	private void showMarkers() {
		if (mBaiduMap == null) {
			return;
		}
		mBaiduMap.clear();
		groups.clear();
		markerGroups.clear();
		List<LatLng> groupPos = new ArrayList<LatLng>();
		for (UserInfoEntity u : members) {
			LatLng p = positions.get(u.getUid());
			if (p == null) {
				continue;
			}
			int found = -1;
			// Greedy grouping: each member is compared with the first member's position in each
			// group, so two members up to 100 m apart can share a marker. The result depends on
			// the order of members.
			for (int i = 0; i < groupPos.size(); i++) {
				if (DistanceUtil.getDistance(groupPos.get(i), p) <= GROUP_DISTANCE) {
					found = i;
					break;
				}
			}
			if (found < 0) {
				List<UserInfoEntity> g = new ArrayList<UserInfoEntity>();
				g.add(u);
				groups.add(g);
				groupPos.add(p);
			} else {
				groups.get(found).add(u);
			}
		}
		String curUid = MemberListUtils.getInstance().getCurrentUser().getUid();
		for (int i = 0; i < groups.size(); i++) {
			List<UserInfoEntity> g = groups.get(i);
			BitmapDescriptor icon = BitmapDescriptorFactory.fromView(new MemberView(this, g));
			if (icon == null) {
				continue;
			}
			boolean hasCur = false;
			for (UserInfoEntity u : g) {
				if (u.getUid().equals(curUid)) {
					hasCur = true;
				}
			}
			// The marker sits at the position of the group's first member.
			MarkerOptions options = new MarkerOptions().position(groupPos.get(i)).icon(icon);
			Marker marker = (Marker) mBaiduMap.addOverlay(options);
			// 当前家人的标记画在最上面
			marker.setZIndex(hasCur ? 1 : 0);
			// The value is an index into groups, valid only until the next showMarkers, which
			// clears both collections together.
			markerGroups.put(marker, i);
		}
	}

	/**
	 * 点标记：一个人直接打开位置记录；几个人时弹出他们的头像再选
	 */
	private void onGroupClick(List<UserInfoEntity> group, Marker marker) {
		if (group.size() == 1) {
			openTrack(group.get(0));
			return;
		}
		MemberView view = new MemberView(this, group);
		view.setBackgroundColor(0xFFFFFFFF);
		view.setOnItemOnClick(new MemberView.OnItemOnClick() {
			@Override
			public void onItemClick(View v, UserInfoEntity ue, int position) {
				mBaiduMap.hideInfoWindow();
				openTrack(ue);
			}
		});
		int height = marker.getIcon() != null && marker.getIcon().getBitmap() != null
				? marker.getIcon().getBitmap().getHeight() : 0;
		// A negative y offset lifts the window by the icon's height so it does not cover the
		// marker. With no bitmap the window sits on the point.
		mBaiduMap.showInfoWindow(new InfoWindow(view, marker.getPosition(), -height));
	}

	/**
	 * 打开家人的位置记录（经纬度为微度）
	 */
	private void openTrack(UserInfoEntity u) {
		MemberListUtils.getInstance().setCurrentUser(u);
		showCurrentMember();
		Intent intent = new Intent(this, LocationTrackActivity.class);
		intent.putExtra("uid", u.getUid());
		intent.putExtra("nickname", u.getNickname());
		LatLng p = positions.get(u.getUid());
		if (p != null) {
			// Converted back to micro-degrees, so 39.915 is sent as 39915000.0 (a double extra).
			intent.putExtra("lat", p.latitude * 1e6);
			intent.putExtra("lng", p.longitude * 1e6);
		}
		startActivity(intent);
	}

	// ---------------------------------------------------------------- 位置查询

	/**
	 * 请求每个家人的状态（应答带着最后的位置）
	 */
	private void requestPositions() {
		for (UserInfoEntity u : members) {
			MemberListUtils.getInstance().requestStatus(u.getUid());
		}
	}

	/**
	 * 家人的状态：记下在线与否和最后的位置，重画标记
	 */
	private void onUserState(Object obj) {
		if (!(obj instanceof Map)) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> m = (Map<String, String>) obj;
		String uid = m.get("uid");
		boolean known = false;
		for (UserInfoEntity u : members) {
			if (u.getUid().equals(uid)) {
				known = true;
			}
		}
		if (!known) {
			return;
		}
		FS.getInstance().setOnline(uid, "1".equals(m.get("online")));
		// If either key is absent, string concatenation yields "null", which parseLoc rejects, so
		// the old position is kept.
		String loc = m.get("Latitude") + "," + m.get("Longitude");
		LatLng p = parseLoc(loc);
		if (p != null) {
			positions.put(uid, p);
			MemberListUtils.getInstance().getLocMap().put(uid, loc);
		}
		showMarkers();
		// Centering happens automatically only once, on the first position of the current member.
		// After that the user's own map moves are left alone.
		if (p != null && !centered && uid.equals(MemberListUtils.getInstance().getCurrentUser().getUid())) {
			centerOnCurrent(false);
		}
	}

	/**
	 * "纬度,经度"（微度） -> 位置；不合法时为 null
	 */
	private static LatLng parseLoc(String loc) {
		if (loc == null) {
			return null;
		}
		String[] ll = loc.split(",");
		if (ll.length != 2) {
			return null;
		}
		try {
			// Micro-degrees, for example 39915000 gives 39.915°.
			double lat = Double.parseDouble(ll[0].trim()) / 1e6;
			double lng = Double.parseDouble(ll[1].trim()) / 1e6;
			// 0,0 is treated as "no fix". A missing field arrives as the text "null" and fails
			// parsing, so it also gives null.
			if (lat == 0 && lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
				return null;
			}
			return new LatLng(lat, lng);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- 生命周期

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mMapView.onResume();
		paused = false;
		// 从相册、相机回到聊天页
		if (SPUtils.getPageNum() == PAGE_CHAT) {
			// Reset first so that only one resume is forced back to the chat page.
			SPUtils.savePageNum(PAGE_MAP);
			showPage(PAGE_CHAT);
		} else if (curPage == PAGE_CHAT) {
			attachChat();
		}
		loadMenuIcon();
		loadMembers();
		requestPositions();
		refreshChatMark();
		// 等级、金币缓存（我的金币页用），有新勋章时弹出获得勋章页
		MyTaskUtils.getInstance().IntegralLevelInfo(mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mMapView.onPause();
		// 回来时重新查
		paused = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// curPage is never -1 here, because onCreate always calls showPage.
		outState.putInt(KEY_PAGE, curPage);
		// 聊天页是单例，重建时由 showPage 重新加入，不恢复旧的
		outState.remove("android:fragments");
	}

	@Override
	protected void onDestroy() {
		// The socket callback is removed and queued messages are dropped before the map is
		// destroyed, so no handler code touches a destroyed MapView.
		UDPSocket.getInstance(FS.getInstance()).unregisterCallBackHandler(mHandler);
		mHandler.removeCallbacksAndMessages(null);
		unregisterListeners();
		mMapView.onDestroy();
		super.onDestroy();
	}

	static class MainHandler extends Handler {
		private final WeakReference<MainTrackActivity> ref;

		MainHandler(MainTrackActivity a) {
			ref = new WeakReference<MainTrackActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			// A weak reference so queued messages do not keep a finished activity alive.
			MainTrackActivity a = ref.get();
			if (a == null || a.isFinishing()) {
				return;
			}
			// One bad message is logged instead of crashing the main screen.
			try {
				switch (msg.what) {
				case MemberListUtils.MEMBER_CHANGER:
					a.showCurrentMember();
					a.showMarkers();
					a.centerOnCurrent(true);
					break;
				case MemberListUtils.MAP_ALLMEMBER_LOCATION:
					a.showAllMembers();
					break;
				case USER_STATE:
					a.onUserState(msg.obj);
					break;
				case NEW_CHAT_MESSAGE:
					// 主服务收到后记下未读，等它处理完再看
					sendEmptyMessage(REFRESH_CHAT_MARK);
					break;
				case REFRESH_CHAT_MARK:
					a.refreshChatMark();
					break;
				case MyTaskUtils.GET_INFO_OK:
					if (!SPUtils.getMedalPagePop()) {
						LevelEntityUtils.getInstance().getAwardMedal(a);
					}
					break;
				case REFRESH_MEMBERS:
					FS.getInstance().updateDBData();
					MemberListUtils.getInstance().setMembers(FS.getInstance().mMemberAll);
					a.loadMembers();
					// While paused, positions are not requested, because onResume requests them
					// anyway.
					if (!a.paused) {
						a.requestPositions();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				L.e(TAG, "handle " + msg.what, e);
			}
		}
	}
}
