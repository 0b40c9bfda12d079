/*
 * Flags posted by the indicator; each post sets one, naming the menu animation that is starting.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

public class SafeRegionEvent {
    public boolean bottomHiding;
    public boolean topHiding;
    public boolean bottomShowing;
    public boolean topShowing;
}
