/*
 * Thin static wrappers over android.util.Log, one per level, plus one that logs an exception with
 * its stack trace.
 */
package com.minelor.spartanwar.utils.system;

import android.util.Log;

public class DebugUtil {
	public static void LogVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void LogDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LogWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void LogErr(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogException(String tag, Exception e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
