package com.android.fpcomm;

import android.content.Context;

import com.android.fpcomm.impl.FPBLECommImpl;
import com.android.fpcomm.impl.FPBtCommImpl;
import com.android.fpcomm.impl.FPHHCommImpl;
import com.android.fpcomm.impl.FPHUCommImpl;
import com.android.fpcomm.infcs.FPCommTypeInfc;

/**
 * 通信层接口封装类 
 * 
 */
public class Comm {
	private static final String TAG = Comm.class.getSimpleName();

	/**
	 * Shared instance, built by the first getInstance call, so the context passed in later calls
	 * is ignored.
	 */
	private static Comm mComm = null;
	
	private Context context = null;	
	
	private int mCommType = 0;//commType 0 Usb ,1 UART 2、蓝牙 3 USB HID 4 BLE
	private FPCommTypeInfc mTypeComm = null;
	
	public static Comm getInstance(Context context) {
		if (mComm == null) {
			mComm = new Comm(context);
		}
		return mComm;
	}
	
	/**
	 * Public, so callers may also build separate instances, each with its own transport selection.
	 */
	public Comm(Context context) {
		this.context = context;
	}

	
	/**
	 * 发送/接收一次指令数据
	 * 
	 *        CmdBuf 命令数据 CmdLength 命令数据长度
	 *        RspBuf 回应数据 RspLength 回应数据长度
	 * 
	 * @return 0 success not 0 fail
	 */
	synchronized public int commSendReceice(byte[] CmdBuf, int CmdLength,
			byte[] RspBuf, int RspLength) {

		// Uses the transport chosen by the last commOpenConnect, which must run first. All public
		// methods lock this instance, so calls on one instance never overlap.
		int result = 0;
		FPLogUtil.d(TAG, "Comm_SendReceice.....start");
		result = mTypeComm.SendReceive(CmdBuf, CmdLength, RspBuf, RspLength);
		if (result != 0) {
			FPLogUtil.d(TAG, "Comm_SendReceice  failed result=" + result );					
		}
		FPLogUtil.d(TAG, "Comm_SendReceice.....end");
		return result;
	}
	
	
	/**
	 * 通信层是否已经连接成功
	 * 
	 * @return true  opt already
	 *         false opt fail.
	 */
	synchronized public boolean commIsConnect() 
	{
		FPLogUtil.d(TAG, "commIsConnect.....");		
		return mTypeComm.IsConnect();
	}
	
	
	/**
	 * 打开通信层,以便上层调用发送指令
	 * 
	 * @return the result of the underlying OpenConnect
	 */
	synchronized public int commOpenConnect(int commType, String commpm) 
	{
		mCommType = commType;
		
		FPLogUtil.d(TAG, "commOpenConnect.....start"
				+ "..mCommType=" + commType + " mCommpm:" + commpm);
				
		// commType is compared with the COMM_* codes in FPHWInfoData. A value with no branch here,
		// such as COMM_UART, has no transport on this path and gives -1004.
		if (mCommType == FPHWInfoData.COMM_USB) 
		{
			// USB interface, the initialization of the resource 
			mTypeComm = FPHUCommImpl.getInstance(context); 
		} 
		else if (mCommType == FPHWInfoData.COMM_USB_HID)
		{
			mTypeComm = FPHHCommImpl.getInstance(context);
		}
		else if (mCommType == FPHWInfoData.COMM_BLUETOOTH) 
		{
			// Bluetooth
			mTypeComm = FPBtCommImpl.getInstance(context); 
		}
		else if (mCommType == FPHWInfoData.COMM_BLUETOOTH_BLE) 
		{
			// BLE
			mTypeComm = FPBLECommImpl.getInstance(context);
		}
		else
		{
			return -1004;
		}
		
		FPLogUtil.d(TAG, "commOpenConnect.....end");
		return mTypeComm.OpenConnect(commpm);
	}
	
	
	/**
	 * 关闭通信层
	 * 
	 * @return the result of the underlying CloseConnect
	 */
	synchronized public int commCloseConnect() 
	{	
		FPLogUtil.d(TAG, "commCloseConnect.....");
		return mTypeComm.CloseConnect();
	}
	
}
