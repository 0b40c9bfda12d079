package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.PermissionDialog;

import java.util.List;

/**
 * A {@link com.renvozo.app.meitucamera.widget.PermissionDialog.Builder.OnItemClickListener}
 * that forwards item clicks to {@link CameraFragment}.
 */
final class SelectionListener implements PermissionDialog.Builder.OnItemClickListener {
    /**
     * The {@link CameraFragment} to callback on.
     */
    private final CameraFragment owner;

    /**
     * The items passed back with each click.
     */
    private final List items;

    /**
     * Constructor.
     * @param owner the {@link CameraFragment} to callback.
     * @param items the items passed back with each click.
     */
    private SelectionListener(final CameraFragment owner, final List items) {
        // The list is kept by reference. Every click hands back this same list, including any
        // changes made after creation.
        this.owner = owner;
        this.items = items;
    }

    /**
     * Create a
     * {@link com.renvozo.app.meitucamera.widget.PermissionDialog.Builder.OnItemClickListener}
     * that forwards item clicks to {@link CameraFragment}.
     * @param owner the {@link CameraFragment} to callback.
     * @param items the items passed back with each click.
     * @return the listener.
     */
    public static PermissionDialog.Builder.OnItemClickListener create(final CameraFragment owner,
                                                                final List items) {
        return new SelectionListener(owner, items);
    }

    /**
     * @see com.renvozo.app.meitucamera.widget.PermissionDialog.Builder.OnItemClickListener
     * #onItemClick(int) OnItemClickListener.onItemClick(position)
     */
    @Override
    public void onItemClick(final int position) {
        // The clicked position comes from the dialog as given and is not checked against the list
        // size here.
        CameraFragment.access$4700(this.owner, this.items, position);
    }
}
