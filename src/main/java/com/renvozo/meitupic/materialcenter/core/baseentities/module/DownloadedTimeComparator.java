/*
 * Shared comparator that orders sub-categories newest download first; every element must be a
 * SubCategoryEntity or the casts throw ClassCastException.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.Comparator;

final class DownloadedTimeComparator implements Comparator {

    private static final DownloadedTimeComparator instance
            = new DownloadedTimeComparator();

    private DownloadedTimeComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        // The arguments are swapped for descending order: times 100 and 200 give Long.compare(200,
        // 100) = 1, so 200 sorts first.
        return Long.compare(((SubCategoryEntity) second).getDownloadedTime(), ((SubCategoryEntity) first).getDownloadedTime());
    }
}
