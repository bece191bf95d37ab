/*
 * Robolectric runs each @Implementation method in place of the Fingersdk native. Each one packs
 * its arguments little-endian with args, sends them through call to the FingerModule that PTOpen
 * took from the static module field, and reads the reply's data with copy, number or matched. call
 * maps the module's answer into the shared status field. Those helpers only write output when
 * status is 0, and most methods return status, so each must read it straight after its own call.
 * Enroll, verify, capture and grab first loop on GrabCheck inside capture, and only PTCancel from
 * another thread or the timeout ends that loop early.
 */
package fpmodule;

import com.android.fpcomm.UsrInfo;
import com.fingersdk.process.FPSessionInfo;
import com.garvarel.FPCommInterface;
import com.garvarel.Fingersdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's native library yw_fp_usb behind Fingersdk (root mode): a plain
 * driver with only the natives that FPNativeAppImpl calls. It talks to the module stand-in in
 * its frames, so the module's state is the same as on the Java path, and reports the steps of a
 * capture through the callback set by setUserCallBack (3 place the finger, 4 to 6 a capture
 * taken, 7 lift the finger, 15 stored). It answers 0 or an error code: -1046 no match, -1041
 * timeout, -1080 cancelled, -1038 not open, -1001 any other refusal of the module.
 */
@Implements(Fingersdk.class)
public class ShadowFingersdk {
	/** The module at the other end of the driver's USB or UART port; null when none is there. */
	public static FingerModule module;

	private FPCommInterface callback;
	private FingerModule open;
	private volatile boolean cancel;
	// the code of the last command: 0, -1038 or -1001
	private int status;

	@Implementation
	protected int setUserCallBack(FPCommInterface fpif) {
		callback = fpif;
		return 0;
	}

	/** commType 1 (UART) opens the port at the path before ':'. */
	@Implementation
	protected long PTOpen(int commType, String port, String keyCode, int fd, int[] sensorType) {
		if (module == null || commType == 1 && !new File(port.split(":")[0]).exists()) {
			return -1001;
		}
		open = module;
		return 0;
	}

	@Implementation
	protected long PTClose() {
		open = null;
		return 0;
	}

	@Implementation
	protected long PTCancel() {
		cancel = true;
		return 0;
	}

	@Implementation
	protected long PTIsConnect() {
		return open != null ? 0 : -1038;
	}

