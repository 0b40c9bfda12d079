/*
 * Handles clicks on FrameFragment's drawer button. It reads the presenter's current category and
 * calls the category actions' toggleCategory with that category and its default sub-category id.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

final class FrameFragmentClickListener implements android.view.View.OnClickListener {
    private final FrameFragment fragment;

    private FrameFragmentClickListener(FrameFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FrameFragment fragment) {
        return new FrameFragmentClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The category is read at click time, so the click always acts on the category shown at
        // that moment.
        Category category = fragment.getMaterialPresenter().getCategory();
        fragment.getCategoryActions().toggleCategory(category, category.getDefaultSubCategoryId());
    }
}
