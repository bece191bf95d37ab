/*
 * Drives the device through the USB link in HUComm, sending each command and collecting its reply
 * as a pair of SCSI-style transfers. OpenConnect authorizes the device, waits for its interfaces
 * and opens the connection, returning the first failure code it meets. SendReceive writes CmdBuf
 * after the cdb_w block and, only if that succeeds, reads RspBuf after the cdb_r block. Both
 * transfers use USB_BULK_TIMEOUT, with no retry.
 */
package com.android.fpcomm.impl;

import android.content.Context;

import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.commtype.HUComm;
import com.android.fpcomm.infcs.FPCommTypeInfc;

public class FPHUCommImpl implements FPCommTypeInfc {
    private static final String TAG = FPHUCommImpl.class.getSimpleName();
    private static FPHUCommImpl mCommImpl = null;
    private Context mContext = null;
    private HUComm mUsbComm = null;
    /**
     * Command blocks of IOCTRL_CDB_LEN bytes; only bytes 0 and 1 are set, by the constructor, and
     * they are never changed afterwards.
     */
    private byte[] cdb_w = new byte[FPHWInfoData.IOCTRL_CDB_LEN];
    private byte[] cdb_r = new byte[FPHWInfoData.IOCTRL_CDB_LEN];

    public FPHUCommImpl(Context context) {
        cdb_w[0] = (byte) 0xef;
        cdb_w[1] = 0x01;
        cdb_r[0] = (byte) 0xef;
        cdb_r[1] = 0x02;
        this.mContext = context;
        mUsbComm = HUComm.getInstance(context);
    }

    public static FPHUCommImpl getInstance(Context context) {
        if (null == mCommImpl) {
            mCommImpl = new FPHUCommImpl(context);
        }
        return mCommImpl;
    }

    @Override
    public int OpenConnect(String CommPt) {
        int result = 0;
        result = mUsbComm.AuthorizeDevice(CommPt);
        FPLogUtil.d(TAG, "PTOpen AuthorizeDevice:" + result);
        if (0 == result) {
            result = mUsbComm.WaitForInterfaces();
            if (0 == result) {
                FPLogUtil.d(TAG, "openDeviceCon....start!");
                result = mUsbComm.openDeviceCon();
                return result;
            } else {
                return result;
            }
        } else if (-1039 == result) {
            return 0;
        }
        return result;
    }

    @Override
    public boolean IsConnect() {
        return mUsbComm.usbIsConnect();
    }

    @Override
    public int CloseConnect() {
        return mUsbComm.closeUsbDevice();
    }

    @Override
    public int SendReceive(byte[] CmdBuf, int CmdLength, byte[] RspBuf, int RspLength) {
        int result = 0;

        result = mUsbComm.USBSCSIWrite(cdb_w, FPHWInfoData.IOCTRL_CDB_LEN, CmdBuf, CmdLength, FPHWInfoData.USB_BULK_TIMEOUT);
        if (result != 0) {
            FPLogUtil.d(TAG, "USBSCSIWrite failed result=" + result);
            return result;
        }

        // Any nonzero write or read result is returned as is; 0 means both transfers succeeded.
        result = mUsbComm.USBSCSIRead(cdb_r, FPHWInfoData.IOCTRL_CDB_LEN, RspBuf, RspLength, FPHWInfoData.USB_BULK_TIMEOUT);
        if (result != 0) {
            FPLogUtil.d(TAG, "USBSCSIRead failed result=" + result);
            return result;
        }
        return 0;
    }

}
