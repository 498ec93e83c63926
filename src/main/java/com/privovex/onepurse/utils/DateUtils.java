/*
 * Formats server timestamps, given as decimal seconds, with SimpleDateFormat in the device's
 * default time zone and locale. Every string-taking formatter goes through format();
 * convertTimeToFormat picks a relative phrase and falls back to a date.
 */
package com.privovex.onepurse.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式。服务器的时间都是秒级时间戳（十进制字符串或数字），按本机时区显示。
 */
public class DateUtils {

	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };

	private static String format(String seconds, String pattern) {
		// Whitespace is trimmed. Non-numeric input makes Long.parseLong throw
		// NumberFormatException. Seconds are multiplied by 1000 because Date takes milliseconds.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
	}

	/** 2016-05-20 */
	public static String getOnlyDate(String seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/** 05-20（订单进度下的日期） */
	public static String getTimemd(String seconds) {
		return format(seconds, "MM-dd");
	}

	/** 05月20日（文章发布日期） */
	public static String getTimeTomd(String seconds) {
		return format(seconds, "MM月dd日");
	}

	/** 2016-05-20 14:30 */
	public static String getTimeTomm(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	/** 2016年05月（按月分组的表头） */
	public static String getYearMonth(String seconds) {
		return format(seconds, "yyyy年MM月");
	}

	public static String getYear(String seconds) {
		return format(seconds, "yyyy");
	}

	/** 两位月份 01-12 */
	public static String getMonth(String seconds) {
		return format(seconds, "MM");
	}

	public static String getDay(String seconds) {
		return format(seconds, "dd");
	}

	/** 月份数字（"05" 或 "5"）→ 英文缩写 "May" */
	public static String getEnglish(String month) {
		int m = Integer.parseInt(month.trim());
		// Out-of-range numbers such as 13 come back unchanged; non-numeric text throws.
		return m >= 1 && m <= 12 ? MONTHS[m - 1] : month;
	}

	/** "2016-5-20" → 当天 0 点的毫秒数；格式不对时返回 0 */
	public static long getStringToDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 秒级时间戳 → 刚刚 / N分钟前 / N小时前 / N天前 / 2016-05-20 */
	public static String convertTimeToFormat(long seconds) {
		// 59 seconds ago gives 刚刚, 3599 gives 59分钟前 and 7200 gives 2小时前. A future time gives a
		// negative gap and so also 刚刚. A gap of 30 days or more gives the plain date.
		long ago = System.currentTimeMillis() / 1000 - seconds;
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 3600) {
			return ago / 60 + "分钟前";
		} else if (ago < 24 * 3600) {
			return ago / 3600 + "小时前";
		} else if (ago < 30 * 24 * 3600) {
			return ago / (24 * 3600) + "天前";
		}
		return getOnlyDate(String.valueOf(seconds));
	}
}
