/*
 * Declares the home-page-only operations that a community page offers beyond PageController: tab
 * state, handling of reselection and new intents, jumping to particular content lists, and
 * reporting how the page was entered and left.
 */
package com.renvozo.meitupic.framework.module;

import android.app.Activity;

import com.renvozo.meitupic.framework.navigation.PageController;

/**
 * 社区模块提供的首页社区页（由 CommunityBridge 反射创建），在页面控制之外的首页专用操作
 */
public interface CommunityHomePage extends PageController {
    boolean isDefaultTab();

    void onReselected();

    void onNewIntent(Activity activity);

    void showFeed(long feedId);

    void showColumn(long columnId);

    void showHot();

    void showAttention();

    void reportSwipeEnter();

    void reportClickEnter();

    void reportEnterFromCamera();

    void reportCameraClick();

    void reportLeave();
}
