/*
 * An abstract base that keeps the Context passed to its constructor, as given, for subclasses.
 */
package com.renvozo.pushagent.core;

import android.content.Context;

/**
 * 推送代理基类
 */
public abstract class BasePushAgent {
    protected Context context;

    protected BasePushAgent(Context context) {
        this.context = context;
    }
}
