/*
 * Opens the manager over USB, USB HID and BLE against a FingerModule attached through
 * ShadowModuleUsbConnection or ShadowModuleGatt. Each transport is checked by writing a serial
 * number and reading it back. Further tests cover a module that stops answering, a dropped link,
 * permission prompts on repeated opens, UART without root, and opens with nothing attached. setUp
 * initializes without root and does not open; each test opens for itself and tearDown closes.
 */
package com.garvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.android.fpcomm.FPHWInfoData;

import fpmodule.FingerModule;
import fpmodule.ShadowModuleGatt;
import fpmodule.ShadowModuleUsbConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.FutureTask;

/**
 * The module over USB, USB HID and BLE.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	private final FingerModule module = new FingerModule();
	private FingerPrintManager manager;

	@Before
	public void setUp() {
		manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> { });
		manager.PTInitialize(false);
	}

	@After
	public void tearDown() {
		manager.PTClose();
	}

	/** Opens over commType, sets a serial number and reads it back, then closes. */
	private void serialRoundTrip(int commType, String port) {
		assertEquals(0, manager.PTOpen(commType, port, null));
		assertTrue(manager.PTIsConnect());
		byte[] sn = "SN-0123456789ABC".getBytes();
		byte[] back = new byte[16];
		assertEquals(0, manager.PTSetSNData(sn));
		assertEquals(0, manager.PTGetSNData(back));
		assertArrayEquals(sn, back);
		assertEquals(0, manager.PTClose());
		assertFalse(manager.PTIsConnect());
	}

	@Test
	public void usb() {
		// false attaches the module as a plain USB device, and true as HID.
		ShadowModuleUsbConnection.attach(module, false);
		serialRoundTrip(FPHWInfoData.COMM_USB, "");
	}

	@Test
	public void usbHid() {
		ShadowModuleUsbConnection.attach(module, true);
		serialRoundTrip(FPHWInfoData.COMM_USB_HID, "");
	}

	@Test
	public void usbHidModuleSilent() {
		ShadowModuleUsbConnection.attach(module, true);
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_USB_HID, "", null));
		module.fallSilent();
		// Once the module stops answering, a command over HID gives -2080.
		assertEquals(-2080, manager.PTGetSNData(new byte[16]));
	}

	/** Each open after a close asks for the permission again, and the user allows it. */
	@Test
	public void usbPermissionAskedAtEachOpen() throws Exception {
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		for (int round = 0; round < 4; round++) {
			// Rounds 0 and 1 use plain USB and rounds 2 and 3 use HID, so each kind is opened
			// twice, the second time after a close.
			boolean hid = round >= 2;
			ShadowModuleUsbConnection.attach(module, hid);
			UsbDevice device = usb.getDeviceList().values().iterator().next();
			// Permission is revoked in a loop until hasPermission is false, so each open starts
			// without it.
			while (usb.hasPermission(device)) { // attached anew, without the permission
				shadowOf(usb).revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());
			}
			// the permission answer reaches the app on the main thread while the open waits for it
			FutureTask<Integer> open = new FutureTask<>(() -> manager.PTOpen(
					hid ? FPHWInfoData.COMM_USB_HID : FPHWInfoData.COMM_USB, "", null));
			// The open runs on its own thread because the test thread runs the main looper. An
			// open on the test thread would block the looper that carries the permission answer;
			// idling the looper until the open finishes delivers that answer.
			new Thread(open).start();
			while (!open.isDone()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// A result of 0 in every round shows the permission is asked for and granted again
			// after each close.
			assertEquals(0, (int) open.get());
			assertEquals(0, manager.PTClose());
		}
	}

	@Test
	public void ble() {
		ShadowModuleGatt.attach("00:11:22:33:44:66", module);
		serialRoundTrip(FPHWInfoData.COMM_BLUETOOTH_BLE, "00:11:22:33:44:66");
	}

	@Test
	public void bleLinkDropped() {
		ShadowModuleGatt.attach("00:11:22:33:44:66", module);
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH_BLE, "00:11:22:33:44:66", null));
		ShadowModuleGatt.dropLink();
		// Once the link drops, the next command returns -1.
		assertEquals(-1, manager.PTGetSNData(new byte[16]));
	}

	@Test
	public void uartHasNoTransportWithoutRoot() throws Exception {
		File port = File.createTempFile("ttyS", null);
		port.deleteOnExit();
		// Without root, the same UART open that RootModeTest accepts is refused with -1004, and
		// nothing stays connected.
		assertEquals(-1004, manager.PTOpen(FPHWInfoData.COMM_UART, port.getPath() + ":115200", null));
		assertFalse(manager.PTIsConnect());
	}

	@Test
	public void usbWithoutDevice() {
		// With no device attached, both kinds of USB open fail with -1083.
		assertEquals(-1083, manager.PTOpen(FPHWInfoData.COMM_USB, "", null));
		assertEquals(-1083, manager.PTOpen(FPHWInfoData.COMM_USB_HID, "", null));
	}

	@Test
	public void bleWithoutModuleTimesOut() {
		// No module is attached at this address, so the open waits for a connection and gives
		// -1041.
		assertEquals(-1041, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH_BLE, "00:11:22:33:44:77", null));
		assertFalse(manager.PTIsConnect());
	}
}
