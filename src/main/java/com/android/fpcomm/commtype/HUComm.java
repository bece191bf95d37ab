/*
 * Drives a USB fingerprint device from the Android host side, speaking the USB mass-storage
 * bulk-only protocol over its bulk endpoints. The expected call order starts with getInstance and
 * AuthorizeDevice, which finds an attached device with an accepted vendor ID and either adopts it
 * or asks the user for permission. WaitForInterfaces then waits until mDevice is set,
 * openDeviceCon picks endpoints and claims interface 0, USBSCSIWrite or USBSCSIRead may be called
 * any number of times, and closeUsbDevice ends the session. Each SCSI call sends a 31-byte command
 * block, moves the data in packet-sized chunks, then reads and checks a 13-byte status block.
 * Device, connection, interface and endpoints live in static fields shared by every instance.
 */
package com.android.fpcomm.commtype;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.FPutil;

import java.util.HashMap;

public class HUComm 
{
	private final static String TAG = HUComm.class.getSimpleName();
    /**
     * Main-thread handler; checkUsbDriveID posts its toast through it so the toast shows on the UI
     * thread even when the caller runs on another thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
	
	/**
	 * Vendor IDs accepted by both enumerateDevice and the broadcast receiver; a device with any
	 * other vendor ID is ignored.
	 */
	private static int vid1 = 0x2009;
	private static int vid2 = 0x0483;
	
	private static HUComm mUsbComm = null;

	private Context mContext=null;
	
	/**
	 * Action of the permission broadcast. permissionIntent sends it and mUsbReceiver listens for
	 * it, so both must use this same string.
	 */
	private final static String ACTION_USB_PERMISSION = "com.garvarel.FingerDevice.USB_PERMISSION";
	
	private static UsbManager mDevManager;
	
	private PendingIntent permissionIntent = null;
	private IntentFilter filter = null;

	private static UsbInterface intf;
	
	private static UsbDeviceConnection connection = null;
	
	/**
	 * mDevice is set by checkUsbDriveID or a permission grant, cleared by a denial or
	 * closeUsbDevice, and polled by WaitForInterfaces. mTempDevice holds the last device found by
	 * enumerateDevice, whether or not it is permitted yet.
	 */
	private static UsbDevice mDevice = null;
	private static UsbDevice mTempDevice = null;
	
	private static UsbEndpoint endpoint_IN;
	private static UsbEndpoint endpoint_OUT;
	private static UsbEndpoint endpoint_INT;
	
	/**
	 * Set by getUsbInterface. UsbBulkSend and UsbBulkReceive divide by these, so they must be
	 * nonzero before any transfer; a zero divisor throws ArithmeticException.
	 */
	private static int m_nEPInSize = 0;
	private static int m_nEPOutSize = 0;
	

