/* Stand-in for the Mob SMS code service SDK (cn.smssdk): veto hook before a code is sent. */
package cn.smssdk;

public interface OnSendMessageHandler {
	/** Return true to stop the code from being sent; the request then ends with UserInterruptException. */
	boolean onSendMessage(String country, String phone);
}
