/* Stand-in for Mob's tools library (com.mob.tools): the Activity that hosts a FakeActivity page. */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

/** Needs a manifest entry: <activity android:name="com.mob.tools.MobUIShell" />. */
public class MobUIShell extends Activity {
	private FakeActivity page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = FakeActivity.take(getIntent() == null ? null : getIntent().getStringExtra(FakeActivity.EXTRA_KEY));
		if (page == null) {
			// Recreated after the process was killed: the page object is gone.
			finish();
			return;
		}
		page.attach(this);
		page.onCreate();
	}

	@Override
	protected void onPause() {
		if (page != null) {
			page.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (page != null) {
			page.onDestroy();
		}
		super.onDestroy();
	}
}
