package com.renvozo.libmtsns.framwork.core;

/**
 * The caller's share listener: a platform reports each share it was given here.
 */
public abstract class ShareContent {

    /**
     * A platform shared params (the stand-in social SDKs deliver to no outside app).
     */
    public void onShareResult(Platform platform, Platform.PlatformOptions params) {
    }
}
