package com.fingersdk.process;

/**
 * Marks the SDK's front door, FingerPrintManager.
 */
public interface FingerPrintInterface {
}
