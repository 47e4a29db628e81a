package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机系统（厂商 ROM），用来打开对应的自启动/权限设置页
 */
public class StartDetectionUtils {

	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

	/**
	 * 读系统属性，没有时为 ""
	 */
	private static String getSystemProperty(String key) {
		// SystemProperties is reached by reflection. Any failure, including linkage errors, yields
		// "", so callers see the property as unset.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			Object value = get.invoke(null, key, "");
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		} catch (LinkageError e) {
			return "";
		}
	}

	private static boolean manufacturerIs(String... names) {
		String m = Build.MANUFACTURER;
		String b = Build.BRAND;
		for (String name : names) {
			// Either MANUFACTURER or BRAND may match, ignoring case, and one matching name is
			// enough. A null field simply fails to match.
			if (name.equalsIgnoreCase(m) || name.equalsIgnoreCase(b)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMIUI() {
		// Also true for Xiaomi devices whose version property can't be read.
		return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))
				|| manufacturerIs("Xiaomi");
	}

	/**
	 * MIUI 版本，例如 "V5"、"V6"、"V7"；不是 MIUI 时为 ""
	 */
	public static String getMIUIVersion() {
		return getSystemProperty(KEY_MIUI_VERSION_NAME);
	}

	public static boolean isLETV() {
		return manufacturerIs("Letv", "LeMobile", "LeEco");
	}

	public static boolean isHUAWEI() {
		return manufacturerIs("HUAWEI", "HONOR");
	}

	public static boolean isMEIZU() {
		return manufacturerIs("Meizu");
	}

	public static boolean isSAMSUNG() {
		return manufacturerIs("samsung");
	}

	public static boolean isVIVO() {
		return manufacturerIs("vivo");
	}

	/**
	 * 本应用的包名
	 */
	public static String getPkgName(Context c) {
		return c.getPackageName();
	}
}
