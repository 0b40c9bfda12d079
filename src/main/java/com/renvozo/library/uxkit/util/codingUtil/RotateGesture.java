/*
 * Turns moves into rotation of every target. While pressed, it uses the tracker's rotation delta.
 * With allowHorizontal set, a drag led by the touch-down pointer uses the angle delta instead:
 * through rotateTargetsSnapped in single-pointer mode and rotateTargets otherwise. With snapping
 * on, axis-aligned targets are held still while small deltas build up in pendingAngle until they
 * exceed snapAngle; onTouchDown clears that total.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class RotateGesture extends BaseTransformGesture {

    private static final String TAG = RotateGesture.class.getSimpleName();

    /**
     * Snap threshold in degrees; setSnapAngle accepts only values strictly between 0 and 45.
     */
    private float snapAngle = 2;
    private boolean snapEnabled = false;
    /**
     * Degrees gathered while a target rests near an axis; one total shared by all targets.
     */
    private float pendingAngle = 0f;

    public RotateGesture() {
        super();
    }

    public RotateGesture(View view) {
        super(view);
    }

    /**
     * Out-of-range values are ignored without error; returns this for chaining.
     */
    public RotateGesture setSnapAngle(float snapAngle) {
        if (snapAngle > 0 && snapAngle < 45.0f)
            this.snapAngle = snapAngle;

        return this;
    }

    public RotateGesture setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
        return this;
    }

    @Override
    protected boolean isGestureActive(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        // Active for a pressed rotation, or for any move once horizontal drags are mapped to
        // rotation.
        return (touchState.isPressed() && touchState.isRotating())
                || (allowHorizontal && touchState.isMoved());
    }

    @Override
    protected boolean onTouchDown(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        pendingAngle = 0f;
        return super.onTouchDown(event, touchState);
    }

    @Override
    protected void onPointerDown(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        super.onPointerDown(event, touchState);
    }

    @Override
    protected boolean onTouchMove(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        // Stays false unless this gesture applies to the current move
        boolean result = false;
        // Children and base settling run first; their result counts only when this gesture is
        // active.
        boolean handled = super.onTouchMove(event, touchState);

        if (isGestureActive(event, touchState)) {
            if (touchState.isPressed()) {
                float da = (float) Math.toDegrees(touchState.getRotationDelta());
                boolean changed = da != 0;

                if (changed)
                    rotateTargetsSnapped(da);

                result = (changed || handled) ? true : false;
            } else if (allowHorizontal) {
                // A move led by a pointer other than the touch-down one returns only the
                // children's result.
                if (event.getPointerId(0) != activePointerId)
                    return handled;

                if (singlePointer) {
                    // Ignores the move while the finger is under a fifth of its previous distance
                    // from the pivot, e.g. 15 against 100 (limit 20), and returns false.
                    if (touchState.getDistanceFromPivot() < touchState.getDistancePrevious() / 5)
                        return result;

                    float da = (float) Math.toDegrees(touchState.getAngleDelta());
                    boolean changed = da != 0;

                    if (changed)
                        rotateTargetsSnapped(da);

                    result = (changed || handled) ? true : false;
                } else {
                    float da = (float) Math.toDegrees(touchState.getAngleDelta());
                    boolean changed = da != 0;

                    if (changed)
                        rotateTargets(da);

                    result = (changed || handled) ? true : false;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPointerUp(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        super.onPointerUp(event, touchState);
    }

    /**
     * With snapping on, a target near an axis ignores deltas up to snapAngle. Otherwise it rotates
     * by da, plus the normalized angle of the result when that value is within snapAngle.
     */
    private void rotateTargets(float da) {
        for (TransformTarget target : targets) {
            Matrix matrix = target.matrix;
            TransformTarget.MatrixState matrixState = target.state;

            if (snapEnabled) {
                float angle = MatrixUtils.getRotationAngle(matrix);
                // Small deltas are ignored while the target rests on an axis
                boolean rotating = !(MatrixUtils.isNearAxisAligned(angle) && !(Math.abs(da) > snapAngle));
                float snapOffset = MatrixUtils.normalizeAngle(angle + da);
                boolean snapping = Math.abs(snapOffset) <= snapAngle;

                if (rotating)
                    target.rotate(snapping ? da + snapOffset : da);
            } else
                target.rotate(da);
        }
    }

    /**
     * Near an axis, the current delta is banked rather than applied. Trace with snapAngle 2 and
     * deltas of 0.8: the bank grows 0.8, 1.6, 2.4; on the fourth call 2.4 exceeds 2, so the target
     * turns by 2.4 and the bank resets, without adding that call's delta.
     */
    private void rotateTargetsSnapped(float da) {
        boolean haxis = false;
        boolean snapped = false;

        for (TransformTarget target : targets) {
            if (snapEnabled) {
                float angle = MatrixUtils.getRotationAngle(target.matrix);
                haxis = MatrixUtils.isNearAxisAligned(angle);
                
                if (haxis) {
                    if (Math.abs(pendingAngle) > snapAngle) {
                        target.rotate(pendingAngle);
                        snapped = true;
                    }
                } else {
                    angle = MatrixUtils.normalizeAngle(angle + da);

                    // Rotates by the normalized angle plus da, not by the normalized angle alone.
                    if (Math.abs(angle) <= snapAngle)
                        target.rotate(angle + da);
                    else
                        target.rotate(da);
                }
            } else
                target.rotate(da);
        }

        // haxis holds the last target's state, so with several targets the bank follows only the
        // last one.
        if (snapped)
            pendingAngle = 0f;
        else if (haxis)
            pendingAngle += da;
    }
}
