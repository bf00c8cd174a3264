/*
 * Static pass-throughs to android.util.Log at debug and error level. The three-argument e also
 * logs the throwable's stack trace.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public class StoveLogger {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
