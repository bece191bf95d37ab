/*
 * Serves the application-level fingerprint interface by handing each call to the shared FPCommApp
 * and returning its result unchanged. The constructor registers this object as FPCommApp's GUI
 * listener, so progress reports arrive in FPGuiCallback. From there they go on to whatever
 * FPCommInterface setUserCallBack stored. Most methods pass their arguments straight through; a
 * few drop arguments, reorder them, or build a request first, as PTWipeSNData and PTInitSession
 * do. getInstance keeps one shared object, built with the context of the first call, and ignores
 * the context given on later calls.
 */
package com.android.fpcomm.impl;

import android.content.Context;

import com.android.fpcomm.FPCommApp;
import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.TM;
import com.android.fpcomm.UsrInfo;
import com.android.fpcomm.infcs.FPAppInfc;
import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.garvarel.FPCommInterface;
import com.fingersdk.process.FPSessionInfo;

import java.util.List;

public class FPDefaultAppImpl implements FPAppInfc, FPCommApp.OnFPGuiCallbackListener {
	private static final String TAG = FPDefaultAppImpl.class.getSimpleName();
	private static FPDefaultAppImpl mAppImpl = null;
	private Context context = null;
	private FPCommApp mCommApp = null;
	/**
	 * Null until setUserCallBack runs; passing null there stops forwarding again.
	 */
	private FPCommInterface logInterface = null;

	public FPDefaultAppImpl(Context context) {
		this.context = context;
		mCommApp = FPCommApp.getInstance(context);
		// Registering here means FPCommApp may call FPGuiCallback before any receiver is set,
		// which FPGuiCallback allows for.
		mCommApp.setOnFPCallbackListener(this);
	}

	public static FPDefaultAppImpl getInstance(Context context) {
		if (null == mAppImpl) {
			mAppImpl = new FPDefaultAppImpl(context);
		}
		return mAppImpl;
	}

	@Override
	public int setUserCallBack(FPCommInterface logInterface) {
		// Replaces any earlier receiver and always returns 0.
		this.logInterface = logInterface;
		return 0;
	}

	@Override
	public int PTOpen(int CommType, String CommPt, String KeyCode,
			int FdId, int[] sensorType) {
		// Only CommType and CommPt reach FPCommApp; KeyCode, FdId and sensorType are not used.
		return mCommApp.PTOpen(CommType, CommPt);
	}

	@Override
	public int PTClose() {
		return mCommApp.PTClose();
	}

	@Override
	public int PTCancel() {
		// Always passes true to FPCommApp.PTCancel.
		return mCommApp.PTCancel(true);
	}

	@Override
	public boolean PTIsConnect() {
		return mCommApp.PTIsConnect();
	}

	@Override
	public int PTGetInfo(byte[] DeviceInfo) {
		return mCommApp.PTGetInfo(DeviceInfo);
	}

	@Override
	public int PTSetSNData(byte[] DeviceSN, int Datalen) {
		// Datalen is not passed on; only the DeviceSN array goes down.
		return mCommApp.PTSetSN(DeviceSN);
	}

	@Override
	public int PTWipeSNData() {
		// Builds a MODULE_SN_LEN-byte array of zeros and writes it through the same PTSetSN call
		// that PTSetSNData uses.
		byte[] DeviceSN = new byte[FPHWInfoData.MODULE_SN_LEN];
		for (int i = 0; i < DeviceSN.length; i++) {
			DeviceSN[i] = 0;
		}
		return mCommApp.PTSetSN(DeviceSN);
	}

	@Override
	public int PTGetSNData(byte[] DeviceSN) {
		return mCommApp.PTGetSN(DeviceSN);
	}

	@Override
	public int PTGetSession(FPSessionInfo Session) {
		// Fills the caller's Session object; PTInitSession uses the same call on a freshly created
		// object.
		return mCommApp.PTGetSession(Session);
	}

	@Override
	public int PTInitSession() {
		// Read-modify-write: the current session is fetched from the device first, so fields left
		// untouched keep their stored values; if that read fails, its error code is returned and
		// nothing is written.
		int result = 0;
		FPSessionInfo Session = new FPSessionInfo();
		result = mCommApp.PTGetSession(Session);
		if (result != 0) {
			return result;
		}
		// Only these four fields are changed before the session is written back.
		Session.AutoLearn = 1;
		Session.DupCheck = 1;
		Session.FingerImg_Percent_Thr = 60;
		Session.FingerImg_Var_Thr = 21;
		// The result of the write-back is the method's result.
		return mCommApp.PTSetSession(Session);
	}

	@Override
	public int PTSetSession(FPSessionInfo Sessionobj) {
		return mCommApp.PTSetSession(Sessionobj);
	}

