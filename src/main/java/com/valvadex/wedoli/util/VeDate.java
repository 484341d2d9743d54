/*
 * Formats server timestamps given in epoch seconds, using Locale.CHINA patterns in the device's
 * default time zone, and provides two helpers for minute-precision countdowns. formatHelpReplyTime
 * chooses a relative phrase from the age of the time. getDayCount gives a span in milliseconds,
 * which formatTime1 turns into days, hours and minutes.
 */
package com.valvadex.wedoli.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times, which are epoch seconds.
 */
public class VeDate {

	private static String format(String pattern, long seconds) {
		// Seconds are multiplied by 1000 to make the Date; a new formatter is built on each call,
		// so no formatter state is shared.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
	}

	/** Short list time: 刚刚, N分钟前, N小时前, 昨天, or yyyy-MM-dd. */
	public static String formatHelpReplyTime(long seconds) {
		long now = System.currentTimeMillis();
		long then = seconds * 1000L;
		long diff = now - then;
		// A time in the future gives a negative diff and so also reads 刚刚.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar today = Calendar.getInstance(Locale.CHINA);
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		// Hours are shown only for times since midnight today, so a time three hours ago that
		// falls yesterday evening reads 昨天.
		if (diff < 24 * 60 * 60 * 1000L && then >= startOfToday) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		// After the add, today holds midnight at the start of the previous day.
		if (then >= today.getTimeInMillis()) {
			return "昨天";
		}
		return format("yyyy-MM-dd", seconds);
	}

	/** Event list time, e.g. 05月20日 14:30. */
	public static String formatEventTime(long seconds) {
		return format("MM月dd日 HH:mm", seconds);
	}

	/** Date and time without seconds. */
	public static String formatEventTimeWithoutSS(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/** Full date and time, without seconds. */
	public static String formatDetailTime(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/**
	 * End minus start in milliseconds, both cut to whole minutes; positive while the end is ahead.
	 */
	public static long getDayCount(String endMillis, long startMillis) {
		long minute = 60 * 1000L;
		// endMillis must be numeric text in milliseconds; otherwise parseLong throws
		// NumberFormatException.
		long end = Long.parseLong(endMillis.trim());
		// Both values are cut down to the minute. For example, end 125000 and start 59000 give
		// 120000 - 0 = 120000.
		return end / minute * minute - startMillis / minute * minute;
	}

	/** Milliseconds as 天/小时/分, e.g. "2天3小时5分"; "0分" when nothing is left. */
	public static String formatTime1(long ms) {
		long mi = 60 * 1000L;
		long hh = mi * 60;
		long dd = hh * 24;
		// Negative spans also give 0分.
		if (ms < mi) {
			return "0分";
		}
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		// For example, 183900000 ms is 2 days (172800000), 3 hours (10800000) and 5 minutes
		// (300000), giving 2天3小时5分; leftover seconds are dropped.
		long minute = (ms - day * dd - hour * hh) / mi;
		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append("天");
		}
		if (hour > 0) {
			sb.append(hour).append("小时");
		}
		// Zero parts are left out, so exactly one day reads 1天.
		if (minute > 0) {
			sb.append(minute).append("分");
		}
		return sb.toString();
	}
}
