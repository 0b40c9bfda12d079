/*
 * Adds nothing to TextView beyond its two constructors; any badge styling comes from layouts or
 * callers.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示未读数的角标文本
 */
public class UnreadTextView extends TextView {

    public UnreadTextView(Context context) {
        super(context);
    }

    public UnreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
