/* Stand-in for the Umeng social SDK (share/sign-in): one social service (sign-in and share). */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	private final SocializeEntity entity;
	private UMImage shareMedia;
	private final Handler main = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		entity.setShareContent(content);
	}

	/** Kept with the content; the system share intents used here carry the text only. */
	public void setShareMedia(UMImage image) {
		shareMedia = image;
	}

	/** Third-party sign-in through the platform's registered handler; the listener gets the outcome on the main thread. */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		UMSsoHandler handler = getConfig().getSsoHandler(platform);
		if (handler == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onStart(platform);
						listener.onError(new SocializeException(UMSsoHandler.ERROR_AUTH, platform + "未配置"), platform);
					}
				}
			});
			return;
		}
		handler.authorize(context, listener);
	}

	/** Shares the current content to the platform through its registered handler. */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		UMSsoHandler handler = getConfig().getSsoHandler(platform);
		if (handler == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onStart();
						listener.onComplete(platform, StatusCode.ST_CODE_ERROR, entity);
					}
				}
			});
			return;
		}
		handler.share(context, entity.getShareContent(), entity, listener);
	}
}
