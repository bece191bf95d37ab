/*
 * Connects to a remote device over a Bluetooth RFCOMM socket and exchanges framed packets with it.
 * btCommConnect gets the default adapter, opens the socket and stores its streams in static
 * fields. btCommRead and btCommWrite each run a one-shot worker thread on those streams and return
 * the status field that the worker sets. A read scans for a three-byte header, takes the rest of a
 * 12-byte head, then reads the payload length from offset 8 plus two trailing bytes. A connect
 * must come first: reads and writes return -1037 while their stream is null, and btCommClose then
 * releases the streams and socket.
 */
package com.android.fpcomm.commtype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.FPutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Socket and streams are static, so every instance shares one connection and one
 * in-flight read or write.
 */
public class BtComm {
	private static final String TAG = BtComm.class.getSimpleName();
	private static BluetoothAdapter mBluetoothAdapter = null;
	// Well known SPP UUID
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private static BluetoothSocket bluetoothSocket = null;
	private static InputStream mmInStream = null;
	private static OutputStream mmOutStream = null;
	private static BtComm mBtComm = null;
	
	private Context context = null;
	/**
	 * Outcome of the latest read or write. It is written by the worker thread and read by the
	 * caller after the join.
	 */
	private int status = 0;
	
	public BtComm(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the shared instance on the first call only; later calls return it and ignore their
	 * context argument.
	 */
	public static BtComm getInstance(Context context){
		if(mBtComm==null){
			mBtComm = new BtComm(context);
		}
		return mBtComm;
	}

	public int btCommConnect(String btMacAddress){
		FPLogUtil.d(TAG, "btCommConnect btMacAddress:"+btMacAddress);
		// An already connected socket is kept as it is, and the call returns -1039 without opening
		// a second one.
		if (bluetoothSocket!=null && bluetoothSocket.isConnected()){
			return -1039;
		}
		FPLogUtil.d(TAG, "btCommConnect 1");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null){
			FPLogUtil.d(TAG, "Bluetooth is not available");
			return -100;
		}
		FPLogUtil.d(TAG, "btCommConnect 2");
		// Discovery is cancelled before connecting, because an ongoing scan slows RFCOMM
		// connections.
		mBluetoothAdapter.cancelDiscovery();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(btMacAddress);
		return connect(device);
	}

	
	/**
	 * Returns -100 if the socket can't be created, -101 if connect throws, otherwise the result of
	 * caching the streams.
	 */
	private int connect(BluetoothDevice btDev){
        UUID uuid = UUID.fromString(SPP_UUID);
        try {
            FPLogUtil.e(TAG, "trying fallback...createRfcommSocket");

            bluetoothSocket = btDev.createRfcommSocketToServiceRecord(uuid);
        } catch (Exception e) {
        	return -100;
        }

        try {
        	FPLogUtil.d(TAG, "start  connect...4");
        	bluetoothSocket.connect();
        	FPLogUtil.d(TAG, "start  connect...5");
        }catch (Exception e) {
        	FPLogUtil.e(TAG, "Couldn't establish Bluetooth connection!");
        	return -101;
        }
        return BtCommunication();
	}
	
	/**
	 * Returns -102 or -103 when the input or output stream can't be obtained, and 0 once both are
	 * stored for the read and write workers.
	 */
	private int BtCommunication(){
		try {
			mmInStream = bluetoothSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return -102;
		}
		try {
			mmOutStream = bluetoothSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return -103;
		}
		return 0;
	}
	
	/**
	 * Fills the caller's buffer with one frame and reports through status: 0 on success, -1037 on
	 * end of stream, an IO error or an oversized length, and -1080 once cancelled.
	 */
	private class Readable implements Runnable {
		byte[] buff;
		int len;
		// Set by btCommRead once it stops waiting. It is this reader's own, so a later call does
		// not clear it for a reader still blocked in a socket read.
		volatile boolean cancel = false;

		public Readable(byte[] buff, int len) {
			this.buff = buff;
			this.len = len;
		}

