package com.renvozo.view.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 素材预览翻页列表的动画
 */
public class PagerItemAnimator extends DefaultItemAnimator {
}
