/*
 * Listener for PatchedWorldView events: a touch on one patch view, and the world-level touch and
 * click that start and end a drag.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.view.MotionEvent;

/**
 * 接收 PatchedWorldView 的交互通知
 */
public interface WorldAwareComponent {
    void onPatchTouched(PatchView patchView, MotionEvent event);

    /** 拖动结束，世界恢复原大小 */
    void onPatchedWorldClicked(PatchedWorldView patchedWorldView);

    /** 长按照片开始拖动，世界缩小 */
    void onPatchedWorldTouched(PatchedWorldView patchedWorldView);
}
