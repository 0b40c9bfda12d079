/*
 * Wraps a MagicPenTips in a Runnable that calls its dismiss() when run, so a Handler can post a
 * delayed auto-dismiss.
 */
package com.renvozo.meitupic.modularembellish;

final class DismissTask implements Runnable {
    private final MagicPenTips owner;

    private DismissTask(MagicPenTips owner) {
        this.owner = owner;
    }

    public static Runnable of(MagicPenTips owner) {
        return new DismissTask(owner);
    }

    @Override
    public void run() {
        this.owner.dismiss();
    }
}
