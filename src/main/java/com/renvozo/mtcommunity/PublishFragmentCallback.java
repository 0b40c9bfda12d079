package com.renvozo.mtcommunity;

/**
 * 发布页面的回调，交给社区模块（CommunityBridge.newPublishFragment）
 */
public interface PublishFragmentCallback {
}
