/*
 * Empty lifecycle and scroll hooks for subclasses to override; onHomeShown from CommunityCallback
 * stays abstract.
 */
package com.renvozo.mtcommunity;

/**
 * 首页底部图标控制器基类：首页生命周期及翻页状态的回调，子类按需覆写
 */
public abstract class BaseHomeIconController implements CommunityCallback {

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void setScrolling(boolean scrolling) {
    }
}
