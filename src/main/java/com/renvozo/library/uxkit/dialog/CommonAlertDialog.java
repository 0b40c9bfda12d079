/*
 * Builds and shows a styled alert dialog with a title, a message, up to two buttons and an
 * optional close button. AlertDialogBuilder only records settings through chained setters. create
 * inflates the layout, hides each part whose text is empty or whose flag is off, wires the buttons
 * through bindButton and then applies the cancel rules. show is create followed by Dialog.show, so
 * each call builds a new dialog.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.res.R;

/**
 * 通用提示对话框：标题、内容及一到两个按钮，由 {@link AlertDialogBuilder} 构建。
 */
public class CommonAlertDialog extends Dialog {

    public CommonAlertDialog(Context context) {
        super(context, R.style.uxkit_dialog__common_alert_dialog);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * -1 means keep the gravity set in the layout; any other value is passed to setGravity.
         */
        private int messageGravity = -1;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private boolean cancelableOnBack = true;
        private boolean canceledOnTouchOutside = true;
        private boolean autoDismiss = true;
        private boolean titleVisible = true;
        private boolean showCloseButton = false;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * 按钮数：1 只有确定按钮，2 有确定和取消按钮
         */
        private int style = 2;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * getText keeps any styling in the string resource, unlike getString.
         */
        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 返回键是否可关闭对话框
         */
        public AlertDialogBuilder setCancelableOnBack(boolean cancelableOnBack) {
            this.cancelableOnBack = cancelableOnBack;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 点击按钮后是否自动关闭对话框
         */
        public AlertDialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public AlertDialogBuilder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public CommonAlertDialog create() {
            return create(style);
        }

        /**
         * @param buttonCount 1 只显示确定按钮，2 显示确定和取消按钮
         */
        public CommonAlertDialog create(int buttonCount) {
            // Every call inflates a fresh layout and dialog, so one builder can produce several
            // independent dialogs.
            final CommonAlertDialog dialog = new CommonAlertDialog(context);
            View layout = View.inflate(context, R.layout.uxkit_dialog__common_alert_dialog, null);

            TextView titleView = layout.findViewById(R.id.title);
            // The title is hidden when setTitleVisible(false) was called or no title text was set.
            if (titleVisible && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = layout.findViewById(R.id.message);
            messageView.setText(message);
            if (messageGravity != -1) {
                messageView.setGravity(messageGravity);
            }

            bindButton(dialog, (TextView) layout.findViewById(R.id.btn_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            TextView negativeButton = layout.findViewById(R.id.btn_negative);
            // With buttonCount 1 the negative button is hidden even if negative text was set. With
            // 2 it can still be hidden by bindButton when its text is empty.
            if (buttonCount >= 2) {
                bindButton(dialog, negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            View closeButton = layout.findViewById(R.id.btn_close);
            if (showCloseButton) {
                // Uses cancel, not dismiss, so the OnCancelListener set below fires when the close
                // button is tapped.
                closeButton.setOnClickListener(v -> dialog.cancel());
            } else {
                closeButton.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Touching outside can only cancel a dialog that is cancelable at all, so
            // setCancelable(false) overrides setCanceledOnTouchOutside(true).
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setOnCancelListener(cancelListener);
            // Only needed while the dialog is cancelable, since a non-cancelable dialog already
            // ignores back. The listener returns true for every back key event, down and up, which
            // consumes it before the dialog acts on it.
            if (cancelable && !cancelableOnBack) {
                // 返回键不关闭
                dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            return dialog;
        }

        public CommonAlertDialog show() {
            CommonAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void bindButton(final CommonAlertDialog dialog, TextView button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A button without text is hidden, so a two-button dialog with no negative text shows
            // only the positive button.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // The listener runs before the auto dismiss and receives the dialog and
            // BUTTON_POSITIVE or BUTTON_NEGATIVE. With autoDismiss off, the listener must dismiss
            // the dialog itself.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                if (autoDismiss) {
                    dialog.dismiss();
                }
            });
        }
    }
}
