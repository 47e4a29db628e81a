/* Stand-in for the Umeng social SDK (share/sign-in): WeChat handler (friends, or Moments after setToCircle(true)). */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appSecret, which the real handler registers with WeChat.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN, 10086);
	}

	/** true makes this the Moments (朋友圈) handler; register it with addToSocialSDK afterwards. */
	public void setToCircle(boolean toCircle) {
		if (toCircle) {
			setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, 10087);
		} else {
			setPlatform(SHARE_MEDIA.WEIXIN, 10086);
		}
	}
}
