package com.garvarel;

import static org.junit.Assert.assertEquals;

import com.android.fpcomm.FPHWInfoData;

import fpmodule.FingerModule;
import fpmodule.ShadowModuleBluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private static final String MAC = "00:11:22:33:44:55";
	private final FingerModule module = new FingerModule();
	private FingerPrintManager manager;

	@Before
	public void open() {
		ShadowModuleBluetoothSocket.module = module;
		manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> { });
		assertEquals(0, manager.PTInitialize(false));
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, MAC, null));
	}

	@After
	public void close() {
		manager.PTClose();
	}

	@Test
	public void enrollThenVerifyAndIdentify() {
		module.putFinger(FingerModule.fingerImage(9));
		assertEquals(0, manager.PTEnroll(3, 5000));
		assertEquals(0, manager.PTVerify(3, 5000));
		int[] id = new int[1];
		assertEquals(0, manager.PTVerifyAll(id, 5000));
		assertEquals(3, id[0]);
		module.putFinger(FingerModule.fingerImage(13));
		assertEquals(-1046, manager.PTVerify(3, 5000));
	}
}
