/*
 * Callback type that Fingersdk.setUserCallBack hands to the native library, carrying a mode and a
 * data integer.
 */
package com.garvarel;

public interface FPCommInterface
{
	public int thread_fingerprint_callback(int nMode , int nData);
}
