/*
 * Turns the gap between two millisecond timestamps into whole days, dropping any part-day
 * remainder.
 */
package com.lorritix.iqschool;

/**
 * Date arithmetic on System.currentTimeMillis() values.
 */
public class DateUtil {

	/** Whole days from then to now; negative when then lies after now. */
	public static int computerDiffDate(long now, long then) {
		return (int) ((now - then) / (24L * 60 * 60 * 1000));
	}
}
