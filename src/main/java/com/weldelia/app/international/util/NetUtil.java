/*
 * Reports whether the device has a connected active network, returning false instead of failing
 * when the connectivity service or the active network is missing.
 */
package com.weldelia.app.international.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

	/**
	 * 判断是否有可用的网络连接: true when the device has an active network that is connected.
	 * Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode.
		return info != null && info.isConnected();
	}
}
