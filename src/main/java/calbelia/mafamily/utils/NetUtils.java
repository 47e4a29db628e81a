package calbelia.mafamily.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import calbelia.mafamily.act.main.FS;

/**
 * 网络状态
 * netstate(): 0 = 没有网络, 1 = WIFI, 2 = 手机网络(及其它连接)
 */
public class NetUtils {

	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	private static NetUtils instance;

	public static synchronized NetUtils getInstance() {
		if (instance == null) {
			instance = new NetUtils();
		}
		return instance;
	}

	/**
	 * 当前的网络状态
	 * @return 0 没有网络；1 WIFI；2 手机网络或其它
	 */
	public int netstate() {
		Context c = FS.getInstance();
		// No application context yet counts as no network.
		if (c == null) {
			return NET_NONE;
		}
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NET_NONE;
		}
		NetworkInfo info;
		try {
			info = cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			// 没有 ACCESS_NETWORK_STATE 权限时无法判断
			return NET_NONE;
		}
		// A network that exists but is not connected also counts as none.
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		// Anything connected that is not Wi-Fi is reported as 2.
		return NET_MOBILE;
	}
}
