/*
 * Base controller that ties one anchor view in a container to a TipsView bubble for the current
 * tip held by TipsManager. show() either posts a ShowTipsRunnable to the container or, when this
 * controller is dismissed or no tip exists, broadcasts a hide event over EventBus. Every
 * controller registered in its constructor receives that event, along with the show and clear
 * events. Subclasses choose the tip id used to look up the anchor in tables, plus the offset
 * ratios, arrow side, clamping and click behaviour. Callers must call hide() to unregister from
 * EventBus.
 */
package com.renvozo.tips.controller;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.tips.TipsView;
import com.renvozo.tips.entity.MTTipsLocation;
import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.event.TipsEvent;
import com.renvozo.tips.util.TipsLog;
import com.renvozo.tips.util.TipsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 词条控制器
 */
public abstract class AbstractTipsController {
    /**
     * 需要控制的数据表
     */
    protected MTTipsTable[] tables;
    /**
     * 根布局，需要添加view的地方
     */
    ViewGroup container;
    /**
     * 锚点view
     */
    View anchorView;

    /**
     * 与气泡透明度绑定的动画view
     */
    View animView;

    /**
     * 泡泡的实体类
     */
    TipsView tipsView;

    /**
     * Anchor position cached by LocationRunnable after layout. ShowTipsRunnable uses it in
     * preference to a live computation when it is non-null.
     */
    MTTipsLocation anchorLocation;

    /**
     * 消失控制，为true表示显示关闭
     */
    private boolean dismissed = false;

    /**
     * Starts in the non-dismissed state, so show() can display the bubble at once.
     */
    AbstractTipsController(ViewGroup container, MTTipsTable[] tables) {
        this(container, tables, false);
    }

