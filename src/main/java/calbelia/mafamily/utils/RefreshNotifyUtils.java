package calbelia.mafamily.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.widget.dialog.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;

/**
 * 推荐码
 *
 * 1. 我的推荐码 getReferee(uid, urad)
 *    GET  URLUtils.URL_TASK_GET + "{uid}_{urad}_referee"
 *    返回（密钥 (uid,urad)）{"referee_code":"..."} → SPUtils.setRefereeCode(uid, code)
 * 2. 填写推荐人的推荐码 doAddReferee(act, uid, urad, code, handler)
 *    POST URLUtils.URL_GROWTH_UPLOAD  from=add_referee, uid=uid,
 *         data=CBCEncode(uid, urad, {"time":秒,"uid":uid,"imei":..,"code":推荐码})
 *    返回（密钥 (uid,urad)）{"status":"true"} → ADD_REFEREE_OK(793)
 *         {"status":"false","reason":"none|self|used|other","msg":"可选"} → ADD_REFEREE_ERROR(794) obj 提示文字
 */
public class RefreshNotifyUtils {

	private static final String TAG = "RefreshNotifyUtils";

	public static final int ADD_REFEREE_OK = 793;
	public static final int ADD_REFEREE_ERROR = 794;

	private static final String RefereeTag = "referee";

	private static RefreshNotifyUtils instance;

	public static synchronized RefreshNotifyUtils getInstance() {
		if (instance == null) {
			instance = new RefreshNotifyUtils();
		}
		return instance;
	}

	/**
	 * 获取并保存我的推荐码
	 */
	public void getReferee(final String uid, final String urad) {
		// For uid "u1" and urad "r1" the path ends in "u1_r1_referee".
		HttpUtils.startHttpGet(URLUtils.URL_TASK_GET + uid + "_" + urad + "_" + RefereeTag,
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						// On network failure nothing is saved and nothing is retried.
						if (!isResult) {
							return;
						}
						// The reply is decrypted with (uid, urad). An empty code keeps the code
						// saved earlier.
						String json = TripleDESUtil.getJsonObjStr(uid, urad, jsonStr);
						String code = JSONParser.getString(JSONParser.getJSONObject(json), "referee_code");
						if (!TextUtils.isEmpty(code)) {
							SPUtils.setRefereeCode(uid, code);
						} else {
							L.e(TAG, "getReferee: " + json);
						}
					}
				});
	}

	/**
	 * 提交推荐人的推荐码
	 */
	public void doAddReferee(final Activity act, final String uid, final String urad, String code,
			final Handler handler) {
		JSONObject data = new JSONObject();
		try {
			// Seconds, not milliseconds.
			data.put("time", System.currentTimeMillis() / 1000);
			data.put("uid", uid);
			data.put("imei", PhoneInfoUtils.getIMEI(FS.getInstance()));
			data.put("code", code);
		} catch (JSONException e) {
			// On JSONException the partly filled data is still sent.
			L.e(TAG, "data", e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "add_referee");
		map.put("uid", uid);
		// Encrypted with (uid, urad). The reply is decrypted with the same pair.
		map.put("data", TripleDESUtil.CBCEncode(uid, urad, data.toString()));
		final Dialog progress = DialogUtil.getProgressDialog(act, "正在提交");
		if (progress != null) {
			progress.show();
		}
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				// Not dismissed while the Activity is finishing, since its window may already be
				// gone.
				if (progress != null && progress.isShowing() && !act.isFinishing()) {
					progress.dismiss();
				}
				if (!isResult) {
					send(handler, ADD_REFEREE_ERROR, "网络连接不畅通，请稍后重试");
					return;
				}
				String json = TripleDESUtil.getJsonObjStr(uid, urad, jsonStr);
				JSONObject jo = JSONParser.getJSONObject(json);
				String status = JSONParser.getString(jo, "status");
				// Only the exact string "true" counts as success. A missing status or a reply that
				// can't be decrypted is a failure.
				if ("true".equals(status)) {
					send(handler, ADD_REFEREE_OK, null);
				} else {
					// The server's "msg" wins over the local text for "reason".
					String msg = JSONParser.getString(jo, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = getReasonStr(JSONParser.getString(jo, "reason"));
					}
					send(handler, ADD_REFEREE_ERROR, msg);
				}
			}
		});
	}

	private String getReasonStr(String reason) {
		if ("none".equals(reason)) {
			return "推荐码不存在，请核对后重新输入";
		} else if ("self".equals(reason)) {
			return "不能填写自己的推荐码";
		} else if ("used".equals(reason)) {
			return "您已经填写过推荐码了";
		}
		// Used for "other", an empty reason, or any unknown reason.
		return "服务器开小差了，请稍后重试…";
	}

	private void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
