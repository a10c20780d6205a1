/*
 * Lifts the thread's StrictMode checks so blocking network calls may run on it.
 */
package net;

public class WebService {
	/** Allows network access on the calling thread. */
	public void StrictMode() {
		android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
