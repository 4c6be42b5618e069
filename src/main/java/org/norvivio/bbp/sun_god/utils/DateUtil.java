/*
 * Parses and formats dates with a new SimpleDateFormat on every call, so no formatter is shared
 * between threads. Parsing screens out blank text through StringUtil.isValid first.
 */
package org.norvivio.bbp.sun_god.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按格式解析日期, 文本为空或格式不对时返回null.
	 */
	public static Date strToDate(String s, String pattern) {
		if (!StringUtil.isValid(s)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
