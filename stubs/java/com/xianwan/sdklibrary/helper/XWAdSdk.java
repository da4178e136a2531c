/*
 * init keeps only appId; showLOG does nothing.
 */
package com.xianwan.sdklibrary.helper;

/**
 * Stand-in for the game-list partner SDK's entry point (the host app ships the real one): keeps the
 * id and secret it was initialised with.
 */
public class XWAdSdk {

    static String appId;

    public static void init(String appId, String appSecret) {
        XWAdSdk.appId = appId;
    }

    public static void showLOG(boolean show) {
    }
}
