/*
 * Reads a host callback description from JSON: an id for the call, plus the class and static
 * method names that ReflectionUtils calls by reflection.
 */
package com.weltetor.sdk.common.bean;

import org.json.JSONObject;

/**
 * 宿主回调参数 {"callback_id","class_name","method_name"}
 */
public class SdkCallbackModel {

    private final String callbackId;
    private final String className;
    private final String methodName;

    public SdkCallbackModel(JSONObject callback) {
        // optString turns a missing key into an empty string, never null.
        this.callbackId = callback.optString("callback_id");
        this.className = callback.optString("class_name");
        this.methodName = callback.optString("method_name");
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }
}
