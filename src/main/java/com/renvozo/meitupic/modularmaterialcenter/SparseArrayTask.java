/*
 * Captures a fragment, a SparseArray and an index at creation, then passes those same values to
 * continueAsNewTask when run, so the call can be deferred with its arguments fixed.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.util.SparseArray;

final class SparseArrayTask implements Runnable {
    private final FragmentMaterialShow host;
    private final SparseArray sparseArray;
    private final int index;

    private SparseArrayTask(FragmentMaterialShow host, SparseArray sparseArray, int index) {
        this.host = host;
        this.sparseArray = sparseArray;
        this.index = index;
    }

    public static Runnable create(FragmentMaterialShow host, SparseArray sparseArray, int index) {
        return new SparseArrayTask(host, sparseArray, index);
    }

    @Override
    public void run() {
        host.continueAsNewTask(sparseArray, index);
    }
}
