/*
 * Handles clicks on the view it is attached to. It reads the category from the fragment's material
 * presenter and asks the fragment's category actions to toggle it, passing that category's default
 * sub-category id.
 */
package com.renvozo.puzzle;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

final class DrawerClickListener implements View.OnClickListener {

    private final PuzzleMaterialFragment fragment;

    private DrawerClickListener(final PuzzleMaterialFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final PuzzleMaterialFragment fragment) {
        return new DrawerClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        final Category category = fragment.getMaterialPresenter().getCategory();
        fragment.getCategoryActions().toggleCategory(category, category.getDefaultSubCategoryId());
    }

}
