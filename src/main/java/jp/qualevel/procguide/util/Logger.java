/*
 * Writes error, debug and info messages to the Android log under one fixed tag.
 */
package jp.qualevel.procguide.util;

import android.util.Log;

public final class Logger {

	private static final String TAG = "procguide";

	private Logger () {
	}

	public static void error(String message) {
		// String.valueOf turns a null message into the text "null", so a String is always passed.
		Log.e(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}
}
