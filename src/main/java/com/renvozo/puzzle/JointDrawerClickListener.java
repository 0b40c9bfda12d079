/*
 * Forwards clicks on the drawer view to the fragment's static onDrawerClick. It holds the fragment
 * it was created for, and instances come only from create.
 */
package com.renvozo.puzzle;

import android.view.View;

/**
 * 点击入口看见所有素材的点击事件
 */

final class JointDrawerClickListener implements View.OnClickListener {

    private final PuzzleJointMaterialFragment fragment;

    private JointDrawerClickListener(PuzzleJointMaterialFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PuzzleJointMaterialFragment fragment) {
        return new JointDrawerClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        PuzzleJointMaterialFragment.onDrawerClick(fragment, v);
    }
}
