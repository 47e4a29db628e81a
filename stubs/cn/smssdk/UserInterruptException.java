/* Stand-in for the Mob SMS code service SDK (cn.smssdk): error data when the send was stopped by the app. */
package cn.smssdk;

public class UserInterruptException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserInterruptException() {
		super("{\"status\":0,\"detail\":\"\"}");
	}
}
