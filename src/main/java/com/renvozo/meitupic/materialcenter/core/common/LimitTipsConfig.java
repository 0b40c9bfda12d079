/*
 * Holds limit-tip options: an EnumMap keyed by SubModule that starts empty, and a Boolean Option
 * built from key "key_limit_tips" and true.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.EnumMap;

public class LimitTipsConfig {

    public static final EnumMap<SubModule, Option<Boolean>> subModuleTips = new EnumMap<>(SubModule.class);

    public static final Option<Boolean> limitTips = new Option<>("key_limit_tips", true);
}
