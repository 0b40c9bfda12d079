/*
 * Pairs a mode number with a visibility flag; the only constructor always replaces the field
 * default of 1.
 */
package com.renvozo.app.meitucamera.event;

public class ModeVisibilityEvent {
    private boolean visible;

    public int getMode() {
        return mode;
    }

    private int mode = 1;

    public ModeVisibilityEvent(int mode, boolean visible) {
        this.visible = visible;
        this.mode = mode;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
