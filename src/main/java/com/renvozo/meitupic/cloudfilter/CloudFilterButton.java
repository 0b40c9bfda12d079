/*
 * A Button that shrinks to 90% of its size while pressed and returns to full size on release or
 * cancel.
 */
package com.renvozo.meitupic.cloudfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CloudFilterButton extends Button {
    private boolean clickable = true;

    public CloudFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps its own copy of the flag so onTouchEvent skips the scaling while the button is not
     * clickable.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setScaleX(0.9f);
                    setScaleY(0.9f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setScaleX(1f);
                    setScaleY(1f);
                    break;
                default:
                    break;
            }
        }

        // The event is always passed on, so normal click handling runs whether or not the scale
        // changed.
        return super.onTouchEvent(event);
    }
}
