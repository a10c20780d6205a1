/*
 * Plays the scan beep through a SoundPool kept in one shared instance per application context.
 */
package com.kk.comlib.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.kk.comlib.R;

/** The beep played when a code is scanned. */
public class SoundUtil {
	private static SoundUtil instance;
	private final Context context;
	private SoundPool soundPool;
	private int beepId;

	private SoundUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SoundUtil getIntance(Context context) {
		// A different application context replaces the instance, dropping the earlier pool.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SoundUtil(context);
		}
		return instance;
	}

	public void init() {
		if (soundPool == null) {
			// Plays one stream at a time; load runs asynchronously.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			beepId = soundPool.load(context, R.raw.beep, 1);
		}
	}

	public void play() {
		// init is repeated here, so play works even when init was not called first.
		init();
		// Full volume on both sides, played once at normal rate.
		soundPool.play(beepId, 1f, 1f, 0, 0, 1f);
	}
}
