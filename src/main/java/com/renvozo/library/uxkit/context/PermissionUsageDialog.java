/*
 * Modal explanation dialog listing why permissions are needed. Rows are added with addUsageItem
 * before the dialog is first shown, onCreate inflates one row per item into the layout's
 * container, and the OK button runs the listener from setOnOkClickListener and then dismisses.
 * Back presses and outside touches do not close it.
 */
package com.renvozo.library.uxkit.context;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.util.ArraySet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.res.R;

public class PermissionUsageDialog extends AlertDialog implements android.view.View.OnClickListener {

    /**
     * Kept as a set, so the same UsageItem added twice yields one row. UsageItem keeps Object
     * equality, so identity decides.
     */
    private final ArraySet<UsageItem> usageItems = new ArraySet<>();
    private View.OnClickListener clickListener;

    public PermissionUsageDialog(@NonNull final Context context) {
        super(context, R.style.material_style_dialog);
    }

    /**
     * 添加使用条目
     *
     * @param item 使用条目
     */
    public void addUsageItem(final UsageItem item) {
        this.usageItems.add(item);
    }

    /**
     * 设置关闭对话框按钮点击事件
     *
     * @param clickListener 按钮点击事件
     */
    public void setOnOkClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uxkit_widget__major_permissions_usages_dialog);

        // Rows are built only here, so items added after the dialog is first created do not
        // appear.
        populateItems();
        setCanceledOnTouchOutside(false);
        setCancelable(false);  // 对话框不可点击返回键
    }

    private void populateItems() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.ll_items);
        for (int i = 0; i < this.usageItems.size(); i++) {
            // Inflating with the container as root appends the row, so getChildAt(i) finds it only
            // if the container starts with no children.
            View.inflate(BaseApplication.getApplication(), R.layout.uxkit_widget__major_permissions_usages_item, container);
            final View child = container.getChildAt(i);
            final UsageItem item = this.usageItems.valueAt(i);
            ((ImageView) child.findViewById(R.id.iv_icon)).setBackgroundResource(item.icon);
            ((TextView) child.findViewById(R.id.tv_title)).setText(item.title);
            ((TextView) child.findViewById(R.id.tv_content)).setText(item.content);
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // 42 dp is converted to pixels with the display density. For example, at density 3.0
            // the left margin is 126 px.
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, BaseApplication.getApplication().getResources().getDisplayMetrics());
            child.setLayoutParams(params);
        }
        final View okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false) from onCreate, the default handling does not close the dialog.
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // The listener runs first so it can issue the permission request, then the dialog closes.
        // Without a listener, OK only dismisses.
        if (view.getId() == R.id.btn_ok) {
            if (this.clickListener != null) {
                this.clickListener.onClick(view);
            }
            dismiss();
        }
    }

    /**
     * 权限使用条目
     */
    public static class UsageItem {
        /**
         * 图标
         */
        @DrawableRes
        public int icon;
        /**
         * 标题
         */
        @StringRes
        public int title;
        /**
         * 内容
         */
        @StringRes
        public int content;
    }
}
