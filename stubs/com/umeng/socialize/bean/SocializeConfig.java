/* Stand-in for the Umeng social SDK (share/sign-in): registry of the platform SSO handlers. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/** One registry for the whole app, as handlers are added with UMSsoHandler.addToSocialSDK(). */
public class SocializeConfig {
	private static final SocializeConfig INSTANCE = new SocializeConfig();
	private final ArrayList<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	/** Adds the handler, replacing one registered for the same platform. */
	public synchronized void setSsoHandler(UMSsoHandler handler) {
		if (handler == null) {
			return;
		}
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.get(i).getPlatform() == handler.getPlatform()) {
				handlers.set(i, handler);
				return;
			}
		}
		handlers.add(handler);
	}

	/** The handler that started an activity with this request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : handlers) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}

	public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		for (UMSsoHandler h : handlers) {
			if (h.getPlatform() == platform) {
				return h;
			}
		}
		return null;
	}
}
