/*
 * A view that passes every touch to an optional GestureDetectorPro and then to an optional extra
 * OnTouchListener. The touch result comes only from the detector, and is false when there is none.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 用于监听手势事件的 view
 */
public class GestureListenerView extends View {

    private static final String TAG = GestureListenerView.class.getSimpleName();

    /**
     * Null until setOnGestureListener receives a non-null listener.
     */
    GestureDetectorPro gestureHandler;
    View.OnTouchListener extraTouchListener;

    public GestureListenerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // With no detector, onTouch returns false and the view's own onTouchEvent handles
                // the event.
                if (gestureHandler != null) {
                    result = gestureHandler.onTouchEvent(event);
                }
                if (extraTouchListener != null) {
                    // The extra listener sees each event after the detector, and its return value
                    // is ignored.
                    extraTouchListener.onTouch(v, event);
                }
                return result;
            }
        });

    }

    public void setOnGestureListener(GestureDetectorPro.OnGestureListener onGestureListener) {
        // A null listener is ignored and the current detector stays. Each non-null call builds a
        // new detector, discarding any gesture in progress.
        if (onGestureListener != null) {
            gestureHandler = new GestureDetectorPro(getContext(), onGestureListener);
            gestureHandler.setScrollInLongPress(true);
        }
    }

    public void setExtraOnTouchListener(View.OnTouchListener onTouchListener) {
        // Null is ignored, so passing null cannot remove a listener already set.
        if (onTouchListener != null) {
            this.extraTouchListener = onTouchListener;
        }
    }
}
