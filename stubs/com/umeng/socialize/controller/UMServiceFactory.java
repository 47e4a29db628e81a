/* Stand-in for the Umeng social SDK (share/sign-in): hands out one service per descriptor. */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;

public class UMServiceFactory {
	private static final HashMap<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return getUMSocialService(descriptor, RequestType.SOCIAL);
	}

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			SERVICES.put(descriptor, service);
		}
		return service;
	}
}
