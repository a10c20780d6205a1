/*
 * A sticky service with no work of its own that cannot be bound: START_STICKY has the system
 * restart it after a kill, and onBind returns null.
 */
package com.kk.qfcapp.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service that PushManager.initialize starts; the push SDK keeps its connection in this
 * process while it runs. Messages reach GetuiIntentService.
 */
public class GetuiReceiver extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
