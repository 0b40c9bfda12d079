/*
 * Captures an ActivityEnhanceGL and a SeekBar at creation and, when run, passes both to
 * ActivityEnhanceGL.access$3900, so the call gets the SeekBar chosen at create time rather than a
 * later one.
 */
package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;

final class EnhanceSeekBarTask implements Runnable {

    private final ActivityEnhanceGL activity;

    private final SeekBar seekBar;

    private EnhanceSeekBarTask(ActivityEnhanceGL activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    public static Runnable create(ActivityEnhanceGL activity, SeekBar seekBar) {
        return new EnhanceSeekBarTask(activity, seekBar);
    }

    @Override
    public void run() {
        ActivityEnhanceGL.access$3900(activity, seekBar);
    }
    
}
