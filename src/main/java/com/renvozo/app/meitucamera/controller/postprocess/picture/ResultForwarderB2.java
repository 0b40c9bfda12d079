/*
 * MapFiller bound to one b$2 instance. fill forwards that instance, the map and the absolute path
 * to b$2.access$1400, so each owner needs its own forwarder.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 将参数转发给 b$2 的回调
 */
final class ResultForwarderB2 implements PictureSaveController.MapFiller {
    private final b$2 owner;

    private ResultForwarderB2(final b$2 owner) {
        this.owner = owner;
    }

    public static PictureSaveController.MapFiller create(final b$2 owner) {
        return new ResultForwarderB2(owner);
    }

    @Override
    public void fill(final HashMap hashMap, final String absolutePath) {
        b$2.access$1400(owner, hashMap, absolutePath);
    }
}
