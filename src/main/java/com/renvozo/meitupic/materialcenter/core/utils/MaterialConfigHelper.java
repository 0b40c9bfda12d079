/*
 * Singleton holder of a material config switch; isEnabled takes no input and returns false on
 * every call.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

/**
 * 素材相关的相机配置开关
 */
public class MaterialConfigHelper {
    private static final MaterialConfigHelper instance = new MaterialConfigHelper();

    public static MaterialConfigHelper getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }
}
