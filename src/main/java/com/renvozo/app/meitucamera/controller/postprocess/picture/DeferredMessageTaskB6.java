/*
 * Captures a flag, a ClawTimeBean and a Message together with a b$6 instance. Running the task
 * hands all four to b$6.access$1800, on whichever thread runs it.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.os.Message;

import com.renvozo.prizeclaw.model.ClawTimeBean;

/**
 * 在 Runnable 中将参数与消息交给 b$6 处理
 */
final class DeferredMessageTaskB6 implements Runnable {
    private final b$6 owner;
    private final boolean flag;
    private final ClawTimeBean config;
    private final Message message;

    private DeferredMessageTaskB6(final b$6 owner, final boolean flag, final ClawTimeBean config, final Message message) {
        this.owner = owner;
        this.flag = flag;
        this.config = config;
        this.message = message;
    }

    public static Runnable create(final b$6 owner, final boolean flag, final ClawTimeBean config, final Message message) {
        return new DeferredMessageTaskB6(owner, flag, config, message);
    }

    @Override
    public void run() {
        // The arguments are the ones captured in create, in the same order; the task keeps no
        // other state.
        b$6.access$1800(owner, flag, config, message);
    }
}
