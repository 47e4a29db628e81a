/* Stand-in for the Umeng social SDK (share/sign-in): SMS share through the system messaging app. */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(SHARE_MEDIA.SMS, 5659);
	}

	@Override
	protected Intent shareIntent(String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content == null ? "" : content);
		return intent;
	}
}
