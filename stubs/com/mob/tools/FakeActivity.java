/* Stand-in for Mob's tools library (com.mob.tools): a page object hosted by the MobUIShell activity. */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;

/**
 * A plain object that behaves like an Activity: show() starts MobUIShell, which sets
 * {@link #activity} and forwards its life cycle to onCreate/onResume/onPause/onDestroy.
 */
public class FakeActivity {
	static final String EXTRA_KEY = "com.mob.tools.FakeActivity.key";
	private static final HashMap<String, FakeActivity> WAITING = new HashMap<String, FakeActivity>();
	private static int nextKey = 0;

	/** The hosting activity; set before onCreate runs. */
	protected Activity activity;
	private Context launchContext;

	/** Starts MobUIShell with this page. Extras of the given intent (may be null) go along. */
	public void show(Context context, Intent i) {
		launchContext = context;
		String key;
		synchronized (WAITING) {
			key = "fake" + (++nextKey);
			WAITING.put(key, this);
		}
		Intent start = new Intent(context, MobUIShell.class);
		if (i != null && i.getExtras() != null) {
			start.putExtras(i.getExtras());
		}
		start.putExtra(EXTRA_KEY, key);
		if (!(context instanceof Activity)) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(start);
	}

	static FakeActivity take(String key) {
		synchronized (WAITING) {
			return key == null ? null : WAITING.remove(key);
		}
	}

	void attach(Activity shell) {
		activity = shell;
	}

	/** Called by the shell after Activity.onCreate; set the content view here. */
	public void onCreate() {
		// Hook: the base page has no content.
	}

	public void onPause() {
		// Hook.
	}

	public void onDestroy() {
		// Hook.
	}

	/** The hosting activity once shown, else the context show() was called with. */
	public Context getContext() {
		return activity != null ? activity : launchContext;
	}

	public View findViewById(int id) {
		return activity == null ? null : activity.findViewById(id);
	}

	public void runOnUIThread(Runnable r) {
		if (activity != null) {
			activity.runOnUiThread(r);
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}
}
