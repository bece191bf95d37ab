/*
 * Keeps a BLE link to one device that behaves as a serial line. bleCommConnect starts a GATT
 * connection and polls until the callback chain (connect, service discovery, notifications enabled
 * on the BLEUartService characteristics, descriptor written) marks the link connected. Incoming
 * data arrives as RX characteristic notifications on the Bluetooth callback thread and is copied
 * into the caller's buffer registered by setBLEDatainfo. bleCommRead and bleCommWrite each start a
 * worker thread that blocks on lockObject until the callback signals through the static READFINISH
 * and WRITEFINISH flags or the timeout passes. Writes go out in 30-byte chunks. bleCommClose
 * resets the connection and the flags.
 */
package com.android.fpcomm.commtype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.FPutil;

import java.util.List;
import java.util.UUID;

public class BLEComm{
	
	private static final String TAG = BLEComm.class.getSimpleName();
	/**
	 * Monitor shared by the GATT callbacks and the Readable and Writeable threads. notify() wakes
	 * one waiter, so one read or write wait is expected at a time.
	 */
	private Object lockObject = new Object();
	/**
	 * Instance handed out by getInstance. The constructor is public, so other instances can exist,
	 * but all of them share the static flags and buffers below.
	 */
	private static BLEComm mBleComm = null;
	private Context mContext=null;
	/**
	 * Result code written by the Writeable thread and read back by bleCommWrite after join, or set
	 * directly by bleCommRead.
	 */
	private int status = 0;
	private static final int  UART_PROFILE_CONNECTED = 20;
	private static final int UART_PROFILE_DISCONNECTED = 21;
	private static final int UART_PROFILE_FAILED = 22;
	/**
	 * Volatile so that the busy loop in WaitForInterfaces sees writes made on the callback thread.
	 * It becomes FAILED when the service or GATT is missing or a descriptor write fails, CONNECTED
	 * when a descriptor write succeeds, and DISCONNECTED on disconnect.
	 */
	private volatile int mConnectionState = UART_PROFILE_DISCONNECTED;

	/**
	 * These flags are static, so they are shared by every BLEComm instance. READFINISH is set when
	 * RECORDLEN reaches NEEDREADLEN. WRITEFINISH is set when a chunk write is acknowledged.
	 */
	private static boolean READFINISH = false;
	private static boolean WRITEFINISH = false;
	/**
	 * Used only to decide whether onCharacteristicWrite notifies a waiting writer. It is reset to
	 * 0 at the end of each bleCommWrite.
	 */
	private static int NEEDWRITELEN = 0;
	private static int NEEDREADLEN = 0;
	/**
	 * Number of bytes copied into readBuf so far. It is reset by setBLEDatainfo and after each
	 * bleCommRead.
	 */
	private static int RECORDLEN = 0;
	/**
	 * Array from the caller, kept by reference and filled on the callback thread.
	 */
	private static byte[] readBuf = null;
	/**
	 * Threshold above which each chunk waits for its write callback. It equals the 30-byte chunk
	 * size used in writeRXCharacteristic.
	 */
	private static final int MAX_WRITH = 30;
	private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null; 
    /**
     * Lets conectBLE reuse the existing GATT when asked for the same address again.
     */
    private String mBluetoothDeviceAddress=null;
    private BluetoothGatt mBluetoothGatt = null;
	
	public BLEComm(Context context) {
		mContext = context;
	}
	
