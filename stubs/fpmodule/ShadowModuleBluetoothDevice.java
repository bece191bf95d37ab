/*
 * Hands out a fresh socket per call; the uuid is ignored here, unlike Android, which uses it at
 * connect to find the service.
 */
package fpmodule;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Part of the Bluetooth SPP attachment: each call gives a new socket, as a device does
 * (Robolectric's shadow hands out one shared socket, which stays closed after the first close).
 */
@Implements(BluetoothDevice.class)
public class ShadowModuleBluetoothDevice extends ShadowBluetoothDevice {
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		return Shadow.newInstanceOf(BluetoothSocket.class);
	}
}