	@Override
	public int PTWriteProductSession(FPSessionInfo mFpSessionInfo) {
		return mCommApp.PTWriteProductSession(mFpSessionInfo);
	}

	@Override
	public int PTCalibrate() {
		return mCommApp.PTCalibrate();
	}

	@Override
	public int PTFingerDetect(long timeout) {
		return mCommApp.PTFingerDetect(timeout);
	}

	@Override
	public int PTGetFingerData(int mFPID, PtData mFingerData) {
		return mCommApp.PTGetFingerData(mFPID, mFingerData);
	}

	@Override
	public int PTSetFingerData(int mFPID, PtData mFingerData) {
		return mCommApp.PTSetFingerData(mFPID, mFingerData);
	}

	@Override
	public int PTListAllFingersEx(List<PTFingerListItem> mFingerListItems) {
		return mCommApp.PTListAllFingersEx(mFingerListItems);
	}

	@Override
	public int PTGetSensorType(int[] SensorType) {
		return mCommApp.PTGetSensorType(SensorType);
	}

	@Override
	public int PTListAllFingers(int[] IDTotal) {
		return mCommApp.PTListAllFingers(IDTotal);
	}

	@Override
	public int PTEnroll(int SlotNbr, long timeout) {
		return mCommApp.PTEnroll(SlotNbr, timeout);
	}

	@Override
	public int PTVerify(int SlotNbr, long timeout) {
		return mCommApp.PTVerify(SlotNbr, timeout);
	}

	@Override
	public int PTVerifyAll(int[] SlotNbr, long timeout) {
		return mCommApp.PTVerifyAll(SlotNbr, timeout);
	}

	@Override
	public int PTMatch(byte[] CharBuf1, byte[] CharBuf2) {
		return mCommApp.PTMatch(CharBuf1, CharBuf2);
	}

	@Override
	public int PTDeleteFinger(int FingerID) {
		return mCommApp.PTDeleteFinger(FingerID);
	}

	@Override
	public int PTDeleteAllFingers(int[] numarray) {
		return mCommApp.PTDeleteAllFingers(numarray);
	}

	@Override
	public int PTNextEmptyID(int[] EmptyIDarray) {
		return mCommApp.PTNextEmptyID(EmptyIDarray);
	}

	@Override
	public int PTCheckIDTemplate(int FingerID) {
		return mCommApp.PTCheckIDTemplate(FingerID);
	}

	@Override
	public int PTCapture(byte[] bytearray, long timeout) {
		return mCommApp.PTCapture(bytearray, timeout);
	}

	@Override
	public int PTGrab(byte[] bytearray, long timeout, int quality) {
		// FPCommApp takes quality before timeout, so the two are swapped relative to this method's
		// parameter order.
		return mCommApp.PTGrab(bytearray, quality, timeout);
	}

	@Override
	public int PTGrabEx(long timeout) {
		return mCommApp.PTGrabEx(timeout);
	}

	@Override
	public int PTUp360x256Img(int offset, int length, byte[] mFPImageData) {
		return mCommApp.PTUp360x256Img(offset, length, mFPImageData);
	}

	@Override
	public int PTUpImg(byte[] bytearray) {
		return mCommApp.PTUpImg(bytearray);
	}

	@Override
	public int PTDownImg(byte[] bytearray) {
		return mCommApp.PTDownImg(bytearray);
	}

	@Override
	public int PTLoadFinger(int SlotNbr, byte[] bytearray) {
		return mCommApp.PTLoadFinger(SlotNbr, bytearray);
	}

	@Override
	public int PTStoreFinger(int SlotNbr, byte[] bytearray) {
		return mCommApp.PTStoreFinger(SlotNbr, bytearray);
	}

	@Override
	public int PTGrabCheck() {
		return mCommApp.PTGrabCheck();
	}

	@Override
	public int PTGenerateChar(int CharNbr) {
		return mCommApp.PTGenerateChar(CharNbr);
	}

	@Override
	public int PTMergeChar(int CharNbr, int Count) {
		return mCommApp.PTMergeChar(CharNbr, Count);
	}

	@Override
	public int PTLoadChar(int CharNbr, int SlotNbr) {
		return mCommApp.PTLoadChar(CharNbr, SlotNbr);
	}

	@Override
	public int PTStoreChar(int CharNbr, int SlotNbr) {
		return mCommApp.PTStoreChar(CharNbr, SlotNbr);
	}

	@Override
	public int PTUpChar(int CharNbr, byte[] pCharBuf) {
		return mCommApp.PTUpChar(CharNbr, pCharBuf);
	}

