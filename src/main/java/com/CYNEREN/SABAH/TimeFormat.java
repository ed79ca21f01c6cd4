package com.CYNEREN.SABAH;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on. A negative time counts as
 * zero.
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	public static String format(int millisecs) {
		int seconds = Math.max(millisecs, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
