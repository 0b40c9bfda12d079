package com.renvozo.meitupic.framework.navigation;

/**
 * 标记接口
 */
public interface NavigationMarker {
}
