/*
 * Names the GATT service and its two characteristics that the BLE link uses: commands go out on
 * one, and replies come back as notifications on the other.
 */
package com.android.fpcomm.commtype;

import java.util.UUID;

/**
 * UUIDs of the module's BLE UART service (Nordic UART Service).
 */
public class BLEUartService {
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	// written by the host
	public static final UUID UART_TX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	// notified by the module
	public static final UUID UART_RX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
}
