/*
 * Date text helpers that build a new SimpleDateFormat on every call, so no formatter is shared
 * between threads.
 */
package com.kk.comlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date, String pattern) {
		// A null date gives null instead of throwing.
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static Date parse(String text, String pattern) throws ParseException {
		// Text that does not match the pattern throws ParseException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
	}

	public static String getNowTimeByPattern(String pattern) {
		return format(new Date(), pattern);
	}
}
