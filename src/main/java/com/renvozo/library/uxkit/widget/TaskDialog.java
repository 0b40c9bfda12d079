/*
 * Runs a subclass's doWork() on a shared thread pool while a LoadingDialog is shown over the
 * Activity held by a weak reference, and dismisses that dialog when the work ends. The dialog is
 * created on first show and reused; cancelability and the cancel callback are copied into it at
 * that point. Each step that touches the dialog first checks that the Activity is present and
 * neither finishing nor destroyed, and skips the step otherwise.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.executor.ThreadPool;

import java.lang.ref.WeakReference;

/**
 * 任务提示框，即执行一个Task{@link #doWork()}时，会在执行前显示一个对话提示框，执行结束后，自动关闭。
 */
public abstract class TaskDialog {
    private LoadingDialog loadingDialog;
    /**
     * Weak so a long task does not keep the Activity alive; the context is expected to be an
     * Activity and is cast to one wherever it is read.
     */
    private WeakReference<Context> contextRef;
    private boolean cancelable = true;
    private String title;
    private boolean spinnerShown = true;
    private boolean autoDismiss = true;
    private OnCancelCallback cancelCallback;

    public abstract void doWork();

    public TaskDialog(Context context, boolean cancelable) {
        contextRef = new WeakReference<>(context);
        this.cancelable = cancelable;
    }

    public void execute() {
        executeDelayed(0);
    }

    public void executeDelayed(int delayMills) {
        // Called on the caller's thread before the work is queued. Example: with delayMills 500
        // and work taking 200 ms, the dialog is attached with hidden content and dismissed before
        // the reveal, so nothing is seen.
        final Dialog dialog = showDialogDelayed(delayMills);

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork();
                } catch (Exception e) {
                    Debug.logException(e);
                } finally {
                    // Runs in finally, so the dialog is closed when doWork throws as well.
                    if (autoDismiss) {
                        try {
                            Context context = contextRef.get();
                            Activity activity = (Activity) context;
                            if (null == activity || activity.isFinishing()
                                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity
                                    .isDestroyed())) {
                                return;
                            }
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Throwable e) {
                            Debug.logThrowable(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same work path, with no dialog and nothing to dismiss.
     */
    public void executeInBackground() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork();
                } catch (Exception e) {
                    Debug.logException(e);
                }
            }
        });

    }

    private void createDialog(Context context) {
        // Settings are copied only here, so a cancel callback set after the first show is never
        // attached to the reused dialog; setCancelable runs before the dialog's onCreate, which
        // keeps LoadingDialog from forcing it off.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setSpinnerShown(spinnerShown);
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitleText(title);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            if (null != cancelCallback) {
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCallback.onDialogCancel(dialog);
                    }
                });
            }
        }
    }

    public void showDialog() {
        showDialogDelayed(0);
    }

    /**
     * Returns null when the Activity is absent, finishing or destroyed; otherwise returns the
     * dialog, even if showing it threw, since the throwable is only logged. An already-showing
     * dialog is left alone, so repeated calls do not restart a delay.
     */
    private Dialog showDialogDelayed(long delayMills) {
        try {
            Activity activity = (Activity) contextRef.get();
            if (null == activity || activity.isFinishing()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return null;
            }
            createDialog(activity);
            if (!loadingDialog.isShowing()) {
                // A zero delay shows the content at once; any other value shows the window with
                // hidden content and reveals it after delayMills.
                if (0 == delayMills) {
                    loadingDialog.show();
                } else {
                    loadingDialog.showDelayed(delayMills);
                }
            }
        } catch (Throwable e) {
            Debug.logThrowable(e);
        }
        return loadingDialog;
    }

    public void dismissDialog() {
        Activity activity = (Activity) contextRef.get();
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) && null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns this for chaining; the caller must then close the dialog with dismissDialog.
     */
    public TaskDialog disableAutoDismiss() {
        autoDismiss = false;
        return this;
    }

    public void setCancelCallback(OnCancelCallback callback) {
        cancelCallback = callback;
    }

    public interface OnCancelCallback {
        void onDialogCancel(DialogInterface dialog);
    }
}
