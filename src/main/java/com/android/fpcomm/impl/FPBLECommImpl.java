/*
 * Connects to the device over the BLE link from BLEComm and exchanges one command and one reply
 * per SendReceive call, with no retry. OpenConnect makes up to three connect attempts and closes
 * the link after each failed one. SendReceive first hands both buffers to the link, then writes.
 * It then reads into RspBuf, with a timeout picked from the command code at CmdBuf[3]. getInstance
 * keeps one shared object.
 */
package com.android.fpcomm.impl;

import android.content.Context;

import com.android.fpcomm.FPHWInfoData;
import com.android.fpcomm.FPLogUtil;
import com.android.fpcomm.commtype.BLEComm;
import com.android.fpcomm.infcs.FPCommTypeInfc;

public class FPBLECommImpl implements FPCommTypeInfc {
	private static final String TAG = FPBLECommImpl.class.getSimpleName();
	private static FPBLECommImpl mFpbleCommImpl = null;
	private Context mContext = null;
	private BLEComm mBleComm = null;

	public FPBLECommImpl(Context context) {
		this.mContext = context;
		mBleComm = BLEComm.getInstance(context);
	}

	public static FPBLECommImpl getInstance(Context context) {
		if (null == mFpbleCommImpl) {
			mFpbleCommImpl = new FPBLECommImpl(context);
		}
		return mFpbleCommImpl;
	}

	@Override
	public int OpenConnect(String CommPt) {
		int result = 0;
		int countMAX = 3;
		// Runs at most three times; if every attempt fails, the last connect result is returned.
		while (0 != countMAX) {
			result = mBleComm.bleCommConnect(CommPt);
			if (result == 0) {
				FPLogUtil.d(TAG, "uart openConnect success:" + result
						+ " countMAX:" + countMAX);
				countMAX = 0;
				break;
			}
			// -1039 ends the loop at once with 0, without closing the link.
			if (result == -1039) {
				return 0;
			} else {
				FPLogUtil.d(TAG, "uart openConnect failed:" + result
						+ " countMAX:" + countMAX);
				mBleComm.bleCommClose();
			}
			countMAX--;
		}
		return result;
	}

	@Override
	public boolean IsConnect() {
		return mBleComm.bleIsConnect();
	}

	@Override
	public int CloseConnect() {
		return mBleComm.bleCommClose();
	}

	@Override
	public int SendReceive(byte[] CmdBuf, int CmdLength, byte[] RspBuf, int RspLength) {
		int result = 0;
		byte cmd = CmdBuf[3];
		FPLogUtil.d(TAG, "SendReceive func Cmd=" + CmdBuf[3] + " cmd=" + cmd);
		if (cmd == 14) {
			// Command 14 expects four fewer response bytes, e.g. RspLength 20 becomes 16, and this
			// shorter length goes to both setBLEDatainfo and the read.
			RspLength -= 4;
		}
		mBleComm.setBLEDatainfo(RspBuf, RspLength, CmdBuf, CmdLength);
		result = mBleComm.bleCommWrite(CmdBuf, CmdLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
		if (result != 0) {
			FPLogUtil.d(TAG, "BLUETOOTH_SendReceive bluetooth_write failed result=" + result);
			return result;
		}
		// Only codes 8, 9, 10, 16 and 17 read with GRAB_IMG_TIMEOUT; codes 1 to 7, code 14 and
		// every other code use BLUETOOTH_TIMEOUT.
		if (cmd != 7
				&& cmd != 6
				&& cmd != 5
				&& cmd != 4
				&& cmd != 3
				&& cmd != 2
				&& cmd != 1) {
			// these commands get a much longer read timeout
			if (cmd == 8 || cmd == 9
					|| cmd == 10 || cmd == 16
					|| cmd == 17) {
				result = mBleComm.bleCommRead(RspBuf, RspLength, FPHWInfoData.GRAB_IMG_TIMEOUT);
			} else if (cmd == 14) {
				result = mBleComm.bleCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
			} else {
				result = mBleComm.bleCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
			}
		} else {
			result = mBleComm.bleCommRead(RspBuf, RspLength, FPHWInfoData.BLUETOOTH_TIMEOUT);
		}
		if (result != 0) {
			FPLogUtil.d(TAG, "BLUETOOTH_SendReceive bluetooth_read failed result=" + result);
			return result;
		}
		return 0;
	}

}