		public void run() {
			int dataSize = 0;
			int len = 0;
			int size = 0;
			int i = 0;
			FPLogUtil.d(TAG, "Readable  read start");
			byte oneByte[] = new byte[1];
			byte[] frameCMDByte = { 0x7a, 0x74, 0x01 };
			try {
				// Skip incoming bytes until the 3-byte frame header has been matched
				for (i = 0; i < 3; i++) {
					if (cancel == true) {
						status = -1080;
						return;
					}
					while (true) {
						size = mmInStream.read(oneByte, 0, 1);
						if (size != 1) {
							FPLogUtil.d(TAG, "read 1 size = " + size);
							status = -1037;
							return;
						}

						if (oneByte[0] == frameCMDByte[i]) {
							buff[i] = oneByte[0];
							FPLogUtil.d(TAG, "BTRead.." + i + " oneByte="
									+ FPutil.bytehex(oneByte[0]) + " buff="
									+ FPutil.bytehex(buff[i]));
							break;
						}
						FPLogUtil.d(TAG, "BTRead.." + i + " oneByte="
								+ FPutil.bytehex(oneByte[0]));
						// A mismatch after part of the header starts the match again, at byte 1 when
						// this byte is itself a first header byte.
						if (i > 0) {
							// After the reset, the for loop's i++ makes i either 1 or 0. For
							// example, with input 7a 74 7a 74 01, the third byte fails at i=2 but
							// equals the first header byte, so matching resumes expecting 74 and
							// completes with the last two bytes.
							i = oneByte[0] == frameCMDByte[0] ? 0 : -1;
							break;
						}
					}
				}

				// Rest of the 12-byte frame head
				for (i = 3; i < 12; i++) {
					if (cancel == true) {
						status = -1080;
						return;
					}
					size = mmInStream.read(oneByte, 0, 1);
					if (size != 1) {
						FPLogUtil.d(TAG, "read 1 size = " + size);
						status = -1037;
						return;
					}
					buff[i] = oneByte[0];
					FPLogUtil.d(TAG, "BTRead..."+"oneByte="+FPutil.bytehex(oneByte[0])+" i="+i+" buff="+FPutil.bytehex(buff[i]));
				}

				// Payload size is stored at offset 8; frame = head(12) + payload + 2 trailing bytes
				dataSize = FPutil.unsigned4BytesToInt(buff, 8);
				// Rejects lengths that would write past buff. For a 1024-byte buffer the largest
				// accepted dataSize is 1010, giving a frame of exactly 1024 bytes.
				if (dataSize < 0 || dataSize > buff.length - 12 - 2) {
					FPLogUtil.d(TAG, "read datasize = " + dataSize + " exceeds buffer length " + buff.length);
					status = -1037;
					return;
				}
				// For example, dataSize 20 gives len 34, so bytes 12 through 33 are read.
				len = dataSize + 12 + 2;
				FPLogUtil.d(TAG, "read datasize = " + dataSize + " len=" + len);

				for (i = 12; i < len; i++) {
					if (cancel == true) {
						status = -1080;
						return;
					}
					size = mmInStream.read(oneByte, 0, 1);
					if (size != 1) {
						FPLogUtil.d(TAG, "read 2 size = " + size);
						status = -1037;
						return;
					}
					buff[i] = oneByte[0];
					FPLogUtil.d(TAG, "BTRead..."+"oneByte="+FPutil.bytehex(oneByte[0])+" i="+i+" buff="+FPutil.bytehex(buff[i]));
				}

				FPLogUtil.d(TAG, "Readable read END size = " + len);
				status = 0;
			} catch (IOException e) {
				e.printStackTrace();
				status = -1037;
			}
		}
	}
	
	
	/**
	 * Waits up to timeout for a single frame. The result is the worker's status, unless the wait
	 * ran out or was interrupted.
	 */
	public synchronized int btCommRead(byte[] buff,int len,int timeout){
		long startTime =  FPutil.getTickCount();
		FPLogUtil.d(TAG, "btCommRead..start..timeout="+timeout+" startTime="+startTime);
		if (mmInStream == null){
			FPLogUtil.d(TAG, "btCommRead..start..mmInStream == null");
			return -1037;
		}
		// Reset so that a status left by an earlier call is not returned for this one.
		status = 0;
		Readable readable = new Readable(buff,len);
		Thread mThread  = new Thread(readable);
		mThread.start();
		try {
			mThread.join(timeout); 
			FPLogUtil.d(TAG, "btCommRead.end.join getTickCount ="+FPutil.getTickCount()+" time="+(FPutil.getTickCount()-startTime));
			// When the elapsed tick count exceeds timeout, -1041 replaces whatever the worker set,
			// even a success that finished right at the deadline.
			if(FPutil.getTickCount()-startTime > timeout){
				status = -1041;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			FPLogUtil.d(TAG, "btCommRead.end Exception:"+e.toString());
			status = -1037;
		}
		// The worker checks its flag only before each one-byte read, so it stops at the next byte
		// boundary.
		readable.cancel = true;
		if (mThread !=null){
			mThread.interrupt();
			mThread = null;
			FPLogUtil.d(TAG, "btCommRead.end mThread.interrupt():");
		}
		return status;
	}
	
	
	/**
	 * Writes the first len bytes of buff in one call and sets status to 0, or to -1037 on an
	 * IOException.
	 */
	private class Writeable implements Runnable {
		byte[] buff;
		int len;

		public Writeable(byte[] buff, int len) {
			this.buff = buff;
			this.len = len;
		}

		public void run() {
			FPLogUtil.d(TAG, "btCommWrite....");

			try {
				mmOutStream.write(buff, 0, len);
				status = 0;
			} catch (IOException e) {
				e.printStackTrace();
				status = -1037;
			}
		}
	}
	
	
	/**
	 * Joins without a timeout, so it returns only once the write finishes or throws. Status is not
	 * reset first, but the worker sets it on both of its paths.
	 */
	public synchronized int btCommWrite(byte[] buff,int len){
		FPLogUtil.d(TAG, "btCommWrite....start");
		if (mmOutStream == null){
			FPLogUtil.d(TAG, "btCommWrite..start..mmOutStream == null");
			return -1037;
		}
		Writeable mWriteable = new Writeable(buff, len);
		Thread mThread = new Thread(mWriteable);
		mThread.start();

		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// If the join is interrupted, the worker may still be running and may overwrite this
			// value later.
			status = -1037;
		}
		if (mThread !=null){
			mThread.interrupt();
			mThread = null;
			FPLogUtil.d(TAG, "btCommWrite.end mThread.interrupt():");
		}
		return status;
	}
	
	/**
	 * False before any connect has created a socket; after that, the socket's own connected flag
	 * is returned.
	 */
	public boolean btIsConnect(){
		if(bluetoothSocket == null){
			return false;
		}else{
			return bluetoothSocket.isConnected();
		}
	}
	
	
	/**
	 * Closes the input stream, the output stream, then the socket. The first close that throws
	 * returns -1 and the later closes are not attempted. Without a socket the result is -1038.
	 */
	public int btCommClose(){
		if(bluetoothSocket != null){
			if(mmInStream != null && mmOutStream != null){
				
				try {
					mmInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				
				try {
					mmOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
			
			try {
				bluetoothSocket.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}else{
			return -1038;
		}
		return 0;
	}
	
	
	/**
	 * Starts bonding by calling createBond through reflection when the device is unbonded;
	 * otherwise it does nothing. Any exception is printed and swallowed.
	 */
	protected void DeviceMatch(BluetoothDevice device){
		try {
			Boolean returnValue = false;
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				FPLogUtil.d(TAG, "\u5f00\u59cb\u914d\u5bf9");

				returnValue = (Boolean) createBondMethod.invoke(device);
				returnValue.booleanValue();
			} else {
				device.getBondState();
			}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
}
