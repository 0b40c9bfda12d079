/*
 * Manages at most one operation pop-up dialog per activity, building it from a URL or a saved
 * OperateAd and tying its web view to the activity lifecycle. isOperateAdEnabled gates the ad
 * variants; the plain showOperateDialog overloads do not check it. Resume, pause, activity results
 * and destroy are all forwarded to the current dialog. The class also keeps a secondary index and
 * a flag that decides whether closeAfterJump finishes the activity.
 */
package com.renvozo.meitupic.framework.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.pushagent.bean.OperateAd;

/**
 * 可弹出运营网页弹窗（运营活动、网页更新、应用下载）的界面。
 * 弹窗在网页首次加载完成时显示，并随界面暂停、恢复、销毁。
 */
public abstract class AbsOperateWebviewActivity extends AbsWebviewH5Activity {

    /**
     * The only dialog tracked; a new one replaces and tears down the previous one.
     */
    private OperateAdDialog operateDialog;
    /**
     * Plain stored value; applySecondaryIndex only forwards to setSecondaryIndex.
     */
    private int secondaryIndex;
    /**
     * Starts true, so closeAfterJump finishes the activity unless a caller has cleared the flag.
     */
    private boolean secondaryFlag = true;

    /** 子界面返回 true 时才弹运营广告 */
    public boolean isOperateAdEnabled() {
        return false;
    }

    public OperateAdDialog showOperateDialog(String url) {
        return showOperateDialog(url, null, null, false);
    }

    public OperateAdDialog showOperateDialog(String url, OperateAdDialog.DownloadFinishListener finishListener,
            DialogInterface.OnDismissListener dismissListener, boolean updatable) {
        OperateAdDialog.Config config = new OperateAdDialog.Config();
        config.url = url;
        config.updatable = updatable;
        return showOperateDialog(finishListener, dismissListener, config);
    }

    public OperateAdDialog showOperateDialog(OperateAdDialog.DownloadFinishListener finishListener,
            DialogInterface.OnDismissListener dismissListener, OperateAdDialog.Config config) {
        // Returns null without touching the current dialog when config or its URL is missing, or
        // when the activity is finishing.
        if (config == null || TextUtils.isEmpty(config.url) || isFinishing()) {
            return null;
        }
        if (operateDialog != null) {
            // The old dialog is dismissed and its web view destroyed before the field is
            // overwritten, so no web view is left running.
            operateDialog.dismiss();
            operateDialog.destroyWebView();
        }
        operateDialog = new OperateAdDialog(this, config);
        operateDialog.setDownloadFinishListener(finishListener);
        operateDialog.setOnDismissListener(dismissListener);
        // The dialog is built and its listeners set here, and it is handed back to the caller.
        return operateDialog;
    }

    public OperateAdDialog showOperateAdDialog(OperateAdDialog.DownloadFinishListener finishListener,
            DialogInterface.OnDismissListener dismissListener, OperateAdDialog.Config config) {
        // Returns null when the subclass has not enabled ads.
        return isOperateAdEnabled() ? showOperateDialog(finishListener, dismissListener, config) : null;
    }

    /** 弹出该位置（32768 首页，36864 社区首页）保存的运营广告，没有则返回 null */
    public OperateAdDialog showOperateAdDialog(long position, DialogInterface.OnDismissListener dismissListener) {
        OperateAd ad = OperateAdHelper.getOperateAd(position);
        if (ad == null) {
            return null;
        }
        OperateAdDialog.Config config = new OperateAdDialog.Config();
        config.url = ad.url;
        config.statId = ad.id;
        OperateAdDialog dialog = showOperateAdDialog(null, dismissListener, config);
        // The ad is recorded as shown only when a dialog was actually created, so a disabled or
        // finishing screen does not use it up.
        if (dialog != null) {
            OperateAdHelper.recordShown(ad);
        }
        return dialog;
    }

    public void applySecondaryIndex(int index) {
        setSecondaryIndex(index);
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    public void setSecondaryIndex(int secondaryIndex) {
        this.secondaryIndex = secondaryIndex;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    /** 跳转到其它模块后关闭本界面（setSecondaryFlag(false) 时保留） */
    protected void closeAfterJump() {
        if (secondaryFlag) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The dialog's web view is resumed after the activity has resumed, and paused in onPause
        // before the activity pauses.
        super.onResume();
        if (operateDialog != null) {
            operateDialog.resumeWebView();
        }
    }

    @Override
    protected void onPause() {
        if (operateDialog != null) {
            operateDialog.pauseWebView();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets a page in the dialog receive results of activities it started.
        if (operateDialog != null) {
            operateDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismiss, then destroy the web view, then clear the field, all before super.onDestroy.
        if (operateDialog != null) {
            if (operateDialog.isShowing()) {
                operateDialog.dismiss();
            }
            operateDialog.destroyWebView();
            operateDialog = null;
        }
        super.onDestroy();
    }
}
