/*
 * The default websocket handler. WSocketClient finds it by type, and handle passes the data to the
 * host as a success, using the type itself as the callback id.
 */
package com.weltetor.sdk.common.http.websocket.messages;

import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.utils.ReflectionUtils;

import org.json.JSONObject;

/**
 * websocket消息：以类型为回调id把data交给宿主
 */
public class BaseMessage {

    private final String type;

    public BaseMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void handle(JSONObject data) {
        ReflectionUtils.invokeSdkCallbackSuccess(type, SdkCoreEnum.SDK_SUCCESS, data);
    }
}
