/*
 * A plain field holder: BaudRate is a long, and every other setting is one byte.
 */
package com.fingersdk.process;

/**
 * Session parameters of the module, as GetSession reads them and SetSession writes them.
 */
public class FPSessionInfo {
	public long BaudRate;
	public byte SecurityLevel;
	public byte AutoLearn;
	public byte DupCheck;
	public byte FingerImg_Var_Thr;
	public byte FingerImg_Percent_Thr;
}
