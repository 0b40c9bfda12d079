/*
 * FrameLayout subclass that exposes an ad slot lifecycle (attach, load, pause, resume, refresh,
 * detach, destroy) along with setters. The three constructors only forward to FrameLayout, so the
 * view can be created in code or inflated from XML with attributes and a default style. Every
 * other method has an empty body or returns a fixed value, so no call order is enforced and no
 * state is kept.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.listener.AdsCallback;
import com.renvozo.business.ads.core.listener.AdsLoadListener;
import com.renvozo.business.ads.core.listener.AdsRequestListener;

public class MtbBaseLayout extends FrameLayout {

    public MtbBaseLayout(Context context) {
        super(context);
    }

    public MtbBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtbBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this for chaining without storing the page id; setLoadListener does the same.
     */
    public MtbBaseLayout setPageId(String pageId) {
        return this;
    }

    public MtbBaseLayout setLoadListener(AdsLoadListener listener) {
        return this;
    }

    /**
     * Returns the constant -1 whatever has been configured.
     */
    public int getPositionId() {
        return -1;
    }

    public void load() {

    }

    public void attach(Activity activity) {

    }

    public void pause() {

    }

    public void resume() {

    }

    public void setAdJson(String s) {

    }

    public void detach(Activity activity) {

    }

    public void destroy() {

    }

    public void refresh() {

    }

    public void setVisible(boolean b) {

    }

    public void setUseABTestStrategy(String str) {

    }

    public void setRequestListener(AdsRequestListener requestListener) {

    }

    public void setCustomCallback(AdsCallback callback) {

    }

    public void setAdaptive(boolean b) {

    }


}
