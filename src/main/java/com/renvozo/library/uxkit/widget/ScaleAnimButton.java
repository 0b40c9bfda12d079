/*
 * Animates the button down to 90% size while pressed and back to full size when released;
 * overriding setPressed makes every press-state change drive the animation.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时缩小、抬起时复原的按钮
 */
public class ScaleAnimButton extends Button {

    private static final float PRESSED_SCALE = 0.9f;

    public ScaleAnimButton(Context context) {
        super(context);
    }

    public ScaleAnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        // Each call starts a 100ms animation from whatever scale the view has now, so a quick
        // release reverses a press midway.
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
