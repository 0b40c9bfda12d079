/*
 * Runnable pairing one b$6 instance with one Message. Running it hands both to b$6.access$1400, so
 * the message can be handled later or on another thread.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.os.Message;

/**
 * 在 Runnable 中将消息交给 b$6 处理
 */
final class MessageTaskB6 implements Runnable {
    private final b$6 owner;
    private final Message message;

    private MessageTaskB6(final b$6 owner, final Message message) {
        this.owner = owner;
        this.message = message;
    }

    public static Runnable create(final b$6 owner, final Message message) {
        return new MessageTaskB6(owner, message);
    }

    @Override
    public void run() {
        b$6.access$1400(owner, message);
    }
}
