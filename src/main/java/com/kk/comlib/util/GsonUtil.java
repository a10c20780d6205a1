/*
 * Thin Gson wrappers for converting JSON to objects and back; each call makes its own Gson.
 */
package com.kk.comlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
	public static <T> T jsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	public static String objectToJson(Object object) {
		return new Gson().toJson(object);
	}

	/** Like jsonToBean, with dates written in the given pattern. */
	public static <T> T jsonToBeanDateSerializer(String json, Class<T> cls, String pattern) {
		// Date fields are read with the given pattern, such as DateUtil.YMDHMS; other fields are
		// read as in jsonToBean.
		return new GsonBuilder().setDateFormat(pattern).create().fromJson(json, cls);
	}
}
