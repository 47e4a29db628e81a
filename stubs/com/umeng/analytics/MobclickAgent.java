/* Stand-in for the Umeng analytics SDK: nothing is reported; page and session calls are only logged in debug mode. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static volatile boolean debug = false;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig", context);
	}

	public static void onResume(Context context) {
		log("onResume", context);
	}

	public static void onPause(Context context) {
		log("onPause", context);
	}

	public static void onPageStart(String page) {
		log("onPageStart", page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd", page);
	}

	private static void log(String what, Object who) {
		if (debug) {
			Log.d(TAG, what + " " + (who instanceof Context ? who.getClass().getName() : String.valueOf(who)));
		}
	}
}
