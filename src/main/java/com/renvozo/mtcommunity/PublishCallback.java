package com.renvozo.mtcommunity;

/**
 * 发布动态的回调，交给社区模块（CommunityBridge.publishFeed）
 */
public interface PublishCallback {

    /** 发布请求结束时由社区模块调用 */
    void onComplete();
}
