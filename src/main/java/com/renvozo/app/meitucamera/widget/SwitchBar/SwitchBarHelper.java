/*
 * Links a SwitchBar to the camera screen's state, where 0 is video, 1 is photo and 2 is album, and
 * to the tab labels, indicator and shutter button. The constructor sets the bar's default before
 * it registers itself as the bar's listener. After that, onItemSelected records the new state and
 * tells the album listener to switch. onSwitchStart picks the theme and onSwitchEnd reports album
 * visibility once the slide finishes. The theme follows the photo-ratio preference, except that
 * the album state forces the white one.
 */
package com.renvozo.app.meitucamera.widget.SwitchBar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * state: 0 视频, 1 拍照, 2 相册
 */
public class SwitchBarHelper implements SwitchBar.OnItemSelectedListener {

    private int currentState = 0;
    /**
     * Holds the state before the last setState. The album callbacks read it to tell entering the
     * album apart from leaving it.
     */
    private int lastState = 0;

    private TextView[] tabViews;
    private AlbumSwitchListener albumListener;
    private CameraActionButton actionButton;
    private View indicatorView;
    private SwitchBar switchBar;
    private boolean defaultToCamera = false;
    private boolean locked = false;

    /**
     * 构造方法, 这里会进行一些初始化
     *
     * @param switchBar                SwitchBar 控件
     * @param tabViews                 选项卡文案
     * @param indicatorView            指示器控件
     * @param actionButton             拍摄按钮
     * @param defaultState             默认状态
     * @param albumSwitchListener      状态切换监听器
     * @param defaultToCamera          是否默认处于相机状态
     */
    public SwitchBarHelper(
            SwitchBar switchBar,
            TextView[] tabViews,
            View indicatorView,
            CameraActionButton actionButton,
            int defaultState,
            AlbumSwitchListener albumSwitchListener,
            boolean defaultToCamera) {
        this.defaultToCamera = defaultToCamera;
        this.tabViews = tabViews;
        this.albumListener = albumSwitchListener;
        this.actionButton = actionButton;
        this.indicatorView = indicatorView;
        this.switchBar = switchBar;
        // A true defaultToCamera replaces defaultState with state 1. tabViews must still hold an
        // entry at the resulting state.
        currentState = defaultState;

        if (this.defaultToCamera) {
            currentState = 1;
        }

        // setDefaultState only changes currentItem, so it has to run before
        // setOnItemSelectedListener and before the bar's first measure.
        switchBar.setDefaultState(currentState); // SwitchBar 默认状态设置请放在 setOnItemSelectedListener 以前
        highlightTab(tabViews[currentState]);
        switchBar.setOnItemSelectedListener(this);

        updateTheme();
    }

    /**
     * Writes the bar's indices, this object's two states and the shutter button's state into one
     * Bundle; restoreState reads the same keys back.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            if (switchBar != null) {
                switchBar.saveState(outState);
            }

            outState.putInt("SwitchBarUIHelper_mCurrentState", currentState);
            outState.putInt("SwitchBarUIHelper_mLastState", lastState);

            if (actionButton != null) {
                actionButton.saveState(outState);
            }
        }
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            if (switchBar != null) {
                switchBar.restoreState(state);
            }

            currentState = state.getInt("SwitchBarUIHelper_mCurrentState");
            lastState = state.getInt("SwitchBarUIHelper_mLastState");

            if (actionButton != null) {
                actionButton.restoreState(state);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        tabViews = null;
        indicatorView = null;
        switchBar = null;
        actionButton = null;
    }

    /**
     * 设置 state
     *
     * @param state sb 状态
     */
    public void setState(int state) {
        lastState = currentState;
        currentState = state;
    }

    /**
     * 获取当前 state
     *
     * @return
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * 锁定后不再显示 switchBar
     */
    public void lock() {
        locked = true;
    }

