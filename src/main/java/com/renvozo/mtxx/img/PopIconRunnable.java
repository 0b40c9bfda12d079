/*
 * Task that, when run, hands its stored IMGMainActivity$1 instance and PopIcon to
 * IMGMainActivity$1.showPopIcon, so the call can be posted or scheduled later with the icon
 * captured at creation.
 */
package com.renvozo.mtxx.img;

import com.renvozo.pushagent.bean.PopIcon;

final class PopIconRunnable implements Runnable {

    private final IMGMainActivity$1 outer;

    private final PopIcon icon;

    private PopIconRunnable(final IMGMainActivity$1 outer, final PopIcon icon) {
        this.outer = outer;
        this.icon = icon;
    }

    public static Runnable create(final IMGMainActivity$1 outer, final PopIcon icon) {
        return new PopIconRunnable(outer, icon);
    }

    @Override
    public void run() {
        IMGMainActivity$1.showPopIcon(this.outer, this.icon);
    }
}
