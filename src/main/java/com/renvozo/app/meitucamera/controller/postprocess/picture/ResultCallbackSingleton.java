/*
 * Shares one stateless MapFiller through getInstance. Each fill passes the map and file path to
 * the static b$3.access$1400 without any owner instance.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 将参数转发给 b$3 的回调
 */
final class ResultCallbackSingleton implements PictureSaveController.MapFiller {
    private static final ResultCallbackSingleton INSTANCE = new ResultCallbackSingleton();

    private ResultCallbackSingleton() {
    }

    public static PictureSaveController.MapFiller getInstance() {
        return INSTANCE;
    }

    @Override
    public void fill(final HashMap hashMap, final String absolutePath) {
        b$3.access$1400(hashMap, absolutePath);
    }
}
