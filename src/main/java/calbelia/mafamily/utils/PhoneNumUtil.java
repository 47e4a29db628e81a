package calbelia.mafamily.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号码校验
 */
public class PhoneNumUtil {

	/**
	 * 中国大陆手机号：11位，以1开头，第二位3~9
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNo(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// Trimmed first, so " 13812345678 " passes. A "+86" prefix does not.
		return MOBILE.matcher(mobiles.trim()).matches();
	}
}
