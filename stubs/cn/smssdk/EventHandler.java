/* Stand-in for the Mob SMS code service SDK (cn.smssdk): receiver of SMSSDK events. */
package cn.smssdk;

/**
 * Subclass and register with SMSSDK.registerEventHandler. afterEvent is called on an SDK worker
 * thread, not the UI thread.
 */
public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_* constant
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   the event's result on success; a Throwable on error
	 */
	public void afterEvent(int event, int result, Object data) {
		// Hook: the base handler ignores events.
	}
}
