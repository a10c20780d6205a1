/*
 * String helpers for null checks and for building where-clauses.
 */
package com.kk.comlib.util;

public class StrUtil {
	public static boolean isNullOrEmpty(String s) {
		// A string of only spaces is not empty.
		return s == null || s.length() == 0;
	}

	/** Joins where-fragments such as " and PID=?" with a space; null gives "". */
	public static String arrayToString(String[] words) {
		StringBuilder sb = new StringBuilder();
		if (words != null) {
			for (String word : words) {
				// Each fragment gets a leading space: {"and A=?", "and B=?"} gives " and A=? and
				// B=?".
				sb.append(' ').append(word);
			}
		}
		return sb.toString();
	}
}
