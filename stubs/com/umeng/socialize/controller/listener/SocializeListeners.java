/* Stand-in for the Umeng social SDK (share/sign-in): sign-in and share listeners. */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	/** Result of UMSocialService.doOauthVerify, on the main thread. */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		/** value holds the platform's "uid", "access_token", "expires_in" (and "openid" for WeChat/QQ). */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** Result of UMSocialService.postShare, on the main thread; eCode is a StatusCode constant. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
