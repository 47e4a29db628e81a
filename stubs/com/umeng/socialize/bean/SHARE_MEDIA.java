/* Stand-in for the Umeng social SDK (share/sign-in): the platforms, with the client app each one needs. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm", "微信"),
	WEIXIN_CIRCLE("com.tencent.mm", "微信"),
	QQ("com.tencent.mobileqq", "QQ"),
	QZONE("com.tencent.mobileqq", "QQ"),
	SINA("com.sina.weibo", "新浪微博"),
	SMS(null, "短信");

	private final String clientPackage;
	private final String clientName;

	SHARE_MEDIA(String clientPackage, String clientName) {
		this.clientPackage = clientPackage;
		this.clientName = clientName;
	}

	/** Package of the client app the platform works through; null for SMS (the system messaging app). */
	public String getClientPackage() {
		return clientPackage;
	}

	public String getClientName() {
		return clientName;
	}
}