    /**
     * A controller created with dismissed true only broadcasts the hide event from show() until
     * resetAndShow clears the flag.
     */
    AbstractTipsController(ViewGroup container, MTTipsTable[] tables, boolean dismissed) {
        this.container = container;
        this.tables = tables;
        this.dismissed = dismissed;
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * 词条显示入口
     */
    public void show() {
        // When the bubble may not be shown, the hide event goes to every registered controller,
        // not just this one.
        if (shouldShow()) {
            postShow();
        } else {
            showTipsEvent();
        }
    }

    /**
     * 注销事件总线
     */
    public void hide() {
       EventBus.getDefault().unregister(this);
    }

    /**
     * 点击事件通知
     *
     * @param viewId 被点击的view的ID
     */
    public void onViewClicked(int viewId) {
        // Clicks are acted on only when the clicked id matches the anchor found by findViews; if
        // no anchor has been found yet, they are ignored.
        if (anchorView != null && anchorView.getId() == viewId) {
            dismissOnClick();
        }
    }

    /**
     * 通知隐藏所有词条气泡
     */
    public void showTipsEvent() {
       // Event type 2 is handled in onEvent by setting each receiving controller's bubble to GONE.
       EventBus.getDefault().post(new TipsEvent(2));
    }

    /**
     * 设置话泡可见性
     *
     * @param visibility 可见性
     */
    public void setTipsVisibility(int visibility) {
        if (tipsView != null) {
            tipsView.setVisibility(visibility);
        }
    }

    /**
     * 设置气泡透明度
     *
     * @param alpha 透明度
     */
    public void setTipsAlpha(float alpha) {
        if (tipsView != null) {
            tipsView.setAlpha(alpha);
        }
    }

    /**
     * 重置控制器，并展示
     */
    public void resetAndShow() {
        // Clearing the flag first lets shouldShow pass, so show() reaches postShow whenever
        // TipsManager has a tip.
        dismissed = false;
        show();
    }

    /**
     * 刷新气泡位置
     */
    public void refreshLocation() {
        // Subclasses can opt out of re-tracking the anchor through shouldUpdateLocation.
        if (tipsView != null && shouldUpdateLocation()) {
            tipsView.updatePosition(getAnchorLocation());
        }
    }

    /**
     * Delivered on the main thread because every branch touches views. Type 1 shows the bubble
     * when allowed, type 2 hides it, and type 3 drops the view references. Any other type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipsEvent event) {
        switch (event.getType()) {
            // 展示词条
            case 1: {
                if (shouldShow()) {
                    postShow();
                }
                break;
            }
            // 隐藏气泡
            case 2: {
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
                break;
            }
            // 释放引用
            case 3: {
                clearReferences();
                break;
            }
        }
    }

    /**
     * 清除引用
     */
    private void clearReferences() {
        // Dropping the views lets the next ShowTipsRunnable find the anchor again and build a new
        // bubble. Resetting dismissed re-enables showing.
        tipsView = null;
        anchorView = null;
        animView = null;
        dismissed = false;
    }

    /**
     * 词条展示，找准目标view（锚点view）,发送消息Runnable
     */
    private void postShow() {
        // Work is posted to the container so that it runs after pending layout passes, when anchor
        // positions and sizes are valid.
        if (TipsManager.getCurrentTips() == null) {
            TipsLog.error("MTTipsBean为空");
        } else {
            container.post(ShowTipsRunnable.create(this));
        }
    }

    /**
     * 查找锚点view，并在布局完成后记录其位置
     */
    public void prepareAnchorLocation() {
        findViews();
        // The location is computed in a posted task so it is read after layout, when
        // getLocationInWindow returns final values.
        container.post(LocationRunnable.create(this));
    }

    /**
     * 根据需要及控制展示词条
     */
    final void showTips() {
        // A bubble that is already visible is left untouched, which avoids restarting its
        // animation. Before showing, its alpha is copied from animView so the two start out
        // matching.
        if (tipsView != null && !tipsView.isShowing()) {
            if (animView != null) {
                tipsView.setAlpha(animView.getAlpha());
            }
            tipsView.show();
        }
    }

    /**
     * 展示气泡
     */
    void displayTips(TipsView tipsView) {
        // Used for a bubble that already exists; it only makes it visible again, without replaying
        // the animation.
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Id compared against MTTipsTable.getId() to find this controller's anchor. Subclasses return
     * 0 when there is no current tip.
     */
    protected abstract long getTipId();

    /**
     * 确定气泡的X/Y比例因子
     * float[0]:X轴偏移比例，float[1]:Y轴偏移比例
     */
    protected abstract float[] getOffsetRatio();

    /**
     * 词条展示动画类型
     */
    protected int getAnimType() {
        return 0;
    }

    /**
     * 词条方向（左/右）
     */
    protected boolean isAlignRight() {
        return true;
    }

    /**
     * 点击后，气泡是否隐藏
     */
    protected abstract boolean shouldDismissOnClick();

    private void dismissOnClick() {
        if (shouldDismissOnClick()) {
            TipsManager.dismissCurrentTips();
        }
    }

    /**
     * 是否支持边缘校正
     */
    protected abstract boolean isClamp();

    /**
     * 是否根据锚点view变化更新位置
     */
    protected abstract boolean shouldUpdateLocation();

    /**
     * 计算锚点view当前对应的气泡位置
     */
    final MTTipsLocation getAnchorLocation() {
        // Returns null when findViews has not found an anchor yet.
        return computeLocation(anchorView);
    }

    MTTipsLocation computeLocation(View anchorView) {
        if (anchorView == null) {
            return null;
        }
        int[] location = new int[2];
        // Window coordinates are shifted by fractions of the anchor's size. Example: anchor at
        // (100, 200), size 80x60, ratios {0.5, 0.4} give (140, 224).
        anchorView.getLocationInWindow(location);
        location[0] = (int) (location[0] + anchorView.getWidth() * getOffsetRatio()[0]);
        location[1] = (int) (location[1] + anchorView.getHeight() * getOffsetRatio()[1]);

        return new MTTipsLocation(location[0], location[1]);
    }

    /**
     * 初始化控制器Controller里的锚点view，根据MTTipsTable数据对象获得具体View对象。
     */
    final void findViews() {
        // The lookup runs only once per controller, until clearReferences resets anchorView. When
        // several tables match the tip id, the last one wins.
        if (anchorView == null && TipsManager.getCurrentTips() != null && tables != null) {
            long tipId = getTipId();
            int viewId = 0;
            int animImageId = 0;

            for (MTTipsTable table : tables) {
                if (table.getId() == tipId) {
                    viewId = table.getViewId();
                    animImageId = table.getBindAnimViewId();
                }
            }
            // 根据ID在根布局中找到对应的VIEW
            if (viewId != 0 && animImageId != 0) {
                anchorView = container.findViewById(viewId);
                animView = container.findViewById(animImageId);
            }
        }
    }

    /**
     * 标示当前词条是否需要被显示
     *
     * @return true：控制器状态为允许状态，且有词条需要提示
     */
    private boolean shouldShow() {
        // Requires this controller not to be dismissed and TipsManager to report a pending tip.
        return !dismissed && TipsManager.hasTips();
    }
}
