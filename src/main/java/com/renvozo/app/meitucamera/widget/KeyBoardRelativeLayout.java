/*
 * A RelativeLayout that blocks focus requests coming from its children and also refuses to take
 * focus itself.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyBoardRelativeLayout extends RelativeLayout {

    public KeyBoardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyBoardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The body skips super, so the focused child is neither recorded here nor reported up to the
     * parent.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    /**
     * Returning false reports that this layout did not take focus, whatever the direction or
     * previous rect.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }
}
