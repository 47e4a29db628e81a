package calbelia.mafamily.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mofind.android.base.L;

import java.util.UUID;

/**
 * 手机及应用信息（上传服务器时使用）
 */
public class PhoneInfoUtils {

	private static final String TAG = "PhoneInfoUtils";

	/** 渠道号在 AndroidManifest 的 meta-data 中的名字 */
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	/** 没有配置渠道号时使用的渠道（与 SPUtils.getVersionChannel() 的默认值一致） */
	private static final String DEFAULT_CHANNEL = "qijian";

	private static final String PREF_NAME = "PhoneInfo";
	private static final String PREF_UUID = "MyUUID";

	/**
	 * 应用的渠道号
	 */
	public static String getVersionChannel(Context c) {
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(
					c.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(CHANNEL_KEY);
				// A number in meta-data comes back as a non-String, so toString() is used. An
				// empty value falls back to the default.
				if (value != null && !TextUtils.isEmpty(value.toString())) {
					return value.toString();
				}
			}
		} catch (Exception e) {
			L.e(TAG, "getVersionChannel", e);
		}
		// Any lookup failure also gives the default channel.
		return DEFAULT_CHANNEL;
	}

	/**
	 * 应用的版本名称，例如 "2.0"
	 */
	public static String getVersion(Context c) {
		PackageInfo info = getPackageInfo(c);
		if (info != null && info.versionName != null) {
			return info.versionName;
		}
		// Returns "" rather than null so it can go straight into request fields.
		return "";
	}

	/**
	 * 应用的版本号（versionCode）
	 */
	public static String getVersionCode(Context c) {
		PackageInfo info = getPackageInfo(c);
		if (info != null) {
			// For example, versionCode 12 gives "12".
			return String.valueOf(info.versionCode);
		}
		return "";
	}

	private static PackageInfo getPackageInfo(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			L.e(TAG, "getPackageInfo", e);
			return null;
		}
	}

	/**
	 * 手机的 IMEI；系统不给时（没有权限或新系统）用 ANDROID_ID 代替
	 */
	public static String getIMEI(Context c) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限，或系统不再开放 IMEI
		}
		// The value may be ANDROID_ID rather than an IMEI. The result is never null.
		if (TextUtils.isEmpty(imei)) {
			imei = getAndroidId(c);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * SIM 卡的 IMSI，拿不到时为 ""
	 */
	public static String getIMSI(Context c) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
			// 没有权限
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 本机的手机号码，拿不到时为 ""
	 */
	public static String getPhoneNumber(Context c) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (Exception e) {
			// 没有权限
		}
		return number == null ? "" : number;
	}

	/**
	 * 本应用在这台手机上的唯一标识：第一次使用时生成，之后一直不变
	 */
	public static synchronized String getMyUUID(Context c) {
		// The application context keeps the same prefs file whatever context is passed.
		// synchronized stops two first calls from generating two different UUIDs.
		SharedPreferences sp = c.getApplicationContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String uuid = sp.getString(PREF_UUID, null);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			// commit() writes to disk before the value is returned. Clearing app data removes it,
			// and a new UUID is generated.
			sp.edit().putString(PREF_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * 系统版本，例如 "4.4.2"
	 */
	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	private static String getAndroidId(Context c) {
		try {
			return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return null;
		}
	}
}
