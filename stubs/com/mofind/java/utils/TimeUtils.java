/* Stand-in for the maker's helper library com.mofind (date/time text). */
package com.mofind.java.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** Today as "yyyy-MM-dd". */
	public static String getToDayDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** Today as "yyyy年MM月dd日". */
	public static String getToDayDate3() {
		return format("yyyy年MM月dd日", new Date());
	}

	/** The current time of day as "HH:mm:ss". */
	public static String getCurrentTimeString() {
		return format("HH:mm:ss", new Date());
	}

	/** The given instant as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTimeStr(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
	}

	/** At least two digits, zero-padded: 3 gives "03", 12 gives "12". */
	public static String timeFormat(int value) {
		return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
