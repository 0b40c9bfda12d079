/*
 * Holds statistics event keys, each paired with the value 1 in a SimpleEntry whose key is the
 * event name; the entries are public static, so every caller shares the same objects, and since
 * SimpleEntry supports setValue, a change made by one caller is seen by all.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import java.util.AbstractMap;

public class StatKeys {
    public static final AbstractMap.SimpleEntry<String,
            Integer> effectsAppear = new AbstractMap.SimpleEntry<>("mh_effectsappear", 1); // 特效出现次数统计
    public static final AbstractMap.SimpleEntry<String,
            Integer> effectsDisappear = new AbstractMap.SimpleEntry<>("mh_effectsdisappear", 1); // 特效消失次数统计
    public static final AbstractMap.SimpleEntry<String,
            Integer> effectsSort = new AbstractMap.SimpleEntry<>("mh_effectssort", 1); // 特效分类次数统计
    public static final AbstractMap.SimpleEntry<String,
            Integer> sourceDownload = new AbstractMap.SimpleEntry<>("sourcedownload", 1); // 素材下载量统计
    public static final AbstractMap.SimpleEntry<String,
            Integer> pushWindowShow = new AbstractMap.SimpleEntry<>("push_windowshow", 1); // 推送弹窗显示次数
    public static final AbstractMap.SimpleEntry<String,
            Integer> pushWindowClick = new AbstractMap.SimpleEntry<>("push_windowclic", 1); // 推送弹窗点击次数
}
