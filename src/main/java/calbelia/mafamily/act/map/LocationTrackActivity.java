/*
 * Shows one family member's recorded positions for a chosen day as numbered markers on a map.
 * Tapping a marker opens a pop-up with the address and how long the member stayed there. The day's
 * list comes from a socket request, whose reply arrives as a message on the nested handler. When
 * offline, it comes from a JSON cache file that the handler writes after each successful reply.
 * The list is kept in shared fields so a zoom change can redraw the markers, because how many
 * stops are shown depends on the zoom. A tap starts an address lookup whose callback posts back to
 * the same handler, which then opens the pop-up.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.calbelia.love.R;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.java.utils.FileUtils;
import com.mofind.java.utils.TimeUtils;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.FormatConversionUtils;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * ClassName: LocationTrackActivity <br/>
 * Function: 位置记录 <br/>
 */
public class LocationTrackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in onCreate and registered with both sockets. Replies and address lookups are
	 * delivered through it, and onDestroy sets it to null.
	 */
	private LocationTrackHandler trackHandler;

	private FrameLayout rightBtn;
	private View title;
	private TextView titleTv;

	private MapView localtrack_mapView = null;
	private BaiduMap mMapController = null;

	private Button preDayBtn;
	private Button nextDayBtn;
	private TextView dateTv;
	private TextView nameTv;
	private ImageView iconIv;

	/**
	 * True between onPause and onResume. While true, drawing, clearing and pop-ups are skipped so
	 * the map is not touched after its own onPause.
	 */
	private boolean isPaused;

	private String nickname = null;

	/**
	 * Points of the day last loaded, each a map of string fields such as Latitude, Longitude,
	 * LastTime and LocType. Kept so a zoom change can redraw them.
	 */
	private Object tracks;

	/**
	 * Uses the yyyy-MM-dd form, which loadData extends with a start-of-day time. date below is the
	 * MM-dd label for the same day.
	 */
	private String mDate= TimeUtils.getToDayDate();// 服务器请求位置记录日期
	private String date;// 字面请求位置记录日期

	/**
	 * Position handed in by the caller, in micro-degrees (divided by 1e6 when drawn). Both stay 0
	 * when the activity opens without extras, which turns off the fallback marker in
	 * generateOverlay.
	 */
	private double latByBundle;
	private double lngByBundle;
	private TextView detailStrTv;

	/**
	 * Position, stay text and time of the marker last tapped. The handler reads them back when the
	 * address arrives to fill the pop-up.
	 */
	private double latitude;
	private double longitude;
	private String text;
	private String aLastTime;
	private TextView timeTv;

	private TextView curTimeTv;

	private InfoWindow pop = null;

	/**
	 * Set by a new load so the first drawing centres the map on the track. Cleared by the first
	 * finished map change, so later zoom redraws leave the view where it is.
	 */
	private boolean	isFirst;
	/**
	 * Number of points in tracks. Zero or less means there is nothing to redraw on zoom.
	 */
	private int iCount;
	/** Zoom level the markers were last drawn for. */
	private float drawnZoom = -1;

	private View vLoc;
	/**
	 * Points that got a number in the last drawing. A marker's z-index is its position here, which
	 * the tap listener uses to find its data.
	 */
	private List<Map<String, String>> clist = null;
	private double distance;

	private String locType;

	private Marker mSelfMarker;
	private String uid = null;
	/**
	 * How many days back from today are shown. The two day buttons keep it between 0 and 7.
	 */
	private int index=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_locationtrack);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras name a chosen member. Without them the current user is tracked and the passed-in
		// position stays 0.
		if(bundle != null){
			uid = bundle.getString("uid");
			nickname = bundle.getString("nickname");
			latByBundle = bundle.getDouble("lat");
			lngByBundle = bundle.getDouble("lng");
		}else{
			UserInfoEntity curUser = MemberListUtils.getInstance().getCurrentUser();
			uid = curUser.getUid();
			nickname = curUser.getNickname();
		}
		initView();
		initMapViewController();// 初始化地图

		// Requests today's track. Online, the reply comes later as a handler message; offline, the
		// cached day is drawn at once.
		loadData(uid, mDate);
		
		// Created here on the main thread, so its messages, including those posted from lookup
		// callbacks, are handled on the main thread.
		trackHandler = new LocationTrackHandler(this);
		TCPSocket.getInstance().registerCallBackHandler(trackHandler);
		UDPSocket.getInstance(FS.getInstance()).registerCallBackHandler(trackHandler);
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		rightBtn = (FrameLayout) title.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE); 
		titleTv.setText("位置记录");
		
		localtrack_mapView = (MapView) findViewById(R.id.localtrack_mapView);
		preDayBtn = (Button) findViewById(R.id.preDayBtn);
		nextDayBtn = (Button) findViewById(R.id.nextDayBtn);
		dateTv = (TextView) findViewById(R.id.dateTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		iconIv = (ImageView) findViewById(R.id.iconIv);
		nameTv.setText(nickname);
		FS.getInstance().loadIcon(mActivity, iconIv, uid, 1);

		// The label starts at today in MM-dd form, while mDate holds the same day as yyyy-MM-dd
		// for the request.
		date = getTodayDate(System.currentTimeMillis());
		dateTv.setText(date);
	}

	public void backOnClick(View v) {
		finish();
	}

	/**
	 * The list button passes the member, the day and the day offset to the list screen. The day
	 * buttons move index by one day and reload that day, greying out a button when its end of the
	 * 0 to 7 range is reached.
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:
			Intent intent = new Intent(this, LocationTrackListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", uid);
			bundle.putDouble("latitude", latByBundle);
			bundle.putDouble("longitude", lngByBundle);
			bundle.putString("locType", locType);
			bundle.putString("mDate", mDate);
			bundle.putString("date", date);
			bundle.putInt("index", index);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.preDayBtn:
			// Earlier day: allowed up to 7 days back. At 7 this button is greyed and disabled;
			// otherwise both buttons are re-enabled.
			if(index<7){
				index=++index;
			mDate = getDate(index);
			date = getTime(index);
			dateTv.setText(date);
			loadData(uid, mDate);
			if(index==7){
			preDayBtn.setBackgroundColor(Color.parseColor("#D9D9D9"));
				preDayBtn.setEnabled(false);
			}else{
				preDayBtn.setBackgroundColor(Color.parseColor("#FFFF3C61"));
				nextDayBtn.setBackgroundColor(Color.parseColor("#FFFF3C61"));
				preDayBtn.setEnabled(true);
				nextDayBtn.setEnabled(true);
			}
			}else{
				preDayBtn.setEnabled(false);
			}
			break;
		case R.id.nextDayBtn:
			// Later day: stops at today, where index is 0.
			if(index>0){
				index=--index; 
				mDate = getDate(index);
				date = getTime(index);
				dateTv.setText(date);
				loadData(uid, mDate);
				if(index==0){
					nextDayBtn.setBackgroundColor(Color.parseColor("#D9D9D9"));
					nextDayBtn.setEnabled(false); 
				}else{
					nextDayBtn.setBackgroundColor(Color.parseColor("#FFFF3C61"));
					preDayBtn.setBackgroundColor(Color.parseColor("#FFFF3C61"));
					nextDayBtn.setEnabled(true);
					preDayBtn.setEnabled(true);
				}
			}else{
				nextDayBtn.setEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the zoom range 3 to 19, which matches the range getDistance covers. Also installs the
	 * listeners that open pop-ups and redraw on zoom.
	 */
	private void initMapViewController() {
		localtrack_mapView.showZoomControls(false);
		localtrack_mapView.showScaleControl(false);
		mMapController = localtrack_mapView.getMap();
		mMapController.setMaxAndMinZoomLevel(19, 3);
		// 隐藏logo
		localtrack_mapView.removeViewAt(1);
		float zoomLevel = 14f; // 初始缩放级别
		mMapController.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));

		mMapController.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			// 地图onTab事件
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// Any tap on the bare map closes the open pop-up.
				mMapController.hideInfoWindow();
			}
		});

		mMapController.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The fallback marker stands for the member's present position, so its pop-up
				// shows the current time and a stay of zero.
				if (marker == mSelfMarker) {// 获取当前地址的位置记录
					latitude = mSelfMarker.getPosition().latitude;
					longitude = mSelfMarker.getPosition().longitude;
					aLastTime = TimeUtils.getCurrentTimeString();
					text = "停留" + "0" + "小时" + "0" + "分钟";
					BaiduLocationUtils.getInstance(getApplicationContext()).getAddrStr(latitude, longitude, new HttpUtils.HttpResultCallback() {
						
						@Override
						public void result(String url, boolean isResult, String json) {
							if(isResult){
								try {
									JSONObject obj = JSONParser.getJSONObject(json);
									JSONObject resultObj = JSONParser.getJSONObject(obj, "result");
									String addr = JSONParser.getString(resultObj, "formatted_address");
									Message msg = trackHandler.obtainMessage();
									msg.what = 1;
									// Coordinates travel in the message as int micro-degrees, and
									// the handler divides by 1e6 again. Example: 31.234567 becomes
									// 31234567.
									msg.arg1 = (int) (latitude * 1e6);
									msg.arg2 = (int) (longitude * 1e6);
									msg.obj = addr;
									msg.sendToTarget();
								} catch (Exception e) {
								}
							}
						}
					});
				} else { // 获取历史地址的位置记录
					// The z-index set in generateOverlay is the marker's position in clist.
					int i = marker.getZIndex();
					Map<String, String> curLoc = clist.get(i);

					int locateMode = Integer.parseInt(curLoc.get("LocType"));
					locType = LocationUtis.locateMode(locateMode);
					aLastTime = curLoc.get("LastTime");
					// Keeps only the trailing HH:mm:ss of the stored time, so a value ending in
					// 08:15:00 gives 08:15:00.
					aLastTime = aLastTime.substring(aLastTime.length() - 8);

					// The last stop of today stays until now, and the last stop of an earlier day
					// until 23:59:59. Any other stop stays until the time of the next numbered
					// stop.
					if (i == clist.size() - 1 && mDate.equals(TimeUtils.getToDayDate())) {
						String now = TimeUtils.getDateTimeStr(System.currentTimeMillis());
						String aCurrentTime = now.substring(now.length() - 8);

						// Worked example: 5400 seconds gives h = 1 and m = 30 minutes. Leftover
						// seconds are dropped.
						int time = transportTime(aCurrentTime) - transportTime(aLastTime); // 秒
						int h = time / 60 / 60;
						int m = (time - h * 60 * 60) / 60;
						text = "停留" + h + "小时" + m + "分钟";
					} else if (i == clist.size() - 1) {
						// Example: a last stop at 20:00:00 gives 86399 - 72000 = 14399 seconds,
						// shown as 3 hours 59 minutes.
						int time = transportTime("23:59:59") - transportTime(aLastTime); // 秒
						int h = time / 60 / 60;
						int m = (time - h * 60 * 60) / 60;
						text = "停留" + h + "小时" + m + "分钟";
					} else {
						// Uses the next entry of clist, not of the raw list, so points skipped as
						// too close count as part of this stay.
						String sTime = clist.get(i + 1).get("LastTime");

						sTime = sTime.substring(sTime.length() - 8);
						int time = transportTime(sTime) - transportTime(aLastTime); // 秒

						int h = time / 60 / 60;
						int m = (time - h * 60 * 60) / 60;
						text = "停留" + h + "小时" + m + "分钟";
					}
					// Stored coordinates are micro-degree integers; dividing by 1e6 gives degrees
					// for the address lookup.
					latitude = Double.parseDouble(curLoc.get("Latitude")) / 1e6;
					longitude = Double.parseDouble(curLoc.get("Longitude")) / 1e6;
					BaiduLocationUtils.getInstance(getApplicationContext()).getAddrStr(latitude, longitude, new HttpUtils.HttpResultCallback() {
						
						@Override
						public void result(String url, boolean isResult, String json) {
							if(isResult){
								try {
									JSONObject obj = JSONParser.getJSONObject(json);
									JSONObject resultObj = JSONParser.getJSONObject(obj, "result");
									String addr = JSONParser.getString(resultObj, "formatted_address");
									Message msg = trackHandler.obtainMessage();
									msg.what = 1;
									msg.arg1 = (int) (latitude * 1e6);
									msg.arg2 = (int) (longitude * 1e6);
									msg.obj = addr;
									trackHandler.sendMessage(msg);
								} catch (Exception e) {
								}
							}
						}
					});
				}
				return true;
			}
		});

		mMapController.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			// 地图状态改变
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Skipped while paused, because the map must not be redrawn after its onPause.
				if (isPaused) {
					return;
				}

				// Any finished change ends the first-load state, so later redraws no longer
				// recentre the map.
				isFirst = false;
				// A move alone changes no marker, and redrawing would close the pop-up a tap has
				// just opened (its recentring moves the map).
				if (iCount > 0 && mapStatus.zoom == drawnZoom) {
					return;
				}

				// With no points, only the old drawing is cleared. Otherwise the kept list is
				// drawn again for the new zoom, which changes how many stops are shown.
				if (iCount <= 0) {
					clearOverlay();
				} else {
					clearOverlay();
					generateOverlay(tracks);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	/**
	 * Online, asks the socket for the member's points from the start of the given day, and the
	 * handler draws the reply. Offline, draws the day from the cache file written by
	 * saveCacheFile, whose path is built from the same parent, uid and day.
	 */
	private void loadData(String uid,String date) {
		if (NetUtils.getInstance().netstate() != 0) {
			String beginTime = date + " 00:00:00";
			TCPSocket.getInstance().get_locationdetails(uid, beginTime);
			// Set before the reply arrives so its first drawing centres the map.
			isFirst = true;
		} else {
			String strFile =FS.getInstance().getParentPath() + "/" + "track" + "/" + uid + "/" + date + "cache.ma";
			StringBuilder jsonStr = FileUtils.readFile(strFile, "UTF-8");
			if (jsonStr != null) {
				clearOverlay();
				FormatConversionUtils formatUtils = FormatConversionUtils.getInstance();
				List<Map<String, String>> mlist = formatUtils.Json2List(jsonStr.toString());
				// kept like a server result, so a zoom redraws the cached day
				tracks = mlist;
				iCount = mlist.size();
				isFirst = true;
				generateOverlay(mlist);
			} else {
				// nothing kept for this day: a zoom must not redraw the day shown before
				iCount = 0;
				clearOverlay();
				Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Writes the list as JSON with Gson under parent/track/uid, named by the day followed by
	 * cache.ma. Write errors are swallowed, so a failure only leaves no offline copy.
	 */
	private void saveCacheFile(Object tracks, String uid, String date) {
		Gson g = new Gson();
		String jsonStr = g.toJson(tracks);

		StringBuilder path = new StringBuilder(128);
		path.append(FS.getInstance().getParentPath());
		path.append(File.separator);
		path.append("track");
		path.append(File.separator);
		path.append(uid);
		path.append(File.separator);
		path.append(date);
		path.append("cache.ma");
		try {
			FileUtils.writeFile(path.toString(), jsonStr);
		} catch (Exception e) {
		}
	}

	// 获取j天前的日期(MM-dd)
	private String getTime(int j) {
		// index stays within 0 to 7, so this int product is at most 604,800,000 and fits in an int
		// before widening to long.
		long num = j * 24 * 60 * 60 * 1000;
		// 获取当前毫秒数
		long currentTime = System.currentTimeMillis();
		return getTodayDate(currentTime - num);
	}

	// 获取j天前的日期(yyyy-MM-dd)
	private String getDate(int j) {
		long num = j * 24 * 60 * 60 * 1000;
		// 获取当前毫秒数
		long currentTime = System.currentTimeMillis();
		return getNowTime(currentTime - num);
	}

	/**
	 * Formats in the device's default time zone, so the day boundary follows local time.
	 */
	public String getNowTime(long time) {
		Date date = new Date(time);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.format(date);
	}

	/* 获取MM-dd格式的日期 */
	public static String getTodayDate(long time) {
		Date date = new Date(time);

		SimpleDateFormat format = new SimpleDateFormat("MM-dd");

		return format.format(date);
	}

	/**
	 * Expects two-digit HH:mm:ss and returns seconds since midnight. For example, 08:15:30 gives
	 * 28800 + 900 + 30 = 29730.
	 */
	private int transportTime(String s) {
		String sHour = s.substring(0, 2);
		String sMinute = s.substring(3, 5);
		String sSecond = s.substring(6, 8);
		int h = Integer.parseInt(sHour);
		int m = Integer.parseInt(sMinute);
		int sec = Integer.parseInt(sSecond);
		return h * 60 * 60 + m * 60 + sec;
	}

	/**
	 * Removes the pop-up and every overlay, but does nothing while paused.
	 */
	public void clearOverlay() {
		if (!isPaused) {
			mMapController.hideInfoWindow();
			mMapController.clear();
		}
	}

	@Override
	protected void onPause() {
		// Set before the map pauses, so no later callback draws on a paused map.
		isPaused = true;
		super.onPause();
		localtrack_mapView.onPause();
	}

	@Override
	protected void onResume() {
		localtrack_mapView.onResume();
		super.onResume();
		// Cleared only after the map has resumed.
		isPaused = false;
	}


	@Override
	protected void onDestroy() {
		// Unregistering and dropping queued messages keeps socket replies and address lookups from
		// reaching this activity after it is gone.
		TCPSocket.getInstance().unregisterCallBackHandler(trackHandler);
		UDPSocket.getInstance(FS.getInstance()).unregisterCallBackHandler(trackHandler);
		trackHandler.removeCallbacksAndMessages(null);
		trackHandler = null;
		mMapController.hideInfoWindow();
		mMapController.clear();
		localtrack_mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Fills the pop-up with the time, the stay text and the address, adding the locating mode in
	 * parentheses when it is not empty. It then shows the pop-up at the point and centres the map
	 * there. The recentring ends in onMapStatusChangeFinish, where the unchanged zoom keeps both
	 * the markers and this pop-up.
	 */
	public void initOverlay(double lon, double lat, String text, String aLastTime, String aAddr, String locateType) {
		if (isPaused) {
			return;
		}

		LatLng p1 = new LatLng(lat, lon);

		new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
			}
		};
		pop = null;
		vLoc = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pop_track, null);
		curTimeTv = (TextView) vLoc.findViewById(R.id.curTimeTv);
		timeTv = (TextView) vLoc.findViewById(R.id.timeTv);
		detailStrTv = (TextView) vLoc.findViewById(R.id.detailStrTv);
		curTimeTv.setText(aLastTime);
		timeTv.setText(text);
		StringBuilder sbDetailStrTv = new StringBuilder(32);
		sbDetailStrTv.append(aAddr);
		if (!"".equals(locateType)) {
			StringBuilder sbLocateType = new StringBuilder(32);
			sbLocateType.append("(");
			sbLocateType.append(locateType);
			sbLocateType.append(")");
			sbDetailStrTv.append(sbLocateType.toString());
		}
		detailStrTv.setText(sbDetailStrTv);

		// The -50 is the vertical offset of the pop-up from the point.
		pop = new InfoWindow(vLoc, p1, -50);
		mMapController.showInfoWindow(pop);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(p1);
		mMapController.setMapStatus(update);
	}

	/**
	 * With two or more points, the first and last always get a marker. A point in between gets a
	 * number when it lies more than 150 m from the point before it. It is drawn only when it is
	 * also farther than getDistance allows at the current zoom. Numbers and z-indexes follow
	 * clist, so hidden stops still count and a stop keeps the same number at every zoom.
	 */
	@SuppressWarnings("unchecked")
	private void generateOverlay(Object tracks) {
		if (isPaused) {
			return;
		}

		LatLng p1 = null;
		// Recorded so the map listener can tell a zoom from a plain move.
		drawnZoom = mMapController.getMapStatus().zoom;
		clist = new ArrayList<Map<String, String>>();
		List<Map<String, String>> datas = (List<Map<String, String>>) tracks;

		if (datas.size() > 1) {
			p1 = new LatLng(Double.parseDouble(datas.get(0).get("Latitude")) / 1e6, Double.parseDouble(datas.get(0).get("Longitude")) / 1e6);
			clist.add(datas.get(0));
			View vTrack = initTrackPoint(clist.size());
			OverlayOptions ooM = new MarkerOptions().position(p1).icon(BitmapDescriptorFactory.fromView(vTrack));
			Marker mLocMarker = (Marker) mMapController.addOverlay(ooM);
			mLocMarker.setZIndex(0);
			vTrack = null;

			int datasSize = datas.size() - 1;
			for (int i = 0; i < datasSize; i++) {
				LatLng point1 = new LatLng(Double.parseDouble(datas.get(i).get("Latitude")) / 1e6, Double.parseDouble(datas.get(i).get("Longitude")) / 1e6);

				LatLng point2 = new LatLng(Double.parseDouble(datas.get(i + 1).get("Latitude")) / 1e6, Double.parseDouble(datas.get(i + 1).get("Longitude")) / 1e6);

				distance = DistanceUtil.getDistance(point1, point2);

				// Numbered before the zoom test, so the label matches the point's position in
				// clist.
				if (distance > 150) {
					clist.add(datas.get(i + 1));
					vTrack = initTrackPoint(clist.size());
					vTrack.setVisibility(View.GONE);
				}
				// The repeated 150 m test means vTrack was inflated just above whenever this
				// branch runs.
				if (distance > getDistance(mMapController.getMapStatus().zoom) && distance > 150) {
					vTrack.setVisibility(View.VISIBLE);
					ooM = new MarkerOptions().position(point2).icon(BitmapDescriptorFactory.fromView(vTrack));
					mLocMarker = (Marker) mMapController.addOverlay(ooM);
					mLocMarker.setZIndex(clist.size() - 1);
					vTrack = null;
				}
				p1 = point2;
			}
			LatLng point = new LatLng(Double.parseDouble(datas.get(datas.size() - 1).get("Latitude")) / 1e6, Double.parseDouble(datas.get(datas.size() - 1).get("Longitude")) / 1e6);

			// The last point always gets a marker, labelled and indexed as the newest clist entry,
			// so a tap on it shows that entry's data.
			vTrack = initTrackPoint(clist.size());
			ooM = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(vTrack));
			mLocMarker = (Marker) mMapController.addOverlay(ooM);
			mLocMarker.setZIndex(clist.size() - 1);

		} else if (datas.size() == 1) {
			Map<String, String> loc = datas.get(0);
			// A single point is parsed with Integer.valueOf, so its coordinates must be plain
			// integer strings. clist then becomes the list itself.
			int lon = Integer.valueOf(loc.get("Longitude"));
			int lat = Integer.valueOf(loc.get("Latitude"));
			p1 = new LatLng(lat / 1e6, lon / 1e6);
			View vTrack = initTrackPoint(1);
			OverlayOptions ooM = new MarkerOptions().position(p1).icon(BitmapDescriptorFactory.fromView(vTrack));
			Marker mLocMarker = (Marker) mMapController.addOverlay(ooM);
			clist = datas;
			mLocMarker.setZIndex(0);

		} else if (latByBundle != 0 && lngByBundle != 0) {
			Map<String, String> data = new HashMap<String, String>();
			String latitude = String.valueOf(latByBundle);
			String longitude = String.valueOf(lngByBundle);
			String time = TimeUtils.getDateTimeStr(System.currentTimeMillis());
			data.put("Latitude", latitude);
			data.put("Longitude", longitude);
			data.put("LastTime", time);
			clist.add(data);

			p1 = new LatLng(latByBundle / 1e6, lngByBundle / 1e6);
			View vTrack = initTrackPoint(1);
			OverlayOptions ooM = new MarkerOptions().position(p1).icon(BitmapDescriptorFactory.fromView(vTrack));
			mSelfMarker = (Marker) mMapController.addOverlay(ooM);
		}
		// Only the first drawing after a load recentres, on the last point handled.
		if (isFirst && p1 != null) {
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(p1);
			mMapController.setMapStatus(update);
		}
	}

	/**
	 * Inflates the marker layout showing the given number. The caller turns this view into the
	 * marker's bitmap.
	 */
	public View initTrackPoint(int num) {
		View vTrack = LayoutInflater.from(this).inflate(R.layout.item_trackmap, null);
		TextView numtrackTv = (TextView) vTrack.findViewById(R.id.numberTv);
		numtrackTv.setText(String.valueOf(num));
		return vTrack;
	}

	/**
	 * Adds one marker with the given z-index, storing the locating mode in its extra bundle.
	 * vTrack must already carry its number.
	 */
	public void addTrackPotintToMap(String locateMode, View vTrack, List<Map<String, String>> datas, LatLng p, int zIndex) {
		OverlayOptions ooM = new MarkerOptions().position(p).icon(BitmapDescriptorFactory.fromView(vTrack));
		Marker mLocMarker = (Marker) mMapController.addOverlay(ooM);
		Bundle bundle = new Bundle();
		bundle.putString("locType", locateMode);
		mLocMarker.setExtraInfo(bundle);
		mLocMarker.setZIndex(zIndex);
	}

	/**
	 * Returns the minimum gap in metres for a stop to be drawn: 150 plus (19 - zoom) times a
	 * factor that grows as the view zooms out. Example: zoom 14.5 uses factor 18, giving 150 + 4.5
	 * * 18 = 231 m, while zoom 19 gives 150. Zoom 3 gives 150 + 16 * 360000 = 5,760,150 m, and
	 * zooms below 3 keep factor 0, giving 150 + (19 - zoom) * 0 = 150.
	 */
	private float getDistance(float zoom) {
		int multiple = 0;
		if (zoom > 18) {
			multiple = 2;
		} else if (zoom > 17) {
			multiple = 3;
		} else if (zoom > 16) {
			multiple = 4;
		} else if (zoom > 15) {
			multiple = 9;
		} else if (zoom > 14) {
			multiple = 18;
		} else if (zoom > 13) {
			multiple = 36;
		} else if (zoom > 12) {
			multiple = 90;
		} else if (zoom > 11) {
			multiple = 180;
		} else if (zoom > 10) {
			multiple = 360;
		} else if (zoom > 9) {
			multiple = 450;
		} else if (zoom > 8) {
			multiple = 900;
		} else if (zoom > 7) {
			multiple = 1800;
		} else if (zoom > 6) {
			multiple = 3600;
		} else if (zoom > 5) {
			multiple = 9000;
		} else if (zoom > 4) {
			multiple = 18000;
		} else if (zoom >= 3) {
			multiple = 360000;
		}
		return 150 + (19 - zoom) * multiple;
	}
	
	/****************handler回调消息********************/
	
	static class LocationTrackHandler extends Handler{
		
		private WeakReference<LocationTrackActivity> trackActivity  = null;
		
		public LocationTrackHandler(LocationTrackActivity activity){
			trackActivity = new WeakReference<LocationTrackActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			LocationTrackActivity activity = trackActivity.get();
			
			if(activity != null){
				switch (msg.what) {
					// Address lookup result: arg1 and arg2 carry latitude and longitude in
					// micro-degrees, and obj carries the address. The text, time and locType come
					// from the fields the tap listener just set.
					case 1:
						if (activity.isPaused) {
							return;
						}
						String addStr = (String) msg.obj;
						activity.initOverlay(msg.arg2 / 1e6, msg.arg1 / 1e6, activity.text, activity.aLastTime, addStr, activity.locType);
						break;
					case 30216: // 获取位置记录成功
						// Stored before the pause check so a redraw after resuming still has the
						// day's points. arg1 is the point count.
						activity.tracks = msg.obj;
						activity.iCount = msg.arg1;
						if (activity.isPaused) {
							return;
						}
						if (msg.arg1 <= 0) {
							activity.clearOverlay();
							Toast.makeText(activity, "没有TA的历史位置", Toast.LENGTH_SHORT).show();
						} else {
							activity.clearOverlay();
							activity.generateOverlay(msg.obj);
							// The cache is written under the tracked member's uid, the same key
							// loadData reads offline.
							activity.saveCacheFile(activity.tracks, activity.uid, activity.mDate);
						}
						break;
					case 30217: // 获取位置记录失败
						Toast.makeText(activity, "获取位置记录错误，请稍后再试", Toast.LENGTH_LONG).show();
						break;
					case 50025:// 获取附近5公里的成员列表
						// obj is a list of maps, and each line of the toast shows an entry's NNAME
						// and FID fields.
						List<Map<String, String>> memberInfos = (List<Map<String, String>>) msg.obj;
						StringBuilder sb = new StringBuilder();
						sb.append("附近5公里内的天天爱用户:").append("\n");
						for (Map<String, String> m : memberInfos) {
							sb.append(m.get("NNAME") + "-" + m.get("FID")).append("\n");
						}
						Toast.makeText(activity, sb.toString(), Toast.LENGTH_LONG).show();
						break;
					default:
				}
			}
		}
		
	}

}
