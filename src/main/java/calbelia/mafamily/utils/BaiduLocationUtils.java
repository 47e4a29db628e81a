package calbelia.mafamily.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import org.json.JSONObject;

import java.util.List;

/**
 * 本机位置（Android LocationManager）与逆地理编码。
 *
 * 逆地理编码请求（应用服务器）：
 *   GET URLUtils.URL_API + "api/gpc_geocoder.php?lat=<纬度>&lng=<经度>"   （度，小数）
 * 返回（明文 JSON，百度 geocoder v2 的格式）：
 *   {"status":0,
 *    "result":{"formatted_address":"北京市东城区...",
 *              "addressComponent":{"province":"北京市","city":"北京市","district":"东城区"}}}
 * 调用者读 result.formatted_address；getMyCity() 用 result.addressComponent.city。
 */
public class BaiduLocationUtils {

	private static final String TAG = "BaiduLocationUtils";
	private static final String URL_GEOCODER = URLUtils.URL_API + "api/gpc_geocoder.php";
	/** 位置更新的最小间隔(ms)和最小距离(m) */
	private static final long MIN_TIME = 5 * 60 * 1000;
	private static final float MIN_DISTANCE = 500;

	private static BaiduLocationUtils instance;

	private Context mContext;
	private LocationManager mLocationManager;
	private Location mLastLocation;
	private String mMyCity;
	private boolean mListening = false;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onNewLocation(location);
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

	private BaiduLocationUtils(Context c) {
		mContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		startLocation();
	}

	public static synchronized BaiduLocationUtils getInstance(Context c) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (instance == null || instance.mContext != app) {
			instance = new BaiduLocationUtils(c);
		} else if (!instance.mListening) {
			// 之前没有权限或没有可用的定位方式，再试一次
			instance.startLocation();
		}
		return instance;
	}

	/**
	 * 我所在的城市（例如 "北京市"）；还没有定位到时为 null
	 */
	public String getMyCity() {
		if (mMyCity == null && mLastLocation == null) {
			Location last = getLastKnownLocation();
			if (last != null) {
				onNewLocation(last);
			}
		}
		return mMyCity;
	}

	/**
	 * 逆地理编码：结果原样交给 callback（主线程）
	 */
	public void getAddrStr(double lat, double lng, HttpUtils.HttpResultCallback callback) {
		HttpUtils.startHttpGet(URL_GEOCODER + "?lat=" + lat + "&lng=" + lng, callback);
	}

	private boolean hasLocationPermission() {
		return mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void startLocation() {
		if (mLocationManager == null || !hasLocationPermission()) {
			return;
		}
		Location last = getLastKnownLocation();
		if (last != null) {
			onNewLocation(last);
		}
		try {
			List<String> providers = mLocationManager.getProviders(true);
			for (String provider : providers) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						mListener, Looper.getMainLooper());
				mListening = true;
			}
		} catch (SecurityException e) {
			L.e(TAG, "requestLocationUpdates", e);
		} catch (IllegalArgumentException e) {
			L.e(TAG, "requestLocationUpdates", e);
		}
	}

	/**
	 * 各定位方式里最新的一次位置
	 */
	private Location getLastKnownLocation() {
		if (mLocationManager == null || !hasLocationPermission()) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			L.e(TAG, "getLastKnownLocation", e);
		}
		return best;
	}

	private void onNewLocation(Location location) {
		if (location == null) {
			return;
		}
		mLastLocation = location;
		getAddrStr(location.getLatitude(), location.getLongitude(), new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String json) {
				if (!isResult) {
					return;
				}
				try {
					JSONObject result = JSONParser.getJSONObject(JSONParser.getJSONObject(json), "result");
					JSONObject component = JSONParser.getJSONObject(result, "addressComponent");
					String city = JSONParser.getString(component, "city");
					if (city != null && city.length() > 0) {
						mMyCity = city;
					}
				} catch (Exception e) {
					L.e(TAG, "city", e);
				}
			}
		});
	}
}
