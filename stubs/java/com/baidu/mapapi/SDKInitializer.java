// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the stand-in map needs no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * This does nothing here, whereas the Baidu SDK's initialize sets up its map engine.
     */
    public static void initialize(Context context) {
    }
}
