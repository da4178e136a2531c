/*
 * Logs the mission page it would open; throws without a config.
 */
package com.flashgame.xswsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the mission-list partner SDK: logs the page it would open.
 */
public class XSWManager {

    private static XswConfig config;

    public static void setConfig(XswConfig config) {
        XSWManager.config = config;
    }

    public static void open(Context context, String userId) {
        if (config == null) throw new IllegalStateException("XSWManager has no config");
        Log.i("XSWManager", "open mission list channel=" + config.channelId + " user=" + userId);
    }
}
