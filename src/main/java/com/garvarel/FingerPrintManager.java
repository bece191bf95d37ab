/*
 * Wraps a fingerprint module behind one shared manager that forwards each PT* call to an FPAppInfc
 * back end, picked as the native or default implementation by the root flag given to PTInitialize.
 * PTInitialize must run before PTOpen. PTOpen reaches CallbackOpenMsg, which sets the static open
 * flag, caches sensor geometry and device variant, and reads the session. Every later device call
 * checks that flag and returns -1038 while it is false. Image transfers raise imgbn so
 * thread_fingerprint_callback remaps progress states, then report state 21 to the listener.
 * Results come back as status ints, with values written into slot 0 of caller arrays.
 */
package com.garvarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.impl.FPDefaultAppImpl;
import com.android.fpcomm.impl.FPNativeAppImpl;
import com.android.fpcomm.infcs.FPAppInfc;
import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.fingersdk.process.FPSessionInfo;
import com.fingersdk.process.FingerPrintInterface;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class FingerPrintManager implements FPCommInterface,
		FingerPrintInterface {

	private static final boolean D = false;
	private static final String TAG = FingerPrintManager.class.getSimpleName();

	/**
	 * Last result of most PT* calls; each such method resets it to 0 before its checks, so it
	 * never carries an earlier call's code forward.
	 */
	private int status = 0;

	/**
	 * Gate for every device call: set only through openconn, true after a successful open and
	 * false after any close.
	 */
	public static boolean device_open_Boolean = false;
	/**
	 * True while an image grab, upload or download is in flight; thread_fingerprint_callback reads
	 * it to decide how to report states.
	 */
	private static boolean imgbn = false;

	/**
	 * Sensor geometry filled by setIMGinfo after open. SENSOR_lenght bounds how many bytes PTGrab
	 * and PTUpImg copy to the caller.
	 */
	private static int FPsensorType = 0;
	private static int SENSOR_width = 0;
	private static int SENSOR_height = 0;
	private static int SENSOR_imgPixel = 0;
	private static int SENSOR_lenght = 0;
	/**
	 * Filled by PTGetSession inside CallbackOpenMsg. Its BaudRate then overrides the rate in
	 * sessions passed to PTSetSession and PTWriteProductSession.
	 */
	private static FPSessionInfo mFpSessionInfo = new FPSessionInfo();

	/**
	 * Set devices openstate
	 */
	public static void openconn(boolean open_boolean){
		device_open_Boolean = open_boolean;
	}
	private OnSdkStatusListener sdkStatusListener = null;
	private Activity activity = null;
	/**
	 * Single instance returned by getInstance; its Context comes from the first call only.
	 */
	private static FingerPrintManager mFingerPrintManager = null;
	private Context mContext = null;
	private boolean isRoot = false;

	/**
	 * Static back end shared by all calls; cleared by a successful PTClose so the next open can
	 * pick a different implementation.
	 */
	private static FPAppInfc mAppInfc = null;

	private FingerPrintManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Lazily creates the manager. Contexts passed after the first call are ignored.
	 */
	public static FingerPrintManager getInstance(Context context) {
		if (mFingerPrintManager == null) {
			mFingerPrintManager = new FingerPrintManager(context);
		}
		return mFingerPrintManager;
	}

	/**
	 * Returns the cached back end if there is one. Otherwise it builds the native one when isRoot
	 * is true, else the default one. A later change to isRoot has no effect until PTClose nulls
	 * mAppInfc.
	 */
	private FPAppInfc getAppInfcInstance() {
		if (mAppInfc != null) {
			return mAppInfc;
		}
		if (isRoot) {
			mAppInfc = FPNativeAppImpl.getInstance(mContext);
		} else {
			mAppInfc = FPDefaultAppImpl.getInstance(mContext);
		}
		return mAppInfc;
	}
	/**
	 * Looks up width, height and byte size for the reported sensor type. SENSOR_imgPixel is set to
	 * the fixed 508 rather than looked up.
	 */
	protected void setIMGinfo(int SensorType)
	{
		FPsensorType =SensorType;
		SENSOR_width = FPHWInfoData.getSensorImgWidth(SensorType);
		SENSOR_height = FPHWInfoData.getSensorImgHeight(SensorType);
		SENSOR_lenght = FPHWInfoData.getSensorImgSize(SensorType);
		SENSOR_imgPixel = 508;
		FPLogUtil.d(TAG, "setIMGinfo SENSOR_width:"+SENSOR_width+" SENSOR_height:"+SENSOR_height+" SENSOR_lenght:"+SENSOR_lenght);
	}

	public void setOnSdkStatusListener(OnSdkStatusListener callback) {
		sdkStatusListener = callback;
	}

	/**
	 * Records the root flag before the back end is created, since getAppInfcInstance picks the
	 * implementation from it. It returns 0 in every case.
	 */
	public int PTInitialize(boolean isRoot) {
		this.isRoot = isRoot;
		imgbn =false;
		getAppInfcInstance();
		return 0;
	}

	/**
	 * Rejects a null port and any CommType outside COMM_USB..COMM_BLUETOOTH_BLE with -1004. Each
	 * branch registers this object as the callback before opening, so progress states reach
	 * thread_fingerprint_callback. The local sensorType array is not read afterwards;
	 * CallbackOpenMsg queries the type again.
	 */
	public int PTOpen(int CommType, String CommPt, String KeyCode) {
		imgbn =false;
		if (CommPt == null || CommType < FPHWInfoData.COMM_USB || CommType > FPHWInfoData.COMM_BLUETOOTH_BLE) {
			return -1004;
		}

		FPLogUtil.d(TAG, "PTOpen CommType:" + CommType + " CommPt:" + CommPt
				+ " KeyCode:" + KeyCode+" isRoot:"+isRoot);

		int fd_device = 0;
		int[] sensorType = new int[4];

		int status = 0;

		if (CommType == FPHWInfoData.COMM_USB || CommType == FPHWInfoData.COMM_USB_HID) {
			// Only root USB opens request device permission through SystemManager first.
			if (isRoot) {
				SystemManager.Permission(mContext);
			}
			getAppInfcInstance().setUserCallBack(this);
			status = getAppInfcInstance().PTOpen(CommType, CommPt, KeyCode, fd_device, sensorType);
		}
		else if (CommType == FPHWInfoData.COMM_BLUETOOTH
				|| CommType == FPHWInfoData.COMM_BLUETOOTH_BLE) {
			getAppInfcInstance().setUserCallBack(this);
			status = getAppInfcInstance().PTOpen(CommType, CommPt, KeyCode, fd_device, sensorType);
		}
		else if (CommType == FPHWInfoData.COMM_UART) {
			getAppInfcInstance().setUserCallBack(this);
			// CommPt carries the port path before the first ':'
			String[] comPM = CommPt.split(":");
			FPLogUtil.d("MyTag", " comPM:" + comPM);
			// For a port string such as "/dev/ttyS1:x", permission is requested on "/dev/ttyS1"
			// alone, while the full string still goes to the back end.
			SystemManager.Permission(mContext, comPM[0]);
			status = getAppInfcInstance().PTOpen(CommType, CommPt, KeyCode, fd_device, sensorType);
		}
		return CallbackOpenMsg(status);
	}

	/**
	 * Closes only when a back end exists and the open flag is set; otherwise it reports -1038.
	 * After a failed close the back end stays cached so the close can be retried. A successful
	 * close resets isRoot and drops the back end. CallbackCloseMsg clears the open flag in both
	 * cases.
	 */
	public int PTClose() {
		imgbn =false;
		FPLogUtil.d(TAG, "PTClose isRoot:"+isRoot);
		if (mAppInfc != null&&device_open_Boolean) {
			int status = getAppInfcInstance().PTClose();
			if (status != 0) {
				return CallbackCloseMsg(status);
			}
			isRoot = false;
			mAppInfc = null;
			return CallbackCloseMsg(0);
		} else {
			FPLogUtil.d(TAG, "mAppInfc == null");
			return CallbackCloseMsg(-1038);
		}

	}

	/**
	 * Follows the shape used by most methods below: reset status, clear imgbn, return -1038 when
	 * not open, then delegate to the back end.
	 */
	public int PTCancel() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		status = getAppInfcInstance().PTCancel();
		return status;
	}

	/**
	 * Returns false without touching the device when the link is not open, recording -1038 in
	 * status.
	 */
	public boolean PTIsConnect() {
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return false;
		}
		return getAppInfcInstance().PTIsConnect();
	}

	/**
	 * The serial must be exactly MODULE_SN_LEN bytes, else -1004. It is copied into a fresh array
	 * of that length before it is handed over.
	 */
	public int PTSetSNData(byte[] mDevSN) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mDevSN == null||mDevSN.length!= FPHWInfoData.MODULE_SN_LEN) {
			status = -1004;
			return status;
		}
		FPLogUtil.d(TAG, "mDevSN:" + mDevSN);
		byte[] DeviceSN = new byte[FPHWInfoData.MODULE_SN_LEN];
		for (int i = 0; i < DeviceSN.length; i++){
			DeviceSN[i] = mDevSN[i];
		}
		FPLogUtil.d(TAG, "DeviceSN-size:"+DeviceSN.length);
		status = getAppInfcInstance().PTSetSNData(DeviceSN,DeviceSN.length);
		return status;
	}

	public int PTWipeSNData() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		status = getAppInfcInstance().PTWipeSNData();
		return status;
	}

	/**
	 * The device fills a scratch buffer, which is then copied into the caller's array whatever
	 * status the read returned.
	 */
	public int PTGetSNData(byte[] mDevSN) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mDevSN == null||mDevSN.length != FPHWInfoData.MODULE_SN_LEN) {
			status = -1004;
			return status;
		}
		byte[] DeviceSN = new byte[FPHWInfoData.MODULE_SN_LEN];
		status = getAppInfcInstance().PTGetSNData(DeviceSN);
		for (int i = 0; i < DeviceSN.length; i++){
			mDevSN[i] = DeviceSN[i];
		}
		return status;
	}

	/**
	 * Mutates the caller's session: its BaudRate is replaced with the one read at open before the
	 * session is sent.
	 */
	public int PTSetSession(FPSessionInfo mSession) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mSession == null) {
			status = -1004;
			return status;
		}

		// keep the baud rate read from the device when it was opened
		if (mFpSessionInfo != null&&mFpSessionInfo.BaudRate != mSession.BaudRate) {
			FPLogUtil.d(TAG, "1 Info.BaudRate:"+mFpSessionInfo.BaudRate+" Session.BaudRate:"+mSession.BaudRate);
			mSession.BaudRate = mFpSessionInfo.BaudRate;
			FPLogUtil.d(TAG, "2 Info.BaudRate:"+mFpSessionInfo.BaudRate+" Session.BaudRate:"+mSession.BaudRate);
		}
		status = getAppInfcInstance().PTSetSession(mSession);
		return status;
	}

	public int PTInitSession() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		status = getAppInfcInstance().PTInitSession();
		return status;
	}

	public int PTGetSession(FPSessionInfo mSession) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mSession == null) {
			status = -1004;
			return status;
		}

		status = getAppInfcInstance().PTGetSession(mSession);
		return status;
	}

	/**
	 * Answers from the type cached at open with no device round trip. A null array returns -1035
	 * without updating status.
	 */
	public int PTGetSensorType(int[] mSensorType) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			return -1038;
		}
		if (mSensorType == null) {
			return -1035;
		}
		mSensorType[0] = FPsensorType;
		return status;
	}

	/**
	 * On failure mFPCount[0] holds the error code rather than a count, so callers must test the
	 * return value before using the slot.
	 */
	public int PTListAllFingers(int[] mFPCount) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPCount == null) {
			return -1035;
		}
		int[] IDTotal = new int[4];
		status = getAppInfcInstance().PTListAllFingers(IDTotal);
		if (status != 0) {
			mFPCount[0] = status;
		} else {
			mFPCount[0] = IDTotal[0];
		}
		return status;
	}

	/**
	 * Slot IDs run from 1 to MAX_RECORD_COUNT; 0 or anything above returns -1035 before the device
	 * is contacted.
	 */
	public int PTEnroll(int mFPID, long timeout) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTEnroll(mFPID, timeout);
		return status;
	}

	public int PTVerify(int mFPID, long timeout) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTVerify(mFPID, timeout);
		return status;
	}

	/**
	 * On success mFPID[0] receives the matched slot. On failure it receives the error code, as in
	 * PTListAllFingers.
	 */
	public int PTVerifyAll(int[] mFPID, long timeout) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID == null) {
			return -1035;
		}
		int[] SlotNbr = new int[4];
		status = getAppInfcInstance().PTVerifyAll(SlotNbr, timeout);
		if (status != 0) {
			mFPID[0] = status;
		} else {
			mFPID[0] = SlotNbr[0];
		}
		return status;
	}

	public int PTMatch(byte[] mFPtempletByte1, byte[] mFPtempletByte2) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPtempletByte1 == null || mFPtempletByte2 == null) {
			status = -1004;
			return status;
		}
		status = getAppInfcInstance().PTMatch(mFPtempletByte1, mFPtempletByte2);
		return status;
	}

	public int PTDeleteFinger(int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTDeleteFinger(mFPID);
		return status;
	}

	/**
	 * The count the back end writes into numarray stays local; only the status reaches the caller.
	 */
	public int PTDeleteAllFingers() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		int[] numarray = new int[4];
		status = getAppInfcInstance().PTDeleteAllFingers(numarray);

		if (status != 0) {
			numarray[0]= status;
		}
		return status;
	}

	/**
	 * Fills mFPID[0] with the free slot on success, or with the error code on failure.
	 */
	public int PTNextEmptyID(int[] mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID == null) {
			status = -1004;
			return status;
		}
		int[] numarray = new int[4];

		status = getAppInfcInstance().PTNextEmptyID(numarray);
		if (status != 0) {
			mFPID[0] = status;
		} else {
			mFPID[0] = numarray[0];
		}
		return status;
	}

	public int PTCheckIDTemplate(int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTCheckIDTemplate(mFPID);
		return status;
	}

	/**
	 * Each byte is an unsigned gray level. Height is length / width with integer division, so 1000
	 * bytes at width 256 give height 3. A width of 0 makes the division throw ArithmeticException.
	 */
	public Bitmap PTBitmapFromRaw(byte[] mFPImageData, int mFPImageWidth) {
		if (mFPImageData == null) {
			return null;
		}
		int[] data = new int[mFPImageData.length];
		int iLength = mFPImageData.length;

		int iHeight = iLength / mFPImageWidth;
		for (int i = 0; i < iLength; ++i) {
			int color = mFPImageData[i];
			// Converts the signed byte to 0..255; for example -1 becomes 255.
			if (color < 0) {
				color = color + 256;
			}
			data[i] = Color.rgb(color, color, color);
		}
		Bitmap bitmap = Bitmap.createBitmap(data, mFPImageWidth, iHeight,
				Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	/**
	 * Returns PNG-encoded bytes, not raw pixels, so the result is not the input format of
	 * PTBitmapFromRaw. The quality of 100 does not matter for lossless PNG.
	 */
	public byte[] PTRawFromBitmap(Bitmap mFPBitmap) {
		if (mFPBitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mFPBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Captures into an IMGBUFFERSIZE scratch buffer with imgbn raised for the transfer. On success
	 * it sends state 21 and copies SENSOR_lenght bytes, so the caller's buffer must hold at least
	 * that many.
	 */
	public int PTGrab(byte[] mFPImageData, long timeout, int quality) {
		status = 0;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPImageData == null) {
			status = -1004;
			return status;
		}
		imgbn =true;

		byte[] byteArray = new byte[FPHWInfoData.IMGBUFFERSIZE];
		status = getAppInfcInstance().PTGrab(byteArray, timeout, quality);
		if (status != 0) {
			byteArray = null;
			return status;
		}
		sdkStatusListener.OnHALCallback(21, 0);
		imgbn =false;
		for (int i = 0; i < SENSOR_lenght; i++)
			mFPImageData[i] = byteArray[i];
		return status;
	}

	/**
	 * PTGrabEx captures first, then the image is read in two uploads of 180*256 = 46080 bytes at
	 * offsets 0 and 46080. Both reuse one scratch buffer, so the caller's array needs 92160 bytes.
	 * The width and height arguments are not consulted.
	 */
	public int PTGet360x256Img(byte[] mFPImageData, int width,int height,long timeout) {
		status = 0;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPImageData == null) {
			status = -1004;
			return status;
		}

		imgbn =true;

		byte[] byteArray = new byte[256 * 180];

		status = getAppInfcInstance().PTGrabEx(timeout);
		if(status !=0){
			byteArray = null;
			return status;
		}

		// the image is uploaded in two halves of equal size
		status = getAppInfcInstance().PTUp360x256Img(0, 180 * 256, byteArray);
		if (status != 0) {
			byteArray = null;
			return status;
		}

		// The first half is copied out before the second upload overwrites the shared scratch
		// buffer.
		for (int i = 0; i < 180 * 256; i++){
			mFPImageData[i] = byteArray[i];
		}
		status = getAppInfcInstance().PTUp360x256Img(180 * 256, 180 * 256, byteArray);

		if (status != 0) {
			byteArray = null;
			return status;
		}
		for (int i = 0; i < 180 * 256; i++){
			mFPImageData[180 * 256+i] = byteArray[i];
		}
		sdkStatusListener.OnHALCallback(21, 0);
		imgbn =false;
		return status;
	}

	/**
	 * Timeouts below -2 return -1042. The template buffer must be exactly TEMPLATESIZE bytes, else
	 * -1004.
	 */
	public int PTCapture(byte[] mFPTemplate, long timeout) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (timeout < -2L) {
			return -1042;
		}
		if (mFPTemplate == null||mFPTemplate.length!=FPHWInfoData.TEMPLATESIZE) {
			status = -1004;
			return status;
		}
		status = getAppInfcInstance().PTCapture(mFPTemplate, timeout);
		return status;
	}

	/**
	 * The template is checked before the ID, so a null template with a bad ID yields -1004, not
	 * -1035.
	 */
	public int PTLoadFinger(byte[] mFPTemplate, int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPTemplate == null||mFPTemplate.length!=FPHWInfoData.TEMPLATESIZE) {
			status = -1004;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTLoadFinger(mFPID, mFPTemplate);
		return status;
	}

	/**
	 * Unlike PTLoadFinger, only a null template is rejected here; its length is passed through
	 * unchecked.
	 */
	public int PTStoreFinger(byte[] mFPTemplate, int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPTemplate == null) {
			status = -1004;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTStoreFinger(mFPID, mFPTemplate);
		return status;
	}

	/**
	 * Applies the same baud rate override as PTSetSession before writing the session.
	 */
	public int PTWriteProductSession(FPSessionInfo mSession) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mSession == null) {
			status = -1004;
			return status;
		}

		if (mFpSessionInfo != null&&mFpSessionInfo.BaudRate != mSession.BaudRate) {
			FPLogUtil.d(TAG, "1 Info.BaudRate:"+mFpSessionInfo.BaudRate+" Session.BaudRate:"+mSession.BaudRate);
			mSession.BaudRate = mFpSessionInfo.BaudRate;
			FPLogUtil.d(TAG, "2 Info.BaudRate:"+mFpSessionInfo.BaudRate+" Session.BaudRate:"+mSession.BaudRate);
		}

		status = getAppInfcInstance().PTWriteProductSession(mSession);
		return status;
	}

	/**
	 * Logs a different message for success and failure; the status is returned unchanged.
	 */
	public int PTCalibrate() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		status = getAppInfcInstance().PTCalibrate();
		if (status != 0) {
			FPLogUtil.d(TAG, "校准传感器失败");
		} else {
			FPLogUtil.d(TAG, "校准传感器成功");
		}
		return status;
	}

	/**
	 * Shares PTCapture's timeout rule: values below -2 return -1042.
	 */
	public int PTFingerDetect(long timeout) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (timeout < -2L) {
			return -1042;
		}
		status = getAppInfcInstance().PTFingerDetect(timeout);
		if (status != 0) {
			FPLogUtil.d(TAG, "检测手指失败");
		} else {
			FPLogUtil.d(TAG, "检测手指成功");
		}
		return status;
	}

	/**
	 * Null data is checked before the ID range, so it reports -1004 first.
	 */
	public int PTGetFingerData(int mFPID, PtData mFingerData) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFingerData == null) {
			status = -1004;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTGetFingerData(mFPID, mFingerData);
		return status;
	}

	public int PTSetFingerData(int mFPID, PtData mFingerData) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFingerData == null) {
			status = -1004;
			return status;
		}
		if (mFPID < 1 || mFPID > FPHWInfoData.MAX_RECORD_COUNT) {
			return -1035;
		}
		status = getAppInfcInstance().PTSetFingerData(mFPID, mFingerData);
		return status;
	}

	public int PTListAllFingersEx(List<PTFingerListItem> mFingerListItems) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFingerListItems == null) {
			status = -1004;
			return status;
		}
		status = getAppInfcInstance().PTListAllFingersEx(mFingerListItems);
		return status;
	}

	public int PTGrabCheck() {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		status = getAppInfcInstance().PTGrabCheck();
		return status;
	}

	/**
	 * Like PTGrab without a capture step: it uploads the image already held by the device and
	 * copies SENSOR_lenght bytes on success.
	 */
	public int PTUpImg(byte[] mFPImageData) {
		status = 0;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPImageData == null) {
			status = -1004;
			return status;
		}

		imgbn =true;
		byte[] bytearray = new byte[FPHWInfoData.IMGBUFFERSIZE];

		status = getAppInfcInstance().PTUpImg(bytearray);
		if (status != 0) {
			bytearray = null;
			return status;
		}
		sdkStatusListener.OnHALCallback(21, 0);
		imgbn =false;
		for (int i = 0; i < SENSOR_lenght; i++){
			mFPImageData[i] = bytearray[i];
		}
		return status;
	}

	/**
	 * Copies the caller's image into a zero-padded IMGBUFFERSIZE buffer, so the input may be no
	 * longer than that buffer. State 21 is sent whatever status the download returns.
	 */
	public int PTDownImg(byte[] mFPImageData) {
		status = 0;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPImageData == null) {
			status = -1004;
			return status;
		}

		imgbn =true;
		byte[] rawIMG =new byte[FPHWInfoData.IMGBUFFERSIZE];
		int len = mFPImageData.length;
		for (int i = 0; i < len; i++) {
			rawIMG[i] = mFPImageData[i];
		}
		status = getAppInfcInstance().PTDownImg(rawIMG);
		sdkStatusListener.OnHALCallback(21, 0);
		imgbn =false;
		return status;
	}

	/**
	 * The character-buffer methods from here on pass their buffer IDs straight to the back end
	 * without range checks.
	 */
	public int PTGenerateChar(int mFPCharBFID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}

		status = getAppInfcInstance().PTGenerateChar(mFPCharBFID);
		return status;
	}

	public int PTMergeChar(int mMergeSID,int mFPCharCount){
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}

		status = getAppInfcInstance().PTMergeChar(mMergeSID, mFPCharCount);
		return status;
	}

	public int PTLoadChar(int mFPCharBFID, int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}

		status = getAppInfcInstance().PTLoadChar(mFPCharBFID, mFPID);
		return status;
	}

	public int PTStoreChar(int mFPCharBFID, int mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}

		status = getAppInfcInstance().PTStoreChar(mFPCharBFID, mFPID);
		return status;
	}

	public int PTUpChar(byte[] mFPChar, int mFPCharBFID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPChar == null) {
			status = -1004;
			return status;
		}
		status = getAppInfcInstance().PTUpChar(mFPCharBFID, mFPChar);
		return status;
	}

	public int PTMatchChar(int mFPCharBFID1, int mFPCharBFID2) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}

		status = getAppInfcInstance().PTMatchChar(mFPCharBFID1, mFPCharBFID2);
		return status;
	}

	/**
	 * On success mFPID[0] receives the ID found between StartID and EndId, otherwise the error
	 * code.
	 */
	public int PTSearchChar(int mFPCharBFID, int StartID,int EndId ,int[] mFPID) {
		status = 0;
		imgbn =false;
		if(!device_open_Boolean){
			status = -1038;
			return status;
		}
		if (mFPID == null) {
			status = -1004;
			return status;
		}

		int[] pFingerID = new int[4];
		status = getAppInfcInstance().PTSearchChar(mFPCharBFID, StartID,EndId, pFingerID);
		if (status != 0) {
			mFPID[0] = status;
		} else {
			mFPID[0] = pFingerID[0];
		}
		return status;

	}

	@Override
	public int thread_fingerprint_callback(int dwGuiState, int byProgress) {
		FPLogUtil.d("callback", "dwGuiState " + dwGuiState + " byProgress "
				+ byProgress);
		if(imgbn){
			// while an image is being transferred, idle states are reported as 20
			if (dwGuiState == 0
					|| dwGuiState == 18) {
				sdkStatusListener.OnHALCallback(20, byProgress);
			} else {
				sdkStatusListener.OnHALCallback(dwGuiState, byProgress);
			}
		}else {
			sdkStatusListener.OnHALCallback(dwGuiState, byProgress);
		}
		return 0;
	}

	/**
	 * On status 0 it sets the open flag, then reads the sensor type, device info and session in
	 * that order. A failed type or info read returns the error with the flag still set; only a
	 * failed session read clears it. Status -1039 counts as an open link and becomes 0. Any other
	 * code clears the flag.
	 */
	public int CallbackOpenMsg(int status) {
		FPLogUtil.d(TAG, "CallbackOpenMsg status" + status);
		if (status == 0) {
			openconn(true);

			int[] SensorType = new int[4];
			status = getAppInfcInstance().PTGetSensorType(SensorType);
			if (status !=0) {
				return status;
			}
			setIMGinfo(SensorType[0]);

			byte[] DeviceInfo = new byte[FPHWInfoData.MODULE_DEVINFO_LEN];
			status = getAppInfcInstance().PTGetInfo(DeviceInfo);
			if (status !=0) {
				return status;
			}
			// Uses the platform default charset. DEVICE_NAME is tested first, so a name containing
			// both markers takes the first branch. A name containing neither leaves the EX_*
			// values as they were.
			String deviceName = new String(DeviceInfo);
			if (deviceName.contains(FPHWInfoData.DEVICE_NAME)) {
				FPHWInfoData.EX_YW_WITCH = FPHWInfoData.WIDTH_BUFFER;
				FPHWInfoData.EX_YW_HEIGHT = FPHWInfoData.HEIGHT_BUFFER;
				FPHWInfoData.EX_FM_VERSION = FPHWInfoData.DEVICE_FM_VERSION_SG;
			} else if (deviceName.contains(FPHWInfoData.DEVICE_YW_NAME)) {
				FPHWInfoData.EX_YW_WITCH = SENSOR_width;
				FPHWInfoData.EX_YW_HEIGHT = SENSOR_height;
				FPHWInfoData.EX_FM_VERSION = FPHWInfoData.DEVICE_FM_VERSION_LI;
			}
			FPLogUtil.d(TAG, "PTGetSensorType SensorType:" + SensorType[0] + " EX_FM_VERSION:" + FPHWInfoData.EX_FM_VERSION + " EX_YW_WITCH:" + FPHWInfoData.EX_YW_WITCH);
			status = getAppInfcInstance().PTGetSession(mFpSessionInfo);
			if (status !=0) {
				openconn(false);
				return status;
			}
			FPLogUtil.d(TAG, "PTGetSession BaudRate:"+mFpSessionInfo.BaudRate);

		}else if(status == -1039){
			openconn(true);
			status =0;
		} else {
			openconn(false);
		}
		return status;
	}

	/**
	 * Clears the open flag whatever the status and returns that status unchanged.
	 */
	public int CallbackCloseMsg(int status){
		FPLogUtil.d("CallbackCloseMsg", "status"+status);
		if(status == 0){
			openconn(false);
		}else{
			openconn(false);
		}
		return status;

	}

	/**
	 * Produces two lowercase hex digits per byte; for example {0x0A, (byte)0xFF} gives "0aff".
	 */
	private String byte2HexStr(byte[] b) {
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString();
	}

	/**
	 * Returns null for odd-length input. Otherwise it decodes each pair, so "0aff" gives {10, -1}.
	 * A non-hex pair makes Integer.decode throw NumberFormatException, and each decoded byte is
	 * logged.
	 */
	private byte[] Str2Hexbyte(String hexString) {
		if (hexString.length() % 2 == 1) {
			return null;
		}
		byte[] ret = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length(); i = i + 2) {
			ret[i / 2] = Integer.decode("0x" + hexString.substring(i, i + 2))
					.byteValue();
			FPLogUtil.d(TAG, "BY=" + ret[i / 2]);
		}
		return ret;
	}
}
