/*
 * queue fills the buffer at once and fails when fewer than length bytes are served; Android fills
 * it later, collected through requestWait.
 */
package fpmodule;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbRequest;

import java.nio.ByteBuffer;

/**
 * USB HID reads of the module stand-in: a queued request takes the next report that the module's
 * connection serves and puts it at index 0 of the buffer, as Android does (Robolectric's relative
 * put overflows on the second report).
 */
@Implements(UsbRequest.class)
public class ShadowModuleUsbRequest extends ShadowUsbRequest {
	private UsbDeviceConnection connection;

	@Implementation
	@Override
	protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
		this.connection = connection;
		return super.initialize(connection, endpoint);
	}

	@Implementation
	@Override
	protected boolean queue(ByteBuffer buffer, int length) {
		byte[] report = new byte[length];
		ShadowModuleUsbConnection c = Shadow.extract(connection);
		if (c.read(report, length) != length) {
			return false;
		}
		buffer.put(0, report);
		return true;
	}
}
