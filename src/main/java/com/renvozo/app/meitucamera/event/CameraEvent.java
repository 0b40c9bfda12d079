/*
 * Names camera lifecycle stages, from opening through preview start and stop to closing, plus a
 * ratio change, each tied to a fixed sequence number equal to its declaration position.
 */
package com.renvozo.app.meitucamera.event;

/**
 * Camera事件枚举，依次从BEFORE_OPEN_CAMERA至AFTER_CHANGE_RATIO
 */
public enum CameraEvent {
    BEFORE_OPEN_CAMERA(0),
    AFTER_OPEN_CAMERA(1),
    BEFORE_START_PREVIEW(2),
    AFTER_START_PREVIEW(3),
    PREVIEW_STARTED(4),
    BEFORE_STOP_PREVIEW(5),
    AFTER_STOP_PREVIEW(6),
    BEFORE_CLOSE_CAMERA(7),
    AFTER_CLOSE_CAMERA(8),
    BEFORE_CHANGE_RATIO(9),
    AFTER_CHANGE_RATIO(10);


    int sequenceInt;

    CameraEvent(int sequenceInt) {
        this.sequenceInt = sequenceInt;
    }

    public int getSequenceInt() {
        return sequenceInt;
    }

    public static CameraEvent enumOf(int i) {
        for (CameraEvent e : CameraEvent.values()) {
            if (e.getSequenceInt() == i) {
                return e;
            }
        }
        // Unknown numbers fall back to the first stage instead of null, so enumOf(11) or
        // enumOf(-1) both yield BEFORE_OPEN_CAMERA.
        return BEFORE_OPEN_CAMERA;
    }
}
