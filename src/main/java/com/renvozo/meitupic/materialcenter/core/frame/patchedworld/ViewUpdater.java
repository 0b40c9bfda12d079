/*
 * A Runnable that ends the current touch gesture of a PatchedWorldView when run; it is built only
 * through create.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

final class ViewUpdater implements Runnable
{
    private final PatchedWorldView view;

    private ViewUpdater(PatchedWorldView view)
    {
        this.view = view;
    }

    public static Runnable create(PatchedWorldView view)
    {
        return new ViewUpdater(view);
    }

    @Override
    public void run()
    {
        view.endTouchGesture();
    }
}
