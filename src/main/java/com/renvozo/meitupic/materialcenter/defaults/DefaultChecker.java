/*
 * Partial MaterialChecker whose isEnabled always returns true, so subclasses only need to supply
 * isMaterialEnabled.
 */
package com.renvozo.meitupic.materialcenter.defaults;

import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;

/**
 * 默认检查器
 */
public abstract class DefaultChecker implements MaterialChecker {
    @Override
    public boolean isEnabled() {
        return true;
    }
}
