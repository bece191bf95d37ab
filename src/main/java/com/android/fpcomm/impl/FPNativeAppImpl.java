/*
 * Adapts the FPAppInfc fingerprint-module API to the Fingersdk object, which the constructor
 * fetches once through Fingersdk.getInstance(). Most methods pass their arguments straight to the
 * SDK method of the same name and return its result as an int. Callers usually reach the adapter
 * through getInstance, which keeps the first object it builds in a static field. Arrays, lists and
 * session objects pass by reference, so whatever the SDK writes into them shows up in the caller's
 * own objects. PTIsConnect is the one call that reshapes the SDK's answer, turning a status code
 * into a boolean.
 */
package com.android.fpcomm.impl;

import android.content.Context;

import com.android.fpcomm.TM;
import com.android.fpcomm.UsrInfo;
import com.android.fpcomm.infcs.FPAppInfc;
import com.android.fpcomm.struct.PTFingerListItem;
import com.android.fpcomm.struct.PtData;
import com.garvarel.FPCommInterface;
import com.garvarel.Fingersdk;
import com.fingersdk.process.FPSessionInfo;

import java.util.List;

/**
 * FPAppInfc implementation backed by the native Fingersdk
 */
public class FPNativeAppImpl implements FPAppInfc {

    private static final String TAG = FPNativeAppImpl.class.getSimpleName();

    private Context context = null;

    /**
     * Shared adapter built by the first getInstance call; it stays null until then and nothing
     * here resets it.
     */
    private static FPNativeAppImpl mAppImpl = null;
    /**
     * Every forwarding method calls through this one reference, taken at construction, so
     * replacing it would redirect all calls at once.
     */
    private Fingersdk fingersdk = null;


    /**
     * Builds a fresh adapter; the SDK reference comes from Fingersdk.getInstance(), not from the
     * context passed in.
     */
    public FPNativeAppImpl( Context context){

        this.context =context;
        this.fingersdk =Fingersdk.getInstance();

    }

    /**
     * Lazily creates the shared adapter. The first call builds it with the given context, and
     * later calls return that same object and ignore their argument: getInstance(a) then
     * getInstance(b) both give the adapter that holds a.
     */
    public static FPNativeAppImpl getInstance(Context context){

        if (null == mAppImpl){

            mAppImpl =new FPNativeAppImpl(context);
        }

        return mAppImpl;
    }

    @Override
    public int setUserCallBack(FPCommInterface logInterface) {
        // Hands the callback object to the SDK and returns the SDK's reply without a cast.
        return fingersdk.setUserCallBack(logInterface);
    }

    @Override
    public int PTOpen(int CommType, String CommPt, String KeyCode, int FdId, int[] sensorType) {
        // The five open parameters reach the SDK unchanged; sensorType is the caller's own array,
        // so any value the SDK stores in it is visible to the caller after return.
        return (int) fingersdk.PTOpen(CommType,CommPt,KeyCode,FdId,sensorType);
    }

    @Override
    public int PTClose() {
        return (int) fingersdk.PTClose();
    }

    @Override
    public int PTCancel() {
        return (int) fingersdk.PTCancel();
    }

    @Override
    public boolean PTIsConnect() {
        // the SDK reports 0 when connected
        int status = (int) fingersdk.PTIsConnect();
        // Only an exact 0 gives true, and any other status, such as 1 or -5, gives false. The
        // specific code is dropped here, so a caller that needs it must get it another way.
        if (0 != status)
            return false;
        else
            return true;
    }

    @Override
    public int PTGetInfo(byte[] DeviceInfo) {

        // The caller supplies the buffer; this method allocates nothing and returns only the SDK's
        // code.
        return (int) fingersdk.PTGetInfo(DeviceInfo);
    }

    @Override
    public int PTSetSNData(byte[] DeviceSN, int Datalen) {
        // Datalen is forwarded as given alongside the array; nothing here compares it with
        // DeviceSN.length.
        return (int) fingersdk.PTSetSNData(DeviceSN,Datalen);
    }

    @Override
    public int PTWipeSNData() {
        return (int) fingersdk.PTWipeSNData();
    }

    @Override
    public int PTGetSNData(byte[] DeviceSN) {
        return (int) fingersdk.PTGetSNData(DeviceSN);
    }

    @Override
    public int PTGetSession(FPSessionInfo info) {
        // The session object is handed over as is, so any field the SDK sets on it appears in the
        // caller's object.
        return (int) fingersdk.PTGetSession(info);
    }

