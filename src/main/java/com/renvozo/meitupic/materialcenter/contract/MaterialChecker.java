/*
 * Declares a validity check on materials: a global switch, isEnabled, and a per-entity test,
 * isMaterialEnabled.
 */
package com.renvozo.meitupic.materialcenter.contract;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 素材的有效性检查器
 */

public interface MaterialChecker {
    boolean isEnabled();

    boolean isMaterialEnabled(MaterialEntity entity);
}
