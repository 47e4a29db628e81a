/* Stand-in for the Umeng social SDK (share/sign-in): an image attached to a share (from a drawable resource). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
