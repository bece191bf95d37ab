/*
 * Runs the manager in root mode, set by PTInitialize(true), where it works through the native SDK.
 * The shadow of that SDK, ShadowFingersdk, is given a FingerModule. The tests cover enroll and
 * verify over USB, the password commands of FPNativeAppImpl, the serial port's permissions, and
 * FPFWAPI without a licence. setUp initializes in root mode and tearDown closes.
 */
package com.garvarel;

import static org.junit.Assert.assertEquals;

import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.impl.FPNativeAppImpl;
import com.android.fpcomm.infcs.FPAppInfc;

import fpmodule.FingerModule;
import fpmodule.ShadowFingersdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Root mode through the vendor's native SDK, and the licence-bound image algorithm.
 */
@RunWith(RobolectricTestRunner.class)
public class RootModeTest {
	private final FingerModule module = new FingerModule();
	private FingerPrintManager manager;

	@Before
	public void setUp() {
		ShadowFingersdk.module = module;
		manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> { });
		assertEquals(0, manager.PTInitialize(true));
	}

	@After
	public void tearDown() {
		manager.PTClose();
	}

	@Test
	public void enrollAndVerifyOverUsb() {
		// An empty port string opens the USB module.
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_USB, "", null));
		module.putFinger(FingerModule.fingerImage(9));
		assertEquals(0, manager.PTEnroll(5, 5000));
		assertEquals(0, manager.PTVerify(5, 5000));
		module.putFinger(FingerModule.fingerImage(13));
		// A different finger fails to verify with -1046, as over Bluetooth.
		assertEquals(-1046, manager.PTVerify(5, 5000));
	}

	@Test
	public void passwordsAreNotTakenAsRight() {
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_USB, "", null));
		FPAppInfc app = FPNativeAppImpl.getInstance(RuntimeEnvironment.getApplication());
		// The native implementation refuses both password calls with -1, even for the password the
		// Bluetooth module accepts.
		assertEquals(-1, app.PTVerifyPasswordEX("123456".getBytes()));
		assertEquals(-1, app.PTChangePasswordEX("123456".getBytes(), "654321".getBytes()));
	}

	@Test
	public void uartPortIsOpenedToTheApp() throws Exception {
		File port = File.createTempFile("ttyS", null);
		port.deleteOnExit();
		// The file starts out readable and writable by its owner only.
		Files.setPosixFilePermissions(port.toPath(), PosixFilePermissions.fromString("rw-------"));
		// The port is the file path followed by ":115200". After the open the file mode is
		// rw-rw-rw-, the mode that chmod 666 sets, which TransportTest shows is refused without
		// root.
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_UART, port.getPath() + ":115200", null));
		assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(port.toPath())));
	}

	@Test
	public void imageAlgorithmRefusesWithoutLicence() {
		FPFWAPI api = new FPFWAPI(RuntimeEnvironment.getApplication());
		// The default user code is refused, and EnrollStart is refused after it as well.
		assertEquals(FPFWAPI.RET_FAILED, api.RegisterUserCode(FPFWAPI.RIGISTER_USER_CODE));
		assertEquals(FPFWAPI.RET_FAILED, api.EnrollStart());
	}
}
