/*
 * Wraps one public, mutable int index that reads 0 until assigned.
 */
package com.renvozo.app.meitucamera.event;

public class IndexEvent {
    public int index;
}
