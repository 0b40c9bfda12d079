/*
 * Null-tolerant helpers for collections and arrays, treating null as empty or zero-sized.
 */
package com.renvozo.fastdns.util;

import java.util.Collection;

public class CollectionUtils {

    public static <T> void addAll(Collection<T> collection, T[] elements) {
        // A null array or collection makes this a no-op, while null entries inside the array are
        // still added.
        if (elements == null || collection == null) return;
        for (T e : elements) {
            collection.add(e);
        }
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
    
}
