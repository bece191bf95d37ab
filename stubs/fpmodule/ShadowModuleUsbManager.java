/*
 * The grant and the PendingIntent go out before requestPermission returns, with no dialog shown;
 * on Android both come only after the user answers.
 */
package fpmodule;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The system's USB permission dialog, which the user answers with "allow": requestPermission
 * grants the permission and sends the app's PendingIntent with the device and the grant, as the
 * system does (Robolectric's own UsbManager never answers).
 */
@Implements(UsbManager.class)
public class ShadowModuleUsbManager extends ShadowUsbManager {
	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pi) {
		grantPermission(device);
		Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
		try {
			pi.send(RuntimeEnvironment.getApplication(), 0, answer);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}
}
