package com.renvozo.library.camera.component;

import com.renvozo.library.camera.CameraComponent;

/**
 * Stand-in for the maker's camera SDK: watches the device orientation and the zoom gesture. The
 * plain device never turns and has no zoom, so the callback is never called.
 */
public class OrientationComponent extends CameraComponent {

    public interface Callback {
        /** The device turned to this orientation. */
        void a(int orientation);

        /** A zoom gesture began. */
        void a();

        /** A zoom gesture ended. */
        void b();
    }

    private final Callback callback;

    public OrientationComponent(Callback callback) {
        this.callback = callback;
    }
}
