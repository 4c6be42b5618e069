/*
 * Format checks on trimmed input; both are false for null.
 */
package org.norvivio.bbp.sun_god.utils;

public class DataValidate {

	public static boolean isEmail(String s) {
		return s != null && s.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 手机号码: 1开头的11位数字.
	 */
	public static boolean IsTelephone(String s) {
		return s != null && s.trim().matches("1\\d{10}");
	}
}
