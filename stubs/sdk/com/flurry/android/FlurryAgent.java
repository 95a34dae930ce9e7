/*
 * Stand-in for the Flurry analytics SDK (an analytics service, not served here): an error report is
 * written to the log instead of being sent.
 */
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {
	public static void onError(String errorId, String message, String errorClass) {
		Log.w("FlurryAgent", "onError " + errorId + ": " + message + " (" + errorClass + ")");
	}
}
