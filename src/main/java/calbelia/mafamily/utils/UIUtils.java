package calbelia.mafamily.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import calbelia.mafamily.act.main.FS;

/**
 * 屏幕尺寸及 dp/px 换算（用应用自身的显示参数，不需要 Activity）
 */
public class UIUtils {

	/**
	 * 应用当前的显示参数；应用还没创建时用系统的
	 */
	public static DisplayMetrics currentDisplayMetrics() {
		// Before FS exists, the system's display metrics are used instead.
		FS fs = FS.getInstance();
		if (fs != null) {
			return fs.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int currentScreenX() {
		return currentDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int currentScreenY() {
		return currentDisplayMetrics().heightPixels;
	}

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(float dpValue) {
		final float scale = currentDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative values to nearest: 3 dp at density 1.5
		// is 4.5, giving 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
