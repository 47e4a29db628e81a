package calbelia.mafamily.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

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
 * 短信 SDK（可发国外号码）验证码相关的服务器请求
 *
 * 1. 上报短信 SDK 发送验证码的结果 doResponseCode(ctx, ut, phone, country, status, type)
 *    POST URLUtils.URL_GROWTH_UPLOAD  from=response_code, ut=<秒>,
 *         data=CBCEncode(ut, "response", {"phone":"","country":"86","status":"2|0","type":"phone"})
 *         （status "2" = SDK 已发出验证码，"0" = 发送失败）
 *    返回（密钥 (ut,"response")）{"status":"true"|"false"}，只记日志
 * 2. 修改手机号 doChangeTelNo(act, handler, phone, code, country)
 *    POST URLUtils.URL_GROWTH_UPLOAD  from=change_phone, uid=myuid,
 *         data=CBCEncode(myuid, myirad, {"time":秒,"uid":myuid,"imei":..,"phone":新号码,"code":短信验证码,"country":"86"})
 *    返回（密钥 (myuid,myirad)）{"status":"true"} → 提示“修改成功”，CHANGE_TEL_OK(912)，注销后用新号码登录
 *         {"status":"false","reason":"code|expired|used|other"} → 提示对应文字
 */
public class AbroadLoginUtils {

	private static final String TAG = "AbroadLoginUtils";

	public static final int CHANGE_TEL_OK = 912;

	/** 上报验证码发送结果所用的密钥后半部分 */
	static final String RESPONSE_KEY = "response";

	private static AbroadLoginUtils instance;

	public static synchronized AbroadLoginUtils getInstance() {
		if (instance == null) {
			instance = new AbroadLoginUtils();
		}
		return instance;
	}

	/**
	 * 上报短信 SDK 发送验证码的结果
	 */
	public void doResponseCode(Context c, final String ut, String phone, String country,
			String status, String type) {
		JSONObject data = new JSONObject();
		try {
			data.put("phone", phone);
			data.put("country", country);
			data.put("status", status);
			data.put("type", type);
		} catch (JSONException e) {
			L.e(TAG, "data", e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "response_code");
		map.put("ut", ut);
		map.put("data", TripleDESUtil.CBCEncode(ut, RESPONSE_KEY, data.toString()));
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					L.e(TAG, "doResponseCode: network");
					return;
				}
				String json = TripleDESUtil.getJsonObjStr(ut, RESPONSE_KEY, jsonStr);
				String status = JSONParser.getString(JSONParser.getJSONObject(json), "status");
				if (!"true".equals(status)) {
					L.e(TAG, "doResponseCode: " + json);
				}
			}
		});
	}

	/**
	 * 修改手机号（短信验证码由短信 SDK 发送）
	 */
	public void doChangeTelNo(final Activity act, final Handler handler, final String phone,
			String code, String country) {
		final String myuid = SPUtils.getMySelf("myuid");
		final String myirad = SPUtils.getMySelf("myirad");
		JSONObject data = new JSONObject();
		try {
			data.put("time", System.currentTimeMillis() / 1000);
			data.put("uid", myuid);
			data.put("imei", PhoneInfoUtils.getIMEI(FS.getInstance()));
			data.put("phone", phone);
			data.put("code", code);
			data.put("country", country);
		} catch (JSONException e) {
			L.e(TAG, "data", e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "change_phone");
		map.put("uid", myuid);
		map.put("data", TripleDESUtil.CBCEncode(myuid, myirad, data.toString()));
		final Dialog progress = DialogUtil.getProgressDialog(act, "正在修改");
		if (progress != null) {
			progress.show();
		}
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (progress != null && progress.isShowing() && !act.isFinishing()) {
					progress.dismiss();
				}
				if (!isResult) {
					Toast.makeText(act, "网络连接不畅通，请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				String json = TripleDESUtil.getJsonObjStr(myuid, myirad, jsonStr);
				JSONObject jo = JSONParser.getJSONObject(json);
				String status = JSONParser.getString(jo, "status");
				if ("true".equals(status)) {
					// 注销后登录页填入新号码
					SPUtils.setNum(phone);
					Toast.makeText(act, "修改成功", Toast.LENGTH_SHORT).show();
					if (handler != null) {
						handler.obtainMessage(CHANGE_TEL_OK).sendToTarget();
					}
					FS.getInstance().logout();
				} else {
					Toast.makeText(act, getReasonStr(JSONParser.getString(jo, "reason"), status),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private String getReasonStr(String reason, String status) {
		if ("code".equals(reason)) {
			return "短信验证码输入有误，请重新输入";
		} else if ("expired".equals(reason) || "disabled".equals(reason)) {
			return "短信验证码已过期，请重新获取";
		} else if ("used".equals(reason)) {
			return "该手机号已被使用";
		} else if (TextUtils.isEmpty(status)) {
			return "数据出错，请稍后重试";
		}
		return "服务器开小差了，请稍后重试…";
	}
}
