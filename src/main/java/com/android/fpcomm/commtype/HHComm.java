/*
 * Finds a USB device with one of two vendor IDs, gets the user's permission for it, opens its
 * first interface and exchanges packets over its IN and OUT endpoints. The calls run in order:
 * AuthorizeDevice looks for the device and either takes it at once or asks for permission, and the
 * broadcast receiver records the answer in the static mDevice. WaitForInterfaces then polls until
 * mDevice is set, openDeviceCon picks the endpoints and opens the connection, USBSCSIWrite and
 * USBSCSIRead move data, and closeUsbDevice releases everything. The device, connection,
 * interface, endpoints and pending request are static fields shared by all these steps. Failures
 * come back as negative codes, many of them mapped through Error_CHECK.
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
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;

import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.FPutil;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class HHComm {
	private static final String TAG = HHComm.class.getSimpleName();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The two vendor IDs accepted by enumerateDevice and by the broadcast receiver; devices with
	 * any other vendor ID are ignored.
	 */
	private static int vid1 = 0x2009; // 8201
	private static int vid2 = 0x0483; // 1155
	private static HHComm mUsbComm = null;
	private Context mContext = null;

	private static final String ACTION_USB_PERMISSION = "com.garvarel.FingerDevice.USB_PERMISSION";
	private static UsbManager mDevManager;
	private PendingIntent permissionIntent = null;
	private IntentFilter filter = null;
	private static UsbInterface intf;
	private static UsbDeviceConnection connection = null;
	private static UsbDevice mDevice = null;
	private static UsbRequest request = null;
	private static UsbDevice mTempDevice = null;

	/**
	 * Set by getUsbInterface; each send and receive uses them, so openDeviceCon must succeed
	 * first.
	 */
	private static UsbEndpoint  endpoint_IN, endpoint_OUT, endpoint_INT;
	/**
	 * Maximum packet sizes of the chosen endpoints. They stay 0 until getUsbInterface finds an
	 * endpoint for that direction, and every transfer sends or reads buffers of exactly these
	 * sizes.
	 */
	private static int m_nEPInSize = 0, m_nEPOutSize = 0;

	/**
	 * Measured in the units returned by FPutil.getTickCount, because WaitForInterfaces compares it
	 * against differences of that value.
	 */
	private static long TIMEOUT = 60000;

	/**
	 * Spins without sleeping until mDevice is set, either directly by checkUsbDriveID or by the
	 * receiver when permission is granted. The receiver runs on the main thread, so this must be
	 * called from another thread while a permission answer is pending. Returns 0 once a device is
	 * present, or -1041 after TIMEOUT.
	 */
	public int WaitForInterfaces() {
		FPLogUtil.d(TAG, "WaitForInterfaces start\n");
		long StartTime = FPutil.getTickCount();
		while (true) {
			if (mDevice != null)
				break;
			if (FPutil.getTickCount() - StartTime > TIMEOUT) {
				FPLogUtil.d(TAG, "WaitForInterfaces 超时取消\n");
				return -1041;
			}
			FPLogUtil.d(TAG, "WaitForInterfaces Wait。。。。\n");
		}
		FPLogUtil.d(TAG, "WaitForInterfaces end\n");
		return 0;
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device == null)
				return;
			// Broadcasts for devices of other vendors are dropped before the action is checked. An
			// attach broadcast passes this check but matches neither branch, so it changes
			// nothing.
			if (device.getVendorId() != vid1
					&& device.getVendorId() != vid2) {
				return;
			}
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						FPLogUtil.d(TAG, "Authorize permission success! ");
						if (FPutil.isChineseLocale()) {
							FPLogUtil.ToastD(mContext, "指纹设备授权成功");
						} else {
							FPLogUtil.ToastD(mContext, "Authorization Successful");
						}
						// Setting mDevice is what releases a waiting WaitForInterfaces; a denial
						// clears it, so the wait runs until it times out.
						mDevice = device;
					} else {
						FPLogUtil.d(TAG, "permission denied for device ");
						if (FPutil.isChineseLocale()) {
							FPLogUtil.ToastD(mContext, "指纹设备授权失败");
						} else {
							FPLogUtil.ToastD(mContext, "Authorization Failed");
						}
						mDevice = null;
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				FPLogUtil.d(TAG, "Device Has Detached");
				if (FPutil.isChineseLocale()) {
					FPLogUtil.ToastD(mContext, "设备已经断开");
				} else {
					FPLogUtil.ToastD(mContext, "Device Has Detached");
				}
				// closeUsbDevice also unregisters this receiver; the next AuthorizeDevice
				// registers it again.
				closeUsbDevice();
			}
		}
	};

	/**
	 * Registers the receiver at once, so permission and detach broadcasts are heard even before
	 * AuthorizeDevice runs. The UsbManager is stored in a static field that each construction
	 * overwrites.
	 */
	public HHComm(Context context) {
		mContext = context;
		mDevManager = (UsbManager) mContext
				.getSystemService(Context.USB_SERVICE);
		permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
				ACTION_USB_PERMISSION), 0);// 打开一个广播意图
		filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// 注册接受广播信息
		mContext.registerReceiver(mUsbReceiver, filter);
		FPLogUtil.d(TAG, "HHComm...  ");
	}

	/**
	 * Keeps the first instance and the context it was built with; later contexts passed here are
	 * ignored.
	 */
	public static HHComm getInstance(Context context) {
		if (mUsbComm == null) {
			mUsbComm = new HHComm(context);
		}
		return mUsbComm;
	}
	/**
	 * Returns -1039 when a connection and device are already open, -2091 when there is no USB
	 * service, and otherwise the result of checkUsbDriveID. A 0 result does not mean the device
	 * can be used yet; that comes when mDevice is set.
	 */
	public int AuthorizeDevice(String mCommPt) {
		if (connection!=null && mDevice!=null){
			return -1039;
		}
		if (mDevManager == null) {
			FPLogUtil.d(TAG, "平台不支持  ");
			return -2091;
		}
		// closeUsbDevice unregisters the receiver, so it is registered anew, once, for this open;
		// else the permission answer and a detach would go unseen
		try {
			// Unregistering first, and ignoring the exception thrown when the receiver is not
			// registered, keeps exactly one registration whether or not closeUsbDevice ran before.
			mContext.unregisterReceiver(mUsbReceiver);
		} catch (IllegalArgumentException e) {
			FPLogUtil.d(TAG, e.toString());
		}
		mContext.registerReceiver(mUsbReceiver, filter);
		return checkUsbDriveID();
	}

	/**
	 * Returns true for the first matching device in the map's iteration order and stores it in
	 * mTempDevice. When nothing matches, mTempDevice keeps any earlier value and the result is
	 * false.
	 */
	private boolean enumerateDevice() {
		boolean device_flag = false;
		HashMap<String, UsbDevice> deviceList = mDevManager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			int VendorId = device.getVendorId();
			int ProductId = device.getProductId();
			FPLogUtil.d("USBDriver", " getVendorId()" + VendorId
					+ " getProductId" + ProductId);
			if (VendorId == vid1 || VendorId == vid2) {
				device_flag = true;
				mTempDevice = device;
				FPLogUtil.d("USBDriver", "枚举设备成功");
				break;
			}
		}
		return device_flag;
	}

	/**
	 * If permission is already held, mDevice is set at once. Otherwise the system asks the user
	 * and the answer arrives later through the receiver. Both cases return 0; only "no matching
	 * device" returns -1083, and it also clears connection.
	 */
	private int checkUsbDriveID() {
		if (enumerateDevice()) {
			if ((mTempDevice != null)
					&& (mDevManager.hasPermission(mTempDevice))) {
				FPLogUtil.d(TAG, "fingerprint Has authorized ");
				// The toast is posted to the main looper, so this path works even when
				// AuthorizeDevice is called from a worker thread.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						if (FPutil.isChineseLocale()) {
							FPLogUtil.ToastD(mContext, "设备已经授权");
						} else {
							FPLogUtil.ToastD(mContext, "Device Has Authorized");
						}											
					}});
				mDevice = mTempDevice;
			} else {
				mDevManager.requestPermission(mTempDevice, permissionIntent);// 向系统索权
			}
			return 0;
		} else {
			connection = null;
			return -1083;
		}
	}

	/*
	 * 描 述: 获取USB接口
	 */
	private boolean getUsbInterface() {

		if (mDevice == null) {

			FPLogUtil.d(TAG, "getInterface mDevice error ");
			return false;
		}
		// When the device itself reports no interfaces, interface 0 of configuration 0 is used
		// instead; otherwise interface 0 of the device is used.
		if (mDevice.getInterfaceCount() < 1) {
			FPLogUtil.d(TAG, "could not find interface---1");
			UsbConfiguration mUsbConfiguration = null;
			if (mDevice.getConfigurationCount() < 1) {
				FPLogUtil.d(TAG, "could not find Configuration");
				return false;
			}
			mUsbConfiguration = mDevice.getConfiguration(0);
			if (mUsbConfiguration.isRemoteWakeup()) {
				FPLogUtil.d(TAG, "yes RemoteWakeup");
			} else {
				FPLogUtil.d(TAG, "no RemoteWakeup");
			}

			if (mUsbConfiguration.getInterfaceCount() < 1) {
				FPLogUtil.d(TAG, "could not find interface---2");
				return false;
			}
			FPLogUtil.d(TAG,
					"mUsbConfiguration interface count="
							+ mUsbConfiguration.getInterfaceCount());
			intf = mUsbConfiguration.getInterface(0);

		} else {
			FPLogUtil.d(TAG,
					"interface count=" + mDevice.getInterfaceCount());
			intf = mDevice.getInterface(0);
		}
		if (intf.getEndpointCount() == 0) {
			FPLogUtil.d(TAG,
					"could not find endpoint" + intf.getEndpointCount());
			return false;
		}

		String ep_str = null;
		// Bulk and interrupt endpoints are treated alike. If several share a direction, the last
		// one in the loop wins. The method returns true once the interface has any endpoint, even
		// if no IN or OUT endpoint was found.
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			ep_str = String.format("Endpoint Address=0x%02X", intf.getEndpoint(i).getAddress());
			FPLogUtil.d(TAG, ep_str);
			if (intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				FPLogUtil.d(TAG, "Bulk Endpoint");
				if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
					endpoint_IN = intf.getEndpoint(i);
					FPLogUtil.d(TAG, " getEndpoint endpoint_IN="
							+ endpoint_IN);
					m_nEPInSize = endpoint_IN.getMaxPacketSize();
				} else if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
					endpoint_OUT = intf.getEndpoint(i);
					FPLogUtil.d(TAG, " getEndpoint endpoint_OUT="
							+ endpoint_OUT);
					m_nEPOutSize = endpoint_OUT.getMaxPacketSize();
				}
			} else if (intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
				FPLogUtil.d(TAG, "INT Endpoint");
				if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
					endpoint_IN = intf.getEndpoint(i);
					FPLogUtil.d(TAG, "getEndpoint endpoint_IN=" + endpoint_IN);
					m_nEPInSize = endpoint_IN.getMaxPacketSize();
				} else if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
					endpoint_OUT = intf.getEndpoint(i);
					FPLogUtil.d(TAG, "getEndpoint endpoint_OUT=" + endpoint_OUT);
					m_nEPOutSize = endpoint_OUT.getMaxPacketSize();
				}
			} else {
				FPLogUtil.d(TAG, "Not Endpoint or other Endpoint ");
			}
		}
		FPLogUtil.d(TAG, "Endpoint ok m_nEPInSize=" + m_nEPInSize
				+ " m_nEPOutSize=" + m_nEPOutSize);
		return true;
	}

	/*
	 * 描 述: 打开设备的连接
	 */
	public int openDeviceCon() {

		// 查找设备的指定接口和收发的通道终端
		if (getUsbInterface() == false) {
			FPLogUtil.d(TAG, "openDeviceCon mDevice error ");
			return -1;
		}
		FPLogUtil.d(TAG, "openDeviceCon mDeviceName=" + mDevice.getDeviceName());
		connection = mDevManager.openDevice(mDevice);

		if (connection != null) {
			FPLogUtil.d(TAG, "open connection success!");
			// 独占接口
			connection.claimInterface(intf, true);
		} else {
			FPLogUtil.d(TAG, "finger device open connection FAIL");
			connection = null;
			return -1;
		}

		return 0;
	}

	/**
	 * Payload bytes per packet; the packet's first byte is a header, so one packet carries 1 + 63
	 * bytes.
	 */
	private final int SENDSIZE = 63, RECEIVESIZE = 63;
	private int status = 0;
	/**
	 * Volatile because the main-looper timeout runnable sets it while the reading thread checks it
	 * after requestWait.
	 */
	private static volatile boolean CANCELPRO = false;

	/**
	 * Sends nLen bytes as 63-byte chunks, each in a packet of m_nEPOutSize bytes whose byte 0 is
	 * 2. For example, nLen = 130 gives n = 2 and r = 4, so two full packets go out, then one
	 * packet holding 4 payload bytes and zero padding. Any transfer that does not report the full
	 * packet size stops the send and returns Error_CHECK of the result.
	 */
	private int UsbBulkSend(byte[] pBuf, int nLen, int nTimeOut) {
		byte[] tmpByte = null;
		int i = 0;
		int r = 0;
		int n = 0;
		int w_nRet = 0;
		int mOutSize = SENDSIZE;
		int lenght = nLen;

		n = lenght / mOutSize;
		r = lenght % mOutSize;

		// The buffer is allocated anew for each packet, so the bytes after a short remainder are
		// always zero, not data left over from the last chunk.
		for (i = 0; i < n; i++) {
			FPLogUtil.d(TAG, "UsbBulkSend .1...i=" + i);
			tmpByte = new byte[m_nEPOutSize];
			tmpByte[0] = 2;
			FPutil.memcpy(tmpByte, 1, pBuf, i * mOutSize, mOutSize);
			w_nRet = connection.bulkTransfer(endpoint_OUT, tmpByte,
					m_nEPOutSize, nTimeOut);
			if (w_nRet != m_nEPOutSize) {
				FPLogUtil.d(TAG, "UsbBulkSend .1...failed......result="
						+ w_nRet);
				return Error_CHECK(w_nRet);
			}
		}

		if (r > 0) {
			FPLogUtil.d(TAG, "UsbBulkSend .2.r= " + r + " i=" + i);
			tmpByte = new byte[m_nEPOutSize];
			tmpByte[0] = 2;
			FPutil.memcpy(tmpByte, 1, pBuf, i * mOutSize, r);
			w_nRet = connection.bulkTransfer(endpoint_OUT, tmpByte,
					m_nEPOutSize, nTimeOut);
			if (w_nRet != m_nEPOutSize) {
				FPLogUtil.d(TAG, "UsbBulkSend .2...failed......result="
						+ w_nRet);
				return Error_CHECK(w_nRet);
			}
		}
		return 0;
	}

	/**
	 * Timeout action posted by UsbBulkReceive; it uses the static request current when it fires.
	 * It only cancels, so the blocked requestWait returns; UsbBulkReceive closes the request.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			CANCELPRO = true;
			request.cancel();
			FPLogUtil.d(TAG, "UsbBulkReceive request runnable cancel");
		}
	};

	/**
	 * Reads nLen bytes as packets of m_nEPInSize bytes, skipping byte 0 of each and keeping up to
	 * RECEIVESIZE (63) bytes. For example, nLen = 70 reads one full chunk and then 7 bytes from a
	 * second packet. A packet that cannot be queued, does not complete or times out ends the read
	 * with an error.
	 */
	private int UsbBulkReceive(byte[] pBuf, int nLen, int nTimeOut) {
		int i = 0;
		int r = 0;
		int n = 0;
		int w_nRet = 0;
		int mInSize = RECEIVESIZE;
		int lenght = nLen;
		ByteBuffer tmpByte = ByteBuffer.allocate(m_nEPInSize);

		// With nLen = 130, n = 2 and r = 4, so two packets fill bytes 0..125 and a third supplies
		// bytes 126..129.
		n = lenght / mInSize;
		r = lenght % mInSize;
		request = new UsbRequest();
		request.initialize(connection, endpoint_IN);
		// Watchdog: after nTimeOut the main looper cancels the request, so a blocked requestWait
		// returns instead of hanging.
		CANCELPRO = false;
		// One timer covers the whole read, not each packet, so nTimeOut bounds the total time the
		// read takes.
		mHandler.postDelayed(runnable, nTimeOut);
		for (i = 0; i < n; i++) {
			// The same buffer is reused for each packet, and byte 0 is reset before it is queued.
			// That byte is never copied into pBuf.
			tmpByte.put(0, (byte) 1);
			if (request.queue(tmpByte, m_nEPInSize)) {
				// A chunk is copied only when this request completed in time
				if (connection.requestWait() == request && !CANCELPRO) {
					FPutil.memcpy(pBuf, i * mInSize, tmpByte.array(), 1,
							mInSize);
				} else {
					w_nRet = -1;
					break;
				}
			} else {
				FPLogUtil.d(TAG, "request.queue failed 1");
				w_nRet = -1;
				break;
			}

		}

		// After the loop i equals n, so the remainder lands right after the last full chunk; it is
		// skipped when an earlier packet failed.
		if (r > 0 && w_nRet == 0) {
			FPLogUtil.d(TAG, "UsbBulkReceive .2.r=" + r + " i=" + i
					+ " tmpByte[2]=" + tmpByte.get(2));
			tmpByte.put(0, (byte) 1);
			if (request.queue(tmpByte, m_nEPInSize)) {
				FPLogUtil.d(TAG, "request m_nEPInSize=" + m_nEPInSize
						+ " tmpByte[2]=" + tmpByte.get(2));
				if (connection.requestWait() == request && !CANCELPRO) {
					FPLogUtil.d(TAG, "request.memcpy r=" + r + " tmpByte[2]="
							+ tmpByte.get(2));
					FPutil.memcpy(pBuf, i * mInSize, tmpByte.array(), 1, r);
				} else {
					w_nRet = -1;
				}
			} else {
				FPLogUtil.d(TAG, "request.queue failed 2");
				w_nRet = -1;
			}
		}
		// The timer is removed before the request is closed, so the runnable does not cancel the
		// request after this read has ended.
		mHandler.removeCallbacks(runnable);
		request.cancel();
		request.close();
		FPLogUtil.d(TAG, "UsbBulkReceive w_nRet=" + w_nRet);
		FPLogUtil.d(TAG, "UsbBulk Receive data:" + FPutil.byte2HexString(pBuf, 0, 14));
		// A failed read has w_nRet = -1, which Error_CHECK maps to -2080.
		return w_nRet == 0 ? 0 : Error_CHECK(w_nRet);
	}

	/**
	 * Sends CmdBuf through UsbBulkSend and returns 0 or the mapped error code.
	 */
	public int USBSCSIWrite(byte[] CDB, int nCDBLen, byte[] CmdBuf,
			int CmdLength, int nTimeOut) {
		FPLogUtil.d(TAG, "USBSCSIWrite..........start CmdLength=" + CmdLength);
		int result = 0;

		result = UsbBulkSend(CmdBuf, CmdLength, nTimeOut);
		if (result != 0) {
			FPLogUtil.d(TAG, "USBSCSIWrite 1....failed......result=" + result);
		} else {
			FPLogUtil.d(TAG, "USBSCSIWrite 4.....successful.....result="
					+ result);
		}
		return result;
	}

	/**
	 * Fills RspBuf through UsbBulkReceive and returns 0 or the mapped error code.
	 */
	public int USBSCSIRead(byte[] CDB, int nCDBLen, byte[] RspBuf,
			int RspLength, int nTimeOut) {
		FPLogUtil.d(TAG, "USBSCSIRead..........start RspLength=" + RspLength);
		int result = 0;
		result = UsbBulkReceive(RspBuf, RspLength, nTimeOut);
		if (result != 0) {
			FPLogUtil.d(TAG, "USBSCSIRead 1....failed......result=" + result);
		} else {
			FPLogUtil.d(TAG, "USBSCSIRead 4.....successful.....result=" + result);
		}
		FPLogUtil.d(TAG, "USBSCSIRead 4.....successful.....result=" + result);
		return result;
	}

	/**
	 * Maps -99 to -1099. Any other code is shifted by subtracting 2079: a failed transfer
	 * returning -1 becomes -2080, and a short count such as 10 becomes -2069. A result of 2079
	 * would come out as 0, which callers treat as success.
	 */
	private int Error_CHECK(int errcode) {
		int error = 0;
		if (errcode == -99) {
			switch (errcode) {
			case -99:
				error = -1099;
				break;
			default:
				break;
			}
		} else {
			error = errcode - 2079;
		}
		FPLogUtil.d(TAG, "Error_CHECK error=" + error);
		return error;
	}

	/**
	 * Reports only whether a connection object is held, not whether the device still answers.
	 */
	public boolean usbIsConnect() {
		if (connection == null)
			return false;
		else
			return true;
	}

	/**
	 * Cancels any pending read, so a blocked requestWait returns. The interface and connection are
	 * released only when connection, interface and device are all set. The receiver is always
	 * unregistered, so AuthorizeDevice must run again before any later permission or detach
	 * broadcast is handled. It always returns 0.
	 */
	public int closeUsbDevice() {
		if (request!=null)
			request.cancel();
		if (connection != null && intf != null && mDevice != null ) { // 释放设备通道
			connection.releaseInterface(intf);
			connection.close();
			connection = null;
			mDevice = null;
			intf = null;
			request = null;
			FPLogUtil.d(TAG, "CLOSE 1");
		}
		try {
			mContext.unregisterReceiver(mUsbReceiver);
		} catch (IllegalArgumentException e) {
			FPLogUtil.d(TAG, e.toString());
		}
		
		FPLogUtil.d(TAG, "CLOSE  2");
		return 0;

	}

}
