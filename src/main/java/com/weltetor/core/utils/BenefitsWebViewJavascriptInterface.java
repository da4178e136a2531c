/*
 * Bridge exposed to a WebView's JavaScript. Through it the page reads the stored token, app id and
 * SDK versions, requests ads, location and permissions, and opens the game or mission lists.
 * JavaScript calls arrive on a WebView background thread. Methods that touch UI or activity work
 * therefore post to a Handler on the main looper, while the getters, showAd, openImage and
 * openCamera run on the calling thread. Every showAd overload fills in defaults and passes down to
 * the five-argument form. The list openers depend on flags set by Sdk.initGame and initMission.
 */
package com.weltetor.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.flashgame.xswsdk.XSWManager;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.weltetor.core.sdk.Sdk;
import com.weltetor.core.sdk.SdkAd;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.bean.WelteTorAdTypeBean;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.interfaces.WebViewInterface;
import com.weltetor.sdk.common.utils.GPSUtils;
import com.weltetor.sdk.common.utils.PermissionUtils;
import com.weltetor.sdk.common.utils.SdkSPUtils;

/**
 * 福利中心行为
 */
public class BenefitsWebViewJavascriptInterface {

    private String TAG = "页面调用";
    /**
     *页面交互接口
     */
    private WebViewInterface webViewInterface;

    /**
     * 主线程处理器
     */
    private Handler handler;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造
     *
     * @param context 上下文
     * @param webViewInterface javaScript交互接口
     */
    public BenefitsWebViewJavascriptInterface(Context context, WebViewInterface webViewInterface) {
        this.context = context;
        // The handler is bound to the main looper, so posted work runs on the UI thread and not on
        // the JavaScript bridge thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.webViewInterface = webViewInterface;
    }

    /**
     * 获取token
     *
     */
    @JavascriptInterface
    public String getToken() {
        return SdkSPUtils.getSdkAppToken();
    }

    /**
     * 获取appId
     *
     */
    @JavascriptInterface
    public String getAppId() {
        return SdkSPUtils.getSdkAppId();
    }

    /**
     * 获取定位
     *
     */
    @JavascriptInterface
    public void getLocation() {
        // A new GPSUtils is created on every call, and nothing from it is returned to the page
        // here.
        new GPSUtils(context).getBothLocations();

    }

    /**
     * 展示广告
     * @param model 广告类型
     */
    @JavascriptInterface
    public void showAd(String model) {
        SdkLog.info(TAG,"showAd", model);
        // The defaults passed down are points "-1", remark null, and empty strings for extra and
        // registerCallback.
        showAd(model, "-1", null, "");
    }

    /**
     * 展示广告
     * @param model 广告类型
     * @param points 积分
     */
    @JavascriptInterface
    public void showAd(String model, String points) {
        SdkLog.info(TAG,"showAd", model, points);
        showAd(model, points, null, "");

    }

    /**
     * 展示广告
     * @param model 广告类型
     * @param points 积分
     * @param remark 备注
     */
    @JavascriptInterface
    public void showAd(String model, String points, String remark) {
        SdkLog.info(TAG,"showAd", model, points, remark);
        showAd(model, points, remark, "");
    }

    /**
     * 展示广告
     * @param model 广告类型
     * @param points 积分
     * @param remark 备注
     * @param extra 额外参数
     */
    @JavascriptInterface
    public void showAd(String model, String points, String remark, String extra) {
        SdkLog.info(TAG, "showAd", model, points, remark, extra);
        showAd(model, points, remark, extra, "");
    }

