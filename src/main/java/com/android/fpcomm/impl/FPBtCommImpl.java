/*
 * Connects to and exchanges frames with the device over the BtComm link. OpenConnect makes up to
 * five connect attempts and closes the link between failures. SendReceive runs up to three
 * write-then-read rounds: a write failure ends it at once, a read result of -1041 starts another
 * round, any other read failure is returned, and a successful read returns 0. The read timeout
 * comes from the command code at CmdBuf[3].
 */
package com.android.fpcomm.impl;

import android.content.Context;

import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.commtype.BtComm;
import com.android.fpcomm.infcs.FPCommTypeInfc;

public class FPBtCommImpl implements FPCommTypeInfc {
    private static final String TAG = FPBtCommImpl.class.getSimpleName();
    private static FPBtCommImpl mBtCommImpl = null;
    private Context context = null;
    private BtComm mBtComm = null;

    public FPBtCommImpl(Context context) {
        this.context = context;
        mBtComm = BtComm.getInstance(context);
    }

    public static FPBtCommImpl getInstance(Context context) {
        if (null == mBtCommImpl) {
            mBtCommImpl = new FPBtCommImpl(context);
        }
        return mBtCommImpl;
    }

    @Override
    public int OpenConnect(String CommPt) {
        int result = 0;
        int countMAX = 5;
        // Counts down from five; after five failures the last connect result is returned, and
        // -1039 at any attempt returns 0 without a close.
        while (0 != countMAX) {
            result = mBtComm.btCommConnect(CommPt);
            if (0 == result) {
                FPLogUtil.d(TAG, "uart openConnect success:" + result + " countMAX:" + countMAX);
                countMAX = 0;
                break;
            }
            if (-1039 == result) {
                return 0;
            } else {
                FPLogUtil.d(TAG, "uart openConnect failed:" + result + " countMAX:" + countMAX);
                mBtComm.btCommClose();
            }
            countMAX--;
        }
        return result;
    }

    @Override
    public boolean IsConnect() {
        return mBtComm.btIsConnect();
    }

    @Override
    public int CloseConnect() {
        return mBtComm.btCommClose();
    }

    @Override
    public int SendReceive(byte[] CmdBuf, int CmdLength, byte[] RspBuf, int RspLength) {
        int result = 0;
        int RetryCount = 3;
        // a read timeout resends the command
        for (int i = 0; i < RetryCount; i++) {
            result = mBtComm.btCommWrite(CmdBuf, CmdLength);
            if (result != 0) {
                FPLogUtil.d(TAG, "BLUETOOTH_SendReceive bluetooth_write failed result=" + result);
                return result;
            }
            // Index 3 holds the command code, so CmdBuf needs at least four bytes; CmdBuf is not
            // changed between rounds, so each round picks the same timeout.
            byte cmd = CmdBuf[3];
            FPLogUtil.d(TAG, "SendReceive func Cmd=" + CmdBuf[3] + " cmd=" + cmd);
            // Codes 8, 9, 10, 16 and 17 wait GRAB_IMG_TIMEOUT; codes 1 to 7, code 14 and all
            // others wait BLUETOOTH_TIMEOUT.
            if (cmd == 7
                    || cmd == 6
                    || cmd == 5
                    || cmd == 4
                    || cmd == 3
                    || cmd == 2
                    || cmd == 1) {
                result = mBtComm.btCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
            } else if (cmd == 8 || cmd == 9
                    || cmd == 10 || cmd == 16
                    || cmd == 17) {
                result = mBtComm.btCommRead(RspBuf, RspLength, FPHWInfoData.GRAB_IMG_TIMEOUT);
            } else if (cmd == 14) {
                result = mBtComm.btCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
            } else {
                result = mBtComm.btCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
            }
            if (result != 0) {
                // If all three rounds end with -1041, the loop runs out and -1041 is what the
                // method returns.
                if (-1041 == result) {
                    FPLogUtil.d(TAG, " bluetooth_read timeout result=" + result);
                    continue;
                }
                FPLogUtil.d(TAG, "BLUETOOTH_SendReceive bluetooth_read failed result=" + result);
                return result;
            }
            result = 0;
            break;
        }
        return result;
    }

}
