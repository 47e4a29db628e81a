package calbelia.mafamily.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mofind.android.base.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 格式转换：轨迹缓存文件（Gson 写出的 List<Map<String,String>>）读回列表
 */
public class FormatConversionUtils {

	private static FormatConversionUtils instance;

	public static synchronized FormatConversionUtils getInstance() {
		if (instance == null) {
			instance = new FormatConversionUtils();
		}
		return instance;
	}

	/**
	 * JSON 数组 [{"Latitude":"..","Longitude":"..",...},...] 转成列表；格式不对时返回空列表
	 */
	public List<Map<String, String>> Json2List(String json) {
		List<Map<String, String>> list = null;
		try {
			Type type = new TypeToken<List<Map<String, String>>>() {
			}.getType();
			list = new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			L.e("FormatConversionUtils", "Json2List", e);
		}
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}
		return list;
	}
}
