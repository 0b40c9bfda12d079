/*
 * Static, volatile storage for the current image classification, shared between ActivityFilter and
 * callers of the exported getter. It reads 0 until the first set or reset.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.meitupic.routingannotation.ExportedMethod;

public class FilterImageClassificationHolder {

    private static volatile int imageClassification;

    public static void setImageClassification(final int classification) {
        imageClassification = classification;
    }

    @ExportedMethod
    public static int getImageClassification() {
        return imageClassification;
    }

    public static void reset() {
        // After reset the value reads -1 until the next set.
        imageClassification = -1;
    }
}
