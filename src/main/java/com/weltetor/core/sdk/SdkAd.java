/*
 * A lazily created singleton that signs the user out, shows a reward video and reports its points,
 * and hands the stored user info to the host. Results go back through ReflectionUtils, using
 * either the caller's callback id or the fixed id "updateUserInfo".
 */
package com.weltetor.core.sdk;

import com.weltetor.stub.ad.RewardVideoAd;
import com.weltetor.sdk.common.bean.SdkUserInfo;
import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.http.api.AdApi;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.callback.HttpNetworkError;
import com.weltetor.sdk.common.http.callback.HttpNetworkResponse;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.ReflectionUtils;
import com.weltetor.sdk.common.utils.SdkSPUtils;

/**
 * 广告与用户状态
 */
public class SdkAd {

    /**
     * 单例
     */
    private static SdkAd instance = null;

    private SdkAd() {
    }

    /**
     * 获取单例
     */
    public static SdkAd getInstance() {
        // Double-checked creation: the lock is taken only while instance is null, and the second
        // check stops two threads that both saw null from making two objects.
        if (instance == null) {
            synchronized (SdkAd.class) {
                if (instance == null) {
                    instance = new SdkAd();
                }
            }
        }
        return instance;
    }

    /**
     * 退出登录：清空token和用户id
     */
    public void logout() {
        // Blank strings are stored rather than removed, so later reads return an empty string, not
        // null.
        SdkSPUtils.setSdkAppToken("");
        SdkSPUtils.setSdkUserId("");
    }

    /**
     * 展示激励视频，奖励后上报积分并回调页面
     */
    public void loadRewardAd(int type, String points, String remark, String extra, String registerCallback) {
        // The points report runs only when the ad's reward callback fires. points must parse as a
        // long, e.g. "50" becomes 50L, or parseLong throws inside that callback.
        RewardVideoAd.show(extra, customData -> AdApi.pushAdData(Long.parseLong(points), type, remark, new HttpNetworkCallback() {
            @Override
            public void onSuccess(HttpNetworkResponse response) {
                ReflectionUtils.invokeSdkCallbackSuccess(registerCallback, SdkCoreEnum.SDK_SUCCESS, response.getResponseBody());
            }

            @Override
            public void onError(HttpNetworkError error) {
                SdkLog.error("积分上报失败", error);
                ReflectionUtils.invokeSdkCallbackError(registerCallback, error.getErrorCode(), error.getErrorMessage());
            }

            // A cancelled report sends the page no callback.
            @Override
            public void onCancel() {

            }
        }));
    }

    /**
     * 把保存的用户信息交给宿主
     */
    public void updateUserInfo() {
        try {
            SdkUserInfo userInfo = SdkSPUtils.getSdkAppUserInfo();
            // The host always gets a success code; data is null when nothing is stored or the
            // stored text is not valid JSON.
            ReflectionUtils.invokeSdkCallbackSuccess("updateUserInfo", SdkCoreEnum.SDK_SUCCESS,
                    userInfo == null ? null : userInfo.toJson());
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }
}
