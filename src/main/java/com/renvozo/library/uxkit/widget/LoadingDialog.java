/*
 * A modal AlertDialog that shows a loading animation with an optional title, using a layout
 * inflated when the dialog is first created. Settings made before creation (title, spinner
 * visibility, cancel flags) are kept in fields and applied in onCreate, so they must be set before
 * the first show() to take effect. The content can be shown hidden and revealed later by a
 * main-thread Handler. A dismissed flag lets a delayed reshow be skipped when dismiss() runs
 * first.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;

/**
 * 加载对话框，展示loading动画及可选的标题文本
 */
public class LoadingDialog extends AlertDialog {
    private static final String TAG = LoadingDialog.class.getSimpleName();
    private View contentView;
    private TextView titleView;
    private String title;
    /**
     * Read only in onCreate, so changing it after the first show has no effect.
     */
    private boolean spinnerShown = true;
    private boolean visibleOnShow = true;
    /**
     * These record whether a caller chose the cancel flags; if not, onCreate forces both to false,
     * so the dialog is non-cancelable by default.
     */
    private boolean cancelableSet = false;
    private boolean canceledOutsideSet = false;
    /**
     * Set by a successful dismiss() and cleared by reshowDelayed, so a pending reshow is dropped
     * if the dialog was dismissed in between.
     */
    private boolean dismissed = false;
    /**
     * Bound to the main looper, so the delayed reveal and reshow runnables run on the UI thread
     * whatever thread posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        this(context, R.style.progressDialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            // Kept so the delayed runnables can skip their work once this activity is finishing or
            // destroyed; with a non-Activity context the owner stays null and those checks pass.
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(getContext(), R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout, null);
        titleView = contentView.findViewById(R.id.title);
        // Applies a title stored before the view existed; once titleView is set, later
        // setTitleText calls update the view directly.
        setTitleText(title);
        setContentView(contentView);
        if (!spinnerShown) {
            // The Lottie animation is cancelled as well as hidden, so a hidden spinner does not
            // keep animating.
            LottieAnimationView ballView = findViewById(R.id.lottie_loading);
            ballView.cancelAnimation();
            ballView.setVisibility(View.GONE);
        }
        if (!cancelableSet) {
            setCancelable(false);
        }
        if (!canceledOutsideSet) {
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        cancelableSet = true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOutsideSet = true;
    }

    @Override
    public void setTitle(int titleResId) {
        // Resolves the string through the application's resources rather than the dialog's
        // context.
        String text = BaseApplication.getApplication().getResources().getString(titleResId);
        setTitleText(text);
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(text)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(text);
            } else {
                titleView.setVisibility(View.GONE);
            }
        } else {
            // Before onCreate there is no view, so the text is kept and applied there; an empty
            // text then hides the title.
            title = text;
        }
    }

    @Override
    public void show() {
        try {
            // super.show() runs onCreate on the first call, so contentView is set by the next
            // line; any exception from showing is printed rather than thrown, and the visibility
            // step is then skipped.
            super.show();
            if (!visibleOnShow) {
                contentView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟{@code mills}之后展示LoadingView
     *
     * @param mills 延迟时间，单位毫秒
     */
    public void showDelayed(long mills) {
        // With a positive delay visibleOnShow stays false, so later show() calls also start with the content hidden.
        setVisibleOnShow(mills <= 0);
        show();
        if (mills > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reveals the content only if the owner activity is absent or still alive;
                    // isDestroyed exists only from API 17, so older versions check isFinishing
                    // alone.
                    if ((getOwnerActivity() == null || (!getOwnerActivity().isFinishing() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                    !getOwnerActivity().isDestroyed()))) && contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            }, mills);
        }
    }

    /**
     * 延迟{@code delay}之后再次show对话框
     *
     * @param delay 延迟时间，单位毫秒
     */
    public void reshowDelayed(long delay) {
        // Cleared now, so that only a dismiss() made after this call cancels the pending show.
        dismissed = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((getOwnerActivity() == null || (!getOwnerActivity().isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                !getOwnerActivity().isDestroyed()))) && !dismissed) {
                    show();
                }
            }
        }, delay);

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Set only after super.dismiss() returns normally.
            dismissed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSpinnerShown(boolean spinnerShown) {
        this.spinnerShown = spinnerShown;
    }

    public void setVisibleOnShow(boolean visibleOnShow) {
        this.visibleOnShow = visibleOnShow;
    }


}
