/* Stand-in for the maker's helper library com.mofind (screen size kept for the whole app). */
package com.mofind.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ActivityUtils {
	/** Screen width in pixels, set by initScreen. */
	public static int mScreenWidth;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}
}
