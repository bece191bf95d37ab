package com.garvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * Job 2: the module over USB, USB HID and BLE.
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
		ShadowModuleUsbConnection.attach(module, false);
		serialRoundTrip(FPHWInfoData.COMM_USB, "");
	}

	@Test
	public void usbHid() {
		ShadowModuleUsbConnection.attach(module, true);
		serialRoundTrip(FPHWInfoData.COMM_USB_HID, "");
	}

	@Test
	public void ble() {
		ShadowModuleGatt.attach("00:11:22:33:44:66", module);
		serialRoundTrip(FPHWInfoData.COMM_BLUETOOTH_BLE, "00:11:22:33:44:66");
	}

	@Test
	public void usbWithoutDevice() {
		assertEquals(-1083, manager.PTOpen(FPHWInfoData.COMM_USB, "", null));
		assertEquals(-1083, manager.PTOpen(FPHWInfoData.COMM_USB_HID, "", null));
	}

	@Test
	public void bleWithoutModuleTimesOut() {
		assertEquals(-1041, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH_BLE, "00:11:22:33:44:77", null));
		assertFalse(manager.PTIsConnect());
	}
}
