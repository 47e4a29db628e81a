package calbelia.mafamily.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录（微信、新浪微博，友盟社会化组件授权）和短信验证码登录。
 * 登录结果与手机号登录相同：由 LoginUtils.setLoginData 解析，LOGIN_SUCCESS(642) / LOGIN_ERROR(643)。
 *
 * 1. 第三方登录 doRdLogin(ut, platform, openid, access, expires, refresh, handler, type)
 *    POST URLUtils.URL_GROWTH_UPLOAD  from=register, ut=<秒>,
 *         data=CBCEncode(ut, "register", {"channel":"","version":"","type":"weixin|weibo|qq",
 *              "openid":"","access_token":"","expires_in":"","refresh_token":""})
 * 2. 短信验证码登录 doSMSLogin(act, handler, ut, phone, code)
 *    POST 同上  from=register, ut,
 *         data=CBCEncode(ut, "register", {"channel":"","version":"","type":"phone","phone":"","code":""})
 *    （与 LoginUtils.doLogin 相同的请求；验证码可能由短信 SDK 或服务器发出）
 *    1/2 的返回（密钥 (ut,"register")）同 LoginUtils.setLoginData：
 *         成功 {"uid","name","urad","fid","frad","role","avatar","irad","lockpwd","phone","referee_code"}
 *         失败 {"status":"false","reason":"code|expired|disabled|other"}
 * 3. 上报短信 SDK 发送验证码的结果 doResponseCode(ctx, ut, phone, status)：见 AbroadLoginUtils.doResponseCode
 *    （country "86"，type "phone"）
 */
public class RdLoginManager {

	private static final String TAG = "RdLoginManager";

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	private Activity mActivity;
	private UMSocialService mController;

	public RdLoginManager(Activity act) {
		mActivity = act;
		// mController is used for both Weixin and Weibo auth. Its SSO handler must receive the
		// Activity result.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	}

	/**
	 * 授权用的服务（Activity 的 onActivityResult 要把结果交给它的 SSO 处理器）
	 */
	public UMSocialService getOAuthController() {
		return mController;
	}

	/**
	 * 微信授权登录
	 */
	public void doWXOauth(Handler handler) {
		// The Weixin handler is added to the SDK on every call, before auth starts.
		new UMWXHandler(mActivity, WX_APP_ID, WX_APP_SECRET).addToSocialSDK();
		doOauth(SHARE_MEDIA.WEIXIN, "weixin", handler);
	}

	/**
	 * 新浪微博授权登录
	 */
	public void doSinaOauth(Handler handler) {
		// The SSO handler must be set before doOauthVerify starts the Weibo auth.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		doOauth(SHARE_MEDIA.SINA, "weibo", handler);
	}

	private void doOauth(SHARE_MEDIA media, final String type, final Handler handler) {
		mController.doOauthVerify(mActivity, media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				String openid = null;
				String access = null;
				String expires = null;
				String refresh = null;
				if (value != null) {
					openid = value.getString("openid");
					// Uses "uid" when the bundle has no "openid".
					if (TextUtils.isEmpty(openid)) {
						openid = value.getString("uid");
					}
					access = value.getString("access_token");
					// Uses "access_key" when the bundle has no "access_token".
					if (TextUtils.isEmpty(access)) {
						access = value.getString("access_key");
					}
					expires = value.getString("expires_in");
					refresh = value.getString("refresh_token");
				}
				// Without an openid no request is sent, and the handler gets LOGIN_ERROR.
				if (TextUtils.isEmpty(openid)) {
					sendError(handler, "授权失败，请重试");
					return;
				}
				// ut is the Unix time in seconds, for example "1400000000". The same string is the
				// request key and the reply key. platform and type both get "weixin" or "weibo".
				doRdLogin("" + System.currentTimeMillis() / 1000, type, openid, access, expires,
						refresh, handler, type);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				// e may be null. Then the generic text is used.
				String msg = e == null ? null : e.getMessage();
				sendError(handler, TextUtils.isEmpty(msg) ? "授权失败，请重试" : msg);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				sendError(handler, "授权已取消");
			}
		});
	}

	private void sendError(Handler handler, String msg) {
		if (handler != null) {
			// obj carries the text to show. With a null handler the error is dropped.
			handler.obtainMessage(LoginUtils.LOGIN_ERROR, msg).sendToTarget();
		}
	}

	/**
	 * 用第三方平台的授权登录服务器；授权信息保存下来，下次启动自动登录用
	 */
	public void doRdLogin(final String ut, String platform, String openid, String access,
			String expires, String refresh, final Handler handler, final String type) {
		// The values are saved before the request, so they are stored even when login fails. Null
		// is stored as "".
		SPUtils.setRdLoginOpenId(openid == null ? "" : openid);
		SPUtils.setRdLoginAccess(access == null ? "" : access);
		SPUtils.setRdLoginExpires(expires == null ? "" : expires);
		SPUtils.setRdLoginRefresh(refresh == null ? "" : refresh);
		JSONObject data = new JSONObject();
		try {
			data.put("channel", PhoneInfoUtils.getVersionChannel(mActivity));
			data.put("version", PhoneInfoUtils.getVersionCode(mActivity));
			data.put("type", platform);
			data.put("openid", openid == null ? "" : openid);
			data.put("access_token", access == null ? "" : access);
			data.put("expires_in", expires == null ? "" : expires);
			data.put("refresh_token", refresh == null ? "" : refresh);
		} catch (JSONException e) {
			// On JSONException the fields already put are still sent.
			L.e(TAG, "data", e);
		}
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, getRegisterPara(ut, data.toString()),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						// 网络失败时与手机号登录一样不发消息（登录页有超时提示，启动页保持原状）
						LoginUtils.getInstance().setLoginData(ut, jsonStr, handler, type);
					}
				});
	}

	/**
	 * 手机号 + 短信验证码登录
	 */
	public void doSMSLogin(Activity act, final Handler handler, final String ut, String phone,
			final String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", PhoneInfoUtils.getVersionChannel(act));
		map.put("version", PhoneInfoUtils.getVersionCode(act));
		map.put("type", "phone");
		map.put("phone", phone);
		map.put("code", code);
		String data = MyTaskUtils.getInstance().map2json(map);
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, getRegisterPara(ut, data),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						// The code is saved whatever the result, including network failure.
						SPUtils.setVerifyCode(code);
						LoginUtils.getInstance().setLoginData(ut, jsonStr, handler, "phone");
					}
				});
	}

	/**
	 * ut is sent as plain text next to data. The data is encrypted with the key (ut, "register"),
	 * and the reply uses the same key.
	 */
	private Map<String, String> getRegisterPara(String ut, String data) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "register");
		map.put("ut", ut);
		map.put("data", TripleDESUtil.CBCEncode(ut, "register", data));
		return map;
	}

	/**
	 * 上报短信 SDK 发送验证码的结果（"2" 已发送，"0" 失败）
	 */
	public void doResponseCode(Context c, String ut, String phone, String status) {
		// Country code is always "86" and type always "phone".
		AbroadLoginUtils.getInstance().doResponseCode(c, ut, phone, "86", status, "phone");
	}
}
