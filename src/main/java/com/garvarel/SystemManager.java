/*
 * Makes device nodes readable and writable by all. It starts a su shell, writes a chmod 666
 * command followed by exit to the shell's input, waits for the shell to end, and counts a zero
 * exit status as success.
 */
package com.garvarel;

import android.content.Context;

import com.android.fpcomm.FPLogUtil;

import java.io.DataOutputStream;

/**
 * Opens the module's device nodes to the app in root mode, with chmod run as root through su.
 */
public class SystemManager {
	private static final String TAG = SystemManager.class.getSimpleName();

	/**
	 * The USB device nodes.
	 */
	public static boolean Permission(Context context) {
		return RootCommand("chmod 666 /dev/bus/usb/*/*");
	}

	/**
	 * The serial port at path port.
	 */
	public static boolean Permission(Context context, String port) {
		return RootCommand("chmod 666 " + port);
	}

	private static boolean RootCommand(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The trailing exit makes the shell end, so waitFor returns and does not block waiting
			// for more input.
			os.writeBytes(command + "\nexit\n");
			os.flush();
			os.close();
			int exit = process.waitFor();
			FPLogUtil.d(TAG, "RootCommand " + command + " exit=" + exit);
			return exit == 0;
		} catch (Exception e) {
			FPLogUtil.e(TAG, "RootCommand " + command + " failed: " + e);
			return false;
		} finally {
			// The finally destroys the process on every path, whether the command succeeded or
			// failed.
			if (process != null) {
				process.destroy();
			}
		}
	}
}
