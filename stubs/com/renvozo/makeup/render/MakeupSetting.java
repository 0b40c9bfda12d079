package com.renvozo.makeup.render;

/**
 * Stand-in for the maker's makeup beautify switches (makeup SDK). Plain: the stand-in surface
 * beautifies nothing, so the switches are not kept.
 */
public class MakeupSetting {

    public void setbAutoContrast(boolean value) {
    }

    public void setbAdjustTune(boolean value) {
    }

    public void setbCleanFleck(boolean value) {
    }

    public void setbProtectMidEyebrow(boolean value) {
    }

    public void setbBrightEye(boolean value) {
    }

    public void setbDarkCircles(boolean value) {
    }

    public void setbCulateBeautify(boolean value) {
    }

    public void setbThinFace(boolean value) {
    }

    public void setbBigEye(boolean value) {
    }

    public void setbTune(boolean value) {
    }

    public void setbTeethWhiten(boolean value) {
    }

    public void setnBeautyAlpha(int value) {
    }

    public void setHalfFace(boolean value) {
    }

    public void setMakeupTest(boolean value) {
    }

    public void setAddExtWhite(boolean value) {
    }
}
