/*
 * A single callback, called once for each new state during an operation.
 */
package com.garvarel;

/**
 * Receives the SDK's progress: a state (a GUI step such as 3 "place finger", 7 "lift finger",
 * 15 "stored") and its progress value.
 */
public interface OnSdkStatusListener {
	void OnHALCallback(int state, int progress);
}
