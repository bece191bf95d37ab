/*
 * feed buffers incoming bytes until the data length at offset 8 shows that a whole frame of 14
 * plus that length has arrived, then hands the frame to answer. answer checks the sum, switches on
 * the command byte and updates the shared image, the three buffers and the per-ID arrays, and
 * builds every reply with frame. Callers that already hold a whole frame, such as ShadowFingersdk,
 * call answer directly. The public mutators are synchronized, so a transport that feeds bytes and
 * a test thread that puts or lifts a finger work on one consistent state.
 */
package fpmodule;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the fingerprint module, a device that cannot be had here: a plain stand-in that
 * takes a request frame as CommApp builds it and returns the response frame as CommApp reads it.
 * Request: 7A 74 00 cmd, data length (little-endian) at 8, data from 12, then the two-byte sum of
 * the bytes from index 2 on, low byte first. Response: 7A 74 01 cmd, status (int, little-endian)
 * at 4, data length at 8, data from 12, sum. Each command answers with the data size that CommApp
 * reads, on an error status too (zero-filled), so that a transport reading a fixed size is served.
 * A request whose sum is wrong is answered with status -2, an unknown command with -1.
 *
 * It keeps what the calls set and read back. Matching is byte equality of templates, and a
 * template is computed from the image, so two different images give two different templates.
 * A caller puts a finger (an image it makes) on the sensor or takes it off; after an image has
 * been taken (feature generation, image upload) the next two presence checks say "no finger",
 * which is how enroll and capture see the finger lifted between their captures.
 *
 * Command codes that serve two calls are told apart by the data length sent. Where that is equal
 * too: 33 answers GetKeySN (CalibrateUpImg has no caller); 36 answers DeInitKey, which also serves
 * FingerCalibrate, since calibration leaves nothing that a call reads back; 51 answers
 * ModifyCancel right after a ModifyPWD (the lock password change is still open), else GetTime.
 */
public class FingerModule {
	public static final int WIDTH = 242, HEIGHT = 266, TEMPLATE_SIZE = 566, MAX_ID = 1200;
	static final int SENSOR_TYPE = 1; // YW0192
	private static final byte[] NAME = "YW_FPM_YW606_YW0192".getBytes(StandardCharsets.US_ASCII);
	// a 256 x 360 view of the image, for Up360x256Img
	private static final int WIDE_WIDTH = 256, WIDE_HEIGHT = 360;

	private byte[] finger;
	private int liftChecks;
	private final byte[] image = new byte[WIDTH * HEIGHT];
	private boolean hasImage;
	private final byte[][] buffers = new byte[3][];
	private final byte[][] templates = new byte[MAX_ID + 1][];
	private final byte[][] extraData = new byte[MAX_ID + 1][];
	private final byte[][] names = new byte[MAX_ID + 1][];
	private byte[] serial = new byte[16];
	// baud rate 115200, security level 3, auto learn, duplicate check, thresholds 21 and 60
	private byte[] session = {0x00, (byte) 0xC2, 0x01, 0x00, 3, 1, 1, 21, 60};
	private byte[] registers = new byte[32];
	private byte[] keySN, keySeed;
	private int keyStep, keyCounter;
	private byte[] password = "123456".getBytes(StandardCharsets.US_ASCII);
	private byte[] lockPassword = "123456".getBytes(StandardCharsets.US_ASCII);
	private byte[] lockPasswordBefore;
	private LocalDateTime clockSet = LocalDateTime.of(2000, 1, 1, 0, 0);
	private long clockSetAt = System.currentTimeMillis();
	private final List<byte[]> log = new ArrayList<>();
	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	private boolean silent;

	/** Puts a finger on the sensor: image is WIDTH x HEIGHT grey bytes. */
	public synchronized void putFinger(byte[] image) {
		finger = image.clone();
		liftChecks = 0;
	}

	public synchronized void liftFinger() {
		finger = null;
	}

	/** The module hangs: it takes requests and answers none. */
	public synchronized void fallSilent() {
		silent = true;
	}

