/*
 * Callback taking an Intent result, its cancel flag and a caller-supplied object.
 */
package jaltadex.zenrimex.compatability;

import android.content.Intent;

public interface IntentResultRunnable {
	void OnResult(int inRequestCode, int inResultCode, Intent inData, boolean inIsCanceled, Object inCallbackObject);
}
