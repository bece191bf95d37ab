/*
 * Measures how long a step takes and logs the result with a label: starttime records the clock,
 * and endtime subtracts that time and logs the text getTimemsg builds for the step type. When
 * isStart is false, both calls do nothing.
 */
package com.android.fpcomm;

import android.util.Log;

import com.garvarel.OnSdkStatusListener;

/**
 * 运行时间测试
 * 
 */
public class FPRunTime {
	public static final int PT_GET_IMG_TIME = 60;
	public static final int PT_GET_TEMPLATE_TIME = 61;
	public static final int PT_IMG_Generation_TEMPLATE_TIME = 62;
	public static final int PT_TEMPLATE_MERGE_TIME = 63;
	public static final int PT_TEMPLATE_MATCH_TIME = 64;

	public static final String GET_IMG_TIME = " get  image time ";
	public static final String GET_TEMPLATE_TIME = "Get Template time ";
	public static final String CONVERT_TEMPLATE_TIME = "Image Generation Template time ";
	public static final String TEMPLATE_MERGE_TIME = "Merge template  time ";
	public static final String TEMPLATE_MATCH_TIME = "Template matching time ";

	private OnSdkStatusListener sdkStatusListener;

	private boolean isStart = false;
	/**
	 * Static, so every instance shares one start time: a starttime call on any instance changes
	 * what endtime measures on every other instance.
	 */
	private static long startTime;
	private static long matchTime;
	

	public FPRunTime(OnSdkStatusListener sdkStatusListener, boolean isStart) {
		this.sdkStatusListener = sdkStatusListener;
		this.isStart = isStart;
	}

	public void starttime() {
		if (!isStart)
			return;
		startTime = System.currentTimeMillis();
	}

	public void endtime(int type) {
		if (!isStart)
			return;
		matchTime = System.currentTimeMillis();
		matchTime = matchTime - startTime;
		Log.d("endtime", getTimemsg(type, matchTime) + "");
	}

	/**
	 * Builds "<label> <ms> ms"; for example, type 64 with 12 gives "Template matching time  12
	 * ms". Types outside 60 to 64 return null, which endtime logs as "null".
	 */
	public static String getTimemsg(int type, long time) {
		String result = null;
		switch (type) {
		case FPRunTime.PT_GET_IMG_TIME:
			result = String.format("%s %d ms", FPRunTime.GET_IMG_TIME, time);
			break;
		case FPRunTime.PT_GET_TEMPLATE_TIME:
			result = String.format("%s %d ms", FPRunTime.GET_TEMPLATE_TIME,
					time);
			break;
		case FPRunTime.PT_IMG_Generation_TEMPLATE_TIME:
			result = String.format("%s %d ms",
					FPRunTime.CONVERT_TEMPLATE_TIME, time);
			break;
		case FPRunTime.PT_TEMPLATE_MERGE_TIME:
			result = String.format("%s %d ms", FPRunTime.TEMPLATE_MERGE_TIME,
					time);
			break;
		case FPRunTime.PT_TEMPLATE_MATCH_TIME:
			result = String.format("%s %d ms", FPRunTime.TEMPLATE_MATCH_TIME,
					time);
			break;
		}
		return result;
	}
}
