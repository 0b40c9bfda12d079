package com.renvozo.mtcommunity;

/**
 * 发布动态的回调，交给社区模块（CommunityBridge.publishFeed）
 */
public interface PublishCallback {
}