    /**
     * BLEComm.
     *
     * @param context the context used for the Bluetooth service
     * @return BLEComm
     */
	public static BLEComm getInstance(Context context) {
		FPLogUtil.d(TAG, "getInstance....start");
		// Only the context given on the first call is kept. Later calls return the same instance
		// and ignore their argument.
		if(null == mBleComm) {
			mBleComm = new BLEComm(context);
		}
		return mBleComm;
	}
	private void servicesDiscoveredShow(BluetoothGatt gatt) {

		List<BluetoothGattService> supportedGattServices;
		supportedGattServices = mBluetoothGatt.getServices();
        for (int i=0; i < supportedGattServices.size(); i++) {
            FPLogUtil.i(TAG,"1-i="+i+":BluetoothGattService UUID=:"+ supportedGattServices.get(i).getUuid());	 
            List<BluetoothGattCharacteristic> listGattCharacteristic;
            listGattCharacteristic = supportedGattServices.get(i).getCharacteristics();
            for(int j=0;j<listGattCharacteristic.size();j++){
                FPLogUtil.i(TAG,"  2-j="+j+":BluetoothGattCharacteristic UUID=:"+ listGattCharacteristic.get(j).getUuid());	
                int charaProp = listGattCharacteristic.get(j).getProperties();  
                // The flags are tested separately, so one characteristic can log several
                // properties.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {  
                    FPLogUtil.e(TAG,"     gattCharacteristic的属性为:  可读");     
                }  
               if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {  
                    FPLogUtil.e(TAG,"     gattCharacteristic的属性为:  可写"); 
                }
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0){  
                    FPLogUtil.e(TAG,"     gattCharacteristic的属性为:  具备通知属性");	
                }
            } 
        } 
	}

	private void broadcastUpdate(final String action) {
		 Intent intent = new Intent(action);
		 mContext.sendBroadcast(intent);
	}

	/**
	 * Enabling the notification locally only routes incoming values to mGattCallback. The remote
	 * side starts sending once ENABLE_NOTIFICATION_VALUE is written to the descriptors. It returns
	 * false only when the characteristic is absent; writeDescriptor results are not checked here
	 * but arrive in onDescriptorWrite.
	 */
	private boolean setUartdpNotification(BluetoothGattService bleService,UUID uuid) {
		boolean status=true;
        BluetoothGattCharacteristic mGattCharacteristic=bleService.getCharacteristic(uuid); 
        if (mGattCharacteristic == null) {
            FPLogUtil.i(TAG,"charateristic not found uuid="+uuid);
            return false;
        }
        List<BluetoothGattDescriptor> descriptors;
        mBluetoothGatt.setCharacteristicNotification(mGattCharacteristic, true);
        descriptors=mGattCharacteristic.getDescriptors();
        FPLogUtil.i(TAG,"setUartdpNotification uuid descriptors num="+descriptors.size());	
        for(int i = 0;i < descriptors.size();i++)
        {
            BluetoothGattDescriptor descriptor=descriptors.get(i);
            FPLogUtil.i(TAG,"descriptors Notification i="+i+":descriptors getUuid="+descriptor.getUuid());	
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
		return status;
	}

	/**
	 * Called from onServicesDiscovered. Setting FAILED here makes WaitForInterfaces return -1037
	 * instead of waiting for its timeout.
	 */
	public void enableUartdpNotification() {
		FPLogUtil.i(TAG, "enableTXNotification....start");

		if (mBluetoothGatt == null) {
			FPLogUtil.i(TAG, "mBluetoothGatt null"+ mBluetoothGatt);
			mConnectionState = UART_PROFILE_FAILED;
			return;
		}

		BluetoothGattService UartService = mBluetoothGatt.getService(BLEUartService.RX_SERVICE_UUID);
		if (UartService == null) {
			FPLogUtil.i(TAG, "Rx service not found!");
			mConnectionState = UART_PROFILE_FAILED;
			return;
		}
		// Both characteristics get notifications. Only RX notifications are collected in
		// onCharacteristicChanged; TX ones are just logged.
		setUartdpNotification(UartService,BLEUartService.UART_RX_CHAR_UUID);
		setUartdpNotification(UartService,BLEUartService.UART_TX_CHAR_UUID);

		FPLogUtil.i(TAG, "enableTXNotification....end");
	}
    
	/**
	 * These callbacks run on a Bluetooth stack thread, not the thread that called bleCommConnect.
	 * They communicate with it through mConnectionState and lockObject.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A new connection alone leaves the state unchanged. CONNECTED is only reached after
			// discovery and the descriptor writes. The RSSI result is only logged in
			// onReadRemoteRssi.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt.readRemoteRssi();
				FPLogUtil.i(TAG, "Connected to GATT server.");
				FPLogUtil.i(TAG, "Attempting to start service discovery");
				mBluetoothGatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A remote or stack-side disconnect tears everything down through bleCommClose,
				// including the flags and mBluetoothManager.
				mConnectionState = UART_PROFILE_DISCONNECTED;
				FPLogUtil.i(TAG, "Disconnected from GATT server.");
				bleCommClose();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			FPLogUtil.i(TAG, "onServicesDiscovered mBluetoothGatt status= " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				servicesDiscoveredShow(gatt);
				enableUartdpNotification();
			} else {
				FPLogUtil.i(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			FPLogUtil.i(TAG, "onCharacteristicRead status: " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The read result is only logged. The data path uses notifications instead.
				FPLogUtil.i(TAG, "broadcastUpdate....length="+characteristic.getValue().length);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			FPLogUtil.i(TAG, "onCharacteristicWrite status: " + status);
			// Notifies only when setBLEDatainfo registered a write length over 30. This matches
			// writeRXCharacteristic, which waits per chunk only when its own len is over 30.
			if(NEEDWRITELEN > MAX_WRITH){
				FPLogUtil.i(TAG, "onCharacteristicWrite NEEDWRITELEN: " + NEEDWRITELEN+" MAX_WRITH:"+MAX_WRITH);
		        synchronized(lockObject){            
		            WRITEFINISH = true;             
		            lockObject.notify();            
		        }
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			FPLogUtil.i(TAG, "onCharacteristicChanged Uuid: " + characteristic.getUuid());
			if (BLEUartService.UART_RX_CHAR_UUID.equals(characteristic.getUuid())) {
				FPLogUtil.i(TAG, "onCharacteristicChanged UART_RX_CHAR_UUID ");
				updateRecordReadData(characteristic.getValue(),characteristic.getValue().length);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			FPLogUtil.i(TAG, "onDescriptorRead status: " + status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			FPLogUtil.i(TAG, "onDescriptorWrite status: " + status);
			// A successful descriptor write marks the link connected, a failed one failed. This ends
			// the chain connect, discoverServices, enableUartdpNotification, writeDescriptor, and it
			// is what WaitForInterfaces polls for.
			mConnectionState = status == BluetoothGatt.GATT_SUCCESS ? UART_PROFILE_CONNECTED : UART_PROFILE_FAILED;
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
		        FPLogUtil.i(TAG, String.format("BluetoothGatt ReadRssi[%d]", rssi));
			}

		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			FPLogUtil.i(TAG, "onReliableWriteCompleted status: " + status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			FPLogUtil.i(TAG, "onMtuChanged status=" + status + " mtu=" + mtu);
		}
	};
	
	/**
	 * Appends a notification at RECORDLEN, clipped to the space left in readBuf. Example: readBuf
	 * length 64, RECORDLEN 50, size 20 gives count = min(20, 20, 14) = 14, so RECORDLEN becomes 64
	 * and 6 bytes are dropped. With a null readBuf nothing is copied.
	 */
	private void updateRecordReadData(byte[] data,int size) {
		FPLogUtil.i(TAG, "updateRecordReadData.data="+FPutil.byte2HexString(data, 0, size));
		FPLogUtil.i(TAG, "updateRecordReadData..1..NEEDREADLEN="+NEEDREADLEN+" RECORDLEN="+RECORDLEN+" size="+size);
		int count = 0;
		if (readBuf != null && data != null) {
			count = Math.min(Math.min(size, data.length), readBuf.length - RECORDLEN);
			if (count < 0) {
				count = 0;
			}
		}
		if (count < size) {
			FPLogUtil.i(TAG, "updateRecordReadData..data exceeds read buffer, size="+size+" copied="+count);
		}
		for(int i=0;i<count;i++){
			readBuf[RECORDLEN+i]=data[i];
		}
		RECORDLEN+=count;
		FPLogUtil.i(TAG, "updateRecordReadData..2..NEEDREADLEN="+NEEDREADLEN+" RECORDLEN="+RECORDLEN+" size="+size);

		// After bleCommRead resets NEEDREADLEN to 0, every further notification passes this test
		// and sets READFINISH, even when nothing was copied. A later bleCommRead then returns 0 at
		// once.
		if(RECORDLEN >= NEEDREADLEN){
			synchronized(lockObject){            
				READFINISH = true;             
				lockObject.notify();            
			}
			FPLogUtil.i(TAG, "updateRecordReadData..sendBroadcast!");
		}
	}
	
	/**
	 * 
	 * Init BLE device
	 * @param address
	 * @return
	 */	
	public boolean conectBLE(String address) {
		
        // The manager is fetched once and kept until disconectBLE clears it. The adapter is
        // fetched again on each call.
        FPLogUtil.i(TAG, "initialize....");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                FPLogUtil.i(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
 
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            FPLogUtil.i(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

		FPLogUtil.i(TAG, "connect....");
		if (mBluetoothAdapter == null || address == null) {
			FPLogUtil.i(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Reuses the existing GATT for the same address and returns the result of connect()
		// without building a new client.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			FPLogUtil.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address instead of
		// returning null.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			FPLogUtil.i(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		// autoConnect is false. A true return means the request was issued, not that the link is
		// up; bleCommConnect waits for that. A GATT client open to another address is closed first.
		close();
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		FPLogUtil.i(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		return true;
	}
	
	/**
	 * Limit for WaitForInterfaces, compared with the difference of FPutil.getTickCount values.
	 */
	private static long TIMEOUT=15*1000;

	/**
	 * Busy-polls without sleeping. It returns 0 on CONNECTED, -1041 once TIMEOUT passes, and -1037
	 * when the state turns FAILED. The do-while checks once before testing FAILED, so a state
	 * already FAILED on entry returns -1037 after one pass.
	 */
	public int WaitForInterfaces() {
		FPLogUtil.d(TAG, "WaitForInterfaces start\n");
		long StartTime = FPutil.getTickCount();

		do {
			if (mConnectionState == UART_PROFILE_CONNECTED) {
				FPLogUtil.d(TAG, "WaitForInterfaces end\n");
				return 0;
			}

			if (FPutil.getTickCount() - StartTime > TIMEOUT) {
				FPLogUtil.d(TAG, "WaitForInterfaces 超时取消\n");
				return -1041;
			}
			
		} while (mConnectionState != UART_PROFILE_FAILED);
		
		return -1037;
	}
	
	/**
	 * Returns -1 when the connection request could not be issued, and otherwise the result of
	 * WaitForInterfaces.
	 */
	public int bleCommConnect(String bleMacAddress) {
		FPLogUtil.d(TAG, "bleCommConnect....start");
		if(false == conectBLE(bleMacAddress))
		{
			return -1;
		}
		return WaitForInterfaces();
	}
	

	/**
	 * Both branches clear the address, GATT and manager, so the next conectBLE fetches the manager
	 * again and builds a new GATT. The adapter field is left as it is.
	 */
	public void disconectBLE() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null || mBluetoothManager == null) {
			FPLogUtil.i(TAG, "BluetoothAdapter not initialized");
			mBluetoothDeviceAddress = null; 
			mBluetoothGatt = null; 
			mBluetoothManager =null;
		} else {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothDeviceAddress = null; 
			mBluetoothGatt = null; 
			mBluetoothManager =null;
		}
		WRITEFINISH = false;
		READFINISH = false;
		mConnectionState = UART_PROFILE_DISCONNECTED;
		FPLogUtil.i(TAG, "disconnect....");
	}
	
	/**
	 * Closes the GATT client without calling disconnect and without touching mConnectionState or
	 * the flags, unlike disconectBLE.
	 */
	public void close()
	{
		if (null == mBluetoothGatt) {
			return;
		}
		FPLogUtil.i(TAG, "mBluetoothGatt closed");
		mBluetoothDeviceAddress = null;
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	// Waits until the notification callback signals that all expected bytes arrived
	private class Readable implements Runnable {
		byte[] buff=null;
		int len = 0;
		int timeout = 0;
		
		public Readable(byte[] buff,int len,int timeout)
		{
			this.buff = buff;
			this.len = len;
			this.timeout = timeout;
		}

		/**
		 * Runs on its own thread, so bleCommRead can bound the wait with join(timeout) and
		 * interrupt it afterwards.
		 */
		public void run() {
			FPLogUtil.d(TAG, "Readable  read start len=" + len);
			while(true)
			{
				if(READFINISH)
					break;
				
				synchronized(lockObject){
					try {             
						// A timeout of 0 waits until notified. Whether woken or timed out,
						// READFINISH is set, so the loop exits after a single wait. The flag is
						// checked again under the lock, so a notify that came first is not missed.
						if (!READFINISH)
							lockObject.wait(timeout); 
						READFINISH = true; 
					} catch (InterruptedException e) {
						// bleCommRead has stopped waiting: this reader ends without a result
						e.printStackTrace();
						return;
					}        
					FPLogUtil.d(TAG, "bleCommRead.read WAIT... !");
				}
			}
		}
	}

	/**
	 * Must be called before the data it describes can arrive, because it resets RECORDLEN and
	 * READFINISH. A notification handled before this call counts against the previous settings.
	 * writeLen only arms the write callback.
	 */
	public void setBLEDatainfo(byte[] readbuff, int readLen,byte[] writeBuff, int writeLen) {
		readBuf = readbuff;
		NEEDREADLEN = readLen;
		NEEDWRITELEN = writeLen;
		RECORDLEN = 0;
		FPLogUtil.i(TAG, "setReadinfo....NEEDREADLEN="+NEEDREADLEN+" RECORDLEN="+RECORDLEN+" readLen:"+readLen);
		READFINISH = false;
		WRITEFINISH = false;
	}

	/**
	 * Wait for data from the device over BLE
	 * @param buff  [in] Read buffer
	 * @param len [in] the space of the buffer
	 * @param timeout  Wait time
	 * @return  return Error codes
	 */
	public synchronized int bleCommRead(byte[] buff,int len,int timeout) {
		// If a notification already completed the read, it returns 0 at once and clears the
		// counters without starting a thread. Otherwise it waits in Readable.
		long startTime = FPutil.getTickCount();
		status = 0;
		if(READFINISH){
			FPLogUtil.d(TAG, "bleCommRead.. READFINISH="+READFINISH);
			NEEDREADLEN = 0;
			RECORDLEN = 0;
			READFINISH = false;
			return status;
		}
		
		FPLogUtil.d(TAG, "bleCommRead..start..timeout="+timeout+" startTime="+startTime+" READFINISH="+READFINISH);
		Readable readable = new Readable(buff, len, timeout);
		Thread mThread = new Thread(readable);
		mThread.start();
		try {
			mThread.join(timeout);
			FPLogUtil.d(TAG, "bleCommRead.end.join getTickCount ="+FPutil.getTickCount() +" time="+(FPutil.getTickCount()-startTime));			
			// Success is judged by elapsed ticks, not by READFINISH. Example: timeout 1000 with
			// data at 300 returns 0; no data means join returns after about 1000 and status is
			// -1041.
			if (FPutil.getTickCount()-startTime >timeout) {
				status = -1041;
			}
			// The counters are cleared after every read, so the next transfer needs setBLEDatainfo
			// again to count toward a length.
			NEEDREADLEN = 0;
			RECORDLEN = 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
			FPLogUtil.d(TAG, "bleCommRead.end Exception:"+e.toString());
			status = -1037;
		}
		
		if (mThread != null){
			// Interrupting a Readable still inside wait makes it return through its catch, so no
			// stale reader stays behind.
			mThread.interrupt();
			mThread = null;
			FPLogUtil.d(TAG, "bleCommRead.end mThread.interrupt():");
		}
		// Cleared so that a later read waits again instead of returning at once.
		READFINISH = false;
		return status;
	}
	
	

	private class Writeable implements Runnable {
		byte[] buff = null;
		int len = 0;
		int timeout =0;
		
		public Writeable(byte[] buff,int len,int timeout)
		{
			this.buff = buff;
			this.len = len;
			this.timeout= timeout;
		}
		
		public void run() {
			FPLogUtil.d(TAG, "btCommWrite....");
			// Logs the first 14 bytes, or fewer when len is shorter.
			for(int i=0;i<14 && i<len;i++)
			{
				FPLogUtil.d(TAG, "Write...buff="+FPutil.bytehex(buff[i]));
			}
			// Stores into the outer status field, which bleCommWrite returns after join.
			status = BLEComm.this.writeRXCharacteristic(buff, len, timeout);
		}
	}
	
	/**
	 * Sends value in 30-byte chunks. Example: len 70 gives t = 70, 40, 10, -20, so it writes 30,
	 * 30 and 10 bytes and then stops. len 60 stops when t = 0 after two chunks. len 0 writes
	 * nothing and returns -1, because status stays false.
	 */
	public int writeRXCharacteristic(byte[] value, int len, int timeout) {
		int i=0,n=0,t=0;
		FPLogUtil.i(TAG, "writeRXCharacteristic....start len="+len);
	    // The link may drop, and bleCommClose clear mBluetoothGatt, while this writes.
	    BluetoothGatt gatt = mBluetoothGatt;
	    if (gatt == null) {
	        FPLogUtil.i(TAG, "writeRXCharacteristic not connected!");
	        return -1;
	    }
	    BluetoothGattService RxService = gatt.getService(BLEUartService.RX_SERVICE_UUID);
	    FPLogUtil.i(TAG, "writeRXCharacteristic..mBluetoothGatt="+ gatt);
	    if (RxService == null) {
	        FPLogUtil.i(TAG, "Rx service not found!");
	        return -1;
	    }
	    BluetoothGattCharacteristic UartTxChar = RxService.getCharacteristic(BLEUartService.UART_TX_CHAR_UUID);
	    if (UartTxChar == null) {
	        FPLogUtil.i(TAG, "writeRXCharacteristic Rx charateristic not found!");
	        return -1;
	    }
	    boolean status = false;
		int total = len;
		int offset = 30;
		byte[] writeBuffer = null;
		for (i=0;;i++) {
			t=total-i*offset;
			FPLogUtil.i(TAG, String.format("write  i=%d t=%d \n", i, t));
			if(t < offset) {
				if(t > 0 && t <offset) 
				{
					writeBuffer = new byte[t];
					for(n=0;n<t;n++) {
						writeBuffer[n]=value[(i*offset)+n];
					}
			    }else{
			    	FPLogUtil.i(TAG, "writeRXCharacteristic...write.....finish!");
			    	break;
				}
			}
			else {
			    writeBuffer = new byte[offset];
			    for(n=0;n<offset;n++) {
				    writeBuffer[n]=value[(i*offset)+n];
			    }
			}
			
			FPLogUtil.i(TAG, "writeRXCharacteristic.data="+FPutil.byte2HexString(writeBuffer, 0, writeBuffer.length));
			// The default write type asks for a response, which is what triggers
			// onCharacteristicWrite for each chunk.
			UartTxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			UartTxChar.setValue(writeBuffer);
			status = gatt.writeCharacteristic(UartTxChar);
			FPLogUtil.i(TAG, "writeRXCharacteristic write UartRxChar - status="+status);
			// A chunk that could not be written ends the transfer: no callback comes for it.
			if (!status)
				break;
			// For payloads over 30 bytes, each chunk waits for its write callback or for timeout
			// (0 waits until notified), then sleeps 50 ms before the next chunk. Shorter payloads
			// are a single chunk and do not wait.
			if(len > MAX_WRITH){
		        while(true)
		        {
		            if(WRITEFINISH)
		                break;

		            synchronized(lockObject){            
		                try {             
		                    // checked again under the lock, so a callback that came first is not missed
		                    if (!WRITEFINISH)
		                        lockObject.wait(timeout);            
		                    try {
		                        Thread.sleep(50);
		                        // Set whether woken or timed out, so the loop ends after one wait.
		                        // It is cleared below for the next chunk.
		                        WRITEFINISH = true;
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                }catch (InterruptedException e) {
		                    e.printStackTrace();
		                }            
		                FPLogUtil.d(TAG, "bleCommwrite.write WAIT... !");
		            }
		        }
		        WRITEFINISH = false;
			}
		}
		// false once a chunk could not be written, as the loop stops there
		return status?0:-1;
	}


	/**
	 * Write data to the device over BLE
	 * @param buff [in]  Memory buffer write data to
	 * @param len [in] Write the data length
	 * @param timeout Wait time
	 * @return Error codes
	 */
	public synchronized int bleCommWrite(byte[] buff,int len,int timeout) {
		// Synchronized with bleCommRead on this instance, while the callbacks use only lockObject,
		// so they never block on this monitor. READFINISH is cleared first, so a reply arriving
		// during the write is what a following bleCommRead sees.
		FPLogUtil.d(TAG, "bleCommWrite....start");
		status = 0;
		READFINISH = false;
		WRITEFINISH = false;
		Writeable mWriteable = new Writeable(buff,len,timeout);
		Thread mThread = new Thread(mWriteable);
		mThread.start();
		try {
			// No join timeout here. The wait is bounded only by the per-chunk waits inside
			// writeRXCharacteristic.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			status = -1037;
		}

		if (mThread != null){
			mThread.interrupt();			
			mThread = null;
			FPLogUtil.d(TAG, "btCommWrite.end mThread.interrupt(): READFINISH="+READFINISH);
		}
		WRITEFINISH = false;
		// Reset so that onCharacteristicWrite no longer notifies until setBLEDatainfo sets a new
		// length.
		NEEDWRITELEN = 0;
		return status;
	}
	

	/**
	 * Determine whether the device has been connected
	 * @return true represents has been connected, otherwise failure
	 */
	public boolean bleIsConnect()
	{
		FPLogUtil.d(TAG, "bleIsConnect....start");
		// True only from a successful descriptor write until a disconnect, a close through
		// bleCommClose or a FAILED state.
		return mConnectionState == UART_PROFILE_CONNECTED;
	}
		

	/**
	 * Close the BLE connection
	 * @return Error Codes
	 */
	public int bleCommClose() {
		// Also called from onConnectionStateChange on disconnect. It always returns 0.
		FPLogUtil.d(TAG, "bleCommClose....start");
		disconectBLE();
		FPLogUtil.d(TAG, "bleCommClose....end");
		return 0;
	}

	
}