    @Override
    public int PTInitSession() {
        return (int) fingersdk.PTInitSession();
    }

    @Override
    public int PTSetSession(FPSessionInfo Sessionobj) {
        return (int) fingersdk.PTSetSession(Sessionobj);
    }

    @Override
    public int PTCalibrate() {
        return 0;
    }

    @Override
    public int PTGetSensorType(int[] SensorType) {
        return (int) fingersdk.PTGetSensorType(SensorType);
    }

    @Override
    public int PTListAllFingers(int[] IDTotal) {
        return (int) fingersdk.PTListAllFingers(IDTotal);
    }

    @Override
    public int PTEnroll(int SlotNbr, long timeout) {
        return (int) fingersdk.PTEnroll(SlotNbr,timeout);
    }

    @Override
    public int PTVerify(int SlotNbr, long timeout) {
        return (int) fingersdk.PTVerify(SlotNbr,timeout);
    }

    @Override
    public int PTVerifyAll(int[] SlotNbr, long timeout) {
        // SlotNbr here is an array of slots rather than one slot, passed by reference like the
        // other array arguments.
        return (int) fingersdk.PTVerifyAll(SlotNbr,timeout);
    }

    @Override
    public int PTMatch(byte[] CharBuf1, byte[] CharBuf2) {
        return (int) fingersdk.PTMatch(CharBuf1,CharBuf2);
    }

    @Override
    public int PTDeleteFinger(int FingerID) {
        return (int) fingersdk.PTDeleteFinger(FingerID);
    }

    @Override
    public int PTDeleteAllFingers(int[] fingerIds) {
        return (int) fingersdk.PTDeleteAllFingers(fingerIds);
    }

    @Override
    public int PTNextEmptyID(int[] EmptyIDarray) {
        return (int) fingersdk.PTNextEmptyID(EmptyIDarray);
    }

    @Override
    public int PTCheckIDTemplate(int FingerID) {

        return (int) fingersdk.PTCheckIDTemplate(FingerID);
    }

    @Override
    public int PTCapture(byte[] data,long timeout) {
        return (int) fingersdk.PTCapture(data,timeout);
    }

    @Override
    public int PTGrabEx(long timeout) {
        return 0;
    }

    @Override
    public int PTUp360x256Img(int offset, int length, byte[] mFPImageData) {
        return 0;
    }

    @Override
    public int PTGrab(byte[] data, long timeout, int quality) {

        return (int) fingersdk.PTGrab(data,timeout,quality);
    }

    @Override
    public int PTLoadFinger(int SlotNbr, byte[] data) {

        return (int) fingersdk.PTLoadFinger(SlotNbr,data);
    }

    @Override
    public int PTStoreFinger(int SlotNbr, byte[] data) {

        return (int) fingersdk.PTStoreFinger(SlotNbr,data);
    }

    @Override
    public int PTUpImg(byte[] data) {

        return (int) fingersdk.PTUpImg(data);
    }

    @Override
    public int PTDownImg(byte[] data) {

        return (int) fingersdk.PTDownImg(data);
    }

    @Override
    public int PTGrabCheck() {

        return (int) fingersdk.PTGrabCheck();
    }

    @Override
    public int PTGenerateChar(int CharNbr) {

        return (int) fingersdk.PTGenerateChar(CharNbr);
    }

    @Override
    public int PTMergeChar(int CharNbr, int Count) {

        return (int) fingersdk.PTMergeChar(CharNbr,Count);
    }

    @Override
    public int PTLoadChar(int CharNbr, int SlotNbr) {

        return (int) fingersdk.PTLoadChar(CharNbr,SlotNbr);
    }

    @Override
    public int PTStoreChar(int CharNbr, int SlotNbr) {

        return (int) fingersdk.PTStoreChar(CharNbr,SlotNbr);
    }

    @Override
    public int PTUpChar(int CharNbr, byte[] pCharBuf) {

        return (int) fingersdk.PTUpChar(CharNbr,pCharBuf);
    }

    @Override
    public int PTMatchChar(int CharNbr1, int CharNbr2) {

        return (int) fingersdk.PTMatchChar(CharNbr1,CharNbr2);
    }

    @Override
    public int PTSearchChar(int CharNbr, int StartID, int EndId, int[] pFingerID) {

        // StartID and EndId are passed unchanged as the search bounds, and pFingerID is shared
        // with the SDK, so any ID it writes there reaches the caller.
        return (int) fingersdk.PTSearchChar(CharNbr,StartID,EndId,pFingerID);
    }

