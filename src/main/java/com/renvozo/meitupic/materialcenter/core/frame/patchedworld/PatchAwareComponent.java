/*
 * Container contract for PatchViews: it arbitrates touches between them, changes their z-order,
 * collects views by filters and relays out the chosen ones.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.view.MotionEvent;

import java.util.List;

/**
 * PatchView 所在的容器，协调各 PatchView 之间的触摸与布局
 */
public interface PatchAwareComponent {
    boolean requestTouch(PatchView me, MotionEvent event);

    PatchView findOtherTouchTarget(PatchView me, MotionEvent e);

    void bringPatchToFront(PatchView currentPatchView);

    boolean collectPatchViews(List<PatchView> patchViews, PatchFilter... filters);

    void relayoutPatchViews(PatchView... patchViews);
}
