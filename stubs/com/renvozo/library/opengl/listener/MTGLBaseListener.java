package com.renvozo.library.opengl.listener;

import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.opengl.MTGLSurfaceView;

/**
 * Stand-in for the maker's GL view gesture listener (GL editor SDK). Plain: it zooms and compares
 * nothing itself; touches go to the extra touch listener the caller sets.
 */
public class MTGLBaseListener implements View.OnTouchListener {

    /** What a GL controller hands the view's touches to. */
    public interface TouchListener {
        boolean onTouch(View view, MotionEvent event);
    }

    public interface OnCompareListener {
        void onCompareStart();

        void onCompareEnd();
    }

    private View.OnTouchListener extraTouchListener;

    public MTGLBaseListener(MTGLSurfaceView view) {
    }

    public void setMaxScale(float maxScale) {
    }

    public void enableLongPress() {
    }

    public void setOnCompareListener(OnCompareListener listener) {
    }

    public void setExtraTouchListener(View.OnTouchListener listener) {
        extraTouchListener = listener;
    }

    /** Back to the unzoomed picture. */
    public void reset() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return extraTouchListener != null && extraTouchListener.onTouch(view, event);
    }
}
