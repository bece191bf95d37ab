/*
 * Runs one full cycle of enroll, verify, identify and delete, and prints each return code. The
 * state numbers from the listener are printed inline after each "steps" label. The FingerModule
 * goes to ShadowModuleBluetoothSocket before PTOpen, so the Bluetooth connection reaches it, and
 * putFinger decides which image the next capture sees. The order matters: PTInitialize comes
 * before PTOpen, a finger is placed before each capture, and PTClose ends the session.
 */
package com.garvarel.example;

import com.android.fpcomm.FPHWInfoData;
import com.garvarel.FingerPrintManager;

import fpmodule.FingerModule;
import fpmodule.ShadowModuleBluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's example: enroll a finger over Bluetooth, verify it, identify it, delete it. It runs
 * under Robolectric, against the module stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothExample {

	@Test
	public void run() {
		byte[] finger = FingerModule.fingerImage(9);
		byte[] otherFinger = FingerModule.fingerImage(13);
		FingerModule module = new FingerModule();
		// Set before PTOpen, because the open is what connects to this module.
		ShadowModuleBluetoothSocket.module = module;

		FingerPrintManager manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> System.out.print(" " + state));
		System.out.println("PTInitialize: " + manager.PTInitialize(false));
		System.out.println("PTOpen: " + manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, "00:11:22:33:44:55", null));

		module.putFinger(finger);
		System.out.print("PTEnroll ID 1, steps");
		System.out.println(": " + manager.PTEnroll(1, 10000));
		System.out.print("PTVerify ID 1, same finger, steps");
		System.out.println(": " + manager.PTVerify(1, 10000));
		module.putFinger(otherFinger);
		System.out.print("PTVerify ID 1, other finger, steps");
		System.out.println(": " + manager.PTVerify(1, 10000) + " (-1046: no match)");
		module.putFinger(finger);
		int[] id = new int[1];
		System.out.print("PTVerifyAll, steps");
		// PTVerifyAll writes the matched ID into id[0]; with only ID 1 enrolled and the same
		// finger placed again, it finds 1.
		System.out.println(": " + manager.PTVerifyAll(id, 10000) + ", found ID " + id[0]);
		int[] count = new int[1];
		System.out.println("PTListAllFingers: " + manager.PTListAllFingers(count) + ", " + count[0] + " stored");
		System.out.println("PTDeleteFinger ID 1: " + manager.PTDeleteFinger(1));
		// Listed a second time so the counts before and after the delete can be compared.
		System.out.println("PTListAllFingers: " + manager.PTListAllFingers(count) + ", " + count[0] + " stored");
		System.out.println("PTClose: " + manager.PTClose());
	}
}
