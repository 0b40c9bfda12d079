/*
 * MapFiller bound to one b$5 instance. fill hands that instance, the map and the absolute path to
 * b$5.access$1400, so each owner gets its own forwarder from create.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 将参数转发给 b$5 实例的回调
 */
final class ResultForwarderB5 implements PictureSaveController.MapFiller {
    private final b$5 owner;

    private ResultForwarderB5(final b$5 owner) {
        this.owner = owner;
    }

    public static PictureSaveController.MapFiller create(final b$5 owner) {
        return new ResultForwarderB5(owner);
    }

    @Override
    public void fill(final HashMap hashMap, final String absolutePath) {
        b$5.access$1400(owner, hashMap, absolutePath);
    }
}