	/** A finger image whose ridges run at the given spacing, in pixels. */
	public static byte[] fingerImage(int spacing) {
		byte[] img = new byte[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				double r = Math.hypot(x - WIDTH / 2, y - HEIGHT / 2);
				img[y * WIDTH + x] = (byte) (r > 110 ? 0xFF : 128 + 100 * Math.sin(2 * Math.PI * r / spacing));
			}
		}
		return img;
	}

	/**
	 * Takes bytes of a request stream (a transport's packets) and answers once a whole frame is
	 * in; what follows the frame in the same packet (padding) is dropped.
	 */
	public synchronized byte[] feed(byte[] data, int off, int len) {
		if (silent) {
			return null;
		}
		incoming.write(data, off, len);
		if (incoming.size() < 12) {
			return null;
		}
		byte[] got = incoming.toByteArray();
		int total = 14 + intAt(got, 8);
		if (got.length < total) {
			return null;
		}
		incoming.reset();
		return answer(Arrays.copyOf(got, total));
	}

	/** A request frame for cmd with data, as CommApp builds it. */
	public static byte[] request(int cmd, byte[] data) {
		return frame(0, cmd, 0, data);
	}

	/** The status of a response frame. */
	public static int status(byte[] response) {
		return intAt(response, 4);
	}

	public synchronized byte[] answer(byte[] req) {
		int cmd = req[3] & 0xFF;
		int len = intAt(req, 8);
		ByteBuffer in = ByteBuffer.wrap(req, 12, len).order(ByteOrder.LITTLE_ENDIAN);
		byte[] modifiedFrom = lockPasswordBefore;
		lockPasswordBefore = null;
		if (sum(req) != ((req[req.length - 2] & 0xFF) | (req[req.length - 1] & 0xFF) << 8)) {
			return frame(1, cmd, -2, new byte[0]);
		}
		byte[] out = new byte[0];
		int status = 0;
		switch (cmd) {
		case 1: // GetInfo
			out = Arrays.copyOf(NAME, 64);
			break;
		case 2: // GetSN
			out = serial.clone();
			break;
		case 3: // SetSN
			serial = bytes(in, 16);
			break;
		case 4: // GetSession
			out = session.clone();
			break;
		case 5: // SetSession
		case 29: // WriteProductSession
			session = bytes(in, 9);
			break;
		case 6: // GetSensorInfo, GetSensorType: type, 32 registers, one spare byte
			out = new byte[34];
			out[0] = SENSOR_TYPE;
			System.arraycopy(registers, 0, out, 1, 32);
			break;
		case 7: // ConfigSensor
			registers = bytes(in, 32);
			break;
		case 8: // GrabCheck
			if (fingerDown()) {
				takeImage();
			} else {
				status = -3;
			}
			break;
		case 9: // GrabNoCheck: takes whatever is on the sensor
			takeImage();
			break;
		case 11: { // GenerateChar
			int b = in.get();
			status = !isBuffer(b) ? -3 : !hasImage ? -4 : 0;
			if (status == 0) {
				buffers[b] = template(image);
				liftChecks = 2;
			}
			break;
		}
		case 12: { // MergeChar: the first count buffers must hold one finger
			int b = in.get(), count = in.get();
			status = !isBuffer(b) ? -3 : count < 1 || count > 3 ? -4 : 0;
			for (int i = 0; status == 0 && i < count; i++) {
				status = buffers[i] == null ? -4 : !Arrays.equals(buffers[i], buffers[0]) ? -5 : 0;
			}
			if (status == 0) {
				buffers[b] = buffers[0].clone();
			}
			break;
		}
		case 13: { // StoreChar
			int b = in.get(), id = in.getInt();
			status = !isBuffer(b) ? -3 : !isID(id) ? -4 : buffers[b] == null ? -5 : 0;
			if (status == 0) {
				templates[id] = buffers[b].clone();
			}
			break;
		}
		case 14: { // SearchChar
			int b = in.get(), start = in.getInt(), end = in.getInt();
			out = new byte[4];
			status = !isBuffer(b) ? -3 : !isID(start) || !isID(end) ? -4 : buffers[b] == null ? -5 : -6;
			for (int id = start; status == -6 && id <= end; id++) {
				if (Arrays.equals(templates[id], buffers[b])) {
					status = 0;
					putInt(out, 0, id);
					addLog("identify ID " + id);
				}
			}
			break;
		}
		case 15: { // MatchChar
			int b1 = in.get(), b2 = in.get();
			status = !isBuffer(b1) || !isBuffer(b2) ? -3 : buffers[b1] == null || buffers[b2] == null ? -4
					: Arrays.equals(buffers[b1], buffers[b2]) ? 0 : -5;
			break;
		}
		case 16:
			if (len == 0) { // UpImg
				out = new byte[image.length];
				if (hasImage) {
					out = image.clone();
					liftChecks = 2;
				} else {
					status = -3;
				}
			} else { // Up360x256Img: a part of the image seen in a 256 x 360 frame
				int offset = in.getInt(), count = in.getInt();
				out = new byte[count];
				status = !hasImage || offset < 0 || offset + count > WIDE_WIDTH * WIDE_HEIGHT ? -3 : 0;
				for (int i = 0; status == 0 && i < count; i++) {
					int x = (offset + i) % WIDE_WIDTH, y = (offset + i) / WIDE_WIDTH;
					out[i] = x < WIDTH && y < HEIGHT ? image[y * WIDTH + x] : (byte) 0xFF;
				}
				liftChecks = status == 0 ? 2 : liftChecks;
			}
			break;
		case 17: // DownImg
			in.get(image);
			hasImage = true;
			break;
		case 18: { // LoadChar
			int b = in.get(), id = in.getInt();
			status = !isBuffer(b) ? -3 : !isID(id) ? -4 : templates[id] == null ? -5 : 0;
			if (status == 0) {
				buffers[b] = templates[id].clone();
			}
			break;
		}
		case 19: { // UpChar
			int b = in.get();
			out = new byte[TEMPLATE_SIZE];
			status = !isBuffer(b) ? -3 : buffers[b] == null ? -4 : 0;
			if (status == 0) {
				out = buffers[b].clone();
			}
			break;
		}
		case 20: { // DownChar
			int b = in.get();
			status = isBuffer(b) ? 0 : -3;
			if (status == 0) {
				buffers[b] = bytes(in, TEMPLATE_SIZE);
			}
			break;
		}
		case 21: // ListFinger: the count, then a bitmap where bit j of byte i is ID i*8+j
			out = new byte[4 + 400];
			for (int id = 1; id <= MAX_ID; id++) {
				if (templates[id] != null) {
					putInt(out, 0, intAt(out, 0) + 1);
					out[4 + id / 8] |= 1 << (id % 8);
				}
			}
			break;
		case 22: // GetNextEmptyID
			out = new byte[4];
			status = -3;
			for (int id = 1; status != 0 && id <= MAX_ID; id++) {
				if (templates[id] == null) {
					status = 0;
					putInt(out, 0, id);
				}
			}
			break;
		case 23: { // CheckID
			int id = in.getInt();
			status = !isID(id) ? -3 : templates[id] == null ? -4 : 0;
			break;
		}
		case 24: { // DeleteID
			int id = in.getInt();
			status = isID(id) ? 0 : -3;
			if (status == 0) {
				templates[id] = null;
			}
			break;
		}
		case 25: // RemoveAll
			out = new byte[4];
			for (int id = 1; id <= MAX_ID; id++) {
				if (templates[id] != null) {
					putInt(out, 0, intAt(out, 0) + 1);
					templates[id] = null;
				}
			}
			break;
		case 30: // ChangePassword: old, new
			if (Arrays.equals(bytes(in, 6), password)) {
				password = bytes(in, 6);
			} else {
				status = -1;
			}
			break;
		case 31: // VerifyPassword
			status = Arrays.equals(bytes(in, 6), password) ? 0 : -1;
			break;
		case 32:
			if (len == 0) { // CalibrateGrab
				takeImage();
			} else { // InitKey: key SN, seed, step (high byte first, as sent)
				keySN = bytes(in, 16);
				keySeed = bytes(in, 41);
				keyStep = in.order(ByteOrder.BIG_ENDIAN).getInt();
				keyCounter = 0;
			}
			break;
		case 33: // GetKeySN
			out = new byte[16];
			status = keySN == null ? -1 : 0;
			if (status == 0) {
				out = keySN.clone();
			}
			break;
		case 34: { // GetPasswordOne (1), GetPasswordTwo (2)
			int count = in.get();
			out = new byte[9 * count];
			status = keySN == null ? -1 : 0;
			for (int i = 0; status == 0 && i < count; i++) {
				System.arraycopy(dynamicPassword(), 0, out, 9 * i, 9);
			}
			break;
		}
		case 35: // FingerDetect
			status = fingerDown() ? 0 : -2;
			break;
		case 36: // DeInitKey (FingerCalibrate too)
			keySN = null;
			break;
		case 37:
			if (len == 4) { // GetFingerData: the stored length, then the data
				int id = in.getInt();
				out = new byte[100];
				status = isID(id) ? 0 : -3;
				if (status == 0 && extraData[id] != null) {
					out = extraData[id].clone();
				}
			} else { // SetUsrName
				int id = in.getInt();
				status = isID(id) ? 0 : -1;
				if (status == 0) {
					names[id] = bytes(in, 62);
				}
			}
			break;
		case 38:
			if (len == 4) { // GetUsrName
				int id = in.getInt();
				out = new byte[62];
				status = isID(id) ? 0 : -1;
				if (status == 0 && names[id] != null) {
					out = names[id].clone();
				}
			} else { // SetFingerData: id, then the length and data
				int id = in.getInt();
				status = isID(id) ? 0 : -3;
				if (status == 0) {
					extraData[id] = bytes(in, 100);
				}
			}
			break;
		case 39:
			if (len == 0) { // ListAllFingersEx: the count, then id, length and data per template
				ByteBuffer list = ByteBuffer.allocate(4 + MAX_ID * 104).order(ByteOrder.LITTLE_ENDIAN);
				list.position(4);
				for (int id = 1; id <= MAX_ID; id++) {
					if (templates[id] != null) {
						list.putShort(0, (short) (list.getShort(0) + 1));
						list.putInt(id).put(extraData[id] != null ? extraData[id] : new byte[100]);
					}
				}
				out = Arrays.copyOf(list.array(), list.position());
			} else { // FindUsrFPID
				byte[] name = bytes(in, 62);
				out = new byte[4];
				status = -1;
				for (int id = 1; status != 0 && id <= MAX_ID; id++) {
					if (Arrays.equals(names[id], name) && !Arrays.equals(name, new byte[62])) {
						status = 0;
						putInt(out, 0, id);
					}
				}
			}
			break;
		case 48: // VerifyPWD
			status = Arrays.equals(bytes(in, 6), lockPassword) ? 0 : -1;
			break;
		case 49: // PWDUnLock
			status = Arrays.equals(bytes(in, 6), lockPassword) ? 0 : -1;
			if (status == 0) {
				addLog("unlock");
			}
			break;
		case 50:
			if (len == 6) { // ModifyPWD
				lockPasswordBefore = lockPassword;
				lockPassword = bytes(in, 6);
			} else { // SetTime: year, month, day, hour, minute, second
				clockSet = LocalDateTime.of(in.getShort(), in.get(), in.get(), in.get(), in.get(), in.get());
				clockSetAt = System.currentTimeMillis();
			}
			break;
		case 51:
			if (modifiedFrom != null) { // ModifyCancel
				lockPassword = modifiedFrom;
			} else { // GetTime: year (2 bytes), a spare byte, month, day, hour, minute, second, week
				LocalDateTime t = now();
				out = new byte[10];
				out[0] = (byte) t.getYear();
				out[1] = (byte) (t.getYear() >> 8);
				out[3] = (byte) t.getMonthValue();
				out[4] = (byte) t.getDayOfMonth();
				out[5] = (byte) t.getHour();
				out[6] = (byte) t.getMinute();
				out[7] = (byte) t.getSecond();
				out[8] = (byte) (t.getDayOfWeek().getValue() % 7);
			}
			break;
		case 52: // GetLogCnt
			out = new byte[4];
			putInt(out, 0, log.size());
			break;
		case 53: { // GetLog: offset, count
			int offset = in.getInt(), count = in.getInt();
			out = new byte[64 * count];
			status = offset < 0 || offset + count > log.size() ? -1 : 0;
			for (int i = 0; status == 0 && i < count; i++) {
				System.arraycopy(log.get(offset + i), 0, out, 64 * i, 64);
			}
			break;
		}
		case 54: // ClearLog
			log.clear();
			break;
		default:
			status = -1;
		}
		return frame(1, cmd, status, out);
	}

	private boolean fingerDown() {
		if (finger == null) {
			return false;
		}
		if (liftChecks > 0) {
			liftChecks--;
			return false;
		}
		return true;
	}

	private void takeImage() {
		if (finger != null) {
			System.arraycopy(finger, 0, image, 0, image.length);
		} else {
			Arrays.fill(image, (byte) 0xFF);
		}
		hasImage = true;
	}

	private static boolean isBuffer(int b) {
		return b >= 0 && b < 3;
	}

	private static boolean isID(int id) {
		return id >= 1 && id <= MAX_ID;
	}

	private static byte[] template(byte[] img) {
		byte[] digest = sha256(img);
		byte[] t = new byte[TEMPLATE_SIZE];
		for (int i = 0; i < t.length; i++) {
			t[i] = digest[i % digest.length];
		}
		return t;
	}

	/** The next password of the dynamic key: 8 digits and a terminating zero. */
	private byte[] dynamicPassword() {
		ByteBuffer b = ByteBuffer.allocate(16 + 41 + 4).put(keySN).put(keySeed).putInt(keyCounter);
		keyCounter += keyStep;
		long code = ByteBuffer.wrap(sha256(b.array())).getLong() & Long.MAX_VALUE;
		return Arrays.copyOf(String.format("%08d", code % 100000000L).getBytes(StandardCharsets.US_ASCII), 9);
	}

	private LocalDateTime now() {
		return clockSet.plusNanos((System.currentTimeMillis() - clockSetAt) * 1000000L);
	}

	private void addLog(String event) {
		LocalDateTime t = now().withNano(0);
		log.add(Arrays.copyOf((t.toString().replace('T', ' ') + " " + event).getBytes(StandardCharsets.US_ASCII), 64));
	}

	/** Sleeps ms milliseconds: the attachments' waits. */
	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(ByteBuffer in, int n) {
		byte[] b = new byte[n];
		in.get(b);
		return b;
	}

	private static int intAt(byte[] b, int off) {
		return ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static void putInt(byte[] b, int off, int v) {
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(off, v);
	}

	private static byte[] frame(int dir, int cmd, int status, byte[] data) {
		byte[] f = new byte[14 + data.length];
		f[0] = 0x7A;
		f[1] = 0x74;
		f[2] = (byte) dir;
		f[3] = (byte) cmd;
		putInt(f, 4, status);
		putInt(f, 8, data.length);
		System.arraycopy(data, 0, f, 12, data.length);
		int sum = sum(f);
		f[f.length - 2] = (byte) sum;
		f[f.length - 1] = (byte) (sum >> 8);
		return f;
	}

	/** The 16-bit sum of a frame's bytes from index 2 up to its two sum bytes. */
	private static int sum(byte[] f) {
		int sum = 0;
		for (int i = 2; i < f.length - 2; i++) {
			sum += f[i] & 0xFF;
		}
		return sum & 0xFFFF;
	}
}
