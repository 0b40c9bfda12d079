package com.renvozo.mtcommunity;

/**
 * 社区页回调首页
 */
public interface CommunityCallback {
    /**
     * 首页（工具页）露出
     */
    void onHomeShown();
}
