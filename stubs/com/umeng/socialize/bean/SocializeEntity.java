/* Stand-in for the Umeng social SDK (share/sign-in): the share entity named by a service descriptor. */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;
	private String shareContent;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}
}
