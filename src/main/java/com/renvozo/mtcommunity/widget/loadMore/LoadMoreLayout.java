/*
 * Footer view shown at the end of the load-more list: it inflates a text view and a progress bar
 * into itself and renders one of four integer states. setState stores the state and updates the
 * text and the spinner. refreshState, and a change of the completion text, render again from the
 * stored value, so a reused view can be brought back in line.
 */
package com.renvozo.mtcommunity.widget.loadMore;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.mttypes.R;

public class LoadMoreLayout extends FrameLayout {
    /**
     * 默认状态，没有正在加载也不是没有更多数据
     */
    public static final int STATE_DEFAULT = 0;
    /**
     * 正在加载中
     */
    public static final int STATE_LOADING = 1;
    /**
     * 一次加载完成
     */
    public static final int STATE_COMPLETE = 2;
    /**
     * 没有更多数据
     */
    public static final int STATE_NO_MORE = 3;

    private int currentState;

    private TextView stateText;
    private ProgressBar loadingProgressBar;

    @StringRes
    private int loadCompleteTextResId = R.string.data_load_complete;

    public LoadMoreLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Fills the parent's width and wraps its content's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // With attachToRoot true, the inflated views become children of this FrameLayout, where
        // findViewById then finds them.
        LayoutInflater.from(context).inflate(R.layout.load_more_layout, this, true);

        stateText = (TextView) findViewById(R.id.tvState);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setState(int state) {
        // Any int is stored, but only the four known states change the views; any other value
        // leaves the text and the spinner as they were.
        currentState = state;

        if (state == STATE_DEFAULT) {
            stateText.setText(null);
            loadingProgressBar.setVisibility(View.GONE);
        } else if (state == STATE_LOADING) {
            stateText.setText(R.string.community_loading);
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_COMPLETE) {
            // Looks the same as STATE_DEFAULT; only getState tells the two apart.
            stateText.setText(null);
            loadingProgressBar.setVisibility(View.GONE);
        } else if (state == STATE_NO_MORE) {
            stateText.setText(loadCompleteTextResId);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void refreshState() {
        setState(currentState);
    }

    public int getState() {
        return currentState;
    }

    public void setLoadCompleteTextResId(@StringRes int loadCompleteTextResId) {
        // Renders again only on a real change; the new text appears at once only while in
        // STATE_NO_MORE.
        if (this.loadCompleteTextResId != loadCompleteTextResId) {
            this.loadCompleteTextResId = loadCompleteTextResId;
            setState(currentState);
        }
    }
}
