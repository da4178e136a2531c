/*
 * Connects to a websocket server as soon as it is constructed, after registering the task and
 * order-sync message types with WSocketClient. Each non-empty text frame is parsed as JSON and
 * handed to WSocketClient.newMessage for dispatch. Every close schedules a reconnect five seconds
 * later.
 */
package com.weltetor.sdk.common.http.websocket;

import com.weltetor.sdk.common.bean.WSocketClient;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.http.websocket.messages.OrderSyncMessage;
import com.weltetor.sdk.common.http.websocket.messages.TaskMessage;
import com.weltetor.sdk.common.utils.StringUtils;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * websocket连接
 */
public class WelteTorWebSocketClient extends WebSocketClient {

    private static final String TAG = "XJ_WS";

    public WelteTorWebSocketClient(URI serverUri) {
        super(serverUri);
        WSocketClient.registerMessages(new TaskMessage());
        WSocketClient.registerMessages(new OrderSyncMessage());

        // Because connecting happens in the constructor, the handlers must be registered first,
        // before any message can arrive.
        this.connect();
        SdkLog.info(TAG, "初始化", serverUri.toString());
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        SdkLog.info(TAG, "open status = " + serverHandshake.getHttpStatus(), " msg = " + serverHandshake.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        SdkLog.info(TAG, message);
        if(StringUtils.isEmpty(message)) return;
        try {
            // Frames that are not valid JSON are logged and dropped.
            WSocketClient.newMessage(new JSONObject(message));
        } catch (Exception e) {
           SdkLog.error(TAG, e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // 断开后5秒重连
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                reconnect();
                // Cancelling after the single run lets the timer's background thread end instead
                // of lingering.
                timer.cancel();
            }
        };
        timer.schedule(task,5*1000);
    }

    @Override
    public void onError(Exception e) {
        SdkLog.error(TAG ,e);
    }
}
