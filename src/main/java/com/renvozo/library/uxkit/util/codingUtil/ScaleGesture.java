/*
 * Scales every target from moves. A pressed pinch or a single-pointer vertical drag becomes a
 * factor 1 + delta × sensitivity applied by scaleTargetsSnapped; a multi-pointer vertical drag
 * applies the ratio of pivot distances through scaleDirect. accumulatedScale gathers factors while
 * a target sits near scale 1 and is reset on each touch down.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.view.MotionEvent;
import android.view.View;

public class ScaleGesture extends BaseTransformGesture {
    private static final String TAG = ScaleGesture.class.getSimpleName();

    /**
     * Multiplier on raw deltas; the default 0.001 turns a delta of 200 into a factor of 1.2.
     */
    private float scaleSensitivity = 0.001f;
    /**
     * Landing band below 1 for snapping; isNearUnity uses twice this value.
     */
    private float snapTolerance = 0.005f;
    private boolean snapToOne = false;
    private float accumulatedScale = 1f;

    public ScaleGesture(float scaleSensitivity) {
        this(null, scaleSensitivity);
    }

    public ScaleGesture(View view) {
        this(view, 0.001f);
    }

    public ScaleGesture() {
        this(null, 0.001f);
    }

    public ScaleGesture(View view, float scaleSensitivity) {
        super(view);
        this.scaleSensitivity = scaleSensitivity;
    }

    @Override
    protected boolean isGestureActive(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        return (touchState.isPressed() && touchState.isScaling())
                || (allowVertical && touchState.isMoved());
    }

    @Override
    protected boolean onTouchDown(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        accumulatedScale = 1f;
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
            if (touchState.isPressed()) {
                // Scaled deltas above 1 in magnitude are cut by ten: 3000 × 0.001 = 3 becomes 0.3,
                // giving a factor of 1.3; −2000 gives −0.2 and a factor of 0.8.
                float sf = touchState.getScaleDelta();
                boolean changed = sf != 0;

                if (changed) {
                    sf *= scaleSensitivity;

                    if (Math.abs(sf) > 1f)
                        sf /= 10f;

                    scaleTargetsSnapped(sf + 1);
                }

                return (changed || handled) ? true : false;
            } else if (allowVertical) {
                // Same first-pointer check as in the rotation drag path.
                if (event.getPointerId(0) != activePointerId)
                    return handled;

                if (singlePointer) {
                    float s = touchState.getDistanceDelta();
                    boolean changed = s != 0;

                    if (changed) {
                        s *= scaleSensitivity;

                        if (Math.abs(s) > 1f)
                            s /= 10f;

                        scaleTargetsSnapped(s + 1);
                    }

                    return (changed || handled) ? true : false;
                } else {
                    // Factor is the current pivot distance over the previous one, e.g. 120 / 100 =
                    // 1.2.
                    float a = touchState.getDistanceFromPivot();
                    float b = touchState.getDistancePrevious();
                    boolean changed = a != b;

                    if (changed)
                        scaleTargets(a / b);

                    return (changed || handled) ? true : false;
                }
            }
        }

        return handled;
    }

    @Override
    protected void onPointerUp(MotionEvent event, TouchGestureTracker.TouchState touchState) {
        super.onPointerUp(event, touchState);
    }

    /**
     * True within 2 × snapTolerance of 1: at the default 0.005, 1.009 counts and 1.011 does not.
     */
    private boolean isNearUnity(float s) {
        return Math.abs(s - 1) < snapTolerance * 2;
    }

    private void scaleTargets(float scale) {
        for (TransformTarget target : targets)
            target.scaleDirect(scale);
    }

    /**
     * Only targets whose canScale accepts the factor change. When snapToOne is on, a target near 1
     * holds until the banked product moves beyond snapTolerance; after the loop, ext reflects the
     * last target that could scale.
     */
    private void scaleTargetsSnapped(float scale) {
        boolean ext = false;
        boolean snapped = false;

        for (TransformTarget target : targets) {
            float s = MatrixUtils.getScale(target.matrix);

            if (target.canScale(scale)) {
                ext = isNearUnity(s);
    
                if (snapToOne) {
                    if (ext) {
                        if (Math.abs(accumulatedScale - 1) > snapTolerance) {
                            target.scale(accumulatedScale);
                            snapped = true;
                        }
                    } else {
                        // Example: s = 1.2 and scale = 0.83 land on 0.996, so delta = −0.004 is
                        // within tolerance and the factor 1 / 1.2 sets the scale to exactly 1.
                        float delta = s * scale - 1;
    
                        // Snap exactly to scale 1 when landing just below it
                        if (delta < 0 && -delta <= snapTolerance)
                            target.scale(1f / s);
                        else
                            target.scale(scale);
                    }
    
                } else
                    target.scale(scale);
            }
        }

        if (snapped)
            accumulatedScale = 1f;
        else if (ext)
            accumulatedScale *= scale;
    }
}
