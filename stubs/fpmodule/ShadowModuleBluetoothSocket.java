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

	private static void pump(FingerModule m, PipedInputStream sink, PipedOutputStream feeder) {
		byte[] buf = new byte[4096];
		while (true) {
			int n;
			try {
				n = sink.read(buf);
			} catch (IOException e) {
				// the app writes from short-lived threads: "Write end dead" until the next one writes
				if (!retry(e, "Write end dead", "Pipe broken")) {
					return;
				}
				continue;
			}
			if (n < 0) {
				return;
			}
			byte[] rsp = m.feed(buf, 0, n);
			while (rsp != null) {
				try {
					feeder.write(rsp);
					rsp = null;
				} catch (IOException e) {
					// the app reads from short-lived threads: "Read end dead" until the next one reads
					if (!retry(e, "Read end dead")) {
						return;
					}
				}
			}
		}
	}

	private static boolean retry(IOException e, String... transients) {
		for (String t : transients) {
			if (t.equals(e.getMessage())) {
				try {
					Thread.sleep(2);
					return true;
				} catch (InterruptedException ie) {
					return false;
				}
			}
		}
		return false;
	}
}