	@Override
	public int PTMatchChar(int CharNbr1, int CharNbr2) {
		return mCommApp.PTMatchChar(CharNbr1, CharNbr2);
	}

	@Override
	public int PTSearchChar(int CharNbr, int StartID, int EndId, int[] pFingerID) {
		return mCommApp.PTSearchChar(CharNbr, StartID, EndId, pFingerID);
	}

	@Override
	public int PTStoreUsrEX(int FPID, byte[] usrName, byte[] UsrChars) {
		return mCommApp.PTStoreUsrEX(FPID, usrName, UsrChars);
	}

	@Override
	public int PTDeleteUsrEX(int FPID) {
		return mCommApp.PTDeleteUsrEX(FPID);
	}

	@Override
	public int PTDeleteALLUsrEX() {
		return mCommApp.PTDeleteALLUsrEX();
	}

	@Override
	public int PTListUsrInfoEX(List<UsrInfo> mUsrInfos) {
		return mCommApp.PTListUsrInfoEX(mUsrInfos);
	}

	@Override
	public int PTFindUsrFPIDEX(byte[] usrName, int[] FPID) {
		return mCommApp.PTFindUsrFPIDEX(usrName, FPID);
	}

	@Override
	public int PTSetUsrNameEX(int FPID, byte[] usrName) {
		return mCommApp.PTSetUsrNameEX(FPID, usrName);
	}

	@Override
	public int PTGetUsrNameEX(int FPID, byte[] usrName) {
		return mCommApp.PTGetUsrNameEX(FPID, usrName);
	}

	@Override
	public int PTInitKeyEX(byte[] strKeySN, byte[] strKeySeed, int KeyStep) {
		return mCommApp.PTInitKeyEX(strKeySN, strKeySeed, KeyStep);
	}

	@Override
	public int PTGetKeySNEX(byte[] strKeySN) {
		return mCommApp.PTGetKeySNEX(strKeySN);
	}

	@Override
	public int PTGetPasswordOneEX(byte[] Password1, byte[] Usrinfo) {
		return mCommApp.PTGetPasswordOneEX(Password1, Usrinfo);
	}

	@Override
	public int PTGetPasswordTwoEX(byte[] Password1, byte[] Password2,
			byte[] Usrinfo) {
		return mCommApp.PTGetPasswordTwoEX(Password1, Password2, Usrinfo);
	}

	@Override
	public int PTGetCharPasswordOneEX(byte[] UsrChars, byte[] Password1,
			byte[] Usrinfo) {
		return mCommApp.PTGetCharPasswordOneEX(UsrChars, Password1, Usrinfo);
	}

	@Override
	public int PTGetCharPasswordTwoEX(byte[] UsrChars, byte[] Password1,
			byte[] Password2, byte[] Usrinfo) {
		return mCommApp.PTGetCharPasswordTwoEX(UsrChars, Password1, Password2, Usrinfo);
	}

	@Override
	public int PTDeInitKeyEX() {
		return mCommApp.PTDeInitKeyEX();
	}

	@Override
	public int PTSetTimeEX() {
		return mCommApp.PTSetTimeEX();
	}

	@Override
	public int PTGetTimeEX(TM tm) {
		return mCommApp.PTGetTimeEX(tm);
	}

	@Override
	public int PTGetLogCntEX(int[] pLogCnt) {
		// The count goes through the PTGetLogEX overload that takes an int array, unlike
		// PTGetLogEX below, which passes a List.
		return mCommApp.PTGetLogEX(pLogCnt);
	}

	@Override
	public int PTGetLogEX(List<String> pLogBuf) {
		return mCommApp.PTGetLogEX(pLogBuf);
	}

	@Override
	public int PTClearLogEX() {
		return mCommApp.PTClearLogEX();
	}

	@Override
	public int PTChangePasswordEX(byte[] OldPassword, byte[] NewPassword) {
		return mCommApp.PTChangePasswordEX(OldPassword, NewPassword);
	}

	@Override
	public int PTVerifyPasswordEX(byte[] Password) {
		return mCommApp.PTVerifyPasswordEX(Password);
	}

	/**
	 * Passes on only dwMessage and byProgress; dwGuiState and pSampleBuffer go no further.
	 * Before setUserCallBack has set a receiver, progress is only logged. Always returns 0.
	 */
	@Override
	public int FPGuiCallback(int dwGuiState, int dwMessage, int byProgress,
			byte[] pSampleBuffer) {
		FPLogUtil.d(TAG, "FPGuiCallback dwMessage:" + dwMessage
				+ " byProgress:" + byProgress);
		if (logInterface != null)
			logInterface.thread_fingerprint_callback(dwMessage, byProgress);
		return 0;
	}
}
