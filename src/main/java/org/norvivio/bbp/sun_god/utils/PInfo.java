/*
 * Builds one semicolon-separated key=value string from Build fields, the package name and the
 * version name and code read through ConfigEntity.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.os.Build;

public class PInfo {

	/**
	 * 设备和应用信息, 形如 "brand=..;model=..;os=..;sdk=..;pkg=..;vname=..;vcode=..".
	 */
	public static String gpInfo(Context c) {
		return "brand=" + Build.BRAND + ";model=" + Build.MODEL + ";os="
				+ Build.VERSION.RELEASE + ";sdk=" + Build.VERSION.SDK_INT
				+ ";pkg=" + c.getPackageName() + ";vname="
				+ ConfigEntity.getVerName(c) + ";vcode="
				+ ConfigEntity.getVerCode(c);
	}
}
