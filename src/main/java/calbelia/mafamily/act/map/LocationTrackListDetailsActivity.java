/*
 * Shows one location record on a Baidu map as a numbered marker, with an info window giving the
 * record time, how long the user stayed, and the address with its locate mode. getData reads the
 * record passed from the list screen and computes the stay duration. It then starts a
 * reverse-geocode request, whose callback posts the address to TrackDetailHandler. The marker and
 * window are drawn by setDetails only once the address is known and the activity is not paused. If
 * the address arrives while paused, onResume draws it instead.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.calbelia.love.R;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.java.utils.TimeUtils;

import java.lang.ref.WeakReference;

import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.widgets.BaseActivity;

public class LocationTrackListDetailsActivity extends BaseActivity {
	private MapView tracklist_mapView;
	private BaiduMap mMapController;
	private TrackDetailHandler detailHander;
	private InfoWindow pop = null;
	private String address;
	private String stayTime;
	private double Latitude;
	private double Longitude;
	private String LastTime;
	private String NextTime;
	private int position;
	private String locType;
	private View title;
	private boolean isPaused;
	private boolean isLast;
	private TextView titleTv;
	private View vLoc;
	protected Marker mLocMarker = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tracklistdetails);
		initView();
		detailHander = new TrackDetailHandler(this);
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		Latitude = Double.parseDouble(b.getString("Latitude")) / 1e6;
		Longitude = Double.parseDouble(b.getString("Longitude")) / 1e6;
		LastTime = b.getString("LastTime");
		// Shifted to count from 1, which is the number printed on the marker.
		position = b.getInt("position") + 1;
		isLast = b.getBoolean("isLast");
		locType = b.getString("LocType");
		if (!isLast) {
			NextTime = b.getString("NextTime");
		}
		String curTime = TimeUtils.getDateTimeStr(System.currentTimeMillis());
		// The stay duration depends on the case. For the last record of today it runs up to now.
		// For the last record of an earlier day it runs up to 23:59:59. Otherwise it runs up to
		// the next record's time. The date check compares the first ten characters. Only whole
		// minutes are kept: 10:00:00 to 12:45:30 is 9930 s, which gives 2 hours and 45 minutes.
		if (isLast && curTime.substring(0, 10).equals(LastTime.substring(0, 10))) {
			int lastTouchTime = transportTime(curTime)
					- transportTime(LastTime);
			String stayHour = String.valueOf(lastTouchTime / 60 / 60);
			String stayMin = String.valueOf((lastTouchTime - (Integer
					.parseInt(stayHour) * 60 * 60)) / 60);
			stayTime = "停留" + stayHour + "小时" + stayMin + "分钟";
		} else if (isLast) {
			// Only the trailing time part of this string is read, giving 86399 seconds, the end of
			// that day.
			int lastTouchTime = transportTime("1970-01-01 23:59:59")
					- transportTime(LastTime);
			String stayHour = String.valueOf(lastTouchTime / 60 / 60);
			String stayMin = String.valueOf((lastTouchTime - (Integer
					.parseInt(stayHour) * 60 * 60)) / 60);
			stayTime = "停留" + stayHour + "小时" + stayMin + "分钟";
		} else {
			int lastTouchTime = transportTime(NextTime) - transportTime(LastTime);
			String stayHour = String.valueOf(lastTouchTime / 60 / 60);
			String stayMin = String.valueOf((lastTouchTime - (Integer
					.parseInt(stayHour) * 60 * 60)) / 60);
			stayTime = "停留" + stayHour + "小时" + stayMin + "分钟";
		}
		BaiduLocationUtils.getInstance(LocationTrackListDetailsActivity.this)
				.getAddrStr(Latitude, Longitude, new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult,
							String jsonStr) {
						// Any failure, or a reply without result.formatted_address, leaves address
						// null, so nothing is ever drawn.
						if (isResult) {
							try {
								String addr = JSONParser.getString(
										JSONParser.getJSONObject(
												JSONParser.getJSONObject(jsonStr),
												"result"),
										"formatted_address");
								Message m = detailHander.obtainMessage();
								m.what = 1;
								m.obj = addr;
								m.sendToTarget();
							} catch (Exception e) {
							}
						}
					}
				});

	}

	/**
	 * Reads only the last 8 characters as HH:mm:ss and returns seconds since midnight;
	 * "...08:30:15" gives 30615.
	 */
	private int transportTime(String datetime) {
		String time = datetime.substring(datetime.length() - 8);
		String hour = time.substring(0, 2);
		String min = time.substring(3, 5);
		String sec = time.substring(6, 8);
		return Integer.parseInt(hour) * 60 * 60
				+ Integer.parseInt(min) * 60 + Integer.parseInt(sec);
	}

	private void initView() {
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("位置统计详情");
		tracklist_mapView = (MapView) findViewById(R.id.tracklist_mapView);
		initMapViewController();

	}

	private void initMapViewController() {
		tracklist_mapView.showZoomControls(false);
		tracklist_mapView.showScaleControl(false);
		tracklist_mapView.removeViewAt(1);
		mMapController = tracklist_mapView.getMap();
		// Zoom is limited to levels 3 to 19 and starts at 16.
		mMapController.setMaxAndMinZoomLevel(19, 3);
		mMapController.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		
	}

	private void setDetails() {
		// Skipped while paused. The handler keeps an address that arrives in the background, and
		// onResume draws it then.
		if (!isPaused) {
			LatLng p = new LatLng(Latitude, Longitude);
			View v = View.inflate(this, R.layout.item_trackmap,null);
			TextView numtrackTv = (TextView) v.findViewById(R.id.numberTv);
			numtrackTv.setText(String.valueOf(position));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooM = new MarkerOptions().position(p).icon(
					BitmapDescriptorFactory.fromView(v));
			mMapController.addOverlay(ooM);	
			vLoc = View.inflate(getApplicationContext(),
					R.layout.item_pop_track, null);
			TextView curTimeTv = (TextView) vLoc.findViewById(R.id.curTimeTv);
			TextView timeTv = (TextView) vLoc.findViewById(R.id.timeTv);
			TextView detailStrTv = (TextView) vLoc
					.findViewById(R.id.detailStrTv);
			curTimeTv.setText(LastTime);
			timeTv.setText(stayTime);
			StringBuilder sb = new StringBuilder(32);
			sb.append(address);
			sb.append("(");
			// locType must be an integer string, because it is parsed before being passed to
			// locateMode.
			sb.append(LocationUtis.locateMode(Integer.parseInt(locType)));
			sb.append(")");
			detailStrTv.setText(sb);
			// The -50 y offset places the window above the marker rather than over it.
			pop = new InfoWindow(vLoc, p, -50);
			mMapController.showInfoWindow(pop);
			mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
		}
	}

	public void backOnClick(View v) {
		mActivity.finish();
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
		tracklist_mapView.onPause();
	}

	@Override
	protected void onResume() {
		tracklist_mapView.onResume();
		super.onResume();
		isPaused = false;
		// pop is set only by setDetails, so this draws at most once, for an address that arrived
		// while paused.
		if (address != null && pop == null) {
			setDetails();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before the map is torn down, so the handler cannot call
		// setDetails on a destroyed map.
		detailHander.removeCallbacksAndMessages(null);
		detailHander = null;
		mMapController.hideInfoWindow();
		mMapController.clear();
		tracklist_mapView.onDestroy();
		super.onDestroy();
	}

	static class TrackDetailHandler extends Handler {
		private WeakReference<LocationTrackListDetailsActivity> trackDetailsReference;

		public TrackDetailHandler(LocationTrackListDetailsActivity trackDetailsActivity) {
			trackDetailsReference = new WeakReference<LocationTrackListDetailsActivity>(
					trackDetailsActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LocationTrackListDetailsActivity trackDetailsActivity = trackDetailsReference
					.get();
			// The handler holds the activity only weakly; once it is collected, messages are
			// ignored.
			if (trackDetailsActivity != null) {
				switch (msg.what) {
				case 1:
					trackDetailsActivity.address = (String) msg.obj;
					if (!trackDetailsActivity.isPaused) {
						trackDetailsActivity.setDetails();
					}
					break;
				default:
					break;
				}
			}

		}
	}
}
