/*
 * Answers whether the view supplied by a ScrollableViewProvider is scrolled to its top, and flings
 * that view. Both calls dispatch on the concrete type: AdapterView, ScrollView, RecyclerView or
 * WebView. The provider is asked again on every call, so it can return a different view over time,
 * e.g. the current page's list. With no provider, or when the provider returns null, isAtTop
 * reports true and flingView does nothing.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.viewpager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableViewChecker {
    private ScrollableViewProvider provider;


    public void setScrollableViewProvider(ScrollableViewProvider provider) {
        this.provider = provider;
    }

    private View currentScrollableView() {
        if (provider == null) {
            return null;
        }
        return provider.getScrollableView();
    }

    public boolean isAtTop() {
        boolean result = false;
        View scrollableView = currentScrollableView();
        if (scrollableView == null) {
            result = true;
        } else if (scrollableView instanceof AdapterView) {
            result = isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            result = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            result = isRecyclerAtTop((RecyclerView) scrollableView);
        } else if(scrollableView instanceof WebView) {
            result = isWebViewAtTop((WebView) scrollableView);
        } else {
            // Any other view type throws instead of returning, so the provider must only return
            // one of the handled types.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }

        return result;
    }


    private static boolean isRecyclerAtTop(RecyclerView recyclerView) {
        boolean isAtTop = false;

        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager or a subclass is checked; any other layout manager always
            // reports not at top, even when the list is empty.
            if (layoutManager instanceof LinearLayoutManager) {
                int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View child = recyclerView.getChildAt(0);
                // An empty view counts as top; otherwise the first visible item must be position 0
                // and its top edge exactly at 0.
                if (child == null || (firstPosition == 0 && child.getTop() == 0)) {
                    isAtTop = true;
                }
            }
        }
        return isAtTop;
    }

    private static boolean isAdapterViewAtTop(AdapterView adapterView) {
        boolean isAtTop = false;
        if (adapterView != null) {
            int firstPosition = adapterView.getFirstVisiblePosition();
            View child = adapterView.getChildAt(0);
            if (child == null || (firstPosition == 0 && child.getTop() == 0)) {
                isAtTop = true;
            }
        }
        return isAtTop;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        // Scroll positions of zero or less, e.g. during overscroll, count as top.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }
    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }
    @SuppressLint("NewApi")
    public void flingView(int velocityY, int dy, int duration) {
        View scrollableView = currentScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView listView = (AbsListView) scrollableView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.fling(velocityY);
            } else {
                listView.smoothScrollBy(dy, duration);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Vertical-only fling, with a horizontal velocity of 0.
            recyclerView.fling(0, velocityY);
        }else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }

    /**
     * Supplies the view to test or fling each time it is needed.
     */
    public interface ScrollableViewProvider {

        View getScrollableView();

    }
}
