/*
 * Drives FingerPrintManager over Bluetooth SPP against a FingerModule that
 * ShadowModuleBluetoothSocket connects to. setUp hands the module to the shadow, registers a
 * listener that records every state, and initializes the manager. tearDown closes, so each test
 * starts from a manager that is initialized but not opened. The tests cover open and close,
 * opening with no module, a full enroll with its state order, and cancelling a capture.
 */
package com.garvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.fpcomm.FPHWInfoData;

import fpmodule.FingerModule;
import fpmodule.ShadowModuleBluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Open and close, enroll, verify and identify over Bluetooth SPP.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private static final String MAC = "00:11:22:33:44:55";
	private final FingerModule module = new FingerModule();
	/**
	 * The cancel test reads this list from the test thread while callbacks add to it during a
	 * capture on another thread. A copy-on-write list lets that iteration run alongside the
	 * additions.
	 */
	private final List<Integer> steps = new CopyOnWriteArrayList<>();
	private FingerPrintManager manager;

	@Before
	public void setUp() {
		ShadowModuleBluetoothSocket.module = module;
		manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> steps.add(state));
		assertEquals(0, manager.PTInitialize(false));
	}

	@After
	public void tearDown() {
		// Runs even when a test never opened or has already closed.
		manager.PTClose();
	}

	@Test
	public void openAndClose() {
		// With no address the open fails with -1004 and the manager stays unopened. The enroll
		// that follows therefore gets -1038, the same code PTVerify returns after PTClose.
		assertEquals(-1004, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, null, null));
		assertEquals(-1038, manager.PTEnroll(1, 1000));
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		assertTrue(manager.PTIsConnect());
		assertEquals(0, manager.PTClose());
		assertFalse(manager.PTIsConnect());
		assertEquals(-1038, manager.PTVerify(1, 1000));
		// a second open in the same process gets a new connection
		assertEquals(0, manager.PTInitialize(false));
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		// Starts at -1 so the assertion shows that the call wrote 0 and did not leave the value
		// untouched.
		int[] count = {-1};
		assertEquals(0, manager.PTListAllFingers(count));
		assertEquals(0, count[0]);
	}

	@Test
	public void openWithoutModuleFails() {
		ShadowModuleBluetoothSocket.module = null;
		// With no module behind the socket shadow, the connect fails and the manager reports no
		// connection.
		assertEquals(-101, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		assertFalse(manager.PTIsConnect());
		ShadowModuleBluetoothSocket.module = module;
		// After the failed open, PTInitialize is called again before the retry.
		assertEquals(0, manager.PTInitialize(false));
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		assertTrue(manager.PTIsConnect());
	}

	@Test
	public void enrollThenVerifyAndIdentify() {
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		module.putFinger(FingerModule.fingerImage(9));
		assertEquals(0, manager.PTEnroll(3, 5000));
		// place the finger, three captures with a lift after each, merged, stored
		assertEquals(List.of(4, 5, 6, 15), steps.stream().filter(s -> s >= 4 && s <= 6 || s == 15).toList());
		// One lift (state 7) follows each of the three captures.
		assertEquals(3, steps.stream().filter(s -> s == 7).count());
		assertEquals(0, manager.PTVerify(3, 5000));
		int[] id = new int[1];
		assertEquals(0, manager.PTVerifyAll(id, 5000));
		assertEquals(3, id[0]);
		module.putFinger(FingerModule.fingerImage(13));
		assertEquals(-1046, manager.PTVerify(3, 5000));
		assertEquals(-1046, manager.PTVerifyAll(id, 5000));
		// A failed identify also writes the error code into id[0].
		assertEquals(-1046, id[0]);
	}

	@Test
	public void cancelEndsAWaitingCapture() throws Exception {
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
		int[] result = new int[1];
		// A timeout of -2 is accepted here, while -3 is refused with -1042 in ModuleCommandsTest;
		// the capture keeps waiting until it is cancelled.
		Thread enroll = new Thread(() -> result[0] = manager.PTEnroll(1, -2));
		enroll.start();
		// Polls until state 3 shows that the capture is waiting for a finger, so PTCancel reaches
		// a capture that is waiting.
		while (!steps.contains(3)) {
			Thread.sleep(10);
		}
		assertEquals(0, manager.PTCancel());
		// The join is bounded at 5 s, so a capture that ignored the cancel would fail the
		// assertion and not hang the test.
		enroll.join(5000);
		assertEquals(-1080, result[0]);
	}
}
