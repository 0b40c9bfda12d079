/*
 * Shared comparator that orders sub-categories by online sort value, highest first;
 * non-SubCategoryEntity elements fail the cast.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.Comparator;

final class OnlineSortComparator implements Comparator {

    private static final OnlineSortComparator instance = new OnlineSortComparator();

    private OnlineSortComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        // Second minus first gives descending order: sorts 3 and 7 yield 4, which places 7 ahead.
        return ((SubCategoryEntity) second).getOnlineSort() - ((SubCategoryEntity) first).getOnlineSort();
    }
}