    /**
     * 展示广告
     * @param model 广告类型
     * @param points 积分
     * @param remark 备注
     * @param extra 额外参数
     * @param registerCallback 回调
     */
    @JavascriptInterface
    public void showAd(String model, String points, String remark, String extra, String registerCallback) {
        SdkLog.info("页面调用广告", "type = " + model + ",points = " + points + ",remark = " + remark
                + ",extra = " + extra);
        int _type = WelteTorAdTypeBean.AD_TYPE_REWARD_VIDEO;
        try {
            // A non-numeric type falls back to the rewarded video type. For example, "abc" leaves
            // _type as AD_TYPE_REWARD_VIDEO.
            _type = Integer.parseInt(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs directly on the bridge thread without going through the handler.
        SdkAd.getInstance().loadRewardAd(_type, points, remark, extra, registerCallback);

    }

    /**
     * 检查定位权限
     */
    @JavascriptInterface
    public int checkLocationPermission() {
        // Returns 1 only when both fine and coarse location are granted, and 0 otherwise, as an
        // int for JavaScript.
        return PermissionUtils.checkPermissions(context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }) ? 1 : 0;
    }

    /**
     * 申请定位权限
     */
    @JavascriptInterface
    public void requestLocationPermission(String title, String message) {
        handler.post(() -> {
            // context must be an Activity for this cast. Request code 100 and the listener from
            // webViewInterface are handed to PermissionUtils.
            PermissionUtils.requestPermissionsWithDialog((Activity) context, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 100, title, message, webViewInterface.onRequestPermission());
        });

    }

    /**
     * 更新用户数据
     */
    @JavascriptInterface
    public void getUserInfo() {
        handler.post(() -> {
            SdkAd.getInstance().updateUserInfo();
        });
    }

    /**
     * 回调扫码
     */
    @JavascriptInterface
    public void callScanQRCode() {
        handler.post(() -> {
            webViewInterface.onScanQRCode();
        });

    }

    /**
     * 打开相册
     */
    @JavascriptInterface
    public String openImage() {
        // Runs on the bridge thread and returns whatever string webViewInterface gives back.
        return webViewInterface.onOpenImage();
    }

    /**
     * 打开相机
     */
    @JavascriptInterface
    public String openCamera() {
        return webViewInterface.onOpenCamera();
    }

    @JavascriptInterface
    public void switchView(String url) {
        SdkLog.debug("WebView JS", "切换到:" + url);
        handler.post(() -> {
            webViewInterface.onSwitchView(url);
        });
    }

    @JavascriptInterface
    public String getSdkCoreVersion() {
        return SDKConfig.getInstance().getSdkVersion();
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return SDKConfig.getInstance().sdkApiVersion;
    }

    @JavascriptInterface
    public void openGameList() {
        handler.post(() -> {
            SdkLog.info("OAID = " + SdkSPUtils.getOAID());
            // When the game SDK check fails, this starts a config update and does nothing more, so
            // the page must call again after the update.
            if (!SDKConfig.getInstance().checkGameSdkInit()) {
                SDKConfig.getInstance().update();
                return;
            }
            // Initializes the game SDK lazily when the init after auth skipped it or failed.
            if (!SDKConfig.getInstance().getUpdateCore().isInitGame) {
                Sdk.getInstance().initGame();
            }
            try {
                // Opens the list for the stored SDK user id, passing the same OAID in both OAID
                // fields.
                XWADPage.jumpToAD(new XWADPageConfig.Builder(SdkSPUtils.getSdkUserId())
                        .pageType(0)
                        .msaOAID(SdkSPUtils.getOAID())
                        .cnOAID(SdkSPUtils.getOAID())
                        .build());
            } catch (Exception e) {
                SdkLog.error(e);
                SDKConfig.getInstance().update();
                // Clearing the flag makes the next open call initGame again, using the refreshed
                // config.
                SDKConfig.getInstance().getUpdateCore().isInitGame = false;
            }
        });

    }

    @JavascriptInterface
    public void openMissionList() {
        handler.post(() -> {
            // Same gate as the game list: a failed mission SDK check only starts a config update.
            if (!SDKConfig.getInstance().checkMissionSdkInit()) {
                SDKConfig.getInstance().update();
                return;
            }
            if (!SDKConfig.getInstance().getUpdateCore().isInitMission) {
                // Starts the mission SDK lazily if the init after auth did not set isInitMission.
                Sdk.getInstance().initMission();
            }
            try {

                XSWManager.open(context, SdkSPUtils.getSdkUserId());
            } catch (Exception e) {
                SdkLog.error(e);
                SDKConfig.getInstance().update();
                // Resetting the flag forces initMission to run again on the next open.
                SDKConfig.getInstance().getUpdateCore().isInitMission = false;
            }
        });
    }
}
