/*
 * Wraps one int fixed at construction and read back through getValue.
 */
package com.renvozo.app.meitucamera.event;

public class IntValueEvent {
    private int value;

    public IntValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
