/* Stand-in for the Umeng social SDK (share/sign-in): kind of service requested from UMServiceFactory. */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL, ANALYTICS
}
