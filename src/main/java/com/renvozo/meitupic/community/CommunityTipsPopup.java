/*
 * Shows a one-time hint bubble above an anchor view. showTips asks CommunityBridge for a
 * publish-icon tip, builds the PopupWindow lazily, fills in the text, positions it from the
 * anchor's on-screen bounds, and can schedule dismissTips. The static hasShownTips flag is shared
 * by all instances, so after one successful show no instance shows again while the process lives.
 * Every popup operation first checks that getSecureContextForUI is non-null.
 */
package com.renvozo.meitupic.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.community.bean.TipsBean;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 发布tips popup，显示在发布按钮上方。
 */
public class CommunityTipsPopup extends AbsUIController {

    private PopupWindow popupWindow;

    private TextView tipsTextView;

    /**
     * Set only after showAtLocation succeeds, so a failed show leaves later calls free to try
     * again.
     */
    private static boolean hasShownTips;

    public CommunityTipsPopup(final Activity activity, final UiWrapper uiWrapper) {
        super(activity, uiWrapper);
    }

    private void initPopupView() {
        // When getSecureContextForUI returns null, nothing is built and popupWindow stays null;
        // showTips and the other methods check for that.
        Context context = getSecureContextForUI();
        if (context != null) {
            View tips = View.inflate(context, R.layout.meitu_community__publish_tips_layout, null);
            tipsTextView = (TextView) tips.findViewById(R.id.tv_tips);
            tipsTextView.setText(R.string.meitu_camera__publish_to_real_tips);
            //宽度自适应，高度使用44dp的固定值
            RelativeLayout.LayoutParams tvLayoutParam = (RelativeLayout.LayoutParams) tipsTextView.getLayoutParams();
            // Converts 44dp to pixels, for example 132 px at density 3.0. The int cast drops any
            // fraction.
            tvLayoutParam.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    BaseApplication.getApplication().getResources().getDisplayMetrics());
            tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tipsTextView.setLayoutParams(tvLayoutParam);

            ImageView arrowImageView = (ImageView) tips.findViewById(R.id.iv_arrow);
            RelativeLayout.LayoutParams arrowLayoutParam = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
            // Passing 0 as the subject removes the CENTER_HORIZONTAL rule. The arrow then lines up
            // with the text's right edge instead, 25dp in from it.
            arrowLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            arrowLayoutParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_tips);
            arrowLayoutParam.rightMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    25,context.getResources().getDisplayMetrics());
            arrowImageView.setLayoutParams(arrowLayoutParam);
            popupWindow = new PopupWindow(context, null, R.style.meitu_alertdialog);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(tips);
            popupWindow.setAnimationStyle(R.style.animationShakeTwiceSlight);
            popupWindow.setFocusable(false);
            // A transparent ColorDrawable is set together with outside-touchable so a touch
            // outside the bubble dismisses it. Turning focus off leaves input with the activity.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
        }
    }

    public void showTips(final int delayTime) {
        if (!hasShownTips) {
            TipsBean tipsBean = CommunityBridge.queryNeedShowTipsBean(TipsBean.SHOW_PLACE_PUBLISH_ICON);
            if (tipsBean == null || TextUtils.isEmpty(tipsBean.getContent())) {
                return;
            }
            // The anchor comes from the inherited findViewById. Without an anchor or a usable
            // context, nothing is shown and the flag stays false.
            View anchor = findViewById(1);
            if (anchor != null && getSecureContextForUI() != null) {
                if (popupWindow == null) {
                    initPopupView();
                }
                if (tipsTextView != null) {
                    tipsTextView.setText(tipsBean.getContent());
                }
                if (popupWindow != null) {
                    try {
                        Rect visibleRect = new Rect();
                        anchor.getGlobalVisibleRect(visibleRect);
                        // With RIGHT|BOTTOM gravity, the offsets count from the right and bottom
                        // screen edges. Example: on a 1080x1920 screen, an anchor with right 1000
                        // and top 1700 gives x 80 and y 220. The bubble's right edge then lines up
                        // with the anchor's, and its bottom sits at the anchor's top.
                        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM,
                                ScreenMetrics.getInstance().getScreenWidth() - visibleRect.right,
                                ScreenMetrics.getInstance().getScreenHeight() - visibleRect.top);
                        hasShownTips = true;
                    } catch (Exception e) {
                        Debug.printStackTrace(e);
                        // Returning here skips the delayed dismiss, because no popup is showing.
                        return;
                    }
                    // A delay of zero or less schedules nothing, so the bubble stays until
                    // dismissTips is called or the user touches outside it.
                    if (delayTime > 0) {
                        anchor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // dismissTips checks again that the popup is still showing, so a
                                // bubble already closed by a touch is left alone.
                                dismissTips();
                            }
                        }, delayTime);
                    }
                }
            }
        }
    }

    public boolean isTipsShowing() {
        return (getSecureContextForUI() != null && popupWindow != null && popupWindow.isShowing());
    }

    public void dismissTips() {
        if (getSecureContextForUI() != null && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void markSharedToCommunity() {
        // Stores true under a fixed key in the app's preferences; this class never reads that key.
        SharedPrefs.putBoolean(BaseApplication.getApplication(), "key_has_ever_shared_contents_to_community", true);
    }
}
