/*
 * attach builds the device and registers it with permission granted; bulkTransfer then routes by
 * endpoint direction, giving OUT bytes to FingerModule.feed and staging what is to be read in in
 * and inPos, which both IN bulk transfers and ShadowModuleUsbRequest drain through read.
 */
package fpmodule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Attaches the module stand-in to USB: a device with the module's vendor ID, one interface with an
 * IN and an OUT endpoint of 64 bytes, permission granted. Its connection hands OUT transfers to
 * the module and serves IN transfers from the module's answers (Robolectric's own bulkTransfer
 * only ever writes). USB (bulk endpoints) frames each transfer as mass storage does: a 31-byte
 * command block, the data, a 13-byte status block. USB HID (interrupt endpoints) sends 64-byte
 * reports: report 2 and 63 bytes of the frame out, report 1 and 63 bytes in.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowModuleUsbConnection extends ShadowUsbDeviceConnection {
	private static FingerModule module;
	private static boolean hid;

	private byte[] in = new byte[0];
	private int inPos;
	private int outLeft;
	private byte[] answer;
	private int tag;

	/** Attaches module as a USB device, or as a USB HID device when hid is set. */
	public static void attach(FingerModule module, boolean hid) {
		ShadowModuleUsbConnection.module = module;
		ShadowModuleUsbConnection.hid = hid;
		int type = hid ? UsbConstants.USB_ENDPOINT_XFER_INT : UsbConstants.USB_ENDPOINT_XFER_BULK;
		UsbInterface intf = new UsbInterface(0, 0, "fingerprint", hid ? 3 : 8, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, type, 64, 1), new UsbEndpoint(0x01, type, 64, 1)});
		UsbConfiguration config = new UsbConfiguration(1, "fingerprint", 0x80, 50);
		config.setInterfaces(new UsbInterface[] {intf});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2009, 0x7638, 0, 0, 0,
				"module", "fingerprint module", "1.0", new UsbConfiguration[] {config}, "1",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		// IN transfers return at once, -1 when nothing is served, and timeout is ignored;
		// Android's bulkTransfer waits up to timeout milliseconds for data.
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			return read(buffer, length);
		}
		if (hid) {
			byte[] rsp = module.feed(buffer, 1, length - 1);
			if (rsp != null) {
				byte[] reports = new byte[(rsp.length + 62) / 63 * 64];
				for (int i = 0; i * 63 < rsp.length; i++) {
					reports[i * 64] = 1;
					System.arraycopy(rsp, i * 63, reports, i * 64 + 1, Math.min(63, rsp.length - i * 63));
				}
				serve(reports);
			}
		} else if (outLeft == 0 && length == 31 && buffer[0] == 'U' && buffer[3] == 'C') {
			ByteBuffer cbw = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
			tag = cbw.getInt(4);
			if ((buffer[12] & 0x80) != 0) { // device to host: the answer, sized as asked, then the status
				byte[] data = Arrays.copyOf(answer != null ? answer : new byte[0], cbw.getInt(8));
				serve(Arrays.copyOf(data, data.length + 13));
				status(data.length);
				answer = null;
			} else {
				outLeft = cbw.getInt(8);
			}
		} else {
			outLeft -= length;
			byte[] rsp = module.feed(buffer, 0, length);
			answer = rsp != null ? rsp : answer;
			if (outLeft <= 0) {
				outLeft = 0;
				serve(new byte[13]);
				status(0);
			}
		}
		return length;
	}

	/** Fills the 13-byte status block at the end of what is served. */
	private void status(int offset) {
		ByteBuffer csw = ByteBuffer.wrap(in, offset, 13).order(ByteOrder.LITTLE_ENDIAN);
		csw.put("USBS".getBytes()).putInt(tag).putInt(0).put((byte) 0);
	}

	private void serve(byte[] data) {
		in = data;
		inPos = 0;
	}

	/** Copies up to length served bytes to buffer; -1 (a timeout) when nothing is served. */
	int read(byte[] buffer, int length) {
		int n = Math.min(length, in.length - inPos);
		if (n <= 0) {
			return -1;
		}
		System.arraycopy(in, inPos, buffer, 0, n);
		inPos += n;
		return n;
	}
}
