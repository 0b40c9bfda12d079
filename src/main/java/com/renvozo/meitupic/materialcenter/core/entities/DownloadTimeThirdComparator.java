/*
 * Singleton comparator sorting material entities in descending order of downloaded time.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.Comparator;

final class DownloadTimeThirdComparator implements Comparator {

    private static final DownloadTimeThirdComparator INSTANCE = new DownloadTimeThirdComparator();

    public static Comparator getInstance() {
        return INSTANCE;
    }

    private DownloadTimeThirdComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        final MaterialEntity item1 = (MaterialEntity) o1;
        final MaterialEntity item2 = (MaterialEntity) o2;
        // Swapping item2 and item1 gives the descending order; equal times return 0 and keep their
        // relative order, since Collections.sort is stable.
        return item2.getDownloadedTime().compareTo(item1.getDownloadedTime());
    }
}
