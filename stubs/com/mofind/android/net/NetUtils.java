/* Stand-in for the maker's helper library com.mofind (network state check). */
package com.mofind.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/** True when the active network is connected. */
	public static boolean isNetConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
