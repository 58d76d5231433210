/*
 * Formats second-based timestamps and the current time as strings in fixed patterns.
 */
package com.elretor.bookapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtils {

	/**
	 * 秒数时间戳转成"yyyy-MM-dd"
	 */
	public static String switchData(String time) {
		long seconds = Long.parseLong(time.trim());
		// trim allows surrounding spaces, and text that is not a number throws
		// NumberFormatException; seconds become milliseconds and are formatted in the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * 当前时间的秒数时间戳
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 当前时间，可作文件名，如"2016-05-20_13-45-08"
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
	}
}
