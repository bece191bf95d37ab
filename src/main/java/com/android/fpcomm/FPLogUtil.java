/*
 * Thin wrappers that pass tag and message straight to android.util.Log at debug, error and info
 * level, plus a short Toast for on-screen messages.
 */
package com.android.fpcomm;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helpers of the SDK.
 */
public class FPLogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Shows msg as a short toast. Callers run it on the main thread.
	 */
	public static void ToastD(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
