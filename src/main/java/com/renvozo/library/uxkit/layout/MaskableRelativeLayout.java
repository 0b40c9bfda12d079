/*
 * Relative layout that acts as a tips anchor. Once a controller is registered through
 * setTipsController, changes to translation, alpha and visibility are pushed to it, so the
 * attached tips follow the layout. It also has the touch-interception switch and the visibility
 * listener, and ties interception to the enabled state. It holds at most one controller and one
 * listener, and each setter replaces the previous one.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renvozo.tips.anchor.TipsAnchor;
import com.renvozo.tips.controller.AbstractTipsController;

public class MaskableRelativeLayout extends RelativeLayout implements TipsAnchor {

    public MaskableRelativeLayout(Context context) {
        this(context, null);
    }

    public MaskableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskableRelativeLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    private boolean interceptTouchEvent = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    private VisibilityListener listener;
    private AbstractTipsController tipsListener;

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        if (tipsListener != null) {
            tipsListener.refreshLocation();
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (tipsListener != null) {
            tipsListener.refreshLocation();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the layout turns interception on, so children stop receiving touches. Enabling
        // it turns interception off and overrides any earlier setInterceptTouchEvent value.
        interceptTouchEvent = !enabled;
        super.setEnabled(enabled);
    }

    @Override
    public void setAlpha(float value) {
        super.setAlpha(value);
        if (tipsListener != null) {
            tipsListener.setTipsAlpha(value);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The tips controller is updated before the visibility listener runs.
        if (tipsListener != null) {
            tipsListener.setTipsVisibility(visibility);
        }
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public void setOnChangeListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTipsController(AbstractTipsController controller) {
        tipsListener = controller;
    }

    public interface VisibilityListener {
        public void onVisibilityChanged(int visibility);
    }
}
