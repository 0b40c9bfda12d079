/*
 * Turns a web page's share request into a plain-text system share, unless a subclass turns sharing
 * off.
 */
package com.renvozo.meitupic.framework.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;

/**
 * 网页可请求分享的界面：isShareEnabled 为 true 时，网页的分享请求以系统分享发出。
 */
public abstract class AbsShareWebViewActivity extends AbsWebviewH5Activity {

    /** 界面已结束或已销毁时返回 null */
    public Activity getActivityIfAlive() {
        return isFinishing() || isDestroyed() ? null : this;
    }

    public boolean isShareEnabled() {
        return true;
    }

    @Override
    public void onWebViewShare(Context context, String imageUrl, String title, String content, String link, ShareCallback callback) {
        if (!isShareEnabled()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined with newlines. Example: title "A", empty content and link "L"
        // give "A\nL". If every part is empty the text is empty.
        for (String part : new String[]{title, content, link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The title also serves as the chooser title.
        startActivity(Intent.createChooser(intent, title));
    }
}
