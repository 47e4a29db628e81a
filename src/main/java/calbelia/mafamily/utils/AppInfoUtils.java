package calbelia.mafamily.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class AppInfoUtils {

	/**
	 * 应用图标；没有安装该应用时为 null
	 */
	public static Drawable getAppIcon(Context c, String packageName) {
		if (c == null || packageName == null) {
			return null;
		}
		try {
			PackageManager pm = c.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return info.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 应用名称；没有安装该应用时为包名
	 */
	public static String getAppName(Context c, String packageName) {
		try {
			PackageManager pm = c.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			CharSequence label = info.loadLabel(pm);
			return label == null ? packageName : label.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}
}
