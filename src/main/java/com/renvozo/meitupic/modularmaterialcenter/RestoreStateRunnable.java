/*
 * A deferred task that puts saved view state back into a FilterCategoryFragment's list; the
 * fragment builds it through of and posts it after its view is made.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.util.SparseArray;

import com.renvozo.library.util.Debug.Debug;

final class RestoreStateRunnable implements java.lang.Runnable
{
    private final FilterCategoryFragment fragment;
    private final SparseArray array;

    private RestoreStateRunnable(FilterCategoryFragment fragment, SparseArray array)
    {
        this.fragment = fragment;
        this.array = array;
    }

    public static Runnable of(FilterCategoryFragment fragment, SparseArray array)
    {
        return new RestoreStateRunnable(fragment, array);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run()
    {
        // Any failure, including a missing list, is logged under MaterialCenter instead of thrown.
        try
        {
            fragment.recyclerView.restoreHierarchyState(array);
        }
        catch(Throwable e)
        {
            Debug.error("MaterialCenter", e);
        }
    }
}
