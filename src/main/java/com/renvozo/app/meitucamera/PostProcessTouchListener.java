/*
 * A View.OnTouchListener that passes each touch event to mOnTouch on the held
 * ActivityPicturePostProcess and returns its result. That method therefore decides whether the
 * event is consumed.
 */
package com.renvozo.app.meitucamera;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏事件
 */
final class PostProcessTouchListener implements View.OnTouchListener {

    private final ActivityPicturePostProcess process;

    private PostProcessTouchListener(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static View.OnTouchListener create(final ActivityPicturePostProcess process) {
        return new PostProcessTouchListener(process);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return process.mOnTouch(view, event);
    }
}
