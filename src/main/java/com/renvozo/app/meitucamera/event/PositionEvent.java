/*
 * Wraps one public, mutable int position set at construction.
 */
package com.renvozo.app.meitucamera.event;

public class PositionEvent {
    public int position;

    public PositionEvent(int position) {
        this.position = position;
    }
}
