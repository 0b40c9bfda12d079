package com.renvozo.core.parse;

import java.util.ArrayList;

/**
 * Stand-in for the maker's plist dictionary (image SDK): the entries of a plist dict (with keys)
 * or array (without), in file order. Values are String, Integer, Float, Boolean or MteDict.
 */
public class MteDict {

    private final ArrayList<String> mKeys = new ArrayList<>();
    private final ArrayList<Object> mValues = new ArrayList<>();

    void put(String key, Object value) {
        mKeys.add(key);
        mValues.add(value);
    }

    public int size() {
        return mValues.size();
    }

    public Object objectForIndex(int index) {
        return index >= 0 && index < mValues.size() ? mValues.get(index) : null;
    }

    public Object objectForKey(String key) {
        int index = key != null ? mKeys.indexOf(key) : -1;
        return index >= 0 ? mValues.get(index) : null;
    }

    /** A number (or numeric string) value as a float, 0 when absent. */
    public float floatValueForKey(String key) {
        Object value = objectForKey(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value != null ? Float.parseFloat(value.toString()) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public MteDict dictForKey(String key) {
        Object value = objectForKey(key);
        return value instanceof MteDict ? (MteDict) value : null;
    }
}
