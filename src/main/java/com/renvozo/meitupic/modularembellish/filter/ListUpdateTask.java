/*
 * Wraps a raw ArrayList in a Runnable whose run hands that same list to the static
 * LayoutRunnableFactory.access$3700 when the task is executed.
 */
package com.renvozo.meitupic.modularembellish.filter;

import java.util.ArrayList;

final class ListUpdateTask implements Runnable {

    private final ArrayList items;

    private ListUpdateTask(ArrayList items) {
        this.items = items;
    }

    public static Runnable create(ArrayList items) {
        return new ListUpdateTask(items);
    }

    @Override
    public void run() {
        LayoutRunnableFactory.access$3700(items);
    }

}
