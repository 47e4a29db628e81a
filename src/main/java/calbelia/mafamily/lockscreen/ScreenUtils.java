package calbelia.mafamily.lockscreen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕宽高(px)，悬浮窗动画用
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	public static int getScreenW(Context context) {
		// Values are in pixels and follow the current orientation.
		return getMetrics(context).widthPixels;
	}

	public static int getScreenH(Context context) {
		return getMetrics(context).heightPixels;
	}

	private static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && wm.getDefaultDisplay() != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			// Without a window service or display, this falls back to the resources' metrics.
			dm = context.getResources().getDisplayMetrics();
		}
		return dm;
	}
}
