/*
 * setTextViews drops all existing children before adding one padded TextView per string, so each
 * call replaces the whole row; a null list leaves it empty.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 横排显示一组标签文字，每项一个 TextView。
 */
public class MultipleTextViewGroup extends LinearLayout {

    public MultipleTextViewGroup(Context context) {
        this(context, null);
    }

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTextViews(List<String> texts) {
        removeAllViews();
        if (texts == null) {
            return;
        }
        // 4dp converted to pixels for the screen density, used as the left and right padding of
        // every label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (String text : texts) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setPadding(padding, 0, padding, 0);
            addView(textView);
        }
    }
}
