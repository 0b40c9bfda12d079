/*
 * Shows a waiting dialog with a custom layout, an optional title and a cancel button, using the
 * progressDialog style by default. A title set before onCreate has inflated the layout is kept in
 * pendingTitle and applied in onCreate. After that, titles update the title view directly, and
 * empty text hides it. The back key cancels the dialog but a touch outside does not.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.common.R;
import com.renvozo.library.application.BaseApplication;

/**
 *  跳转素材等待中的对话框
 */
public class RedirectWaitingDialog extends AlertDialog implements View.OnClickListener
{
    private TextView titleView; //标题
    private CharSequence pendingTitle; //待显示标题,即在setTitle(title)调用时，此控件还未被初始化

    public RedirectWaitingDialog(Context context)
    {
        this(context, R.style.progressDialog);
    }

    public RedirectWaitingDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View v = View.inflate(getContext(), R.layout.common__redirect_waiting_dialog__layout, null);

        //绑定布局中的"取消"按钮
        v.findViewById(R.id.btn_negative).setOnClickListener(this);
        titleView = (TextView) v.findViewById(R.id.title); //获得标题
        // Applies the buffered title. If none was set, pendingTitle is null and the title view is
        // hidden.
        setTitle(pendingTitle);
        setContentView(v);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(int titleId)
    {
        // The string comes from the application's resources, not the dialog's context.
        setTitle(BaseApplication.getApplication().getResources().getString(titleId));
    }

    //设置标题，若title为空，则意味着不提供标题
    @Override
    public void setTitle(CharSequence title)
    {
        if (titleView != null)
        {
            if (!TextUtils.isEmpty(title))
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
        }
        else
        {
            pendingTitle = title;
        }
    }

    @Override
    public void show()
    {
        super.show();
    }

    /**
     * 关闭此对话框
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        // Only the cancel button is bound to this listener, so any click cancels the dialog, which
        // also runs a registered cancel listener.
        cancel();
    }
}
