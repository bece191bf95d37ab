/*
 * A plain holder that the clock read fills; Sunday gives week 0, as ModuleCommandsTest checks.
 */
package com.android.fpcomm;

/**
 * The module's clock as GetTime reads it. month counts from 1, week is the day of the week.
 */
public class TM {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int week;
}
