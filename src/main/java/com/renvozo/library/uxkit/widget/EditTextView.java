/*
 * An EditText that drops exceptions thrown while it handles touches and moves an out-of-range
 * selection back to the end of the text.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Description：可编辑的输入框控件
 */

public class EditTextView extends EditText {
    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception from the platform's touch handling is discarded, and the event is reported
        // as not handled.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        int length = text.length();
        // If either end lies outside 0..length, the cursor is moved to the end of the text instead
        // of passing the bad range to the superclass; for example, selStart 12 on a 10-character
        // text becomes a cursor at 10.
        if (selStart < 0 || selStart > length
                || selEnd < 0 || selEnd > length) {
            selStart = length;
            if (selStart < 0) {
                selStart = 0;
            }
            setSelection(selStart);
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }
}
