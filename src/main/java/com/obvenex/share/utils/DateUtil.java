/*
 * Converts between dates and text with a pattern given on each call, building a new formatter each
 * time.
 */
package com.obvenex.share.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *日期工具类
 */
public class DateUtil {
	/**
	 * Returns null when the text or pattern cannot be parsed, so callers must check for it.
	 */
	public static Date string2Date(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	public static String date2String(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
