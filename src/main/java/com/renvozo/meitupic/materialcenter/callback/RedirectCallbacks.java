/*
 * Holds two callback interfaces for redirecting into a material's module; the private constructor
 * keeps the class from being instantiated.
 */
package com.renvozo.meitupic.materialcenter.callback;

/**
 * 跳转到素材所在模块时的回调
 */
public final class RedirectCallbacks {

    private RedirectCallbacks() {
    }

    /**
     * 处理跳转：选中指定子分类或素材
     */
    public interface RedirectListener {
        /**
         * @return 已处理时返回 true
         */
        boolean doMaterialRedirect(long subCategoryId, long[] materialIds);
    }

    /**
     * 跳转前切换到指定分类
     */
    public interface CategoryHandler {
        void onMaterialRedirect(long categoryId);
    }
}
