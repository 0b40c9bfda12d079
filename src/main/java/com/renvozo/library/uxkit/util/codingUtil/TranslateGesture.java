/*
 * Moves every target by the tracker's focus delta. It acts only when no direction constraint is
 * set and the focus is not locked. One-finger mode needs a move with no multi-touch moves;
 * two-finger mode needs the tracker to report scaling.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.view.MotionEvent;
import android.view.View;

public class TranslateGesture extends BaseTransformGesture {
    private static final String TAG = TranslateGesture.class.getSimpleName();

    /**
     * Chooses whether the two-finger scaling state or a one-finger move activates translation.
     */
    private boolean useTwoFingers = false;

    public TranslateGesture() {
        this(null, false);
    }

    public TranslateGesture(View view) {
        this(view, false);
    }

    public TranslateGesture(View view, boolean useTwoFingers) {
        super(view);
        this.useTwoFingers = useTwoFingers;
    }

    @Override
    protected boolean isGestureActive(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        // Any horizontal or vertical constraint turns translation off, leaving those drags to
        // rotation and scaling.
        return !touchState.isFocusLocked()
                && !allowHorizontal
                && !allowVertical
                && (useTwoFingers || !touchState.hasMultiTouchMoves())
                && ((useTwoFingers && touchState.isScaling())
                    || (!useTwoFingers && touchState.isMoved()));
    }

    @Override
    protected boolean onTouchDown(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        return super.onTouchDown(event, touchState);
    }

    @Override
    protected void onPointerDown(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        super.onPointerDown(event, touchState);
    }

    @Override
    protected boolean onTouchMove(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        boolean handled = super.onTouchMove(event, touchState);

        if (isGestureActive(event, touchState)) {
            float dx = touchState.getFocusDeltaX();
            float dy = touchState.getFocusDeltaY();
            boolean changed = dx != 0 || dy != 0;

            if (changed) {
                for (TransformTarget target : targets) {
                    float dTran[] = new float[2];
                    // The focus delta is multiplied by the state's scale and mapped through
                    // mapTranslation into dTran before it is applied. Each target gets its own
                    // array.
                    target.state.mapTranslation(
                            dx * target.state.getScale(),
                            dy * target.state.getScale(),
                            dTran);
                    target.translate(dTran[0], dTran[1]);
                }
            }

            handled = (changed || handled) ? true : false;
        }

        return handled;
    }

    @Override
    protected void onPointerUp(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        super.onPointerUp(event, touchState);
    }
}
