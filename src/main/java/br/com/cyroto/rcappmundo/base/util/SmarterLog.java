/*
 * Wraps android.util.Log under one tag; String.valueOf turns a null message into "null", so Log is
 * never handed null.
 */
package br.com.cyroto.rcappmundo.base.util;

import android.util.Log;

/**
 * Logs under one tag for the whole app.
 */
public class SmarterLog {
	private static final String TAG = "RCAppMundo";

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message, Throwable throwable) {
		Log.e(TAG, String.valueOf(message), throwable);
	}
}
