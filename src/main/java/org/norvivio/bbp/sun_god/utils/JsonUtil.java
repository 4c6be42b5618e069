/*
 * Readers for org.json objects that return a default instead of throwing.
 */
package org.norvivio.bbp.sun_god.utils;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 取字符串值, 没有该键或值为null时返回null.
	 */
	public static String getJsonValueString(JSONObject obj, String key) {
		// isNull is checked first because optString would turn a JSON null into a non-null string.
		return obj.isNull(key) ? null : obj.optString(key);
	}

	/**
	 * 取整数值, 没有该键或不是数字时返回0.
	 */
	public static int getJsonValueInt(JSONObject obj, String key) {
		return obj.optInt(key);
	}
}
