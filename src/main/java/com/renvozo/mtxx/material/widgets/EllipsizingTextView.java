/*
 * TextView that cuts its own text to the line limit and appends three dots, in place of the
 * platform ellipsize. Any text change not made by its own truncation saves the full string and
 * marks the view dirty, as does setMaxLines. On the next draw, applyEllipsis measures the full
 * text with a StaticLayout at the content width and current line spacing. It then sets the
 * shortened text under a guard flag, so onTextChanged keeps the saved original. Any listeners in
 * its list hear when the truncated state flips.
 */
package com.renvozo.mtxx.material.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    private boolean ellipsized;
    private boolean needsEllipsize;
    /**
     * Full untruncated text; each truncation starts from this, so already shortened text is never
     * shortened again.
     */
    private String originalText;
    /**
     * True only while applyEllipsis calls setText, letting onTextChanged tell its own truncation
     * apart from new text.
     */
    private boolean settingText;

    /**
     * No initializers, so a limit set by the superclass constructor is kept. Until setMaxLines is
     * called getMaxLines reports -1, meaning no limit, and applyEllipsis then restores the full
     * text untouched.
     */
    private int maxLines;
    private boolean maxLinesSet;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context) {
        super(context);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsizing is done by this view itself; external settings are ignored.
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        maxLinesSet = true;
        needsEllipsize = true;
    }

    @Override
    public int getMaxLines() {
        return maxLinesSet ? maxLines : -1;
    }

    /**
     * Kept in fields because buildLayout must measure with the same spacing the view draws with,
     * or its line breaks could differ from the drawn ones.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!settingText) {
            originalText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            // Goes through the superclass because this class's own setEllipsize ignores calls, so
            // an ellipsize set from XML attributes is cleared here.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    private void applyEllipsis() {
        final int maxLines = getMaxLines();
        String workingText = originalText;
        boolean ellipsized = false;

        if (maxLines != -1) {
            Layout layout = buildLayout(workingText);

            if (layout.getLineCount() > maxLines) {
                // Example: with maxLines 2 and a three-line layout whose lines end at offsets 20,
                // 41 and 60, getLineEnd(1) is 41, so characters 0 to 39 are kept, one dropped to
                // make room, then trimmed and given the dots.
                workingText = originalText.substring(0, layout.getLineEnd(maxLines - 1) - 1).trim() + "...";
                ellipsized = true;
            }
        }

        if (!workingText.equals(getText())) {
            // The flag is reset in finally so a throwing setText cannot leave later text changes
            // ignored.
            settingText = true;
            try {
                setText(workingText);
            } finally {
                settingText = false;
            }
        }

        needsEllipsize = false;

        // Listeners hear only transitions, not every draw.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    private Layout buildLayout(String workingText) {
        // Measures with the view's own paint, the width minus horizontal padding, and no extra
        // font padding.
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
