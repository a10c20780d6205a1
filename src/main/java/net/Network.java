/*
 * Reports whether the device has a connected default network; getActiveNetworkInfo returns null
 * when there is none, and that counts as offline.
 */
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
	private final Context context;

	public Network(Context context) {
		this.context = context;
	}

	public boolean HasNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
