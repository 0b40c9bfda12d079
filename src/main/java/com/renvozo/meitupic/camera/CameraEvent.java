/*
 * shouldHandle defaults to true; subclasses supply handle and may override shouldHandle to
 * decline.
 */
package com.renvozo.meitupic.camera;

/**
 * 相机发给首页的事件，首页在主线程收到后若需要处理则执行
 */
public abstract class CameraEvent {

    public boolean shouldHandle() {
        return true;
    }

    public abstract void handle();
}
