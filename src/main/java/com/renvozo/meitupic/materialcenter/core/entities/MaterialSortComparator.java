/*
 * Singleton comparator ordering material entities by their material sort value, largest first.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.Comparator;

final class MaterialSortComparator implements Comparator {

    private static final MaterialSortComparator INSTANCE = new MaterialSortComparator();

    public static Comparator getInstance() {
        return INSTANCE;
    }

    private MaterialSortComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        final MaterialEntity item1 = (MaterialEntity) o1;
        final MaterialEntity item2 = (MaterialEntity) o2;

        // Reversed operands make sort values 3, 1, 2 come out as 3, 2, 1; a null sort value on the
        // second argument throws NullPointerException.
        return item2.getMaterialSort().compareTo(item1.getMaterialSort());
    }
}
