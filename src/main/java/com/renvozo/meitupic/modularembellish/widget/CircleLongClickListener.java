/*
 * Handles a long press on the mask's circle layer: when the press began inside the hole, it hides
 * the mask at once, without the fade, and notifies the long-click callback.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.util.Log;
import android.view.View;

final class CircleLongClickListener implements View.OnLongClickListener {
    private final MaskView maskView;

    private CircleLongClickListener(MaskView maskView) {
        this.maskView = maskView;
    }

    public static View.OnLongClickListener create(MaskView maskView) {
        return new CircleLongClickListener(maskView);
    }

    @Override
    public boolean onLongClick(View v) {
        if (maskView.pressedInside) {
            Log.d("qqq", "click long");
            // Set before hiding so that the circle click listener ignores the click that may
            // follow this press.
            maskView.dismissedByLongClick = true;
            maskView.setVisibility(View.GONE);
            if (maskView.longClickListener != null) {
                maskView.longClickListener.onMaskViewLongClick();
            }
        }
        // Returning false leaves the event unconsumed, so the click listener can still run on
        // release; the flag above makes that listener do nothing.
        return false;
    }
}