    /**
     * WaitForInterfaces compares this against differences of FPutil.getTickCount.
     */
    private static long TIMEOUT = 60000;// 60秒
	/**
	 * Registers mUsbReceiver for permission, attach and detach broadcasts, so the receiver is
	 * active from construction until closeUsbDevice unregisters it.
	 */
	public HUComm(Context mContext) 
	{
		this.mContext = mContext;

		mDevManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

	    permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    filter = new IntentFilter(ACTION_USB_PERMISSION);
	    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED );
	    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED );
	    mContext.registerReceiver(mUsbReceiver, filter);

		FPLogUtil.d(TAG,"HostUsbComm...  " );
	}
	
	/**
	* 
	* 描述：等待设备授权或者超时
	* @return 授权成功返回0，超时返回-1041
	*/
    public int WaitForInterfaces() {
        // Spins without sleeping and occupies the calling thread. A receiver registered without a
        // handler runs on the main thread, so calling this from the main thread holds back the
        // grant broadcast and the loop can end only by timeout. If checkUsbDriveID already found
        // permission, mDevice is set and the loop is skipped.
        FPLogUtil.d(TAG,"WaitForInterfaces start\n" );
        long StartTime = FPutil.getTickCount();
        while (mDevice == null) {
            long CurrentTime = FPutil.getTickCount();
            if (CurrentTime - StartTime > TIMEOUT) {
            	FPLogUtil.d(TAG,"WaitForInterfaces 超时取消\n" );

                return -1041;
            }
            FPLogUtil.d(TAG,"WaitForInterfaces Wait。。。。\n" );
        }
        FPLogUtil.d(TAG,"WaitForInterfaces end\n" );

        return 0;
    }
    
     /**
      * Only intents carrying a device with an accepted vendor ID pass the first checks. The attach
      * action is registered but matches neither branch, so it has no effect.
      */
     private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
             
             UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
             if(device == null)
            	 return;
             if(device.getVendorId() != vid1 && device.getVendorId() != vid2 )
            	 return;
             if (ACTION_USB_PERMISSION.equals(action)) 
             {
                 synchronized (this) 
                 {
                     // A grant stores the device for WaitForInterfaces and openDeviceCon. A denial
                     // clears mDevice, so a pending wait runs on until its timeout.
                     if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
                     {
                        	 FPLogUtil.d(TAG, "Authorize permission success! ");
            				if (FPutil.isChineseLocale()) {
								FPLogUtil.ToastD(HUComm.this.mContext, "指纹设备授权成功");
							} else {
								FPLogUtil.ToastD(HUComm.this.mContext, "Authorization Successful");
							}

                        	 mDevice = device;
                     }
                     else 
                     {
                         FPLogUtil.d(TAG, "permission denied for device " );
            				if (FPutil.isChineseLocale()) {
								FPLogUtil.ToastD(HUComm.this.mContext, "指纹设备授权失败");
							} else {
								FPLogUtil.ToastD(HUComm.this.mContext, "Authorization Failed");
							}

                 		mDevice = null;
                     }
                 }
             }
             else if ( UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) ) {
            	 FPLogUtil.d(TAG, "Device Has Detached");

    				if (FPutil.isChineseLocale()) {
						FPLogUtil.ToastD(HUComm.this.mContext, "设备已经断开");
					} else {
						FPLogUtil.ToastD(HUComm.this.mContext, "Device Has Detached");
					}

            	// closeUsbDevice also unregisters this receiver. The next AuthorizeDevice registers
            	// it again.
            	closeUsbDevice();
            }
         }
     };	
     
 	/**
 	 * Lazy, unsynchronized singleton. The Context of the first call is kept, and later calls get
 	 * that instance whatever context they pass.
 	 */
 	public static HUComm getInstance(Context context) {
		if (mUsbComm == null) {
			mUsbComm = new HUComm(context);
		}
		return mUsbComm;

	}     
     
	 /*
	  * 授权设备
	  */
	public int AuthorizeDevice(String mCommPt) {
		// After closeUsbDevice, both fields are null, so authorizing can run again.
		if (connection != null && mDevice != null){ // 已经授权并连接
			return -1039;
		}
		if (mDevManager == null){ // 平台不支持
			FPLogUtil.d(TAG,"平台不支持  " );
			return -2091;
		}
		// closeUsbDevice unregisters the receiver, so it is registered anew, once, for this open;
		// else the permission answer and a detach would go unseen
		try {
			mContext.unregisterReceiver(mUsbReceiver);
		} catch (IllegalArgumentException e) {
			FPLogUtil.d(TAG, e.toString());
		}
		mContext.registerReceiver(mUsbReceiver, filter);
		// Returns 0 as soon as a matching device is found, even while permission is still pending.
		// A 0 here therefore does not mean mDevice is ready, and callers follow with
		// WaitForInterfaces.
		return checkUsbDriveID();
	}

	private boolean enumerateDevice() {
		// Takes the first matching device in the map's iteration order. With two matching devices
		// attached, HashMap order decides which one is used.
		HashMap<String, UsbDevice> deviceList = mDevManager.getDeviceList();
		boolean device_flag = false;

		for (UsbDevice device : deviceList.values()) {

			int  VendorId = device.getVendorId();
			int  ProductId = device.getProductId();
			
			FPLogUtil.d("USBDriver", " getVendorId()" + VendorId  + " getProductId" + ProductId);

			if (VendorId == vid1 || VendorId == vid2) {
				device_flag = true;
				mTempDevice = device;
				FPLogUtil.d("USBDriver", "枚举设备成功");
				break;
			}
		}

		return device_flag;
	}

	private int checkUsbDriveID() {
		if (enumerateDevice()) {
			// If permission is already held, the device is adopted at once. Otherwise
			// requestPermission shows the system prompt, and the answer arrives later as
			// ACTION_USB_PERMISSION through mUsbReceiver.
			if (mTempDevice != null && mDevManager.hasPermission(mTempDevice)) {
				FPLogUtil.d(TAG, "fingerprint Has authorized ");
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (FPutil.isChineseLocale()) {
							FPLogUtil.ToastD(HUComm.this.mContext, "设备已经授权");
						} else {
							FPLogUtil.ToastD(HUComm.this.mContext,
									"Device Has Authorized");
						}

					}

				});
				
				mDevice = mTempDevice;
			} else {
				mDevManager.requestPermission(mTempDevice, permissionIntent);
			}
			return 0;
		}
		connection = null;
		return -1083;
	}

	
	private boolean getUsbInterface() 
	{
		if(mDevice==null)
		{
	    	FPLogUtil.d(TAG, "getInterface mDevice error ");
			return false;
		}
				
		// When the device reports no interfaces, interface 0 of configuration 0 is used; otherwise
		// interface 0 of the device. Only this one interface is claimed and used by later
		// transfers.
		if(mDevice.getInterfaceCount() < 1 ) {
	    	FPLogUtil.d(TAG, "could not find interface---1");
	    	if(mDevice.getConfigurationCount() < 1)
	    	{

		    	FPLogUtil.d(TAG, "could not find Configuration");
		    	return false;
	    	}
	    	UsbConfiguration mUsbConfiguration = mDevice.getConfiguration(0);
	    	if(mUsbConfiguration.isRemoteWakeup())
	    		FPLogUtil.d(TAG, "yes RemoteWakeup");
	    	else
	    		FPLogUtil.d(TAG, "no RemoteWakeup");
	    	if(mUsbConfiguration.getInterfaceCount() < 1) {
	    		FPLogUtil.d(TAG, "could not find interface---2");
				return false;
			}
			FPLogUtil.d(TAG,"mUsbConfiguration interface count=" + mUsbConfiguration.getInterfaceCount());
			intf = mUsbConfiguration.getInterface(0);
		}
		else
		{
			FPLogUtil.d(TAG,"interface count=" + mDevice.getInterfaceCount());	
			intf = mDevice.getInterface(0);
		}

		if(intf.getEndpointCount() == 0)
		{
	    	FPLogUtil.d(TAG, "could not find endpoint" + intf.getEndpointCount());
			return false;
		}
		
		String ep_str = null;
		// Endpoints are sorted by type and direction, and when several of one kind exist, the last
		// one scanned is kept. The method returns true even if no bulk endpoint turned up, leaving
		// the earlier static values in place.
		for(int i = 0; i < intf.getEndpointCount(); i++ )
		{
			UsbEndpoint ep = intf.getEndpoint(i);
			ep_str =  String.format("0x%02X", ep.getAddress() );
			FPLogUtil.d(TAG, ep_str);
			
			if(intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) // bulk
			{
				FPLogUtil.d(TAG, "Bulk Endpoint");
				if(intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) // dir_in
				{
					endpoint_IN = intf.getEndpoint(i);
					FPLogUtil.d(TAG," getEndpoint endpoint_IN=" + endpoint_IN);
					m_nEPInSize = endpoint_IN.getMaxPacketSize();
				}
				else if(intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT)
				{
					endpoint_OUT = intf.getEndpoint(i);
					FPLogUtil.d(TAG," getEndpoint endpoint_OUT=" + endpoint_OUT);
					m_nEPOutSize = endpoint_OUT.getMaxPacketSize();
				}
			}
			else if(intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
			{
				endpoint_INT = intf.getEndpoint(i);
				FPLogUtil.d(TAG," getEndpoint endpoint_INT=" + endpoint_INT);
			}
			else
			{
				FPLogUtil.d(TAG, "Not Endpoint or other Endpoint ");
			}
		}
		
		FPLogUtil.d(TAG,"Endpoint ok m_nEPInSize=" + m_nEPInSize + " m_nEPOutSize=" + m_nEPOutSize);

		return true;
	}
	
	
	public int openDeviceCon()
	{		
		if( !getUsbInterface() )
		{
	    	FPLogUtil.d(TAG, "openDeviceCon mDevice error ");
			return -1;
		}
		else
		{
	    	FPLogUtil.d(TAG, "openDeviceCon mDeviceName=" + mDevice.getDeviceName());
	    	connection = mDevManager.openDevice(mDevice);
	    	if( connection != null)
	    	{
		    	FPLogUtil.d(TAG, "open connection success!");
		    	// Claims with force, so a kernel driver bound to the interface is detached; the
		    	// boolean result is not checked.
		    	connection.claimInterface(intf, true);
	    	}
	    	else
	    	{ 
		    	FPLogUtil.d(TAG, "finger device open connection FAIL");
				connection = null;
				return -1;
	    	}
		}

		return 0;
	}

	
	
	/**
	 * USB 发送命令
	 */
	private int send_mass_storage_command(UsbEndpoint endpoint,
			 byte lun, byte[] cdb,  byte cdb_len,
			byte transfer_direction,  int data_length, int nTimeOut, int[] ret_tag) {
		if (null == cdb) {
			FPLogUtil.d(TAG, "send_mass_storage_command: cdb cannot NULL");
			return -2081;
		}

		// The tag is always 1. It is handed back through ret_tag[0] so that
		// get_mass_storage_status can require the status block to echo it.
		int tag = 1;
		// Command block layout: a 4-byte signature, the tag at bytes 4 to 7, the data length at 8
		// to 11, flags at 12, the LUN at 13, the CDB length at 14 and the CDB from byte 15, which
		// leaves room for 16 CDB bytes.
		byte[] cbw = new byte[31];
		final int CBW_LENGTH = cbw.length;
		cbw[0] = 'U';
		cbw[1] = 'S';
		cbw[2] = 'B';
		cbw[3] = 'C';

		ret_tag[0] = tag;

		byte[] tagby = new byte[4];
		tagby = FPutil.intToByteArray(tag);
		// The four bytes from FPutil.intToByteArray are stored in reverse order; the data length
		// below is stored the same way.
		cbw[4] = tagby[3];
		cbw[5] = tagby[2];
		cbw[6] = tagby[1];
		cbw[7] = tagby[0];

		// DATA Transfer Length
		byte[] lenby = new byte[4];
		lenby = FPutil.intToByteArray(data_length);
		cbw[8] = lenby[3];
		cbw[9] = lenby[2];
		cbw[10] = lenby[1];
		cbw[11] = lenby[0];

		// Direction (Device to Host / Host to Device)
		cbw[12] = transfer_direction;

		cbw[13] = lun;

		// CDB Length
		cbw[14] = cdb_len;

		FPutil.memcpy(cbw, 15, cdb, 0, cdb_len);
		int result = 0;
		int i = 0;
		// A result of -2088 claims the interface again and resends the whole block, for at most 5
		// attempts. Any other result ends the loop, and only a full 31-byte transfer counts as
		// success.
		do {
			if (connection == null) {
				FPLogUtil.d(TAG, "send_mass_storage_command: connection == null");
				return -1;

			}
			result = connection.bulkTransfer(endpoint, cbw, CBW_LENGTH,
					nTimeOut);
			if (result == -2088) {
				FPLogUtil.d(TAG, "result == USB_ERROR_PIPE failed! result= " + result);
				connection.claimInterface(intf, true);
			}
			i++;
		} while ((result == -2088) && (i < 5));
		if (result != CBW_LENGTH) {
			FPLogUtil.d(TAG, "send_mass_storage_command : sent " + result
					+ " bytes (expected " + CBW_LENGTH + ")");
			return -1;
		}
		FPLogUtil.d(TAG, "send_mass_storage_command: sent " + cdb_len
				+ " CDB bytes  %d cbw bytes " + result);
		return 0;

	}

	private int get_mass_storage_status(UsbEndpoint endpoint, int nTimeOut,
			int  expected_tag) {
		// Status block layout: the tag is read from byte 4, the residue from byte 8 and the status
		// from byte 12.
		byte[] CSW = new byte[13];
		final int CSW_LENGTH = CSW.length;
		int result = 0;
		int i = 0;

		do {
			result = connection.bulkTransfer(endpoint, CSW, CSW_LENGTH,
					nTimeOut);
			if (result == -2088) {
				FPLogUtil.d(TAG, "result == USB_ERROR_PIPE failed!\n");
				connection.claimInterface(intf, true);
			}
			i++;
		} while ((result == -2088) && (i < 5));

		if (result != CSW_LENGTH) {
			FPLogUtil.d(TAG, "get_mass_storage_status : sent " + result
					+ " bytes (expected " + CSW_LENGTH + ")");
			return -1;
		}

		int dCSWTag = FPutil.unsigned4BytesToInt(CSW, 4);
		if (dCSWTag != expected_tag) {

			FPLogUtil.d(TAG, "get_mass_storage_status 3: mismatched tags (expected "
					+ expected_tag + ", received " + dCSWTag + ")");
			return -1;
		}
		// CSW[12] is a signed byte, so status values above 127 become negative and take the
		// default branch, returning -1.
		int bCSWStatus = CSW[12];
		if (bCSWStatus == 0) {
			FPLogUtil.d(TAG, "Mass Storage Status 4 Success\n");
		} else {
			FPLogUtil.d(TAG, "Mass Storage Status FAILED 4 bCSWStatus=" + bCSWStatus);
		}
		switch (bCSWStatus) {
		case 0:
		// no error
		break;
		case 1: // meaning that the command failed somehow
			FPLogUtil.d(TAG, "meaning that the command failed somehow 6.\n");
			return -2;
		default: // the command couldn't be understood
			FPLogUtil.d(TAG, " the command couldn't be understood 7.\n");
			return -1;
		}

		// The residue is only logged and does not affect the result.
		int dCSWDataResidue  = FPutil.unsigned4BytesToInt(CSW, 8);
		FPLogUtil.d(TAG, "dCSWDataResidue=" + dCSWDataResidue + " success exit");

		return 0;
	}

	// libusb error code
	private int Error_CHECK(int errcode)
	{
		int error = 0 ;
		// Callers pass -99 when the status block reports a failed command, so that case gets its
		// own code instead of the shift.
		if(errcode == -99)
		{
			
			switch(errcode)
			{
				case -99:
					error = -1099 ;
					break;
			}
		}
		else
		{
			// Other codes are shifted by -2079, e.g. -1 becomes -2080 and a short count of 30
			// becomes -2049; -99 becomes -1099 above.
			error = errcode - 2079;
		}
		
		FPLogUtil.d(TAG, "Error_CHECK error=" + error);

		return error;
	}

	public int USBSCSIWrite(byte[] CDB, int nCDBLen, byte[] CmdBuf,
			 int CmdLength, int nTimeOut) {
		// Only element 0 is used, as the out-parameter for the tag chosen by
		// send_mass_storage_command.
		int[] expected_tag = new int[4];
		FPLogUtil.d(TAG, "USBSCSIWrite..........start CmdLength=" + CmdLength);

		int result = 0;
		int size =  0;
		byte lun = 0;
		// Flags byte 0 marks host-to-device, with CmdLength as the data length. Next, the payload
		// goes out through UsbBulkSend and the status block is read on the IN endpoint. A failed
		// block send returns -1, which Error_CHECK turns into -2080.
		result = send_mass_storage_command(endpoint_OUT, lun, CDB,
				(byte) nCDBLen, (byte) 0, CmdLength, nTimeOut, expected_tag);
		if (result == 0) {

			result = UsbBulkSend(CmdBuf, CmdLength, nTimeOut);
			if (result != 0) {
				FPLogUtil.d(TAG, "USBSCSIWrite 1.....failed.....result=" + result);

				// UsbBulkSend has converted its code already
				return result;
			}
			FPLogUtil.d(TAG," USBSCSIWrite  libusb_bulk_transfer sent=" + size
					+ "bytes CmdLength=" + CmdLength);

			result = get_mass_storage_status(endpoint_IN, nTimeOut,
					expected_tag[0]);
			if (result != 0) {
				// Mapping -2 to -99 makes Error_CHECK return -1099 for a device-reported command
				// failure, while a -1 from the status check becomes -2080.
				if (result == -2) // meaning that the command failed somehow
					result = -99;

				FPLogUtil.d(TAG, "USBSCSIWrite 2.....failed.....result=" + result);

				return Error_CHECK(result);
			}
			FPLogUtil.d(TAG, "USBSCSIWrite 4.....successful.....esult=" + result);
			return result;
		}

		FPLogUtil.d(TAG, "USBSCSIWrite 3.....failed.....result=" + result);

		return Error_CHECK(result);
	}

	public int USBSCSIRead(byte[] CDB, int nCDBLen, byte[] RspBuf,
			 int RspLength, int nTimeOut) {
		int[] expected_tag = new int[4]; 
		FPLogUtil.d(TAG, "USBSCSIWrite..........start RspLength=" + RspLength);

		int result = 0;
		int size =  0;
		byte lun = 0;
		// Follows the same three steps as USBSCSIWrite. Here flags byte 0x80 marks device-to-host,
		// and RspLength bytes are read into RspBuf through UsbBulkReceive before the status block.
		result = send_mass_storage_command(endpoint_OUT, lun, CDB,
				(byte) nCDBLen, (byte) 0x80, RspLength, nTimeOut, expected_tag);
		if (result == 0)
		{
			result = UsbBulkReceive(RspBuf, RspLength, nTimeOut);
			if(result != 0) 
			{
				FPLogUtil.d(TAG, "USBSCSIRead 1....failed......result=" + result);
				// UsbBulkReceive has converted its code already
				return result;				
			}
			
			FPLogUtil.d(TAG," USBSCSIRead  libusb_bulk_transfer receive=" + size
					+ " bytes nLength=" + RspLength);

			result = get_mass_storage_status(endpoint_IN, nTimeOut,
					expected_tag[0]);
			if(result != 0)
			{
				if(result == -2) // meaning that  the command failed somehow
					result = -99;
								
				FPLogUtil.d(TAG,"USBSCSIRead 2....failed......result=" + result);

				return Error_CHECK(result);				
			}
			
			FPLogUtil.d(TAG,"USBSCSIRead 4.....successful.....result=" + result);
			return result;
		}

		FPLogUtil.d(TAG,"USBSCSIRead 3.....failed.....result=" + result);

		return Error_CHECK(result);

	}


	/**
	 * USB发送数据
	 */
	private int UsbBulkSend(byte[] pBuf, int nLen, int nTimeOut) {
		// Splits nLen into full packets plus a remainder. For example, nLen 1000 with 512-byte
		// packets gives n = 1 and r = 488: one 512-byte and one 488-byte transfer. Each chunk is
		// copied into tmpByte first because bulkTransfer here always starts at offset 0.
		byte[] tmpByte = new byte[m_nEPOutSize];

		int n = nLen / m_nEPOutSize;
		int r = nLen % m_nEPOutSize;

		int i = 0;
		for (i = 0; i < n; i++) {
			// If the connection is cleared during the loop, for instance by closeUsbDevice from
			// the detach broadcast, the send stops with -1037.
			if (connection == null) {
				return -1037;
			}
			FPutil.memcpy(tmpByte, 0, pBuf, i * m_nEPOutSize, m_nEPOutSize);
			int w_nRet = connection.bulkTransfer(endpoint_OUT, tmpByte,
					m_nEPOutSize, nTimeOut);
			if (w_nRet != m_nEPOutSize) {
				FPLogUtil.d(TAG, "UsbBulkSend ....failed......result=" + w_nRet);

				return Error_CHECK(w_nRet);
			}
		}

		if (r > 0) {
			if (connection == null) {
				return -1037;
			}
			FPutil.memcpy(tmpByte, 0, pBuf, i * m_nEPOutSize, r);
			int w_nRet = connection.bulkTransfer(endpoint_OUT, tmpByte, r,
					nTimeOut);
			if (w_nRet != r) {
				FPLogUtil.d(TAG, "UsbBulkSend ....failed......result=" + w_nRet);

				return Error_CHECK(w_nRet);

			}
		}
		return 0;
	}
	
	/**
	 * 接收USB数据
	 */
	private int UsbBulkReceive(byte[] pBuf, int nLen, int nTimeOut) {
		// Mirrors UsbBulkSend. Full IN packets are read into tmpByte and copied to pBuf at i times
		// the packet size. The remainder r then lands right after them, because i equals n once
		// the loop ends. pBuf must hold at least nLen bytes.
		byte[] tmpByte = new byte[m_nEPInSize];
		int n = nLen / m_nEPInSize;
		int r = nLen % m_nEPInSize;
		int count = 1000;
		while (count-- > 0);
		int i = 0;
		for (i = 0; i < n; i++) {
			if (connection == null) {
				return -1037;
			}
			int w_nRet = connection.bulkTransfer(endpoint_IN, tmpByte,
					m_nEPInSize, nTimeOut);
			if (w_nRet != m_nEPInSize) {
				FPLogUtil.d(TAG, "UsbBulkReceive ....failed......result=" + w_nRet);

				return Error_CHECK(w_nRet);
			}
			FPutil.memcpy(pBuf, i * m_nEPInSize, tmpByte, 0, m_nEPInSize);

		}
		if (r > 0) {
			if (connection == null) {
				return -1037;
			}

			int w_nRet = connection.bulkTransfer(endpoint_IN, tmpByte, r,
					nTimeOut);
			if (w_nRet != r)
			{
				FPLogUtil.d(TAG, "UsbBulkReceive ....failed......result=" + w_nRet);

				return Error_CHECK(w_nRet);
			}
			FPutil.memcpy(pBuf, i * m_nEPInSize, tmpByte, 0, r);

		}
		return 0;
	}

	/**
	 * Reports only whether a connection object is held and does not query the device.
	 */
	public boolean usbIsConnect() {
		if (connection == null)
			return false;
		return true;
	}

	// 关闭设备并注销广播接收器
	public int closeUsbDevice() {
		// Releases the device only when connection, interface and device are all set; otherwise
		// the static fields stay as they are. The receiver is unregistered in every case, so
		// detach and permission broadcasts go unseen until AuthorizeDevice registers it again.
		if (connection != null && intf != null && mDevice != null) {
			connection.releaseInterface(intf);
			connection.close();
			connection = null;
			mDevice = null;
			intf = null;
			FPLogUtil.d(TAG,"CLOSE 1" );
		}

		try{
			mContext.unregisterReceiver(mUsbReceiver) ;
		}catch(IllegalArgumentException e ){
			FPLogUtil.d(TAG,e.toString()  );
			
		}
		FPLogUtil.d(TAG,"CLOSE  2" );

		return 0;
	}
}
