/*
 * Delivers every SDK result to the host by calling a static method through reflection. The target
 * comes from the last callback JSON that named both a class and a method, so getSdkCallbackModel
 * must run once before any result can arrive.
 */
package com.weltetor.sdk.common.utils;

import com.weltetor.sdk.common.bean.SdkCallbackModel;
import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.http.utils.SdkLog;

import org.json.JSONObject;

/**
 * 通过反射回调宿主：public static void method(String callbackId, int code, String message, Object data)
 */
public class ReflectionUtils {

    private static String className;
    private static String methodName;

    /**
     * 读取回调参数，并记住宿主的类名和方法名
     */
    public static SdkCallbackModel getSdkCallbackModel(JSONObject callback) {
        SdkCallbackModel model = new SdkCallbackModel(callback);
        // A callback with an empty class or method name keeps the earlier target instead of
        // clearing it.
        if (!StringUtils.isEmpty(model.getClassName(), model.getMethodName())) {
            className = model.getClassName();
            methodName = model.getMethodName();
        }
        return model;
    }

    public static void invokeSdkCallbackSuccess(String callbackId, SdkCoreEnum sdkCoreEnum, Object data) {
        invoke(callbackId, sdkCoreEnum.getCode(), sdkCoreEnum.getMessage(), data);
    }

    public static void invokeSdkCallbackError(String callbackId, SdkCoreEnum sdkCoreEnum) {
        invoke(callbackId, sdkCoreEnum.getCode(), sdkCoreEnum.getMessage(), null);
    }

    public static void invokeSdkCallbackError(String callbackId, int code, String message) {
        invoke(callbackId, code, message, null);
    }

    private static void invoke(String callbackId, int code, String message, Object data) {
        if (className == null) {
            // Results that come before any target is known are logged and dropped.
            SdkLog.error("无回调目标", callbackId, code, message);
            return;
        }
        try {
            // The host method must be public static with exactly (String, int, String, Object);
            // any lookup or call error is only logged.
            Class.forName(className)
                    .getMethod(methodName, String.class, int.class, String.class, Object.class)
                    .invoke(null, callbackId, code, message, data);
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }
}
