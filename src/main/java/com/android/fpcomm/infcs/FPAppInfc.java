/*
 * Declares the fingerprint-module API: opening and closing the link, device serial and session
 * data, enrolling, verifying and matching fingers, image and character buffers, users stored by
 * FPID, and key, password and log calls. Every method returns an int status except PTIsConnect,
 * which returns a boolean. Data goes both ways through caller-owned arrays, lists and objects such
 * as FPSessionInfo, PtData and TM. FPNativeAppImpl implements it by forwarding most calls to the
 * native SDK.
 */
package com.android.fpcomm.infcs;

import com.android.fpcomm.TM;
import com.android.fpcomm.UsrInfo;
import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.garvarel.FPCommInterface;
import com.fingersdk.process.FPSessionInfo;

import java.util.List;

/**
 * 
 * PT_API interface
 *
 */
public interface FPAppInfc {

	/**
	 * Registers the callback object; FPNativeAppImpl returns the SDK's reply to this call
	 * directly.
	 */
	int setUserCallBack(FPCommInterface logInterface);
    
    int PTOpen(int CommType, String CommPt, String KeyCode, int FdId, int[] sensorType);
    
    int PTClose();
    
    int PTCancel();
    
    /**
     * Gives a yes or no answer instead of a status code; FPNativeAppImpl returns true only when
     * the SDK reports 0.
     */
    boolean PTIsConnect();
    
    int PTGetInfo(byte[] DeviceInfo);
    
    int PTSetSNData(byte[] DeviceSN, int Datalen);
    
    int PTWipeSNData();
    
    int PTGetSNData(byte[] DeviceSN);
    
    int PTGetSession(FPSessionInfo info);
    
    int PTInitSession();
    
    int PTSetSession(FPSessionInfo Sessionobj);
    
    int PTGetSensorType(int[] SensorType);

    int PTListAllFingers(int[] IDTotal);
    
    int PTEnroll(int SlotNbr, long timeout);

    int PTVerify(int SlotNbr, long timeout);
    
    /**
     * Takes several slot numbers in one array, where PTVerify takes a single slot.
     */
    int PTVerifyAll(int[] SlotNbr, long timeout);

    int PTMatch(byte[] CharBuf1, byte[] CharBuf2);
 
    int PTDeleteFinger(int FingerID);
    
    int PTDeleteAllFingers(int[] fingerIds);
    
    int PTNextEmptyID(int[] EmptyIDarray);
    
    int PTCheckIDTemplate(int FingerID);
//    capture
  
    int PTCapture(byte[] data,long timeout);
    
    int PTGrab(byte[] data,long timeout,int quality);
    
    int PTLoadFinger(int SlotNbr, byte[] data);
    
    int PTStoreFinger(int SlotNbr, byte[] data);
    
    int PTWriteProductSession(FPSessionInfo mFpSessionInfo);
    
    int PTCalibrate();
    
    int PTFingerDetect(long timeout);
    
    int PTGetFingerData(int mFPID,PtData mFingerData);
    
    int PTSetFingerData(int mFPID,PtData mFingerData);
    
    int PTListAllFingersEx(List<PTFingerListItem> mFingerListItems);
    
    int PTGrabEx(long timeout);
    
    int PTUp360x256Img(int offset,int length,byte[] mFPImageData);

    
//    other
    
    int PTUpImg(byte[] data);
    
    int PTDownImg(byte[] data);
    
    int PTGrabCheck();
    
    int PTGenerateChar(int CharNbr);
    
    int PTMergeChar(int CharNbr, int Count);
    
    int PTLoadChar(int CharNbr, int  SlotNbr);
    
    int PTStoreChar(int CharNbr, int  SlotNbr);
    
    int PTUpChar(int CharNbr, byte[] pCharBuf);
    
    int PTMatchChar(int CharNbr1, int CharNbr2);
    
    int PTSearchChar(int CharNbr, int StartID, int EndId, int[] pFingerID);
    
    /**
     * The EX user calls key records by FPID and carry names as byte arrays rather than Strings, so
     * the caller picks the text encoding.
     */
    int PTStoreUsrEX(int FPID,byte[] usrName,byte[] UsrChars);
    
    int PTDeleteUsrEX(int FPID);
    
    int PTDeleteALLUsrEX();
    
    int PTListUsrInfoEX(List<UsrInfo> mUsrInfos);
    
    int PTFindUsrFPIDEX(byte[] usrName,int[] FPID);
    
    int PTSetUsrNameEX(int FPID,byte[] usrName);
    
    int PTGetUsrNameEX(int FPID,byte[] usrName);
    
    /**
     * The key calls take serial and seed as byte arrays plus a KeyStep count, and the password
     * calls that follow fill caller-supplied byte arrays.
     */
    int PTInitKeyEX(byte[] strKeySN,byte[] strKeySeed,int KeyStep);
    
    int PTGetKeySNEX(byte[] strKeySN);
    
    int PTGetPasswordOneEX(byte[] Password1,byte[] Usrinfo);
    
    int PTGetPasswordTwoEX(byte[] Password1,byte[] Password2,byte[] Usrinfo);
    
    int PTGetCharPasswordOneEX(byte[] UsrChars,byte[] Password1,byte[] Usrinfo);
    
    int PTGetCharPasswordTwoEX(byte[] UsrChars,byte[] Password1,byte[] Password2,byte[] Usrinfo);
    
    int PTDeInitKeyEX();
    
    int PTSetTimeEX();
    
    int PTGetTimeEX(TM OBJ);
    
    int PTGetLogCntEX(int[] pLogCnt);
    
    int PTGetLogEX(List<String> pLogBuf);
    
    int PTClearLogEX();
    
    /**
     * FPNativeAppImpl answers -1 to both password calls without reaching the SDK.
     */
    int PTChangePasswordEX(byte[] OldPassword, byte[] NewPassword);
    
    int PTVerifyPasswordEX (byte[] Password);


}
