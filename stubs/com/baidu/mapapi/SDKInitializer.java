/* Stand-in for the Baidu map SDK (com.baidu.mapapi): one-time SDK set-up with the application context. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	/** Must run before any MapView is created; keeps the application context. */
	public static synchronized void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}

	/** The context given to initialize, or null before it ran. */
	public static synchronized Context getContext() {
		return appContext;
	}
}
