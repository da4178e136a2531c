/*
 * Writes log lines under one tag, joining all given parts with single spaces.
 */
package com.weltetor.sdk.common.http.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class SdkLog {

    public static final String TAG = "WelteTorSdk";

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(' ');
            // A Throwable expands to its full stack trace and a null part prints as "null", e.g.
            // error("x", null) logs "x null".
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
