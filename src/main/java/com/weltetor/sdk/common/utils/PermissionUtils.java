/*
 * Checks runtime permissions, and asks for them after an explaining dialog. The dialog's confirm
 * button starts the system request, whose result reaches the activity's onRequestPermissionsResult
 * with the given request code.
 */
package com.weltetor.sdk.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * 权限工具
 */
public class PermissionUtils {

    /**
     * 全部权限已授予时返回true
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array returns true.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * 弹窗说明后申请权限，取消时执行listener
     */
    public static void requestPermissionsWithDialog(Activity activity, String[] permissions, int requestCode,
                                                    String title, String message, DialogInterface.OnClickListener listener) {
        // The dialog needs a live activity and must be shown on the UI thread.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> activity.requestPermissions(permissions, requestCode))
                .setNegativeButton("取消", listener)
                .show();
    }
}
