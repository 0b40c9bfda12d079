/*
 * Process-wide singleton holding one volatile flag, so a value set on one thread is visible to
 * reads on other threads; the eagerly created instance needs no locking.
 */
package com.renvozo.meitupic.camera;

/**
 * 相机界面是否在前台
 */
public class CameraSession {

    private static final CameraSession INSTANCE = new CameraSession();

    private volatile boolean active;

    public static CameraSession getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
