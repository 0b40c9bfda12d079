/*
 * Holds one static map, shared across the process, from a string key to a sparse array of
 * parcelable states.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

public class ParcelableStateCache {
    public static final HashMap<String, SparseArray<Parcelable>> parcelableCache = new HashMap<>();
}
