package calbelia.mafamily.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.dbl.provider.EZoneProvider;

/**
 * 电子围栏（位置提醒）
 *
 * 删除围栏 doDelEle(uid, cid)
 *   POST URLUtils.URL_GROWTH_UPLOAD  from=fence_del, uid=myuid,
 *        data=CBCEncode(myuid, myirad, {"time":秒,"uid":myuid,"imei":..,"target":成员uid,"id":围栏cid})
 *   返回（同一密钥加密）{"status":"true"} → 删除本地 ezoneTable 中该围栏，DEL_ELE_SUCCESS(651) obj = cid
 *        {"status":"false","reason":"none|other"} 或网络失败 → DEL_ELE_ERROR(652) obj = 提示文字
 */
public class EleListUtils {

	private static final String TAG = "EleListUtils";

	public static final int DEL_ELE_SUCCESS = 651;
	public static final int DEL_ELE_ERROR = 652;

	private static EleListUtils instance;

	public static synchronized EleListUtils getInstance() {
		if (instance == null) {
			instance = new EleListUtils();
		}
		return instance;
	}

	public void doDelEle(String uid, final String cid, final Handler handler) {
		final String myuid = SPUtils.getMySelf("myuid");
		final String myirad = SPUtils.getMySelf("myirad");
		JSONObject data = new JSONObject();
		try {
			data.put("time", System.currentTimeMillis() / 1000);
			data.put("uid", myuid);
			data.put("imei", PhoneInfoUtils.getIMEI(FS.getInstance()));
			data.put("target", uid);
			data.put("id", cid);
		} catch (JSONException e) {
			L.e(TAG, "data", e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "fence_del");
		map.put("uid", myuid);
		map.put("data", TripleDESUtil.CBCEncode(myuid, myirad, data.toString()));
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					send(handler, DEL_ELE_ERROR, "网络连接不畅通，请稍后重试");
					return;
				}
				String result = TripleDESUtil.getJsonObjStr(myuid, myirad, jsonStr);
				JSONObject jo = JSONParser.getJSONObject(result);
				String status = JSONParser.getString(jo, "status");
				if ("true".equals(status)) {
					try {
						FS.getInstance().getContentResolver().delete(EZoneProvider.EZONE_URI,
								EZoneProvider.CID + "=?", new String[] { cid });
					} catch (Exception e) {
						L.e(TAG, "delete local fence", e);
					}
					send(handler, DEL_ELE_SUCCESS, cid);
				} else {
					String reason = JSONParser.getString(jo, "reason");
					String text = "none".equals(reason) ? "该位置提醒已不存在" : "删除失败，请稍后重试";
					if (TextUtils.isEmpty(status)) {
						L.e(TAG, "doDelEle: " + result);
					}
					send(handler, DEL_ELE_ERROR, text);
				}
			}
		});
	}

	private void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
