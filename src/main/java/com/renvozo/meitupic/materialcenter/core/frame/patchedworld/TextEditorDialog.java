/*
 * Shows a bottom-anchored dialog for editing a piece of text, with a length limit in which CJK
 * characters and some punctuation count as two. The constructor inflates the editor view once, and
 * show() builds the dialog around it. show() wires the finish and clear buttons, a watcher that
 * trims input to the limit, the initial text, the window settings and the entry animation.
 * setParentLayout must be called before the dialog is dismissed, because dismissal resets that
 * layout's padding. Changes, confirmation, cancellation and clear requests all reach the caller
 * through EditDialogListener.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.resources.R;
import com.renvozo.library.util.Debug.Debug;

public class TextEditorDialog
{
    private Context context;
    private String initialText;
    private View editorView;
    private FrameLayout parentLayout;
    private EditText editText;
    /**
     * The limit is in width units: one for most characters, two for those isCjkChar accepts.
     */
    private int maxLength;
    /**
     * measureLength sets this to false when a two-unit character would overshoot the limit by
     * exactly one unit. The watcher then truncates the text.
     */
    private boolean fitsWithinLimit = true;
    /**
     * measureLength rebuilds this buffer on each call, and the watcher reads it right after that
     * call.
     */
    private StringBuilder acceptedText = new StringBuilder();

    public TextEditorDialog(Context context, String initialText, int maxTextLength)
    {
        this.context = context;
        this.initialText = initialText;

        this.maxLength = maxTextLength;

        editorView = LayoutInflater.from(this.context).inflate(R.layout.module_frame__text_editor, null);
        editText = (EditText) editorView.findViewById(R.id.text_edit);
    }

    public void setParentLayout(FrameLayout layout)
    {
        parentLayout = layout;
    }

    public void setText(String text)
    {
        editText.setText(text);
    }

    /**
     * Counts the text length, CJK characters counting double, and collects the part that fits
     * into the limit into acceptedText.
     */
    private int measureLength(String str)
    {
        acceptedText = new StringBuilder();

        int length = 0;
        if (!TextUtils.isEmpty(str))
        {
            // For example, with maxLength 5, "abcd中" counts 4 and then 6 for 中. Since 6-5 == 1,
            // the count drops back to 4, fitsWithinLimit becomes false and the loop stops, giving
            // 4 with acceptedText "abcd".
            fitsWithinLimit = true;
            int len = str.length();
            for (int i = 0; i < len; i++)
            {
                char c = str.charAt(i);
                if (!isCjkChar(c))
                {
                    length++;
                    if (length <= maxLength)
                    {
                        acceptedText.append(c);
                    }
                }
                else
                {
                    length += 2;
                    if (length <= maxLength)
                    {
                        acceptedText.append(c);
                    }
                    else if (length - maxLength == 1)
                    {
                        length -= 2;
                        fitsWithinLimit = false;
                        break;
                    }
                }

                // Clamping keeps the result at most maxLength. With maxLength 5, "abcdef" returns
                // 5 with acceptedText "abcde", so the watcher takes its limit branch.
                if (length > maxLength)
                {
                    length = maxLength;
                }
            }
        }

        return length;
    }

    /**
     * Besides the CJK ideograph blocks, general punctuation and halfwidth/fullwidth forms also
     * count as two units, so a curly quote counts as two.
     */
    private static boolean isCjkChar(char c)
    {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }


    public void show(final EditDialogListener listener)
    {
        final Dialog dialog = new Dialog(context, R.style.EditInputDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The parent's padding is zeroed whenever the dialog closes, whether by finish or
                // by cancel.
                parentLayout.setPadding(0, 0, 0, 0);
            }
        });


        editText.requestFocus();
        editText.requestFocusFromTouch();

        TextView finishView = (TextView) editorView.findViewById(R.id.finish_edit);
        ImageButton clearButton = (ImageButton) editorView.findViewById(R.id.btn_edit_clear);

        // set callback
        final Animation hideEditAnim = AnimationUtils.loadAnimation(context, R.anim.top_down);
        // Dismissal waits for the hide animation to end, and is posted so that it runs after the
        // animation callback returns.
        hideEditAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                editorView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                    }
                });
            }
        });

        finishView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener gets the field's current text, which the watcher has already cut to
                // the limit.
                listener.onTextConfirmed(editText.getText().toString());
                editorView.startAnimation(hideEditAnim);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onClearClicked();
            }
        });

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                final String formattedText = s.toString();

                if (!formattedText.equals(s.toString()))
                {
                    try
                    {
                        editText.setText(formattedText);
                        editText.setSelection(formattedText.length());
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Replacing the text calls this watcher again. On that pass the text already
                    // equals acceptedText, so no further setText happens and the repeat calls
                    // stop. The cursor is then restored, clamped to the new length.
                    if (measureLength(s.toString()) >= maxLength)
                    {
                        int cursorIndex = Selection.getSelectionEnd(s);

                        String acceptedTxt = acceptedText.toString();
                        if (!s.toString().equals(acceptedTxt))
                        {
                            editText.setText(acceptedTxt);
                            Debug.log("ShowEditTextDialog", "onTextChanged reset text");
                        }

                        Editable text = editText.getText();
                        Selection.setSelection(text, (cursorIndex > text.length()) ? text.length() : cursorIndex);
                    }
                    else if (!fitsWithinLimit)
                    {
                        editText.setText(acceptedText);
                        try
                        {
                            editText.setSelection(acceptedText.length());
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The listener gets the limited text. When the text was replaced above, the
                    // nested watcher call has already reported it too, so one edit can give two
                    // calls.
                    listener.onTextChanged(acceptedText.toString());
                }
            }
        });


        // The initial text is set after the watcher is attached, so it is also limited and
        // reported through onTextChanged.
        if (!TextUtils.isEmpty(initialText))
        {
            editText.setText(initialText);
            try
            {
                editText.setSelection(editText.getText().length());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // set dialog
        Window window = dialog.getWindow();
        if (null != window)
        {
            // The soft keyboard is forced visible, and the window sits at the bottom start of the
            // screen.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            window.setWindowAnimations(R.anim.top_down);
        }

        // set edit text view
        Animation showEditTextAnim = AnimationUtils.loadAnimation(context, R.anim.top_up);
        editorView.startAnimation(showEditTextAnim);
        Point size = getScreenSize(context);
        // The editor spans the full screen width in pixels and is as tall as its content.
        dialog.setContentView(editorView, new ViewGroup.LayoutParams(size.x, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Touching outside the dialog cancels it, which reports onCancelled. Cancelling also
        // dismisses the dialog, so the parent padding is reset as well.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onCancelled();
            }
        });

        // show dialog
        dialog.show();
    }

    public static Point getScreenSize(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Point point = new Point();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;

        return point;
    }

    public String getInitialText()
    {
        return initialText;
    }

    /**
     * onTextChanged receives the limited text and onTextConfirmed receives the field text on
     * finish. onClearClicked leaves the field unchanged, so any clearing is up to the listener.
     */
    public interface EditDialogListener
    {
        void onTextChanged(String s);

        void onTextConfirmed(String text);

        void onCancelled();

        void onClearClicked();
    }
}
