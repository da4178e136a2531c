/*
 * Stores SDK settings and session values as strings in one private SharedPreferences file, reached
 * through the application held by SDKConfig. The application must be set before any call, and
 * getters return null for keys never written.
 */
package com.weltetor.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.bean.SdkUserInfo;

import org.json.JSONObject;

/**
 * SDK本地存储
 */
public class SdkSPUtils {

    private static final String SP_NAME = "weltetor_sdk";
    private static final String KEY_APP_ID = "sdk_app_id";
    private static final String KEY_OAID = "sdk_oaid";
    private static final String KEY_MSA_ID = "sdk_msa_id";
    private static final String KEY_TOKEN = "sdk_token";
    private static final String KEY_USER_ID = "sdk_user_id";
    private static final String KEY_USER_INFO = "sdk_user_info";

    private static SharedPreferences sp() {
        // The preferences are looked up on every call rather than cached.
        return SDKConfig.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // apply writes to disk in the background, but a read right after it in the same process
        // already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static void setSdkAppId(String appId) {
        put(KEY_APP_ID, appId);
    }

    public static String getSdkAppId() {
        return sp().getString(KEY_APP_ID, null);
    }

    public static void setSdkOAID(String oaid) {
        put(KEY_OAID, oaid);
    }

    public static String getOAID() {
        return sp().getString(KEY_OAID, null);
    }

    public static void setSdkMsaID(String msaId) {
        put(KEY_MSA_ID, msaId);
    }

    public static void setSdkAppToken(String token) {
        put(KEY_TOKEN, token);
    }

    public static String getSdkAppToken() {
        return sp().getString(KEY_TOKEN, null);
    }

    public static void setSdkUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public static String getSdkUserId() {
        return sp().getString(KEY_USER_ID, null);
    }

    /**
     * 保存用户信息（JSON字符串）
     */
    public static void setSdkAppUserInfo(String userInfo) {
        put(KEY_USER_INFO, userInfo);
    }

    /**
     * 读取用户信息，未保存时为null
     */
    public static SdkUserInfo getSdkAppUserInfo() {
        String json = sp().getString(KEY_USER_INFO, null);
        // An empty string counts as no user info, the same as a missing key.
        if (StringUtils.isEmpty(json)) return null;
        try {
            return new SdkUserInfo(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
