/*
 * Stores and reads single values in the private "share_data" preferences file, choosing the typed
 * SharedPreferences method from the value's runtime class. A key must be read with a default of
 * the type it was written with, because getParam picks its getter from that default. For example,
 * an Integer key read with a String default fails inside SharedPreferences.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在自己的文件里, 下载服务清空默认配置时不受影响.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "share_data";

	/**
	 * 按默认值的类型(Integer, Boolean, Float, Long, 其他按String)写入.
	 */
	public static void setParam(Context c, String key, Object value) {
		SharedPreferences.Editor editor = c.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as Double, is stored as its toString text and reads back only
			// as a String.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	/**
	 * 按默认值的类型读取, 没有保存过时返回默认值.
	 */
	public static Object getParam(Context c, String key, Object defaultValue) {
		SharedPreferences sp = c.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// A null default reaches getString as null, which is returned when the key is missing.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
