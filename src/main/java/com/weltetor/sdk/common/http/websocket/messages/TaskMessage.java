/*
 * Handles messages of type "task" and passes them to the host unchanged.
 */
package com.weltetor.sdk.common.http.websocket.messages;

/**
 * 任务消息
 */
public class TaskMessage extends BaseMessage {

    public TaskMessage() {
        super("task");
    }
}
