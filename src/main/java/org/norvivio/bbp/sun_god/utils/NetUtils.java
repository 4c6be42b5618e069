/*
 * Answers connectivity questions from ConnectivityManager's active network. active returns that
 * network only when it is connected, so every public check is false with no network. The two type
 * checks can never both be true.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	private static NetworkInfo active(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as no network.
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 是否有可用网络.
	 */
	public static boolean isConenctedNet(Context c) {
		return active(c) != null;
	}

	/**
	 * 是否通过移动数据(2G/3G)联网.
	 */
	public static boolean is3rd(Context c) {
		NetworkInfo info = active(c);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否通过wifi联网.
	 */
	public static boolean isWifi(Context c) {
		NetworkInfo info = active(c);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
