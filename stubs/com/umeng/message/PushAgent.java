/* Stand-in for the Umeng push SDK: keeps the enabled flag; no push channel exists. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static PushAgent instance;
	private volatile boolean enabled = false;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	/** Counts an app start for push statistics; without a push service it is only logged. */
	public void onAppStart() {
		Log.d(TAG, "onAppStart, push " + (enabled ? "enabled" : "disabled"));
	}
}
