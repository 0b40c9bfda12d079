/*
 * A Runnable that calls dismiss on a HighLightTipsPopup; show posts one with a delay to close the
 * tip automatically.
 */
package com.renvozo.meitupic.modularbeautify;

final class TipsDismissRunnable implements Runnable {
    private final HighLightTipsPopup owner;

    private TipsDismissRunnable(HighLightTipsPopup owner) {
        this.owner = owner;
    }

    public static Runnable create(HighLightTipsPopup owner) {
        return new TipsDismissRunnable(owner);
    }

    @Override
    public void run() {
        owner.dismiss();
    }
}
