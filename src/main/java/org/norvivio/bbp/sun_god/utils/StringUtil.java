/*
 * String checks for blank input and for stripping markup.
 */
package org.norvivio.bbp.sun_god.utils;

public class StringUtil {

	/**
	 * 不为null且去掉首尾空白后不为空.
	 */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * 去掉html标签, null原样返回.
	 */
	public static String htmlRemoveTag(String html) {
		if (html == null) {
			return null;
		}
		// Removes everything from "<" to the next ">", so "<b>hi</b>" becomes "hi"; a "<" with no
		// ">" after it stays.
		return html.replaceAll("<[^>]*>", "");
	}
}
