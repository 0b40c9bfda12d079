package com.renvozo.app.meitucamera;

import java.util.List;

/**
 * A {@link java.lang.Runnable} that hands a list and an index back to
 * {@link CameraFragment}.
 */
final class ListTask implements Runnable {
    /**
     * The owner camera fragment.
     */
    private final CameraFragment owner;

    /**
     * The items list to handle.
     */
    private final List items;

    /**
     * The index passed back with the list.
     */
    private final int index;

    /**
     * Constructor.
     * @param owner the owner camera fragment.
     * @param items the items list to handle.
     * @param index the index passed back with the list.
     */
    private ListTask(final CameraFragment owner,
                     final List items, final int index) {
        // The list is stored by reference, not copied. Changes made to it before run() are visible
        // to the callback.
        this.owner = owner;
        this.items = items;
        // The index is fixed at creation and passed back unchanged. It is not checked against the
        // list size here.
        this.index = index;
    }

    /**
     * Create a {@link java.lang.Runnable} that hands a list and an index back to
     * {@link CameraFragment}.
     * @param owner the owner camera fragment.
     * @param items the items list to handle.
     * @param index the index passed back with the list.
     * @return the task.
     */
    public static Runnable create(final CameraFragment owner,
                                  final List items, final int index) {
        return new ListTask(owner, items, index);
    }

    @Override
    public void run() {
        // The same list and index are passed on every run.
        CameraFragment.access$4400(this.owner, this.items, this.index);
    }
}
