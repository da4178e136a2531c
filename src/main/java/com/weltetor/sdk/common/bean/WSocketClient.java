/*
 * Routes incoming websocket JSON to handlers registered by type. The registry is a static
 * concurrent map shared by all callers, so registration and dispatch may run on different threads.
 */
package com.weltetor.sdk.common.bean;

import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.http.websocket.messages.BaseMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket消息分发
 */
public class WSocketClient {

    private static final Map<String, BaseMessage> messages = new ConcurrentHashMap<>();

    /**
     * 按类型注册消息
     */
    public static void registerMessages(BaseMessage message) {
        // A second handler with the same type replaces the first.
        messages.put(message.getType(), message);
    }

    /**
     * 按"type"分发"data"
     */
    public static void newMessage(JSONObject json) throws JSONException {
        // A missing "type" throws JSONException to the caller; an unknown type is only logged.
        String type = json.getString("type");
        BaseMessage message = messages.get(type);
        if (message == null) {
            SdkLog.error("未知消息类型", type);
            return;
        }
        // A missing "data" passes null to the handler.
        message.handle(json.optJSONObject("data"));
    }
}
