/*
 * Reports whether a package and class name pair is absent from a static list of two-element
 * entries. initList runs only while the list is empty, and when the list has no entries every pair
 * counts as unlisted.
 */
package com.renvozo.meitupic.filter;

import java.util.ArrayList;

/**
 * 判断包名与类名的组合是否不在列表中
 */
public class ItemPairFilter {
    private static ArrayList<String[]> pairs = new ArrayList<String[]>();

    private static void initList() {
    }

    public static boolean isUnlisted(String pkg, String cls) {
        boolean ret = true;
        if (pairs.size() == 0) {
            initList();
        }
        for (int i = 0; i < pairs.size(); i++) {
            String[] pair = pairs.get(i);
            if (pair[0].equals(pkg) && pair[1].equals(cls)) {
                ret = false;
                break;
            }
        }
        return ret;
    }
}
