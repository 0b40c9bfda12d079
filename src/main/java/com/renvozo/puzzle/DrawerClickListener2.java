package com.renvozo.puzzle;

import android.view.View;

/**
 * 点击入口看见所有素材的点击事件
 */

final class DrawerClickListener2 implements View.OnClickListener {

    /**
     * Holds the fragment for as long as the drawer view keeps this listener.
     */
    private final PuzzleMaterialFragment2 fragment;

    private DrawerClickListener2(PuzzleMaterialFragment2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PuzzleMaterialFragment2 fragment) {
        return new DrawerClickListener2(fragment);
    }

    @Override
    public void onClick(View v) {
        // Forwards to onDrawerClick, which opens the material center for the presenter's category.
        PuzzleMaterialFragment2.onDrawerClick(fragment, v);
    }
}
