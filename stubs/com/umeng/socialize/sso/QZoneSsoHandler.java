/* Stand-in for the Umeng social SDK (share/sign-in): QQ Zone handler. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * Ignores appId and appKey, which the real handler passes to the QQ SDK.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE, 5658);
	}
}
