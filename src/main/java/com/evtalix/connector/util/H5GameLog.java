/*
 * Keeps one process-wide flag that gates every log call and toast, read afresh at each call and
 * false until setDebug(1); the overloads without a tag pass the class's own tag.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs through android.util.Log and shows toasts, only while debug is on (setDebug(1)).
 */
public class H5GameLog {

	private final static String TAG = "H5GameLog";

	private static boolean debug = false;

	public static void setDebug(int debug) {
		// Only exactly 1 turns debug on; 0, 2 or any other value turns it off, even after an
		// earlier setDebug(1).
		H5GameLog.debug = debug == 1;
	}

	public static void showLogI(String message) {
		showLogI(TAG, message);
	}

	public static void showLogI(String tag, String message) {
		if (debug) {
			Log.i(tag, message);
		}
	}

	public static void showLogD(String message) {
		showLogD(TAG, message);
	}

	public static void showLogD(String tag, String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}

	public static void showLogE(String message) {
		showLogE(TAG, message);
	}

	public static void showLogE(String tag, String message) {
		if (debug) {
			Log.e(tag, message);
		}
	}

	public static void Toast(Context context, String message) {
		if (debug) {
			android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
