/*
 * EditText that measures its text with TextLengthUtil.getLength on every change and reports the
 * measured size to a listener. When cutting is enabled, it trims trailing characters so the
 * measure stays within twice maxLength.
 */
package com.renvozo.mtcommunity.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvozo.library.uxkit.util.codingUtil.TextLengthUtil;

public class CharEditText extends EditText {

    private int maxLength = 10;
    private boolean needCut = true;
    private CharEditListener listener;

    /**
     * Only the XML-inflation constructor exists. The watcher is attached here, so every text
     * change, including the setText inside handleTextChange, runs handleTextChange.
     */
    public CharEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface CharEditListener {
        void onTextWidthChanged(int unitSize, int width);

        void onLimitReached();
    }

    public void setCharEditListener(CharEditListener listener) {
        this.listener = listener;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
    }

    public void setNeedCut(boolean cut) {
        this.needCut = cut;
    }

    private void handleTextChange(String text) {
        // A maxLength of zero or less turns off both the width report and the cut.
        if (maxLength > 0) {
            // Example: maxLength 10 gives a limit of 20. A measured length of 23 reports ceil(23 /
            // 2f) = 12 units and triggers the cut, since 23 - 20 > 0.
            int maxWidth = 2 * maxLength;
            int length = TextLengthUtil.getLength(text, false);
            if (listener != null)
                listener.onTextWidthChanged((int) Math.ceil(length / 2f), getWidth());
            if (needCut && length - maxWidth > 0) {
                // Drops trailing characters until the text fits, then sets it once. setText fires
                // onTextChanged again with the fitting text, and onLimitReached fires once.
                String newText = text.substring(0, text.length()-1);
                while (newText.length() > 0 && TextLengthUtil.getLength(newText, false) > maxWidth)
                    newText = newText.substring(0, newText.length()-1);
                setText(newText);
                setSelection(getText().length());
                if (listener != null)
                    listener.onLimitReached();
            }
        }
    }
}