    /**
     * 设置 switchBar 可见性
     *
     * @param visible switchBar 可见性
     */
    public void setUiVisible(boolean visible) {
        // Hiding always goes through; showing is ignored once lock has been called.
        if (!(visible && locked)) {
            if (switchBar != null) {
                switchBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            if (indicatorView != null) {
                indicatorView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

            }
        }
    }

    /**
     * 通知相册状态(打开关闭)
     *
     * @param animated 是否使用动画
     */
    private void notifyAlbumSwitch(boolean animated) {
        if (albumListener != null) {
            // 只有从相册切回来的时候才会回调 close 相册
            if (lastState == 2) {
                albumListener.onAlbumSwitched(false, animated);
            } else if (currentState == 2) {
                albumListener.onAlbumSwitched(true, animated);
            }
        }
    }

    /**
     * 应用主题
     *
     * @param usingWhiteTheme 是否使用白色主题
     */
    private void applyTheme(boolean usingWhiteTheme) {
        // White theme gives black labels, a white95 bar and a c_fd4965 indicator. Otherwise the
        // labels and indicator are white and the bar uses transet.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(BaseApplication.getApplication().getResources().getColor(usingWhiteTheme
                    ? R.color.black
                    : R.color.white));
        }

        switchBar.setBackgroundColor(BaseApplication.getApplication().getResources().getColor(usingWhiteTheme
                ? R.color.white95
                : R.color.transet));

        indicatorView.setBackgroundColor(BaseApplication.getApplication().getResources().getColor(usingWhiteTheme
                ? R.color.c_fd4965
                : R.color.white));
    }

    /**
     * 更新主题
     */
    public void updateTheme() {
        float ratio = CameraPrefs.photoRatioPref.getValue();
        // The ratio is checked against two float forms of 16:9. Only that ratio keeps the
        // non-white theme; every other ratio uses the white one.
        boolean isSixteenByNine = ratio == 1.7777778f || ratio == (float) (16.0D / 9.0D);
        applyTheme(!isSixteenByNine);
    }

    /**
     * 高亮被选择的页签
     *
     * @param selectedView 被选的 view
     */
    private void highlightTab(View selectedView) {
        // Dims every label to 0.8 before fully showing the chosen one, so exactly one view stays
        // at full alpha.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setAlpha(0.8f);
        }

        selectedView.setAlpha(1.0f);
    }

    /**
     * 选项卡选择
     *
     * @param ctrlView 选择到的 view
     */
    @Override
    public void onItemSelected(View ctrlView, boolean isNormalClick) {
        highlightTab(ctrlView);

        // The view id picks the state. Photo and video also set the shutter button's click mode,
        // while the album leaves it as it is. isNormalClick is passed on as the animation flag.
        if (ctrlView.getId() == R.id.tv_take_photo) {
            setState(1);
            actionButton.setInVideoClickMode(false);
            notifyAlbumSwitch(isNormalClick);
        } else if (ctrlView.getId() == R.id.tv_take_video) {
            setState(0);
            actionButton.setInVideoClickMode(true);
            notifyAlbumSwitch(isNormalClick);
        } else if (ctrlView.getId() == R.id.tv_pick_photo) {
            setState(2);
            notifyAlbumSwitch(isNormalClick);
        }
    }

    /**
     * 选中状态开始切换调用
     */
    @Override
    public void onSwitchStart() {
        // 切换到选中相册状态, 起始主题设定为白色主题
        if (currentState == 2) {
            // The white theme is applied as the slide begins toward the album; leaving the album
            // brings back the ratio-based theme.
            applyTheme(true);
        } else { // 切换到其他状态
            if (lastState == 2) { // 之前是属于相册状态的
                float ratio = CameraPrefs.photoRatioPref.getValue();
                boolean isSixteenByNine = ratio == 1.7777778f || ratio == (float) (16.0D / 9.0D);
                applyTheme(!isSixteenByNine);
            }
        }
    }

    /**
     * 选择状态切换完毕调用
     */
    @Override
    public void onSwitchEnd() {
        // 切换完毕, 通知相册的显示状态
        if (currentState == 2) {
            // Runs after the slide ends, so album visibility changes only once the bar is still;
            // switches that do not touch the album send nothing.
            albumListener.onAlbumVisibilityChanged(true);
        } else {
            if (lastState == 2) {
                albumListener.onAlbumVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onTabTypeSelected(int state) {
        String eventDesc = null;

        // Each of the three known states reports one event label; any other value reports nothing.
        if (state == 2) {
            eventDesc = "\u76f8\u518c";
        } else if (state == 0) {
            eventDesc = "\u89c6\u9891";
        } else if (state == 1) {
            eventDesc = "\u76f8\u673a";
        }

        if (!TextUtils.isEmpty(eventDesc)) {
            EventReporter.reportEventWithParam(AnalyticsEvents.caremaFunctioncut, "\u521d\u59cb\u53d6\u666f\u9875", eventDesc);
        }
    }
}
