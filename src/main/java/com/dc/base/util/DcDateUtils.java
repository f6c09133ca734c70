/*
 * Static date helpers added to commons-lang DateUtils, whose methods stay reachable through this
 * class. Each call builds its own SimpleDateFormat, since a shared one is not thread-safe.
 */
package com.dc.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期工具类
 */
public class DcDateUtils extends DateUtils {

	public static Date now() {
		return new Date();
	}

	/**
	 * 按格式解析日期，无法解析时返回null
	 */
	public static Date toDate(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields, such as a thirteenth month, instead of
			// rolling them over. Text after a valid date is still ignored.
			format.setLenient(false);
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按第一个格式输出日期，未给格式时为"yyyy-MM-dd"
	 */
	public static String toString(Date date, String... patterns) {
		if (date == null) {
			return null;
		}
		String pattern = patterns == null || patterns.length == 0 ? "yyyy-MM-dd" : patterns[0];
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 同一天的23:59:59
	 */
	public static Date setToNight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// Milliseconds are zeroed, so times within the day's last second fall after the result.
		// The default time zone applies, and date must not be null.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
