/*
 * Holds two public, mutable boolean flags that stay false until a caller sets them.
 */
package com.renvozo.app.meitucamera.event;

public class CameraStateFlags {
    public boolean firstFlag = false;

    public boolean secondFlag = false;
}
