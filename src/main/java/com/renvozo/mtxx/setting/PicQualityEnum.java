/*
 * Four picture quality levels, each holding a fixed code from 0 for Small to 3 for FHD, returned
 * by getInt.
 */
package com.renvozo.mtxx.setting;

public enum PicQualityEnum {
    Small(0),
    Normal(1),
    HD(2),
    FHD(3);

    int qualityInt;

    PicQualityEnum(int qualityInt) {
        this.qualityInt = qualityInt;
    }

    public int getInt() {
        return qualityInt;
    }
}
