/*
 * MapFiller bound to one b$3 instance. fill passes it, with the map and path, to b$3.access$1800,
 * whereas ResultCallbackSingleton calls b$3.access$1400 without an instance.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 将参数转发给 b$3 实例的回调
 */
final class ResultForwarderB3 implements PictureSaveController.MapFiller {
    private final b$3 owner;

    private ResultForwarderB3(final b$3 owner) {
        this.owner = owner;
    }

    public static PictureSaveController.MapFiller create(final b$3 owner) {
        return new ResultForwarderB3(owner);
    }

    @Override
    public void fill(final HashMap hashMap, final String absolutePath) {
        b$3.access$1800(owner, hashMap, absolutePath);
    }
}
