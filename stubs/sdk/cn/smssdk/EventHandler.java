/*
 * Stand-in for the SMS verification code SDK's event callback (cn.smssdk.EventHandler), which is not
 * served here. SMSSDK calls afterEvent on the main thread.
 */
package cn.smssdk;

public abstract class EventHandler {

	/** event: SMSSDK.EVENT_*；result: SMSSDK.RESULT_COMPLETE 或 RESULT_ERROR（data 为 Throwable） */
	public void afterEvent(int event, int result, Object data) {
	}
}
