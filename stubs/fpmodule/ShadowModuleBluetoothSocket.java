/*
 * connect needs the static module set beforehand; it then starts a daemon thread that, while the
 * socket stays connected, passes what the app wrote to FingerModule.feed and writes each answer
 * back for the app to read.
 */
package fpmodule;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Attaches the module stand-in to Bluetooth SPP: a connected socket's sink (what the app writes)
 * feeds the module, and its answers go to the socket's feeder (what the app reads). With no module
 * in reach, connecting fails as it does on a device.
 */
@Implements(BluetoothSocket.class)
public class ShadowModuleBluetoothSocket extends ShadowBluetoothSocket {
	/** The module that answers the next connection; null when none is in reach. */
	public static FingerModule module;

	@Implementation
	@Override
	protected void connect() throws IOException {
		final FingerModule m = module;
		if (m == null) {
			throw new IOException("no module in reach");
		}
		super.connect();
		final PipedInputStream sink = getOutputStreamSink();
		final PipedOutputStream feeder = getInputStreamFeeder();
		Thread pump = new Thread(() -> pump(m, sink, feeder), "module-spp");
		pump.setDaemon(true);
		pump.start();
	}

	/**
	 * A pipe wakes its reader only on flush or once a second, and the app does not flush: the sink
	 * is polled while the socket is connected, and a writer that waits for room is woken after
	 * each read.
	 */
	private void pump(FingerModule m, PipedInputStream sink, PipedOutputStream feeder) {
		byte[] buf = new byte[4096];
		while (isConnected()) {
			byte[] rsp = null;
			try {
				int n = sink.available();
				if (n == 0) {
					Thread.sleep(1);
					continue;
				}
				rsp = m.feed(buf, 0, sink.read(buf, 0, n));
				synchronized (sink) {
					sink.notifyAll();
				}
			} catch (IOException | InterruptedException e) {
				return;
			}
			while (rsp != null) {
				try {
					feeder.write(rsp);
					feeder.flush();
					rsp = null;
				} catch (IOException e) {
					// the app reads from short-lived threads: "Read end dead" until the next one reads
					if (!"Read end dead".equals(e.getMessage()) || !isConnected()) {
						return;
					}
					FingerModule.pause(2);
				}
			}
		}
	}
}
