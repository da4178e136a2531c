/*
 * Logs the game page it would open; throws before init.
 */
package com.xianwan.sdklibrary.helper;

import android.util.Log;

/**
 * Stand-in for the game-list partner SDK's page: logs the page it would open.
 */
public class XWADPage {

    public static void jumpToAD(XWADPageConfig config) {
        if (XWAdSdk.appId == null) throw new IllegalStateException("XWAdSdk not initialised");
        Log.i("XWADPage", "open game list app=" + XWAdSdk.appId + " user=" + config.userId
                + " page=" + config.pageType + " oaid=" + config.cnOAID);
    }
}
