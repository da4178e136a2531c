/*
 * Handles messages of type "order_sync" and passes them to the host unchanged.
 */
package com.weltetor.sdk.common.http.websocket.messages;

/**
 * 订单同步消息
 */
public class OrderSyncMessage extends BaseMessage {

    public OrderSyncMessage() {
        super("order_sync");
    }
}
