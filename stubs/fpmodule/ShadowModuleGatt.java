/*
 * attach must run before the app calls connectGatt: its interceptor binds the module and that
 * connection's BluetoothGatt to the shadow, offers the UART service for discovery, and reports the
 * connection 50 ms later; writeCharacteristic then answers through the same shadow.
 */
package fpmodule;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.android.fpcomm.commtype.BLEUartService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * Attaches the module stand-in to BLE: a GATT connection to its address finds the UART service
 * (the characteristic the host writes, the one the module notifies on, with its descriptor). The
 * connection is reported from another thread after connectGatt returns, as on a device. Written
 * bytes go to the module, and its answer comes back as characteristic changes of 20 bytes.
 */
@Implements(BluetoothGatt.class)
public class ShadowModuleGatt extends ShadowBluetoothGatt {
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	private static ShadowModuleGatt latest;
	private FingerModule module;
	private BluetoothGatt gatt;

	/** The module answers GATT connections to address. */
	public static void attach(String address, FingerModule module) {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
			ShadowModuleGatt shadow = Shadow.extract(gatt);
			shadow.module = module;
			shadow.gatt = gatt;
			latest = shadow;
			BluetoothGattService uart = new BluetoothGattService(BLEUartService.RX_SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			uart.addCharacteristic(new BluetoothGattCharacteristic(BLEUartService.UART_TX_CHAR_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BLEUartService.UART_RX_CHAR_UUID,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
			uart.addCharacteristic(rx);
			shadow.addDiscoverableService(uart);
			new Thread(() -> {
				FingerModule.pause(50);
				shadow.connect();
			}, "module-gatt").start();
		});
	}

	/** The module goes out of reach: the latest connection reports its link down. */
	public static void dropLink() {
		latest.linkDown();
	}

	private void linkDown() {
		super.disconnect();
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean written = super.writeCharacteristic(characteristic);
		byte[] value = characteristic.getValue();
		byte[] rsp = module.feed(value, 0, value.length);
		BluetoothGattCharacteristic rx = getService(BLEUartService.RX_SERVICE_UUID)
				.getCharacteristic(BLEUartService.UART_RX_CHAR_UUID);
		// The answer's notifications arrive on the writing thread before writeCharacteristic
		// returns, whereas Android delivers onCharacteristicChanged later on another thread.
		for (int i = 0; rsp != null && i < rsp.length; i += 20) {
			rx.setValue(Arrays.copyOfRange(rsp, i, Math.min(i + 20, rsp.length)));
			getGattCallback().onCharacteristicChanged(gatt, rx);
		}
		return written;
	}

	/**
	 * A device reports a local disconnect from another thread, and not once the app has closed the
	 * connection (Robolectric reports it at once, and BLEComm's close then calls disconnect again).
	 */
	@Implementation
	@Override
	protected void disconnect() {
		new Thread(() -> {
			FingerModule.pause(20);
			if (!isClosed()) {
				super.disconnect();
			}
		}, "module-gatt").start();
	}
}
