package com.renvozo.meitupic.modularbeautify;

import android.widget.CompoundButton;

/**
 * Passes checked-state changes on to the static QuDouQuBanActivity.onCheckedChanged, along with
 * the activity captured by create, the button and its new state. create is the only way to build
 * one.
 */
final class QuDouQuBanCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanCheckedListener(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(QuDouQuBanActivity activity) {
        return new QuDouQuBanCheckedListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        QuDouQuBanActivity.onCheckedChanged(activity, buttonView, isChecked);
    }
}
