/*
 * Dialog showing a title, a message, a progress bar and one button, all inflated from one layout.
 * The constructor builds the whole view, and the public setters then update those inner views at
 * any time after construction. The button only dismisses the dialog, and a touch outside it does
 * not close it.
 */
package com.renvozo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;
import com.mt.mtxx.mtxx.R;

/**
 * 加载提示框
 */
public class LoadingDialog extends Dialog {

    private Button actionButton;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView contentView;

    public LoadingDialog(Context context) {
        this(context, R.style.meitu_app__updateDialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // initViews calls getWindow() and setContentView, so it runs only after the Dialog
        // constructor has set up the window.
        initViews(context);
    }

    private void initViews(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.meitu_app__dialog_with_progress, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        contentView = (TextView) view.findViewById(R.id.tv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        actionButton = (Button) view.findViewById(R.id.btn_contorl);
        // The single button does nothing but dismiss, whatever text setButtonText gives it.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // FLAG_FULLSCREEN on the dialog window hides the status bar while the dialog shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content is fixed at 300dp wide, and its height follows the layout.
        setContentView(view, new ViewGroup.LayoutParams(DensityUtil.dip2px(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text goes
     * to the layout's title view, not the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

}
