/*
 * No-op MaterialActionListener. Each of its four callbacks, applyCategory, applyMaterial,
 * collapseCategoryEntry and releaseCategory, ignores its argument and does nothing. It can be
 * passed where a listener is required but no reaction to category or material actions is wanted.
 */
package com.renvozo.meitupic.materialcenter.defaults;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;

/**
 * 默认的监听器
 */
public class EmptyListener implements MaterialBaseFragment.MaterialActionListener {
    @Override
    public void applyCategory(final Category category) {
    }

    @Override
    public void applyMaterial(final MaterialEntity material) {
    }

    @Override
    public void collapseCategoryEntry(final Category entry) {
    }

    @Override
    public void releaseCategory(final Category category) {
    }
}
