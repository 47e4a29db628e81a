/* Stand-in for the maker's helper library com.mofind (SharedPreferences access by file name). */
package com.mofind.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	private final SharedPreferences sp;

	private PreferenceUtils(SharedPreferences sp) {
		this.sp = sp;
	}

	/** The framework caches each preferences file, so a light wrapper per call is enough. */
	public static PreferenceUtils getInstance(Context context, String fileName) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		return new PreferenceUtils(app.getSharedPreferences(fileName, Context.MODE_PRIVATE));
	}

	public String readString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void writeString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void writeInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean readBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void writeBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public long readLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void writeLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