	/** Sends a command to the module; its status is kept in status and its data is returned. */
	private ByteBuffer call(int cmd, byte[] data) {
		if (open == null) {
			status = -1038;
			return ByteBuffer.allocate(0);
		}
		byte[] rsp = open.answer(FingerModule.request(cmd, data));
		status = FingerModule.status(rsp) == 0 ? 0 : -1001;
		return ByteBuffer.wrap(rsp, 12, rsp.length - 14).slice().order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] args(Object... values) {
		ByteBuffer b = ByteBuffer.allocate(600).order(ByteOrder.LITTLE_ENDIAN);
		for (Object v : values) {
			if (v instanceof Integer) {
				b.putInt((Integer) v);
			} else if (v instanceof Byte) {
				b.put((Byte) v);
			} else {
				b.put((byte[]) v);
			}
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	private long copy(ByteBuffer from, byte[] to) {
		if (status == 0) {
			from.get(to, 0, Math.min(to.length, from.remaining()));
		}
		return status;
	}

	private long number(ByteBuffer from, int[] to) {
		if (status == 0) {
			to[0] = from.getInt();
		}
		return status;
	}

	@Implementation
	protected long PTGetInfo(byte[] info) {
		return copy(call(1, args()), info);
	}

	@Implementation
	protected long PTSetSNData(byte[] data, int len) {
		call(3, Arrays.copyOf(data, 16));
		return status;
	}

	@Implementation
	protected long PTWipeSNData() {
		call(3, new byte[16]);
		return status;
	}

	@Implementation
	protected long PTGetSNData(byte[] data) {
		return copy(call(2, args()), data);
	}

	@Implementation
	protected long PTGetSession(FPSessionInfo session) {
		ByteBuffer b = call(4, args());
		if (status == 0) {
			session.BaudRate = b.getInt();
			session.SecurityLevel = b.get();
			session.AutoLearn = b.get();
			session.DupCheck = b.get();
			session.FingerImg_Var_Thr = b.get();
			session.FingerImg_Percent_Thr = b.get();
		}
		return status;
	}

	@Implementation
	protected long PTSetSession(FPSessionInfo s) {
		call(5, args((int) s.BaudRate, s.SecurityLevel, s.AutoLearn, s.DupCheck, s.FingerImg_Var_Thr,
				s.FingerImg_Percent_Thr));
		return status;
	}

	/** Back to the default session: auto learn, duplicate check, thresholds 21 and 60. */
	@Implementation
	protected long PTInitSession() {
		FPSessionInfo session = new FPSessionInfo();
		if (PTGetSession(session) != 0) {
			return status;
		}
		session.AutoLearn = 1;
		session.DupCheck = 1;
		session.FingerImg_Var_Thr = 21;
		session.FingerImg_Percent_Thr = 60;
		return PTSetSession(session);
	}

	@Implementation
	protected long PTGetSensorType(int[] sensorType) {
		ByteBuffer b = call(6, args());
		if (status == 0) {
			sensorType[0] = b.get();
		}
		return status;
	}

	@Implementation
	protected long PTListAllFingers(int[] count) {
		return number(call(21, args()), count);
	}

	/**
	 * Waits for a finger, then turns its image into features in buffer. timeout: -1 is 30 s, -2
	 * waits for ever, else milliseconds.
	 */
	private long capture(int buffer, long timeout) {
		cancel = false;
		long start = System.currentTimeMillis();
		report(3);
		for (call(8, args()); status == -1001; call(8, args())) {
			if (cancel) {
				return -1080;
			}
			if (timeout != -2 && System.currentTimeMillis() - start > (timeout == -1 ? 30000 : timeout)) {
				return -1041;
			}
			FingerModule.pause(1);
		}
		if (status == 0) {
			call(11, args((byte) buffer));
		}
		return status;
	}

	/** Three captures of one finger, lifted in between, merged into buffer 0. */
	private long captureThree(long timeout) {
		for (int i = 0; i < 3; i++) {
			long result = capture(i, timeout);
			if (result != 0) {
				return result;
			}
			report(4 + i);
			report(7);
			do {
				call(8, args());
			} while (status == 0);
		}
		call(12, args((byte) 0, (byte) 3));
		return status;
	}

	private void report(int step) {
		if (callback != null) {
			callback.thread_fingerprint_callback(step, 0);
		}
	}

	/** A match status: -1046 when the module found none. */
	private long matched() {
		return status == -1001 ? -1046 : status;
	}

	@Implementation
	protected long PTEnroll(int id, long timeout) {
		long result = captureThree(timeout);
		if (result != 0) {
			return result;
		}
		call(13, args((byte) 0, id));
		if (status == 0) {
			report(15);
		}
		return status;
	}

	@Implementation
	protected long PTVerify(int id, long timeout) {
		long result = capture(0, timeout);
		if (result != 0) {
			return result;
		}
		call(18, args((byte) 1, id));
		if (status != 0) {
			return status;
		}
		call(15, args((byte) 0, (byte) 1));
		return matched();
	}

	@Implementation
	protected long PTVerifyAll(int[] id, long timeout) {
		long result = capture(0, timeout);
		return result != 0 ? result : PTSearchChar(0, 1, FingerModule.MAX_ID, id);
	}

	@Implementation
	protected long PTMatch(byte[] template1, byte[] template2) {
		call(20, args((byte) 0, template1));
		call(20, args((byte) 1, template2));
		return PTMatchChar(0, 1);
	}

	@Implementation
	protected long PTDeleteFinger(int id) {
		call(24, args(id));
		return status;
	}

	@Implementation
	protected long PTDeleteAllFingers(int[] count) {
		return number(call(25, args()), count);
	}

	@Implementation
	protected long PTNextEmptyID(int[] id) {
		return number(call(22, args()), id);
	}

	@Implementation
	protected long PTCheckIDTemplate(int id) {
		call(23, args(id));
		return status;
	}

	@Implementation
	protected long PTCapture(byte[] template, long timeout) {
		long result = captureThree(timeout);
		return result != 0 ? result : PTUpChar(0, template);
	}

	@Implementation
	protected long PTGrab(byte[] image, long timeout, int level) {
		long result = capture(0, timeout);
		return result != 0 ? result : PTUpImg(image);
	}

	@Implementation
	protected long PTLoadFinger(int id, byte[] template) {
		return PTLoadChar(0, id) != 0 ? status : PTUpChar(0, template);
	}

	@Implementation
	protected long PTStoreFinger(int id, byte[] template) {
		call(20, args((byte) 0, template));
		return status != 0 ? status : PTStoreChar(0, id);
	}

	@Implementation
	protected long PTUpImg(byte[] image) {
		return copy(call(16, args()), image);
	}

	@Implementation
	protected long PTDownImg(byte[] image) {
		call(17, Arrays.copyOf(image, FingerModule.WIDTH * FingerModule.HEIGHT));
		return status;
	}

	@Implementation
	protected long PTGrabCheck() {
		call(8, args());
		return status;
	}

	@Implementation
	protected long PTGenerateChar(int buffer) {
		call(11, args((byte) buffer));
		return status;
	}

	@Implementation
	protected long PTMergeChar(int buffer, int count) {
		call(12, args((byte) buffer, (byte) count));
		return status;
	}

	@Implementation
	protected long PTLoadChar(int buffer, int id) {
		call(18, args((byte) buffer, id));
		return status;
	}

	@Implementation
	protected long PTStoreChar(int buffer, int id) {
		call(13, args((byte) buffer, id));
		return status;
	}

	@Implementation
	protected long PTUpChar(int buffer, byte[] template) {
		return copy(call(19, args((byte) buffer)), template);
	}

	@Implementation
	protected long PTMatchChar(int buffer1, int buffer2) {
		call(15, args((byte) buffer1, (byte) buffer2));
		return matched();
	}

	@Implementation
	protected long PTSearchChar(int buffer, int start, int end, int[] id) {
		number(call(14, args((byte) buffer, start, end)), id);
		return matched();
	}

	@Implementation
	protected long PTStoreUsrEX(int id, byte[] name, byte[] template) {
		return PTStoreFinger(id, template) != 0 ? status : PTSetUsrNameEX(id, name);
	}

	@Implementation
	protected long PTDeleteUsrEX(int id) {
		return PTDeleteFinger(id) != 0 ? status : PTSetUsrNameEX(id, new byte[62]);
	}

	/** Whether the module's finger list (ListFinger's count and bitmap) holds id. */
	private static boolean listed(ByteBuffer list, int id) {
		return (list.get(4 + id / 8) & 1 << id % 8) != 0;
	}

	@Implementation
	protected long PTDeleteALLUsrEX() {
		ByteBuffer b = call(21, args());
		for (int id = 1; status == 0 && id <= FingerModule.MAX_ID; id++) {
			if (listed(b, id)) {
				PTDeleteUsrEX(id);
			}
		}
		return status;
	}

	@Implementation
	protected long PTListUsrInfoEX(List<UsrInfo> users) {
		ByteBuffer b = call(21, args());
		for (int id = 1; status == 0 && id <= FingerModule.MAX_ID; id++) {
			byte[] name = new byte[62];
			if (listed(b, id) && PTGetUsrNameEX(id, name) == 0) {
				UsrInfo user = new UsrInfo();
				user.setUsrInfo(id, new String(name).trim());
				users.add(user);
			}
		}
		return status;
	}

	@Implementation
	protected long PTFindUsrFPIDEX(byte[] name, int[] id) {
		return number(call(39, Arrays.copyOf(name, 62)), id);
	}

	@Implementation
	protected long PTSetUsrNameEX(int id, byte[] name) {
		call(37, args(id, Arrays.copyOf(name, 62)));
		return status;
	}

	@Implementation
	protected long PTGetUsrNameEX(int id, byte[] name) {
		return copy(call(38, args(id)), name);
	}

	@Implementation
	protected long PTInitKeyEX(byte[] keySN, byte[] seed, int step) {
		call(32, args(Arrays.copyOf(keySN, 16), Arrays.copyOf(seed, 41),
				ByteBuffer.allocate(4).putInt(step).array()));
		return status;
	}

	@Implementation
	protected long PTGetKeySNEX(byte[] keySN) {
		return copy(call(33, args()), keySN);
	}

	/** count passwords of the dynamic key into passwords, then the name of the finger at id. */
	private long passwords(int id, byte[] name, byte[]... passwords) {
		ByteBuffer b = call(34, args((byte) passwords.length));
		for (int i = 0; status == 0 && i < passwords.length; i++) {
			b.get(passwords[i], 0, 9);
		}
		return status != 0 ? status : PTGetUsrNameEX(id, name);
	}

	@Implementation
	protected long PTGetPasswordOneEX(byte[] password1, byte[] name) {
		int[] id = new int[1];
		long result = PTVerifyAll(id, 30000);
		return result != 0 ? result : passwords(id[0], name, password1);
	}

	@Implementation
	protected long PTGetPasswordTwoEX(byte[] password1, byte[] password2, byte[] name) {
		int[] id = new int[1];
		long result = PTVerifyAll(id, 30000);
		return result != 0 ? result : passwords(id[0], name, password1, password2);
	}

	@Implementation
	protected long PTGetCharPasswordOneEX(byte[] template, byte[] password1, byte[] name) {
		int[] id = new int[1];
		call(20, args((byte) 0, template));
		long result = PTSearchChar(0, 1, FingerModule.MAX_ID, id);
		return result != 0 ? result : passwords(id[0], name, password1);
	}

	@Implementation
	protected long PTGetCharPasswordTwoEX(byte[] template, byte[] password1, byte[] password2, byte[] name) {
		int[] id = new int[1];
		call(20, args((byte) 0, template));
		long result = PTSearchChar(0, 1, FingerModule.MAX_ID, id);
		return result != 0 ? result : passwords(id[0], name, password1, password2);
	}

	@Implementation
	protected long PTDeInitKeyEX() {
		call(36, args());
		return status;
	}
}
