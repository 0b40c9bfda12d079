/*
 * Wraps an android.os.Message in a final field so it can be posted as an event.
 */
package com.renvozo.meitupic.camera;

import android.os.Message;

/**
 * 通过 EventBus 发出的消息（what 标识消息类型）
 */
public class MessageEvent {
    public final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }
}
