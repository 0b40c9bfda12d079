/*
 * Lets a caller be told that some work has finished, with no result passed.
 */
package com.renvozo.debugpanel;

/**
 * 简单回调接口，不传递参数
 */
public interface Callback {
    void onDone();
}
