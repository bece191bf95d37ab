/*
 * Java bindings to a native fingerprint-device library, shared through a lazily created singleton.
 * The static block loads yw_fp_usb and only logs a link failure, so calls fail later with
 * UnsatisfiedLinkError instead of when the class loads. Methods cover opening and closing the
 * device, session and serial data, enrollment, matching, template buffers, user names and key
 * handling; every method except setUserCallBack returns a long code.
 */
package com.garvarel;

import android.util.Log;

import com.android.fpcomm.UsrInfo;
import com.fingersdk.process.FPSessionInfo;

import java.util.List;

public class Fingersdk {
	private static Fingersdk mFingersdk = null;

	public static Fingersdk getInstance() {
		// Creates the instance on first use; the class keeps Java's default public constructor, so
		// other code can still call new Fingersdk() directly.
		if (mFingersdk == null) {
			mFingersdk = new Fingersdk();
		}
		return mFingersdk;
	}

	static {
		try {
			System.loadLibrary("yw_fp_usb");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Fingersdk", "yw_fp_usb :", e);
		}
	}
	
	/**
	 * Hands an FPCommInterface implementation to the native library.
	 */
	public native int setUserCallBack(FPCommInterface fpif);
	public native long PTGetInfo(byte[] szInfo);
	public native long PTSetSNData(byte[] data,int len);
	public native long PTWipeSNData();
	public native long PTGetSNData(byte[] data);
	public native long PTInitSession();
	public native long PTGetSession(FPSessionInfo session);
	public native long PTSetSession(FPSessionInfo session);
	
	public native long PTGetSensorType(int[] sensorType);
	public native long PTInitialize();
	
	/**
	 * maxPacketSize is an int array, which the native side can write into, whereas plain int
	 * arguments such as baudRate are passed by value.
	 */
	public native long PTOpen(int secLevelNO, String filePath, String pubKeyFile,int baudRate,int[] maxPacketSize);

	public native long PTTerminate();

	public native long PTClose();
	
	public native long PTCancel();

	public native long PTIsConnect();
	
	//User Management
	public native long PTListAllFingers(int[] nIDCount);
	public native long PTEnroll(int nID , long nTimeout);
	public native long PTVerify(int nID , long nTimeout);
	/**
	 * Compares two template byte arrays directly, unlike PTVerify, which takes a stored ID.
	 */
	public native long PTMatch(byte[] template1 , byte[] template2);
	public native long PTVerifyAll(int[] nID, long uTimeout);

	public native long PTDeleteFinger(int nID);

	public native long PTDeleteAllFingers(int[] nID);

	public native long PTNextEmptyID(int[] nID);

	public native long PTCheckIDTemplate(int nID);

	public native long PTCapture(byte[] Image, long uTimeout);
	public native long PTGrab(byte[] Image, long uTimeout, int uLevel);//比PTCapture 多uLevel参数


	public native long PTLoadFinger(int nID , byte[] szBuffer);

	public native long PTStoreFinger(int nID , byte[] szBuffer);

	public native long PTUpImg(byte[] refImg);

	public native long PTDownImg(byte[] refImg);

	public native long PTGrabCheck();
	//--- Lower level user management ---//

	public native long PTGenerateChar(int nBufferID);

	public native long PTMergeChar(int BufferID , int nMode);

	public native long PTLoadChar(int nBufferID , int nID);

	public native long PTStoreChar(int nBufferID , int nTmplSize);
	
	public native long PTUpChar(int nBufferID , byte[] szBuffer);
	
	public native long PTMatchChar(int nBufferID,int timeout);
	
	/**
	 * The search spans nStart to nEnd; pFingerID, like the other int-array parameters, is a
	 * reference the native code can write into.
	 */
	public native long PTSearchChar(int nBufferID,int nStart, int nEnd,int[] pFingerID);
	public native long PTStoreUsrEX(int PageID, byte refUserName[],byte refFPPos[]);
	public native long PTDeleteUsrEX(int PageID);
	public native long PTDeleteALLUsrEX();
	/**
	 * Receives a java.util.List of UsrInfo objects as an object reference rather than an array.
	 */
	public native long PTListUsrInfoEX(List<UsrInfo> userList);
	public native long PTFindUsrFPIDEX(byte refUserName[], int refarray[]);
	public native long PTSetUsrNameEX(int nPageID,byte refUserName[]);
	public native long PTGetUsrNameEX(int nPageID,byte refUserName[]);
	
	//加密
	public native long PTInitKeyEX(byte refSessionSNo[],byte refKey[],int nKeyLen);
	public native long PTGetKeySNEX(byte refKeySN[]);
	public native long PTGetPasswordOneEX(byte refKeySN[],byte refrNewPwd[]);
	public native long PTGetPasswordTwoEX(byte refKeySN[],byte refOldPwd[],byte refrNewPwd[]);
	public native long PTGetCharPasswordOneEX(byte refKeySN[],byte refOldPwd[],byte refrNewPwd[]);
	public native long PTGetCharPasswordTwoEX(byte refKeySN[],byte refBuf[],byte refOldPwd[],byte refrNewPwd[]);
	public native long PTDeInitKeyEX();
}
