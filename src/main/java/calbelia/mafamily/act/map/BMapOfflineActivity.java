/*
 * Offline-map management screen built on the Baidu map SDK. One tab shows every downloadable city,
 * grouped under provinces in an expandable list whose header row shows the user's located city.
 * The other tab lists cities already downloaded or in progress, with a footer switch for Wi-Fi
 * auto-update. Tapping a city, or the header's status label, starts a download through the shared
 * MKOfflineMap; tapping a downloaded row opens a bottom dialog to view, delete or re-download it.
 * Starts, pauses, deletions and updates, and SDK state callbacks for a known city, all end in
 * updateView, which refetches the update records, redraws the header and notifies both adapters.
 * onCreate must run initView before initMapViewMapController and setData, because both use the
 * views that initView finds and inflates.
 */
package calbelia.mafamily.act.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.calbelia.love.R;

import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.BMapOfflineUtil;
import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 
 * @ClassName: BMapOfflineActivity
 * @Description: 百度地图离线地图配置
 * 
 */
public class BMapOfflineActivity extends BaseActivity implements
		MKOfflineMapListener {

	/**
	 * Kept hidden by both tab setters. It becomes visible only when the dialog's view button
	 * centres it on a fully downloaded city; its lifecycle is forwarded from the activity's own
	 * callbacks.
	 */
	protected MapView mMapView = null;
	protected BaiduMap mMapController = null;
	/**
	 * 更新所有信息的界面
	 */
	public static final int UPDATE_VIEW = 111;

	public static final String TAG = "adrian";

	/**
	 * Offline-map engine shared by the activity's handlers and handed to OfflineMapListAdapter.
	 * Every download start, pause, removal and status query in this screen goes through it.
	 */
	private MKOfflineMap mOffLine = null;
	/**
	 * Preference key for the Wi-Fi auto-update switch, read in initView to draw the footer and
	 * flipped in onClick.
	 */
	private final static String AUTO_UPDATE = "AutoUpdate";

	// 半透明黑色
	private static final int COLOR_B6 = 0x8e000000;
	// 深色
	private static final int COLOR_B2 = 0xe6000000;

	// 半透明白色
	private static final int COLOR_W2 = 0xa5ffffff;

	// 白色
	private static final int COLOR_W1 = 0xffffffff;

	// 蓝色
	private static final int COLOR_BLUE = 0xff0091ff;

	/**
	 * Underline colour of the selected tab; the unselected tab's underline takes COLOR_BLUE
	 * instead.
	 */
	private static final int COLOR_LINE = 0xffffeb3b;

	// 红色
	private static final int COLOR_RED = 0xfff44336;

	// 标题栏
	private View title;
	private TextView titleTv;

	private TextView citylistTv;
	private TextView downloadTv;

	private View citylistView;
	private View downloadView;

	private ExpandableListView offlinemaplist;
	private ListView downloadList;

	/**
	 * WiFi下自动更新Tv
	 */
	private TextView wifiTv;
	private ImageView wifiCheck;
	private OfflineMapListAdapter offlineAdapter;
	private DownMapAdapter localAdapter;

	/**
	 * Assigned once in setData. The adapter stores this same list object, so assigning a new list
	 * to the field later would not reach the adapter.
	 */
	private ArrayList<MKOLSearchRecord> allOfflineCities = new ArrayList<MKOLSearchRecord>();
	/**
	 * Read directly by DownMapAdapter on each getCount, getItem and getView. Reassigning it in
	 * updateView and then calling notifyDataSetChanged is therefore all the download list needs to
	 * refresh.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();

	/* 我的城市Tv */
	private TextView myCityNameTv;
	private TextView mySizeTv;
	private TextView myRatioTv;
	private TextView myStatusTv;
	private TextView myOperatorTv;
	// 我的城市 数据状态
	private MKOLSearchRecord myRecord;
	/**
	 * Located city name written by setMyCity; empty hides the header's city rows. The myRecord
	 * field above stays null until a search returns exactly one match, and a later failed search
	 * does not clear it.
	 */
	private String myCity;

	/* 下载Footer */
	private View localFooter;

	/* 城市List Header */
	private View offlineHeader;
	private LinearLayout myOperatorLay;
	private TextView myCityTitle;
	private RelativeLayout myCityLay;

	/**
	 * Both list touch listeners share this pair of X coordinates. Only one list is visible at a
	 * time, so their gestures never interleave.
	 */
	private int iTouchX; // 滑动时的最后一个坐标X
	private int iTouchEX; // 滑动时的第一个坐标X

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after the
		// content is set throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FS.getInstance().initEngineManager();

		// Fetched before setContentView and initView because setData and setMyCity query it right
		// away.
		mOffLine = BMapOfflineUtil.getOfflineMap(BMapOfflineActivity.this);
		setContentView(R.layout.act_offline_map_manage);
		initView();
		initMapViewMapController();
		setData();
	}

	/**
	 * 设置ListView数据
	 */
	private void setData() {
		// 设置我所在的城市信息
		setMyCity();
		// If the SDK returns null here, getGroupCount reports 0 and the city list stays empty
		// apart from its header.
		allOfflineCities = mOffLine.getOfflineCityList();
		localMapList = mOffLine.getAllUpdateInfo();

		offlineAdapter = new OfflineMapListAdapter(BMapOfflineActivity.this,
				allOfflineCities, mOffLine);
		// The header is added before setAdapter because older platform versions throw when a
		// header is added to a list that already has an adapter.
		offlinemaplist.addHeaderView(offlineHeader);
		offlinemaplist.setAdapter(offlineAdapter);

		// 设置GroupView点击事件
		offlinemaplist
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// groupPosition is a group index, not a flat row position, so the header
						// row does not shift it.
						MKOLSearchRecord data = (MKOLSearchRecord) offlineAdapter
								.getGroup(groupPosition);
						if (data != null) {
							// Country and city groups download on tap. Province groups only scroll
							// to the top, and returning false lets the default expand or collapse
							// happen.
							if (data.cityType != OfflineMapListAdapter.TYPE_PROVINCE) {
								// 0 表示无网络
								if (NetUtils.getInstance().netstate() != 0) {
									mOffLine.start(data.cityID);
									updateView();
								}else {
									Toast.makeText(BMapOfflineActivity.this, "请您联网后重试", Toast.LENGTH_SHORT)
									.show();
								}
							} else {
								offlinemaplist.setSelectionFromTop(groupPosition, 0);
							}
						}
						// Returning false keeps ExpandableListView's own expand/collapse toggle
						// working for province groups.
						return false;
					}
				});

		// 设置ChildView点击事件
		offlinemaplist
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (NetUtils.getInstance().netstate() != 0) {
							MKOLSearchRecord data = (MKOLSearchRecord) offlineAdapter
									.getChild(groupPosition, childPosition);
							// getChild returns null when the group is not a province or has no
							// child cities, so such clicks do nothing.
							if (data != null) {
								mOffLine.start(data.cityID);
								updateView();
							}
						}else {
							Toast.makeText(BMapOfflineActivity.this, "请您联网后重试", Toast.LENGTH_SHORT)
							.show();
						}
						return false;
					}
				});

		localAdapter = new DownMapAdapter();
		// The footer holds the Wi-Fi auto-update switch and, like the header, is attached before
		// setAdapter.
		downloadList.addFooterView(localFooter);
		downloadList.setAdapter(localAdapter);
		downloadList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MKOLUpdateElement mkElement = (MKOLUpdateElement) localAdapter
								.getItem(position);
						// The dialog's buttons act on this record object as it was when the row
						// was tapped.
						showMore(mkElement, BMapOfflineActivity.this);
					}
				});
	}

	/* 设置我所在城市的信息 */
	public void setMyCity() {
		myCity = BaiduLocationUtils.getInstance(FS.getInstance()).getMyCity();
		if (!TextUtils.isEmpty(myCity)) {
			myCityTitle.setVisibility(View.VISIBLE);
			myCityLay.setVisibility(View.VISIBLE);
			ArrayList<MKOLSearchRecord> records = mOffLine.searchCity(myCity);
			// Only exactly one match counts as supported. Zero or several matches both fall
			// through to the "unsupported" text; for example, a search returning two records shows
			// that text.
			if (records != null && records.size() == 1) {
				// 说明我所在的城市在离线地图支持城市之内
				myRecord = records.get(0);
				MKOLUpdateElement myEle = mOffLine
						.getUpdateInfo(myRecord.cityID);
				if (myEle != null) {
					// setLocalCityStatus reads myRecord.size, so it must run only after myRecord
					// has been assigned just above.
					setLocalCityStatus(myEle.status);
				} else {
					// 没有下载过此城市的离线地图
					myOperatorLay.setVisibility(View.VISIBLE);
					myOperatorTv.setVisibility(View.GONE);
					myRatioTv.setVisibility(View.GONE);
					myCityNameTv.setText(myRecord.cityName);
					mySizeTv.setText(formatDataSize(myRecord.size));
					myStatusTv.setText("下载");
				}
			} else {
				// The size, ratio and status views are hidden here. No later branch in this method
				// sets them back to visible.
				myCityNameTv.setText(myCity + "(您当前所在城市暂不支持离线地图)");
				mySizeTv.setVisibility(View.GONE);
				myRatioTv.setVisibility(View.GONE);
				myStatusTv.setVisibility(View.GONE);
				// 说明我所在的城市不在离线地图支持城市范围之内
			}
		} else {
			// 没有定位到我当前所在的城市
			myCityTitle.setVisibility(View.GONE);
			myCityLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Central refresh after downloads, pauses, deletions and SDK callbacks. The update list is
	 * refetched first so that DownMapAdapter reads fresh data when notified. offlineAdapter needs
	 * no new list because it queries getAllUpdateInfo again for each row it draws.
	 */
	public void updateView() {
		localMapList = mOffLine.getAllUpdateInfo();
		// Falls back to an empty list, so code that reads localMapList gets a list rather than
		// null.
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		// 设置我所在的城市信息
		setMyCity();
		offlineAdapter.notifyDataSetChanged();
		localAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @Title: initMapViewMapController
	 * @Description: 初始化地图控制器
	 * @return void 返回类型
	 */
	public void initMapViewMapController() {
		// Zoom and scale controls are hidden and zoom is clamped to levels 3 to 19. Map and POI
		// clicks are swallowed: the click handler is empty and the POI handler returns false.
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mMapController = mMapView.getMap();
		mMapController.setMaxAndMinZoomLevel(19, 3);
		mMapController.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
			}
		});
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化View
	 * @return void 返回类型
	 */
	private void initView() {
		// 标题栏
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("离线地图管理");

		// 百度地图
		mMapView = (MapView) findViewById(R.id.mapView);
		// List
		offlinemaplist = (ExpandableListView) findViewById(R.id.offlinemaplist);
		// The city list is the starting tab; the download list stays hidden until a tab tap or a
		// swipe.
		offlinemaplist.setVisibility(View.VISIBLE);
		downloadList = (ListView) findViewById(R.id.downloadList);
		downloadList.setVisibility(View.GONE);

		citylistTv = (TextView) findViewById(R.id.citylistTv);
		downloadTv = (TextView) findViewById(R.id.downloadTv);

		citylistView = findViewById(R.id.citylistLine);
		downloadView = findViewById(R.id.downloadLine);

		// setCityList hides mMapView, so it has to run after mMapView has been looked up a few
		// lines above.
		setCityList();

		/* ListView Header */
		offlineHeader = LayoutInflater.from(BMapOfflineActivity.this).inflate(
				R.layout.offline_map_list_header, null);

		// The header is inflated with no parent; its views are kept in fields so setMyCity and
		// setLocalCityStatus can rewrite them later.
		myCityNameTv = (TextView) offlineHeader.findViewById(R.id.myCityNameTv);
		mySizeTv = (TextView) offlineHeader.findViewById(R.id.mySizeTv);
		myRatioTv = (TextView) offlineHeader.findViewById(R.id.myRatioTv);
		myStatusTv = (TextView) offlineHeader.findViewById(R.id.myStatusTv);
		myOperatorTv = (TextView) offlineHeader.findViewById(R.id.myOperatorTv);
		// The operator text stays hidden until setMyCity or setLocalCityStatus decides the located
		// city's status.
		myOperatorTv.setVisibility(View.GONE);
		myOperatorLay = (LinearLayout) offlineHeader
				.findViewById(R.id.myOperatorLay);
		myCityTitle = (TextView) offlineHeader.findViewById(R.id.myCityTitle);
		myCityLay = (RelativeLayout) offlineHeader.findViewById(R.id.myCityLay);

		/* ListView Footer */
		localFooter = LayoutInflater.from(BMapOfflineActivity.this).inflate(
				R.layout.offline_map_list_footer, null);
		wifiTv = (TextView) localFooter.findViewById(R.id.wifiTv);
		wifiCheck = (ImageView) localFooter.findViewById(R.id.wifiCheck);
		// The footer shows the stored preference: dark text with a coloured check when on,
		// translucent text with a gray check when off. onClick flips the same pair of settings.
		if (SPUtils.getWifiAutoUpdate(AUTO_UPDATE)) {
			wifiTv.setTextColor(COLOR_B2);
			wifiCheck.setImageResource(R.drawable.member_checkmark);
		} else {
			wifiTv.setTextColor(COLOR_B6);
			wifiCheck.setImageResource(R.drawable.checkmark_gray);
		}

		// 监听器
		wifiTv.setOnClickListener(this);
		// The activity itself handles these clicks, and onClick dispatches on the view id.
		citylistTv.setOnClickListener(this);
		downloadTv.setOnClickListener(this);
		myStatusTv.setOnClickListener(this);

		// Horizontal swipe detection that runs alongside normal list handling. Returning false
		// leaves scrolling, expansion and item clicks to the list.
		offlinemaplist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// a tap without moving must not compare against an earlier gesture's last X
					iTouchX = iTouchEX = (int) (event.getX());
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Each move overwrites iTouchX, so at ACTION_UP it holds the last X seen.
					iTouchX = (int) (event.getX());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 向左滑动切换到下载列表
					if (iTouchX - iTouchEX < -60) {
						// A left swipe of more than 60 px switches tabs. For example, down at
						// x=300 and last move at x=220 gives -80, which is below -60.
						offlinemaplist.setVisibility(View.GONE);
						downloadList.setVisibility(View.VISIBLE);
						setLocalList();
					}
				}
				return false;
			}
		});
		// Mirror of the city-list listener, but it switches back on a right swipe instead.
		downloadList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// a tap without moving must not compare against an earlier gesture's last X
					iTouchX = iTouchEX = (int) (event.getX());
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					iTouchX = (int) (event.getX());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 向右滑动切换到城市列表
					if (iTouchX - iTouchEX > 60) {
						// For example, down at x=100 and last move at x=175 gives 75, which is
						// above 60, so the city list is shown again.
						offlinemaplist.setVisibility(View.VISIBLE);
						downloadList.setVisibility(View.GONE);
						setCityList();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 
	 * @Title: setLocalCityStatus
	 * @param type
	 *            下载状态
	 * @Description: 根据不同状态设置数据
	 * @return void 返回类型
	 */
	public void setLocalCityStatus(int type) {
		// Status 1 to 4 and 5 to 8 are the only handled values. Any other value leaves the header
		// views as they were, except that the red of an earlier error is taken off.
		myOperatorTv.setTextColor(COLOR_B6);
		// Every handled case reads myRecord.size, so callers must have set myRecord first.
		// setMyCity and both adapter calls check this before calling.
		switch (type) {
		case MKOLUpdateElement.DOWNLOADING:// 下载中
			myOperatorLay.setVisibility(View.GONE);
			myOperatorTv.setVisibility(View.VISIBLE);
			myRatioTv.setVisibility(View.GONE);
			mySizeTv.setText(formatDataSize(myRecord.size));
			myOperatorTv.setText("正在下载");
			break;
		case MKOLUpdateElement.WAITING:// 等待中
			myOperatorLay.setVisibility(View.GONE);
			myOperatorTv.setVisibility(View.VISIBLE);
			myRatioTv.setVisibility(View.GONE);
			mySizeTv.setText(formatDataSize(myRecord.size));
			myOperatorTv.setText("正在等待");
			break;
		case MKOLUpdateElement.SUSPENDED:// 暂停
			myOperatorLay.setVisibility(View.GONE);
			myOperatorTv.setVisibility(View.VISIBLE);
			myRatioTv.setVisibility(View.GONE);
			mySizeTv.setText(formatDataSize(myRecord.size));
			myOperatorTv.setText("已暂停");
			break;
		case MKOLUpdateElement.FINISHED:// 安装成功
			myOperatorLay.setVisibility(View.GONE);
			myOperatorTv.setVisibility(View.VISIBLE);
			myRatioTv.setVisibility(View.GONE);
			// Only the finished case also rewrites the city name, because the caller may reach
			// here from an adapter row rather than from setMyCity.
			myCityNameTv.setText(myRecord.cityName);
			mySizeTv.setText(formatDataSize(myRecord.size));
			myOperatorTv.setText("安装成功");
			break;
		case MKOLUpdateElement.eOLDSMd5Error:
		case MKOLUpdateElement.eOLDSNetError:
		case MKOLUpdateElement.eOLDSIOError:
		case MKOLUpdateElement.eOLDSWifiError:
			myOperatorLay.setVisibility(View.GONE);
			myOperatorTv.setVisibility(View.VISIBLE);
			myRatioTv.setVisibility(View.GONE);
			mySizeTv.setText(formatDataSize(myRecord.size));
			myOperatorTv.setText("发生错误");
			// Red is applied after the neutral colour set at the start of the method, so only
			// error states stay red.
			myOperatorTv.setTextColor(COLOR_RED);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu's MapView needs the activity's resume, pause and destroy forwarded to it; the next
		// two methods do the same for pause and destroy.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The offline-map helper is released first, then the map view, and the base class last.
		BMapOfflineUtil.destory();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * ExpandableListView的Adapter
	 * 
	 * @ClassName: OfflineMapListAdapter
	 * 
	 */
	public class OfflineMapListAdapter extends BaseExpandableListAdapter {

		/**
		 * These values are compared with MKOLSearchRecord.cityType. getGroupType returns cityType
		 * directly as the view type, so it must fall within the three types counted by
		 * getGroupTypeCount.
		 */
		public static final int TYPE_COUNTRY = 0;
		public static final int TYPE_PROVINCE = 1;
		public static final int TYPE_CITY = 2;

		private LayoutInflater mInflater;
		private ArrayList<MKOLSearchRecord> allMaplist;
		/**
		 * Same engine instance as the activity's, used here only to read update records while
		 * binding rows.
		 */
		private MKOfflineMap mOffLine;

		public OfflineMapListAdapter(Context context,
				ArrayList<MKOLSearchRecord> allMaplist, MKOfflineMap mOffLine) {
			this.mInflater = LayoutInflater.from(context);
			this.allMaplist = allMaplist;
			this.mOffLine = mOffLine;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children exist only under provinces. A non-province group, or a province with no
			// child list, yields null.
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			if (data.cityType == TYPE_PROVINCE) {
				if (data.childCities != null && data.childCities.size() > 0) {
					return data.childCities.get(childPosition);
				}
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			if (data.cityType == TYPE_PROVINCE) {
				if (data.childCities != null && data.childCities.size() > 0) {
					// The child's city id serves as its row id; groups without children give 0.
					return data.childCities.get(childPosition).cityID;
				}
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			// Only province children are bound. Other groups report zero children, so the list
			// never asks this method for their rows.
			if (data.cityType == TYPE_PROVINCE) {
				CityHolder cityHolder;
				if (convertView == null) {
					cityHolder = new CityHolder();
					convertView = mInflater.inflate(R.layout.item_offline_map_city,
							null);
					cityHolder.cityNameTv = (TextView) convertView
							.findViewById(R.id.cityNameTv);
					cityHolder.sizeTv = (TextView) convertView
							.findViewById(R.id.sizeTv);
					cityHolder.ratioTv = (TextView) convertView
							.findViewById(R.id.ratioTv);
					cityHolder.statusTv = (TextView) convertView
							.findViewById(R.id.statusTv);
					cityHolder.downloadPb = (ProgressBar) convertView
							.findViewById(R.id.downloadPb);
					cityHolder.operatorTv = (TextView) convertView
							.findViewById(R.id.operatorTv);
					cityHolder.operatorLay = (LinearLayout) convertView
							.findViewById(R.id.operatorLay);
					convertView.setTag(cityHolder);
				} else {
					cityHolder = (CityHolder) convertView.getTag();
				}
				MKOLSearchRecord subRrecord = data.childCities
						.get(childPosition);
				if (subRrecord != null) {
					cityHolder.cityNameTv.setText(subRrecord.cityName);
					String sizeStr = formatDataSize(subRrecord.size);
					cityHolder.sizeTv.setText(sizeStr);
					// -1 matches no SDK status, so a city without an update record falls to the
					// default "下载" branch.
					int sta = -1;
					// 根据cityId来判断是下载中、下载完成、暂停等状态
					ArrayList<MKOLUpdateElement> elements = mOffLine
							.getAllUpdateInfo();
					// Every update record is scanned for each row, and the last record with a
					// matching cityID wins.
					if (elements != null && elements.size() > 0) {
						for (MKOLUpdateElement e : elements) {
							if (subRrecord.cityID == e.cityID) {
								sta = e.status;
							}
						}
					}

					// 设置下载状态
					// a recycled row may still carry the red of an error row
					cityHolder.operatorTv.setTextColor(COLOR_B6);
					switch (sta) {
					case MKOLUpdateElement.DOWNLOADING:// 下载中
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("正在下载");
						break;
					case MKOLUpdateElement.WAITING:// 等待中
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("正在等待");
						break;
					case MKOLUpdateElement.SUSPENDED:// 暂停下载状态
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("已暂停");
						break;
					case MKOLUpdateElement.FINISHED:// 下载完成
						// 显示安装Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("安装成功");
						// only the header, and only once: refreshing the list from here would redraw this row again
						if (null != myRecord && subRrecord.cityID == myRecord.cityID
								&& !"安装成功".equals(myOperatorTv.getText().toString())) {
							setLocalCityStatus(sta);
						}
						break;
					case MKOLUpdateElement.eOLDSMd5Error:
					case MKOLUpdateElement.eOLDSNetError:
					case MKOLUpdateElement.eOLDSIOError:
					case MKOLUpdateElement.eOLDSWifiError:
						// 发生了错误
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("发生错误");
						cityHolder.operatorTv.setTextColor(COLOR_RED);
						break;
					default:
						// 下载
						cityHolder.operatorLay.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setVisibility(View.GONE);
						// The ratio view is hidden only in the default branch; the other branches
						// hide the whole operator layout instead.
						cityHolder.ratioTv.setVisibility(View.GONE);
						cityHolder.statusTv.setText("下载");
						break;
					}
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			// Country and city groups have no children; a province with a null or empty child list
			// also reports 0.
			if (data.cityType == TYPE_PROVINCE) {
				if (data.childCities != null && data.childCities.size() > 0) {
					return data.childCities.size();
				}
			} else {
				return 0;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			if (data != null) {
				return data;
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			// A null or empty city list gives zero groups, so getGroup and getGroupView are never
			// asked for an index.
			if (allMaplist != null && allMaplist.size() > 0) {
				return allMaplist.size();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			if (allMaplist != null && allMaplist.size() > 0) {
				// A group's id is its city id; ids are not stable, as hasStableIds reports.
				return allMaplist.get(groupPosition).cityID;
			}
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);

			// cityType chooses both the layout and the holder class used for this row.
			int type = data.cityType;

			CityHolder cityHolder = null;
			ProHolder proHolder = null;
			if (convertView == null) {
				switch (type) {
				case TYPE_COUNTRY:
				case TYPE_CITY:
					cityHolder = new CityHolder();
					convertView = mInflater.inflate(R.layout.item_offline_map_city,
							null);
					cityHolder.cityNameTv = (TextView) convertView
							.findViewById(R.id.cityNameTv);
					cityHolder.sizeTv = (TextView) convertView
							.findViewById(R.id.sizeTv);
					cityHolder.ratioTv = (TextView) convertView
							.findViewById(R.id.ratioTv);
					cityHolder.statusTv = (TextView) convertView
							.findViewById(R.id.statusTv);
					cityHolder.downloadPb = (ProgressBar) convertView
							.findViewById(R.id.downloadPb);
					cityHolder.operatorTv = (TextView) convertView
							.findViewById(R.id.operatorTv);
					cityHolder.operatorLay = (LinearLayout) convertView
							.findViewById(R.id.operatorLay);

					convertView.setTag(cityHolder);
					break;
				case TYPE_PROVINCE:
					proHolder = new ProHolder();
					convertView = mInflater.inflate(
							R.layout.item_offline_map_province, null);
					proHolder.provinceNameTV = (TextView) convertView
							.findViewById(R.id.provinceNameTV);
					proHolder.provinceImg = (ImageView) convertView
							.findViewById(R.id.provinceImg);
					proHolder.diverView = convertView.findViewById(R.id.diverView);

					convertView.setTag(proHolder);
					break;
				default:
					break;
				}
			} else {
				// The list recycles a view only into a row of the same group type, so the view's
				// tag holds the holder class matching this type.
				switch (type) {
				case TYPE_COUNTRY:
				case TYPE_CITY:
					cityHolder = (CityHolder) convertView.getTag();
					break;
				case TYPE_PROVINCE:
					proHolder = (ProHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {
			case TYPE_COUNTRY:
			case TYPE_CITY:
				if (data != null) {
					cityHolder.cityNameTv.setText(data.cityName);
					String sizeStr = formatDataSize(data.size);
					cityHolder.sizeTv.setText(sizeStr);
					// 根据cityId来判断是下载中、下载完成、暂停等状态
					ArrayList<MKOLUpdateElement> elements = mOffLine
							.getAllUpdateInfo();
					// Same lookup as for child rows: -1 when the city has no update record,
					// otherwise the last match's status.
					int sta = -1;
					if (elements != null) {
						for (MKOLUpdateElement e : elements) {
							if (data.cityID == e.cityID) {
								sta = e.status;
							}
						}
					}

					// 设置下载状态
					// a recycled row may still carry the red of an error row
					cityHolder.operatorTv.setTextColor(COLOR_B6);
					switch (sta) {
					case MKOLUpdateElement.DOWNLOADING:// 下载中
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("正在下载");
						break;
					case MKOLUpdateElement.WAITING:// 等待中
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("正在等待");
						break;
					case MKOLUpdateElement.SUSPENDED:// 暂停下载状态
						// 显示等待Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("已暂停");
						break;
					case MKOLUpdateElement.FINISHED:// 下载完成
						// 显示安装Tv
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("安装成功");
						// When the located city shows as installed, the header row is refreshed as
						// well (only the header, and only once: refreshing the list from here would
						// redraw this row again without end).
						if (null != myRecord && data.cityID == myRecord.cityID
								&& !"安装成功".equals(myOperatorTv.getText().toString())) {
							setLocalCityStatus(sta);
						}
						break;
					case MKOLUpdateElement.eOLDSMd5Error:
					case MKOLUpdateElement.eOLDSNetError:
					case MKOLUpdateElement.eOLDSIOError:
					case MKOLUpdateElement.eOLDSWifiError:
						// 发生了错误
						cityHolder.operatorLay.setVisibility(View.GONE);
						cityHolder.operatorTv.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setText("发生错误");
						cityHolder.operatorTv.setTextColor(COLOR_RED);
						break;
					default:
						// 下载
						cityHolder.operatorLay.setVisibility(View.VISIBLE);
						cityHolder.operatorTv.setVisibility(View.GONE);
						cityHolder.ratioTv.setVisibility(View.GONE);
						cityHolder.statusTv.setText("下载");
						break;
					}
				}
				break;
			case TYPE_PROVINCE:
				proHolder.provinceNameTV.setText(data.cityName);
				// An expanded province shows the up arrow, blue name text and its divider; a
				// collapsed one shows the down arrow, dark text and no divider.
				if (isExpanded) {
					proHolder.provinceImg.setImageResource(R.drawable.arrow_up);
					proHolder.provinceNameTV.setTextColor(COLOR_BLUE);
					proHolder.diverView.setVisibility(View.VISIBLE);
				} else {
					proHolder.provinceImg.setImageResource(R.drawable.arrow_down);
					proHolder.provinceNameTV.setTextColor(COLOR_B2);
					proHolder.diverView.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not promised to stay stable, so the list does not rely on them to keep row
			// state between data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or the child click listener set in setData would never
			// fire.
			return true;
		}

		@Override
		public int getGroupType(int groupPosition) {
			MKOLSearchRecord data = allMaplist.get(groupPosition);
			// The view type is the raw cityType: 0 country, 1 province, 2 city.
			return data.cityType;
		}

		@Override
		public int getGroupTypeCount() {
			// country, province and city: one type per cityType value
			return 3;
		}

		/**
		 * Caches a city row's child views so recycled rows skip findViewById. It is shared by
		 * child rows and country/city group rows, which inflate the same layout.
		 */
		private class CityHolder {

			TextView cityNameTv;
			TextView sizeTv;
			TextView ratioTv;
			TextView statusTv;
			ProgressBar downloadPb;
			TextView operatorTv;
			LinearLayout operatorLay;
		}

		/**
		 * Caches a province row's name, arrow image and divider.
		 */
		private class ProHolder {

			TextView provinceNameTV;
			ImageView provinceImg;
			View diverView;
		}
	}

	/* 下载中、等待中、暂停中、安装完成等等ListView Adapter */
	public class DownMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Backed by the activity's localMapList field, so reassigning that field in updateView
			// is enough for this adapter to see new data.
			if (localMapList != null && localMapList.size() > 0) {
				return localMapList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int index) {
			// A null or empty list gives null, but getCount is then 0, so rows never request an
			// item.
			if (localMapList != null && localMapList.size() > 0) {
				return localMapList.get(index);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int index) {
			if (localMapList != null && localMapList.size() > 0) {
				return localMapList.get(index).cityID;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			final MKOLUpdateElement element = (MKOLUpdateElement) getItem(index);

			DownLoadHolder holder;
			if (view == null) {
				holder = new DownLoadHolder();
				// Reuses the city-list row layout, so this holder looks up the same view ids.
				view = View.inflate(BMapOfflineActivity.this,
						R.layout.item_offline_map_city, null);
				// Item
				holder.cityNameTv = (TextView) view.findViewById(R.id.cityNameTv);
				holder.sizeTv = (TextView) view.findViewById(R.id.sizeTv);
				holder.ratioTv = (TextView) view.findViewById(R.id.ratioTv);
				holder.statusTv = (TextView) view.findViewById(R.id.statusTv);

				holder.downloadPb = (ProgressBar) view.findViewById(R.id.downloadPb);

				holder.operatorLay = (LinearLayout) view
						.findViewById(R.id.operatorLay);
				holder.operatorTv = (TextView) view.findViewById(R.id.operatorTv);

				view.setTag(holder);
			} else {
				holder = (DownLoadHolder) view.getTag();
			}

			holder.cityNameTv.setText(element.cityName);
			// Shows the bytes downloaded so far rather than the full size. For example, a
			// serversize of 10485760 at ratio 45 shows "4.5M".
			String sizeStr = formatDataSize(element.serversize, element.ratio);
			holder.sizeTv.setText(sizeStr);
			holder.ratioTv.setText(element.ratio + "%");
			holder.downloadPb.setProgress(element.ratio);

			// Each row is fully re-styled on every bind because views are recycled between rows in
			// different states.
			switch (element.status) {
			case MKOLUpdateElement.DOWNLOADING:// 下载中
				holder.operatorLay.setVisibility(View.VISIBLE);
				holder.operatorTv.setVisibility(View.GONE);
				holder.ratioTv.setVisibility(View.VISIBLE);
				holder.downloadPb.setVisibility(View.VISIBLE);
				// statusTv is the tap action rather than the state, so a downloading row offers
				// "暂停" to pause.
				holder.statusTv.setText("暂停");
				break;
			case MKOLUpdateElement.WAITING:// 等待中
				holder.operatorLay.setVisibility(View.VISIBLE);
				holder.operatorTv.setVisibility(View.GONE);
				holder.statusTv.setText("等待");
				holder.ratioTv.setVisibility(View.VISIBLE);
				holder.downloadPb.setVisibility(View.GONE);
				break;
			case MKOLUpdateElement.SUSPENDED:// 暂停下载状态
				holder.operatorLay.setVisibility(View.VISIBLE);
				holder.operatorTv.setVisibility(View.GONE);
				holder.ratioTv.setVisibility(View.VISIBLE);
				holder.downloadPb.setVisibility(View.VISIBLE);
				// A suspended row offers "继续", which the operator click handler turns into a new
				// start.
				holder.statusTv.setText("继续");
				break;
			case MKOLUpdateElement.FINISHED:// 下载完成
				holder.operatorLay.setVisibility(View.GONE);
				holder.operatorTv.setVisibility(View.VISIBLE);
				holder.operatorTv.setText("安装完成");
				holder.operatorTv.setTextColor(COLOR_B6);
				holder.downloadPb.setVisibility(View.GONE);
				break;
			case MKOLUpdateElement.eOLDSMd5Error:
			case MKOLUpdateElement.eOLDSNetError:
			case MKOLUpdateElement.eOLDSIOError:
			case MKOLUpdateElement.eOLDSWifiError:
				holder.operatorLay.setVisibility(View.GONE);
				holder.operatorTv.setVisibility(View.VISIBLE);
				holder.operatorTv.setText("下载错误！");
				holder.operatorTv.setTextColor(COLOR_RED);
				holder.downloadPb.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// A ratio of 100 overrides whatever the status switch showed and marks the row
			// installed.
			if (element.ratio == 100) {
				holder.downloadPb.setVisibility(View.GONE);
				holder.operatorLay.setVisibility(View.GONE);
				holder.operatorTv.setVisibility(View.VISIBLE);
				holder.operatorTv.setText("安装成功");
				holder.operatorTv.setTextColor(COLOR_B6);
			}
			
			// Checked last, so a pending update overrides both the status display and the 100%
			// display.
			if (element.update) {
				holder.operatorLay.setVisibility(View.GONE);
				holder.operatorTv.setVisibility(View.VISIBLE);
				holder.operatorTv.setText("有更新");
				holder.downloadPb.setVisibility(View.GONE);
			}

			// A new listener is set on each bind, capturing the element as it was when this row
			// was drawn.
			holder.operatorLay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int status = element.status;
					// start runs on every tap. A downloading element is then paused, a suspended
					// one is started again, and any other status gets nothing more.
					mOffLine.start(element.cityID);
					switch (status) {
					// 暂停下载
					case MKOLUpdateElement.DOWNLOADING:
						mOffLine.pause(element.cityID);
						updateView();
						break;
					// 继续下载
					case MKOLUpdateElement.SUSPENDED:
						mOffLine.start(element.cityID);
						updateView();
						break;
					default:
						break;
					}
				}
			});
			return view;
		}

		/**
		 * Caches the download row's views; its fields match CityHolder because both bind the same
		 * layout.
		 */
		class DownLoadHolder {
			TextView cityNameTv;
			TextView sizeTv;
			TextView ratioTv;
			TextView statusTv;
			ProgressBar downloadPb;
			TextView operatorTv;
			LinearLayout operatorLay;
		}
	}

	/**
	 * 
	 * @Title: backOnClick
	 * @Description: 退出界面
	 * @param view
	 * @return void 返回类型
	 */
	public void backOnClick(View view) {
		// Closes the screen by finishing the activity the base class keeps in mActivity.
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		// The tab labels switch lists the same way the swipes do, the footer label toggles the
		// Wi-Fi preference, and the header status label starts the located city's download.
		switch (v.getId()) {
		case R.id.citylistTv:
			offlinemaplist.setVisibility(View.VISIBLE);
			downloadList.setVisibility(View.GONE);
			setCityList();
			break;
		case R.id.downloadTv:
			offlinemaplist.setVisibility(View.GONE);
			downloadList.setVisibility(View.VISIBLE);
			setLocalList();
			break;
		case R.id.wifiTv:
			// The stored value is read and inverted, and the footer styling follows the new value.
			if (SPUtils.getWifiAutoUpdate(AUTO_UPDATE)) {
				SPUtils.setWifiAutoUpdate(AUTO_UPDATE, false);
				wifiTv.setTextColor(COLOR_B6);
				wifiCheck.setImageResource(R.drawable.checkmark_gray);
			} else {
				SPUtils.setWifiAutoUpdate(AUTO_UPDATE, true);
				wifiTv.setTextColor(COLOR_B2);
				wifiCheck.setImageResource(R.drawable.member_checkmark);
			}
			break;
		case R.id.myStatusTv:
			if (NetUtils.getInstance().netstate() != 0) {
				// Relies on myRecord having been set by setMyCity. The header label is hidden in
				// the branch where the located city is unsupported.
				mOffLine.start(myRecord.cityID);
				myOperatorLay.setVisibility(View.GONE);
				myOperatorTv.setVisibility(View.VISIBLE);
				updateView();
			}else {
				Toast.makeText(BMapOfflineActivity.this, "请您联网后重试", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		default:
			break;
		}
	}

	private void setCityList() {
		// The selected tab gets white text and the COLOR_LINE underline, while the other tab gets
		// translucent text and a blue underline. setLocalList swaps the two.
		citylistTv.setTextColor(COLOR_W1);
		downloadTv.setTextColor(COLOR_W2);

		citylistView.setBackgroundColor(COLOR_LINE);
		downloadView.setBackgroundColor(COLOR_BLUE);

		// Switching tabs always hides the map, even if the dialog's view button had shown it.
		mMapView.setVisibility(View.GONE);
	}

	private void setLocalList() {
		citylistTv.setTextColor(COLOR_W2);
		downloadTv.setTextColor(COLOR_W1);

		citylistView.setBackgroundColor(COLOR_BLUE);
		downloadView.setBackgroundColor(COLOR_LINE);

		mMapView.setVisibility(View.GONE);
	}

	/**
	 * 返回离线地图事件信息
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// state is passed to getUpdateInfo as a city id. Events for a city with no update record
		// cause no refresh.
		MKOLUpdateElement myElement = mOffLine.getUpdateInfo(state);
		// Download progress, version updates and new offline packages all trigger the same full
		// refresh.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			if (null != myElement) {
				updateView();
			}
			break;
		case MKOfflineMap.TYPE_VER_UPDATE:
			if (null != myElement) {
				updateView();
			}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			if (null != myElement) {
				updateView();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title: formatDataSize
	 * @param size
	 *            原始流量
	 * @Description: 格式化流量值
	 * @return String 返回类型
	 */
	public String formatDataSize(int size) {
		String ret = "";
		// Below 1 MiB (1048576 bytes) the size shows as whole KiB, truncated; for example 524288
		// gives "512K" and 1023 gives "0K".
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			// One decimal place of MiB, so 1572864 gives "1.5M". String.format uses the default
			// locale, so some locales print a comma as the decimal separator.
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	/**
	 * 
	 * @Title: formatDataSize
	 * @param totalsize
	 *            总流量
	 * @param ratio
	 *            比例，int型
	 * @Description: 格式化流量值
	 * @return String 返回类型
	 */
	public String formatDataSize(int totalsize, int ratio) {
		// ratio is divided as a float, so the product is computed in float and cannot overflow int
		// arithmetic; the cast then truncates. For example, 2000000 at ratio 50 gives 1000000,
		// shown as "976K".
		int sizes = (int) (totalsize * (ratio / 100.0f));
		String ret = "";
		if (sizes < (1024 * 1024)) {
			ret = String.format("%dK", sizes / 1024);
		} else {
			ret = String.format("%.1fM", sizes / (1024 * 1024.0));
		}
		return ret;
	}

	/**
	 * 点击显示是否查看、删除、更新
	 * 
	 * @param e
	 *            下载的地图信息
	 * @param context
	 *            Activiy上下文
	 */
	public void showMore(final MKOLUpdateElement e, Context context) {
		// Bottom-anchored, full-width dialog that closes on an outside tap. Its buttons act on the
		// record captured when the row was clicked.
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.dlg_offline_map_operation);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		View lookupBtn = dialog.findViewById(R.id.lookupBtn);
		lookupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a fully downloaded city can be viewed; otherwise the tap does nothing and
				// the dialog stays open.
				if (e.ratio == 100) {
					mMapView.setVisibility(View.VISIBLE);
					LatLng p = new LatLng(e.geoPt.latitude, e.geoPt.longitude);
					mMapController.setMapStatus(MapStatusUpdateFactory
							.newLatLng(p));
					dialog.dismiss();
				}
			}
		});

		View deleteBtn = dialog.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOffLine.remove(e.cityID);
				// If the deleted city was the located one and its record is gone, the header is
				// reset to its download state.
				if (null != myRecord && e.cityID == myRecord.cityID) {
					MKOLUpdateElement myEle = mOffLine
							.getUpdateInfo(myRecord.cityID);
					if (null == myEle) {
						setMyCity();
					}
				}
				// Refreshes both lists and redraws the header after the removal.
				updateView();
				dialog.dismiss();
			}
		});

		View updataBtn = dialog.findViewById(R.id.updataBtn);
		updataBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An update is a full re-download, done by removing the city and then starting it
				// again. The dialog closes whether or not an update was pending.
				if (e.update) {
					mOffLine.remove(e.cityID);
					mOffLine.start(e.cityID);
					updateView();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
