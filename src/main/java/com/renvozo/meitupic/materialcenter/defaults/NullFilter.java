/*
 * Implements CategoryActionHandler with three methods, collapseCategory, expandCategory and
 * toggleCategory. Each ignores the parent category and the current id, and all three return false
 * for every input.
 */
package com.renvozo.meitupic.materialcenter.defaults;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;

public class NullFilter implements MaterialBaseFragment.CategoryActionHandler {

    @Override
    public boolean collapseCategory(final Category parent, final long currentCategoryId) {
        return false;
    }

    @Override
    public boolean expandCategory(final Category parent, final long currentCategoryId) {
        return false;
    }

    @Override
    public boolean toggleCategory(final Category parent, final long currentCategoryId) {
        return false;
    }
}
