/*
 * Shares one stateless MapFiller through getInstance. Each fill forwards the map and absolute path
 * to the static PictureSaveController.access$4000, so no owner needs to be bound.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 将参数转发给 PictureSaveController 的回调
 */
final class ResultForwarderSingleton implements PictureSaveController.MapFiller {
    private static final ResultForwarderSingleton INSTANCE = new ResultForwarderSingleton();

    private ResultForwarderSingleton() {
    }

    public static PictureSaveController.MapFiller getInstance() {
        return INSTANCE;
    }

    @Override
    public void fill(final HashMap hashMap, final String absolutePath) {
        PictureSaveController.access$4000(hashMap, absolutePath);
    }
}
