package com.renvozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 发布页的根布局，交给社区模块（CommunityBridge.newPublishFragment）
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
