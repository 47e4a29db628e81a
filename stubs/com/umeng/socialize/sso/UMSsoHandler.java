/* Stand-in for the Umeng social SDK (share/sign-in): base of the per-platform handlers (no platform SDKs inside). */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

/**
 * Sign-in: the platforms' own SDKs are not part of this build, so an authorization ends in
 * onError, as on a device without the platform's client ("未安装…客户端") or whose client cannot be
 * reached. No authorizing activity is ever started, so authorizeCallBack has nothing to finish.
 * Share: text is handed to the client app (or the messaging app for SMS) with a system intent.
 */
public abstract class UMSsoHandler {
	private static final String TAG = "UMSsoHandler";
	public static final int ERROR_NO_CLIENT = 40002;
	public static final int ERROR_AUTH = 40004;

	private SHARE_MEDIA platform;
	private int requestCode;
	private final Handler main = new Handler(Looper.getMainLooper());

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	/** For handlers that serve one of two platforms (WeChat friends / Moments). */
	protected void setPlatform(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** Registers this handler in the app's social config. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public boolean isClientInstalled(Context context) {
		String pkg = platform.getClientPackage();
		if (pkg == null) {
			return true;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Forwarded from onActivityResult. Only a result of an authorizing activity this handler started counts; none is started here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, platform + ": no authorization pending for request " + requestCode + ", result " + resultCode);
	}

	public void authorize(Context context, final UMAuthListener listener) {
		final SocializeException error;
		if (!isClientInstalled(context)) {
			error = new SocializeException(ERROR_NO_CLIENT, "未安装" + platform.getClientName() + "客户端");
		} else {
			error = new SocializeException(ERROR_AUTH, platform.getClientName() + "授权失败，请稍后重试");
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart(platform);
					listener.onError(error, platform);
				}
			}
		});
	}

	public void share(Context context, String content, final SocializeEntity entity, final SnsPostListener listener) {
		int code;
		if (!isClientInstalled(context)) {
			code = StatusCode.ST_CODE_ERROR;
		} else {
			Intent intent = shareIntent(content);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				code = StatusCode.ST_CODE_SUCCESSED;
			} catch (ActivityNotFoundException e) {
				code = StatusCode.ST_CODE_ERROR;
			}
		}
		final int eCode = code;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
					listener.onComplete(platform, eCode, entity);
				}
			}
		});
	}

	/** The system intent that carries the share text to the platform's app. */
	protected Intent shareIntent(String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
		intent.setPackage(platform.getClientPackage());
		return intent;
	}
}
