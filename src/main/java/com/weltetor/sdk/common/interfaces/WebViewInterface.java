/*
 * Hooks the host implements for page actions: permission prompts, QR scanning, image or camera
 * picks, and switching URL.
 */
package com.weltetor.sdk.common.interfaces;

import android.content.DialogInterface;

/**
 * 页面交互接口，由宿主实现
 */
public interface WebViewInterface {

    /**
     * 权限弹窗的取消按钮
     */
    DialogInterface.OnClickListener onRequestPermission();

    void onScanQRCode();

    String onOpenImage();

    String onOpenCamera();

    void onSwitchView(String url);
}
