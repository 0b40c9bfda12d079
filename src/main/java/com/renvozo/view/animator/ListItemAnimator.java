package com.renvozo.view.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 素材列表项的增删动画
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
