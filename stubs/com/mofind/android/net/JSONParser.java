/* Stand-in for the maker's helper library com.mofind (JSON access): null-tolerant wrappers over org.json. */
package com.mofind.android.net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every accessor returns null (0 for getInt) instead of throwing when the text is not JSON of the
 * wanted kind, the holder is null or the key/index is missing.
 */
public class JSONParser {

	public static JSONObject getJSONObject(String json) {
		Object value = parse(json);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public static JSONArray getJSONArray(String json) {
		Object value = parse(json);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		if (jo == null || key == null) {
			return null;
		}
		Object value = jo.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		return value instanceof String ? getJSONObject((String) value) : null;
	}

	public static JSONObject getJSONObject(JSONArray ja, int index) {
		if (ja == null) {
			return null;
		}
		Object value = ja.opt(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		return value instanceof String ? getJSONObject((String) value) : null;
	}

	public static String getString(JSONObject jo, String key) {
		if (jo == null || key == null) {
			return null;
		}
		return asString(jo.opt(key));
	}

	public static String getString(JSONArray ja, int index) {
		if (ja == null) {
			return null;
		}
		return asString(ja.opt(index));
	}

	/** Numbers and numeric strings are read as int; anything else gives 0. */
	public static int getInt(JSONObject jo, String key) {
		if (jo == null || key == null) {
			return 0;
		}
		Object value = jo.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(s);
				} catch (NumberFormatException e2) {
					return 0;
				}
			}
		}
		return 0;
	}

	private static String asString(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value.toString();
	}

	private static Object parse(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONTokener(json.trim()).nextValue();
		} catch (Exception e) {
			return null;
		}
	}
}
