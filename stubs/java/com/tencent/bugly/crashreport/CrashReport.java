// Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly.crashreport): reports go to
// android.util.Log only; nothing is uploaded or kept.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    /**
     * Does nothing; real Bugly starts crash capture and upload here.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void postCatchedException(Throwable thr) {
        Log.e(TAG, "caught exception: " + thr, thr);
    }
}
