/*
 * Exercises the remaining commands against a fresh FingerModule reached over Bluetooth SPP. setUp
 * opens the connection, takes the shared FPDefaultAppImpl for the commands that FingerPrintManager
 * does not carry, and places the first finger; tearDown closes. The helpers capture and name build
 * the two inputs many tests need: a template captured from a chosen image, and a user name padded
 * to a fixed size. Each test runs its calls in order, because later calls read what earlier ones
 * stored on the module.
 */
package com.garvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.fpcomm.FPCommApp;
import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.TM;
import com.android.fpcomm.UsrInfo;
import com.android.fpcomm.impl.FPDefaultAppImpl;
import com.android.fpcomm.infcs.FPAppInfc;
import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.fingersdk.process.FPSessionInfo;

import fpmodule.FingerModule;
import fpmodule.ShadowModuleBluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The module's other commands (templates, images, feature buffers, settings, extra data, user
 * names, dynamic key, clock and log, lock password), each through its own entry point over
 * Bluetooth SPP, and the error paths that their code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleCommandsTest {
	private final FingerModule module = new FingerModule();
	private final byte[] finger = FingerModule.fingerImage(9);
	/**
	 * An image that never matches the first one, as the -1046 in templates shows.
	 */
	private final byte[] otherFinger = FingerModule.fingerImage(13);
	private FingerPrintManager manager;
	private FPAppInfc app;

	@Before
	public void setUp() {
		ShadowModuleBluetoothSocket.module = module;
		manager = FingerPrintManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setOnSdkStatusListener((state, progress) -> { });
		// Only the open's return code is asserted here.
		manager.PTInitialize(false);
		assertEquals(0, manager.PTOpen(FPHWInfoData.COMM_BLUETOOTH, "00:11:22:33:44:55", null));
		app = FPDefaultAppImpl.getInstance(RuntimeEnvironment.getApplication());
		// Tests that capture without placing a finger themselves still find one on the sensor.
		module.putFinger(finger);
	}

	@After
	public void tearDown() {
		manager.PTClose();
	}

	private byte[] capture(byte[] image) {
		module.putFinger(image);
		// 566 bytes is the template size that is accepted; argumentsAreChecked shows 565 for
		// PTLoadFinger and 100 for PTCapture, both refused with -1004.
		byte[] template = new byte[566];
		assertEquals(0, manager.PTCapture(template, 5000));
		return template;
	}

	private static byte[] name(String name) {
		// Pads the name with zero bytes up to 62, or cuts a longer name to 62, the size
		// PTGetUsrNameEX fills.
		return Arrays.copyOf(name.getBytes(), 62);
	}

	@Test
	public void templates() {
		byte[] template = capture(finger);
		byte[] other = capture(otherFinger);
		assertEquals(0, manager.PTStoreFinger(template, 7));
		byte[] back = new byte[566];
		assertEquals(0, manager.PTLoadFinger(back, 7));
		// The template comes back byte for byte after storing and loading it under ID 7.
		assertArrayEquals(template, back);
		assertEquals(0, manager.PTMatch(template, back));
		assertEquals(-1046, manager.PTMatch(template, other));
	}

	@Test
	public void templateStore() {
		assertEquals(0, manager.PTStoreFinger(capture(finger), 1));
		assertEquals(0, manager.PTStoreFinger(capture(otherFinger), 2));
		int[] count = new int[1];
		assertEquals(0, manager.PTListAllFingers(count));
		assertEquals(2, count[0]);
		int[] next = new int[1];
		assertEquals(0, manager.PTNextEmptyID(next));
		// With IDs 1 and 2 taken, the next empty ID is 3.
		assertEquals(3, next[0]);
		assertEquals(0, manager.PTCheckIDTemplate(2));
		// An ID that holds no template gives -1076; ID 1 gives the same after its delete.
		assertEquals(-1076, manager.PTCheckIDTemplate(3));
		assertEquals(0, manager.PTDeleteFinger(1));
		assertEquals(-1076, manager.PTCheckIDTemplate(1));
		assertEquals(0, manager.PTDeleteAllFingers());
		assertEquals(0, manager.PTListAllFingers(count));
		assertEquals(0, count[0]);
	}

	@Test
	public void images() {
		assertEquals(0, manager.PTGrabCheck());
		module.liftFinger();
		// PTGrabCheck succeeds only while a finger is on the sensor; after liftFinger it gives
		// -1050.
		assertEquals(-1050, manager.PTGrabCheck());
		module.putFinger(finger);
		// the sensor type that the module reports, 192 x 192, sizes what reaches the caller
		int size = FPHWInfoData.getSensorImgSize(FPHWInfoData.SENSOR_TYPE_YW0192);
		byte[] grabbed = new byte[size];
		assertEquals(0, manager.PTGrab(grabbed, 5000, 1));
		// The grab returns only the first size bytes of the module's image, so the caller sizes
		// the buffer by sensor type and not by the image.
		assertArrayEquals(Arrays.copyOf(finger, size), grabbed);
		// PTDownImg sends an image to the module and PTUpImg reads it back, cut to the same size.
		assertEquals(0, manager.PTDownImg(otherFinger));
		byte[] uploaded = new byte[size];
		assertEquals(0, manager.PTUpImg(uploaded));
		assertArrayEquals(Arrays.copyOf(otherFinger, size), uploaded);

		byte[] wide = new byte[256 * 360];
		// The image's 242-byte rows are laid out at a stride of 256. Row 0 holds the image's first
		// 242 bytes, byte 255 of the row is padding set to 0xFF, and image byte 265 × 242 + 100
		// lands at 265 × 256 + 100.
		assertEquals(0, manager.PTGet360x256Img(wide, 256, 360, 5000));
		assertArrayEquals(Arrays.copyOf(finger, 242), Arrays.copyOf(wide, 242));
		assertEquals((byte) 0xFF, wide[255]);
		assertEquals(finger[265 * 242 + 100], wide[265 * 256 + 100]);

		Bitmap bitmap = manager.PTBitmapFromRaw(finger, 242);
		// With a row width of 242, the image gives 266 rows.
		assertEquals(266, bitmap.getHeight());
		int grey = finger[133 * 242 + 60] & 0xFF;
		// Each grey byte becomes a pixel with equal red, green and blue; pixel (60, 133) reads
		// byte 133 × 242 + 60.
		assertEquals(Color.rgb(grey, grey, grey), bitmap.getPixel(60, 133));
		byte[] png = manager.PTRawFromBitmap(bitmap);
		// The result starts with the PNG signature, so PTRawFromBitmap returns an encoded PNG and
		// not raw grey bytes.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
	}

	@Test
	public void featureBuffers() {
		// The grab comes first, because each later step works on what the step before left in a
		// buffer or under an ID.
		assertEquals(0, manager.PTGrabCheck());
		assertEquals(0, manager.PTGenerateChar(0));
		assertEquals(0, manager.PTMergeChar(0, 1));
		assertEquals(0, manager.PTStoreChar(0, 4));
		// The features of buffer 0, stored as ID 4, are loaded into buffer 1, so buffers 0 and 1
		// then match.
		assertEquals(0, manager.PTLoadChar(1, 4));
		assertEquals(0, manager.PTMatchChar(0, 1));
		// buffer 2 holds no features yet
		assertEquals(-1056, manager.PTMatchChar(0, 2));
		// Storing from the same empty buffer is refused as well, with a different code.
		assertEquals(-1057, manager.PTStoreChar(2, 5));
		byte[] up = new byte[566];
		assertEquals(0, manager.PTUpChar(up, 1));
		// The uploaded buffer equals a fresh capture of the same finger, so feature buffers and
		// PTCapture give the same template bytes.
		assertArrayEquals(capture(finger), up);
		int[] id = new int[1];
		// A search with the features of buffer 1 finds ID 4, where those features were stored.
		assertEquals(0, manager.PTSearchChar(1, 1, 1200, id));
		assertEquals(4, id[0]);
	}

	@Test
	public void deviceSettings() {
		byte[] sn = "0123456789ABCDEF".getBytes();
		byte[] back = new byte[16];
		assertEquals(0, manager.PTSetSNData(sn));
		assertEquals(0, manager.PTGetSNData(back));
		assertArrayEquals(sn, back);
		assertEquals(0, manager.PTWipeSNData());
		assertEquals(0, manager.PTGetSNData(back));
		// After the wipe the serial number reads as 16 zero bytes.
		assertArrayEquals(new byte[16], back);

		FPSessionInfo session = new FPSessionInfo();
		assertEquals(0, manager.PTGetSession(session));
		assertEquals(115200, session.BaudRate);
		session.SecurityLevel = 5;
		session.AutoLearn = 0;
		session.BaudRate = 9600; // the baud rate read at open is kept
		assertEquals(0, manager.PTSetSession(session));
		FPSessionInfo read = new FPSessionInfo();
		assertEquals(0, manager.PTGetSession(read));
		// Only the settings written are checked here; the baud rate follows the rule noted above.
		assertEquals(5, read.SecurityLevel);
		assertEquals(115200, read.BaudRate);
		// PTInitSession resets the settings: AutoLearn reads 1 although 0 was written, and
		// FingerImg_Percent_Thr reads 60.
		assertEquals(0, manager.PTInitSession());
		assertEquals(0, manager.PTGetSession(read));
		assertEquals(1, read.AutoLearn);
		assertEquals(60, read.FingerImg_Percent_Thr);
		session.SecurityLevel = 2;
		// PTWriteProductSession writes the settings as well, as the SecurityLevel of 2 read back
		// shows.
		assertEquals(0, manager.PTWriteProductSession(session));
		assertEquals(0, manager.PTGetSession(read));
		assertEquals(2, read.SecurityLevel);

		int[] type = new int[1];
		assertEquals(0, manager.PTGetSensorType(type));
		assertEquals(FPHWInfoData.SENSOR_TYPE_YW0192, type[0]);
		assertEquals(0, manager.PTCalibrate());
		// Succeeds because setUp placed a finger; captureWithoutFingerTimesOut shows the case with
		// the finger lifted.
		assertEquals(0, manager.PTFingerDetect(1000));
	}

	@Test
	public void extraDataPerID() {
		// ID 9 gets a template first; the extra data is then attached to that ID.
		assertEquals(0, manager.PTStoreFinger(capture(finger), 9));
		PtData data = new PtData();
		data.Data = "door 2".getBytes();
		data.Length = (short) data.Data.length;
		assertEquals(0, manager.PTSetFingerData(9, data));
		PtData read = new PtData();
		assertEquals(0, manager.PTGetFingerData(9, read));
		assertEquals("door 2", new String(read.Data));
		// the same data set again; data too long for the record
		assertEquals(0, manager.PTSetFingerData(9, data));
		assertEquals(0, manager.PTGetFingerData(9, read));
		assertEquals("door 2", new String(read.Data));
		PtData tooLong = new PtData();
		tooLong.Data = new byte[100];
		tooLong.Length = 100;
		// 100 bytes is refused with -1004, and the earlier data stays, as the listing below still
		// shows "door 2".
		assertEquals(-1004, manager.PTSetFingerData(9, tooLong));
		List<PTFingerListItem> items = new ArrayList<>();
		// PTListAllFingersEx returns one item per stored ID, each with its extra data.
		assertEquals(0, manager.PTListAllFingersEx(items));
		assertEquals(1, items.size());
		assertEquals(9, items.get(0).FPID);
		assertEquals("door 2", new String(items.get(0).Fingerdata));
	}

	@Test
	public void userNames() {
		byte[] template = capture(finger);
		// PTStoreUsrEX stores the template under ID 3 together with the padded name.
		assertEquals(0, app.PTStoreUsrEX(3, name("alice"), template));
		List<UsrInfo> users = new ArrayList<>();
		assertEquals(0, app.PTListUsrInfoEX(users));
		assertEquals(1, users.size());
		assertEquals(3, users.get(0).getFPID());
		// trim removes the zero padding, because String.trim strips every character up to U+0020.
		assertEquals("alice", users.get(0).getUsrName().trim());
		int[] id = new int[1];
		// The name to search for is given without padding.
		assertEquals(0, app.PTFindUsrFPIDEX("alice".getBytes(), id));
		assertEquals(3, id[0]);
		assertEquals(0, app.PTSetUsrNameEX(3, name("bob")));
		byte[] read = new byte[62];
		assertEquals(0, app.PTGetUsrNameEX(3, read));
		assertArrayEquals(name("bob"), read);
		assertEquals(0, app.PTDeleteUsrEX(3));
		// After the delete the renamed user is gone, and the search returns -1 in place of an ID.
		assertEquals(-1, app.PTFindUsrFPIDEX("bob".getBytes(), id));
		assertEquals(0, app.PTStoreUsrEX(4, name("carol"), template));
		assertEquals(0, app.PTDeleteALLUsrEX());
		users.clear();
		assertEquals(0, app.PTListUsrInfoEX(users));
		assertTrue(users.isEmpty());
	}

	@Test
	public void dynamicKeyAndPasswords() {
		byte[] keySN = "KEY-000000000001".getBytes();
		// The key is set up with a 16-byte serial, 41 zero bytes and 1; PTGetKeySNEX then reads
		// that serial back.
		assertEquals(0, app.PTInitKeyEX(keySN, new byte[41], 1));
		byte[] sn = new byte[16];
		assertEquals(0, app.PTGetKeySNEX(sn));
		assertArrayEquals(keySN, sn);
		byte[] template = capture(finger);
		assertEquals(0, app.PTStoreUsrEX(2, name("alice"), template));
		byte[] password1 = new byte[9];
		byte[] password2 = new byte[9];
		byte[] user = new byte[62];
		// Fills two 9-byte passwords and the name of the stored user.
		assertEquals(0, app.PTGetPasswordTwoEX(password1, password2, user));
		assertArrayEquals(name("alice"), user);
		assertNotEquals(new String(password1), new String(password2));
		// Only the first 8 bytes are checked, and they must all be digits.
		assertTrue(new String(password1, 0, 8).matches("[0-9]{8}"));
		byte[] next = new byte[9];
		assertEquals(0, app.PTGetCharPasswordOneEX(template, next, user));
		// The password derived from the template is not the same as the second password returned
		// earlier.
		assertFalse(Arrays.equals(password2, next));
		assertEquals(0, app.PTDeInitKeyEX());
		// After PTDeInitKeyEX no serial can be read.
		assertEquals(-1, app.PTGetKeySNEX(sn));

		// The module starts out accepting 123456.
		assertEquals(0, app.PTVerifyPasswordEX("123456".getBytes()));
		assertEquals(0, app.PTChangePasswordEX("123456".getBytes(), "654321".getBytes()));
		// After the change the old password is refused with -1.
		assertEquals(-1, app.PTVerifyPasswordEX("123456".getBytes()));
		assertEquals(0, app.PTVerifyPasswordEX("654321".getBytes()));
	}

	@Test
	public void clockAndLog() {
		// PTSetTimeEX sets the module's clock from the host's clock.
		assertEquals(0, app.PTSetTimeEX());
		TM tm = new TM();
		assertEquals(0, app.PTGetTimeEX(tm));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), tm.year);
		// tm.month counts from 1 while Calendar counts from 0, so March is 3 in tm and 2 in
		// Calendar.
		assertEquals(now.get(Calendar.MONTH) + 1, tm.month);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), tm.day);
		// Calendar counts days from Sunday as 1, so tm.week is 0 on a Sunday.
		assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, tm.week);

		assertEquals(0, manager.PTEnroll(6, 5000));
		int[] id = new int[1];
		assertEquals(0, manager.PTVerifyAll(id, 5000));
		int[] count = new int[1];
		assertEquals(0, app.PTGetLogCntEX(count));
		// The enroll adds no log entry and the identify adds one, so the count is 1.
		assertEquals(1, count[0]);
		List<String> log = new ArrayList<>();
		assertEquals(0, app.PTGetLogEX(log));
		// Each entry starts with the year of the module's clock; the entry itself is the assertion
		// message, so it shows when the check fails.
		assertTrue(log.get(0), log.get(0).startsWith(String.valueOf(tm.year)));
		assertTrue(log.get(0), log.get(0).contains("identify ID 6"));
		assertEquals(0, app.PTClearLogEX());
		assertEquals(0, app.PTGetLogCntEX(count));
		assertEquals(0, count[0]);
	}

	@Test
	public void lockPassword() {
		FPCommApp lock = FPCommApp.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, lock.PLVerifyPWD("123456".getBytes()));
		assertEquals(0, lock.PLModifyPWD("654321".getBytes()));
		// A modify takes effect at once: the old password is refused on the next verify.
		assertEquals(-1, lock.PLVerifyPWD("123456".getBytes()));
		assertEquals(0, lock.PLVerifyPWD("654321".getBytes()));
		assertEquals(0, lock.PLModifyPWD("111111".getBytes()));
		// PLModifyCancel undoes the pending change to 111111, so 654321 still works for verify and
		// unlock.
		assertEquals(0, lock.PLModifyCancel());
		assertEquals(0, lock.PLVerifyPWD("654321".getBytes()));
		assertEquals(0, lock.PLPWDUnLock("654321".getBytes()));
		assertEquals(-1, lock.PLPWDUnLock("111111".getBytes()));
	}

	@Test
	public void enrollBeforeAReceiverIsSet() {
		// a second FPDefaultAppImpl takes FPCommApp's progress, and no receiver is set on it
		FPDefaultAppImpl bare = new FPDefaultAppImpl(RuntimeEnvironment.getApplication());
		try {
			// The enroll must still succeed with no receiver for its progress.
			assertEquals(0, bare.PTEnroll(5, 5000));
		} finally {
			// Hands the progress back to the shared app, so later tests in the run receive it.
			FPCommApp.getInstance(RuntimeEnvironment.getApplication()).setOnFPCallbackListener((FPDefaultAppImpl) app);
		}
	}

	@Test
	public void argumentsAreChecked() {
		// IDs 0 and 1201 are both refused with -1035.
		assertEquals(-1035, manager.PTEnroll(0, 1000));
		assertEquals(-1035, manager.PTVerify(1201, 1000));
		assertEquals(-1035, manager.PTGetFingerData(1201, new PtData()));
		assertEquals(-1004, manager.PTCapture(new byte[100], 1000));
		assertEquals(-1004, manager.PTLoadFinger(new byte[565], 1));
		// A timeout of -3 is refused with -1042 by each call that takes a timeout.
		assertEquals(-1042, manager.PTCapture(new byte[566], -3));
		assertEquals(-1042, manager.PTFingerDetect(-3));
		assertEquals(-1042, app.PTEnroll(1, -3));
	}

	@Test
	public void captureWithoutFingerTimesOut() {
		module.liftFinger();
		long start = System.currentTimeMillis();
		// With no finger on the sensor, the enroll waits out the whole 300 ms before giving -1041.
		assertEquals(-1041, manager.PTEnroll(1, 300));
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertEquals(-1041, manager.PTFingerDetect(300));
	}
}
