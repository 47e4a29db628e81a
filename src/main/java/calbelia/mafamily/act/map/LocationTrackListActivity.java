/*
 * Shows one user's location records for a single day, anywhere from today back to seven days ago.
 * A request goes out through the shared TCPSocket, and the reply arrives later as a message on
 * TrackListHandler. setData then thins the points and fills the list. The previous and next
 * buttons move a day offset held in index, and each move sends a new request. Tapping a row opens
 * LocationTrackListDetailsActivity with that record and the time of the record after it. The
 * handler is registered in onCreate and unregistered in onDestroy, so replies only reach a live
 * screen.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calbelia.love.R;
import com.mofind.android.net.NetUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.TrackListAdapter;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.widgets.BaseActivity;

public class LocationTrackListActivity extends BaseActivity implements
		OnClickListener {
	private ListView lv_trakList;
	/**
	 * Records currently shown, after filtering; row positions in the list match indices here, and
	 * the click listener relies on that.
	 */
	private List<Map<String, String>> tracks;
	private String uid;
	private TextView tv_date;
	private String date;
	private String mDate;
	private Button btn_preday;
	private Button btn_nextday;
	private TrackListAdapter adapter;
	private TrackListHandler trackListHandler;
	private ImageView iv_headicon;
	private TextView titleTv;
	private TextView norecordTv;
	private Double distance;
	int count = 0;
	/**
	 * Day offset from today: 0 is today and 7 is the oldest day. The date strings and both button
	 * colours are derived from it.
	 */
	private int index = 0;// 7天
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching intent must carry these extras. date is the label shown on screen, and
		// mDate is the yyyy-MM-dd day sent to the server.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		uid = b.getString("userid");
		mDate = b.getString("mDate");
		date = b.getString("date");
		index=b.getInt("index");
		initView();
		loadData(uid, mDate);
		// Replies to the request made by loadData are delivered to this handler.
		trackListHandler = new TrackListHandler(this);
		TCPSocket.getInstance().registerCallBackHandler(trackListHandler);
	}

	public void initView() {
		setContentView(R.layout.act_tracklist);
		titleTv = (TextView) findViewById(R.id.title)
				.findViewById(R.id.newTitleTv);
		titleTv.setText("位置统计");

		lv_trakList = (ListView) findViewById(R.id.lv_trackList);
		btn_preday = (Button) findViewById(R.id.btn_preday);
		btn_nextday = (Button) findViewById(R.id.btn_nextday);
		// Grey marks a button sitting at the end of the range (previous at index 7, next at index
		// 0); pink means it can still move.
		if (index == 7)
			btn_preday.setBackgroundColor(Color.parseColor("#D9D9D9"));
		else {
			btn_preday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
			btn_nextday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
		}
		if (index == 0)
			btn_nextday.setBackgroundColor(Color.parseColor("#D9D9D9"));
		else {
			btn_nextday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
			// at index 7 "previous" keeps the grey set above
			btn_preday.setBackgroundColor(Color.parseColor(index == 7 ? "#D9D9D9" : "#FFFF3C61"));
		}
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
		FS.getInstance().loadIcon(mActivity, iv_headicon, uid,0);	
		tv_date.setText(date);
		norecordTv = (TextView) findViewById(R.id.norecordTv);
		lv_trakList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LocationTrackListActivity.this,
						LocationTrackListDetailsActivity.class);
				Bundle b = new Bundle();
				// NextTime is the LastTime of the next kept record, which the details screen uses
				// to work out how long the user stayed. The final row has no next record, so it is
				// flagged isLast instead.
				boolean isLast = true;
				if (position != tracks.size() - 1) {
					isLast = false;
					b.putString("NextTime", tracks.get(position + 1).get(
							"LastTime"));
				}
				Map<String, String> track = tracks.get(position);
				b.putString("Latitude", track.get("Latitude"));
				b.putString("Longitude", track.get("Longitude"));
				b.putString("LastTime", track.get("LastTime"));
				b.putInt("position", position);
				b.putString("LocType", track.get("LocType"));
				b.putBoolean("isLast", isLast);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	public void backOnClick(View v) {
		finish();
	}

	public void clickButton(View view) {

		switch (view.getId()) {
		case R.id.btn_preday:
		// Each press goes one day further back, refetches the data and recolours the buttons. The
		// button is disabled on reaching 7, and the setEnabled(false) after this block runs only
		// when index was already 7.
		if(index<7){
			index++;
			mDate = getDate(index);
			date = getTime(index);
			tv_date.setText(date);
			loadData(uid, mDate);
			
			if (index == 7){
				btn_preday.setBackgroundColor(Color.parseColor("#D9D9D9"));
				btn_preday.setEnabled(false);
			}
			else{
				btn_preday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
				btn_nextday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
				btn_preday.setEnabled(true);
			    btn_nextday.setEnabled(true);
			}			
			break;
		}
		btn_preday.setEnabled(false);		
			break;
		case R.id.btn_nextday:
			// Mirror of the previous-day case: one day forward, stopping at today (index 0).
			if(index>0){
				index--;
				mDate = getDate(index);
				date = getTime(index);
				tv_date.setText(date);
				loadData(uid, mDate);
				if (index == 0){
					btn_nextday.setBackgroundColor(Color.parseColor("#D9D9D9"));
					btn_nextday.setEnabled(false);
				}				
				else{
					btn_nextday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
					btn_preday.setBackgroundColor(Color.parseColor("#FFFF3C61"));
					btn_preday.setEnabled(true);
					btn_nextday.setEnabled(true);
				}				
				break;
		}
		btn_nextday.setEnabled(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取当前日期
	 * 
	 * @param time
	 * @return
	 */
	public String getNowTime(long time) {
		Date nowTime = new Date(time);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd");
		return sdFormatter.format(nowTime);
	}

	public static String getTodayDate(long time) {
		Date nowTime = new Date(time);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("MM-dd");
		return sdFormatter.format(nowTime);
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	private String getTime(int toadyCount) {
		// One day is 86,400,000 ms. At count 7 this gives 604,800,000, which still fits in an int;
		// the product stays within int for counts up to 24. The result is an MM-dd label.
		int todayTime = 1000 * 60 * 60 * 24;
		todayTime = todayTime * toadyCount;
		return getTodayDate(System.currentTimeMillis() - todayTime);
	}

	/**
	 * 获取日期
	 * 
	 * @param toadyCount
	 * @return
	 */
	private String getDate(int toadyCount) {
		// Same offset as getTime, but formatted as yyyy-MM-dd for the server query.
		int todayTime = 1000 * 60 * 60 * 24;
		todayTime = todayTime * toadyCount;
		return getNowTime(System.currentTimeMillis() - todayTime);
	}

	private void loadData(String uid, String mDate) {
		if (NetUtils.isNetConnected(this)) {
			// The server is asked for the day from midnight, as "<yyyy-MM-dd> 00:00:00". With no
			// network only a toast appears, and the list keeps whatever it showed before.
			String mDateStr = mDate + " 00:00:00";
			TCPSocket.getInstance().get_locationdetails(uid, mDateStr);	
		} else
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();

	}

	private void setData(List<Map<String, String>> list) {
		tracks = new ArrayList<Map<String, String>>();
		if (null != list) {
			norecordTv.setVisibility(View.GONE);
			lv_trakList.setVisibility(View.VISIBLE);			
			// The first record is always kept. Each later record is kept only if it lies more than
			// 50 (as measured by DistanceUtil.getDistance) from the record just before it in the
			// raw list, not from the last kept one. Coordinates arrive as millionths of a degree,
			// so "39915000" becomes 39.915.
			if (list.size() > 1) {
				LatLng point = new LatLng(
						Double.parseDouble(list.get(0).get("Latitude")) / 1e6,
						Double.parseDouble(list.get(0).get("Longitude")) / 1e6);
				tracks.add(list.get(0));
				for (int i = 0; i < list.size() - 1; i++) {
					LatLng point1 = new LatLng(
							Double.parseDouble(list.get(i).get("Latitude")) / 1e6,
							Double.parseDouble(list.get(i).get("Longitude")) / 1e6);
					LatLng point2 = new LatLng(
							Double.parseDouble(list.get(i + 1).get("Latitude")) / 1e6,
							Double.parseDouble(list.get(i + 1).get("Longitude"))/1e6);
					distance = 	DistanceUtil.getDistance(point1, point2);				
					if(distance > 50){
						tracks.add(list.get(i + 1));
					}
				}
			} else if (list.size() == 1) {
				tracks = list;
			}

			StringBuilder sb = new StringBuilder(32);
			sb.append("位置统计共");
			sb.append(tracks.size());
			sb.append("条");
			SpannableStringBuilder ssb =new SpannableStringBuilder(sb);
			// "位置统计" is four characters, so both spans cover "共N条": that part is drawn at 0.875
			// size in white at alpha 0x99 (153 of 255).
			ssb.setSpan(new RelativeSizeSpan(0.875f), 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#99FFFFFF")), 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			titleTv.setText(ssb);
			
			adapter = new TrackListAdapter(this, tracks);
			lv_trakList.setAdapter(adapter);
		} else {
			norecordTv.setVisibility(View.VISIBLE);
			lv_trakList.setVisibility(View.GONE);
			titleTv.setText("位置统计");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		FS.getInstance().loadIcon(mActivity, iv_headicon, uid,0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCPSocket.getInstance().unregisterCallBackHandler(trackListHandler);
		// Pending messages are dropped as well, so no reply queued before destruction calls
		// setData.
		trackListHandler.removeCallbacksAndMessages(null);
		trackListHandler = null;
	}

	static class TrackListHandler extends Handler {
		private WeakReference<LocationTrackListActivity> trackListReference;

		public TrackListHandler(LocationTrackListActivity trackListActivity) {
			trackListReference = new WeakReference<LocationTrackListActivity>(
					trackListActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LocationTrackListActivity trackListActivity = trackListReference
					.get();
			// 30216 carries the record list in obj, and 30217 reports a failed fetch.
			switch (msg.what) {
			case 30216:
				List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
				trackListActivity.setData(list);
				break;
			case 30217:
				Toast.makeText(trackListActivity, "获取位置记录错误，请稍后再试",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	}
}
