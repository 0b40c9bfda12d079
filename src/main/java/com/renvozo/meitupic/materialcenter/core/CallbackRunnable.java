/*
 * Wraps a load listener, a type, an id and a category provider in a Runnable whose run passes them
 * unchanged to MaterialCenterHelper.notifyListener. All four values are fixed when create is
 * called, so the notification can be handed to anything that runs Runnables and delivered later.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;

final class CallbackRunnable implements Runnable {
    private final MaterialCenterHelper.LoadListener listener;
    private final int type;
    private final long id;
    private final CategoryEntityProvider provider;

    private CallbackRunnable(MaterialCenterHelper.LoadListener listener, int type, long id, CategoryEntityProvider provider) {
        this.listener = listener;
        this.type = type;
        this.id = id;
        this.provider = provider;
    }

    public static Runnable create(MaterialCenterHelper.LoadListener listener, int type, long id, CategoryEntityProvider provider) {
        return new CallbackRunnable(listener, type, id, provider);
    }

    @Override
    public void run() {
        MaterialCenterHelper.notifyListener(this.listener, this.type, this.id, this.provider);
    }
}