    @Override
    public int PTStoreUsrEX(int FPID, byte[] usrName, byte[] UsrChars) {

        return (int) fingersdk.PTStoreUsrEX(FPID,usrName,UsrChars);
    }

    @Override
    public int PTDeleteUsrEX(int FPID) {

        return (int) fingersdk.PTDeleteUsrEX(FPID);
    }

    @Override
    public int PTDeleteALLUsrEX() {

        return (int) fingersdk.PTDeleteALLUsrEX();
    }

    @Override
    public int PTListUsrInfoEX(List<UsrInfo> mUsrInfos) {

        // The list belongs to the caller; any entries the SDK adds land in it directly, and this
        // method neither clears nor copies it.
        return (int) fingersdk.PTListUsrInfoEX(mUsrInfos);
    }

    @Override
    public int PTFindUsrFPIDEX(byte[] usrName, int[] FPID) {

        return (int) fingersdk.PTFindUsrFPIDEX(usrName,FPID);
    }

    @Override
    public int PTSetUsrNameEX(int FPID, byte[] usrName) {

        return (int) fingersdk.PTSetUsrNameEX(FPID,usrName);
    }

    @Override
    public int PTGetUsrNameEX(int FPID, byte[] usrName) {

        return (int) fingersdk.PTGetUsrNameEX(FPID,usrName);
    }

    @Override
    public int PTInitKeyEX(byte[] strKeySN, byte[] strKeySeed, int KeyStep) {

        // The key parameters go through unchanged. The adapter keeps no key state, so any required
        // order between PTInitKeyEX, the password calls and PTDeInitKeyEX is left to the SDK, not
        // to this class.
        return (int) fingersdk.PTInitKeyEX(strKeySN,strKeySeed,KeyStep);
    }

    @Override
    public int PTGetKeySNEX(byte[] strKeySN) {

        return (int) fingersdk.PTGetKeySNEX(strKeySN);
    }

    @Override
    public int PTGetPasswordOneEX(byte[] Password1, byte[] Usrinfo) {

        return (int) fingersdk.PTGetPasswordOneEX(Password1,Usrinfo);
    }

    @Override
    public int PTGetPasswordTwoEX(byte[] Password1, byte[] Password2, byte[] Usrinfo) {

        return (int) fingersdk.PTGetPasswordTwoEX(Password1,Password2,Usrinfo);
    }

    @Override
    public int PTGetCharPasswordOneEX(byte[] UsrChars, byte[] Password1, byte[] Usrinfo) {

        return (int) fingersdk.PTGetCharPasswordOneEX(UsrChars,Password1,Usrinfo);
    }

    @Override
    public int PTGetCharPasswordTwoEX(byte[] UsrChars, byte[] Password1, byte[] Password2, byte[] Usrinfo) {

        return (int) fingersdk.PTGetCharPasswordTwoEX(UsrChars,Password1,Password2,Usrinfo);
    }

    @Override
    public int PTDeInitKeyEX() {

        // Releases key state on the SDK side; the adapter itself holds nothing to clear.
        return (int) fingersdk.PTDeInitKeyEX();
    }

    @Override
    public int PTSetTimeEX() {
        return 0;
    }

    @Override
    public int PTGetTimeEX(TM tm) {
        return 0;
    }

    @Override
    public int PTGetLogCntEX(int[] pLogCnt) {
        return 0;
    }

    @Override
    public int PTGetLogEX(List<String> pLogBuf) {
        return 0;
    }

    @Override
    public int PTClearLogEX() {
        return 0;
    }

    /**
     * The native SDK has no password calls, so no password is changed or taken as right here:
     * both give -1, the module's answer to a wrong password.
     */
    @Override
    public int PTChangePasswordEX(byte[] OldPassword, byte[] NewPassword) {
        return -1;
    }

    @Override
    public int PTVerifyPasswordEX (byte[] Password) {
        return -1;
    }

    @Override
    public int PTWriteProductSession(FPSessionInfo mFpSessionInfo) {
        return 0;
    }

    @Override
    public int PTFingerDetect(long timeout) {
        return 0;
    }

    @Override
    public int PTGetFingerData(int mFPID, PtData mFingerData) {
        return 0;
    }

    @Override
    public int PTSetFingerData(int mFPID, PtData mFingerData) {
        return 0;
    }

    @Override
    public int PTListAllFingersEx(List<PTFingerListItem> mFingerListItems) {
        return 0;
    }


}
