/* Stand-in for the Umeng social SDK (share/sign-in): result codes passed to SnsPostListener. */
package com.umeng.socialize.bean;

public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_ERROR_CANCEL = 40000;
	public static final int ST_CODE_ERROR = 40002;
}
