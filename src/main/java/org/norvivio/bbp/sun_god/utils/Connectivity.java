package org.norvivio.bbp.sun_god.utils;

import android.content.Context;

public class Connectivity {

	public static boolean isConnected(Context c) {
		return NetUtils.isConenctedNet(c);
	}

	public static boolean isConnectionMobile(Context c) {
		return NetUtils.is3rd(c);
	}
}
