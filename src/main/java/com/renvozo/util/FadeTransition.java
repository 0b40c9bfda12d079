package com.renvozo.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transition that fades the view of the end scene from fully opaque
 * to fully transparent.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FadeTransition extends Transition {

    /**
     * Custom key under which this transition records the alpha value it captures.
     */
    private static final String PROPNAME_ALPHA = "xiuxiu:fade:Alpha";

    public FadeTransition() {
    }

    /**
     * The start value is always 1 and the end value always 0, whatever alpha the view has.
     */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ALPHA, Float.valueOf(1f));
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ALPHA, Float.valueOf(0f));
    }

    @Override
    public boolean isTransitionRequired(TransitionValues startValues, TransitionValues endValues) {
        return super.isTransitionRequired(startValues, endValues);
    }

    /**
     * Creates an animation that fades the view of the end scene from alpha 1 to alpha 0.
     *
     * @param sceneRoot      The root of the transition hierarchy
     * @param startValues    The values for a specific target in the start scene
     * @param endValues      The values for the target in the end scene
     * @return An alpha animator for the view of the end scene
     */
    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
            TransitionValues endValues) {
        if (endValues == null) {
            return null;
        }
        // The animated view is the one from the end scene.
        View view = endValues.view;
        // Reset to opaque first so the fade always starts from full alpha, even if the view's
        // alpha was changed earlier.
        view.setAlpha(1f);
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
    }

}
