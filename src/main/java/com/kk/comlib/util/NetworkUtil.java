/*
 * Reports whether the device is connected, and over which kind of network.
 */
package com.kk.comlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public enum ENetType {
		None, Wifi, Mobile
	}

	public static ENetType getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ENetType.None;
		}
		// Any connected network other than Wi-Fi, such as Ethernet, is reported as Mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? ENetType.Wifi : ENetType.Mobile;
	}
}
