// Stand-in for the Baidu Map SDK (com.baidu.mapapi): initialisation only records that it ran.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean initialized;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
