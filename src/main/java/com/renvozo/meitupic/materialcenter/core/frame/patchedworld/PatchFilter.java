/*
 * Predicate used to select layered patches; true keeps the patch.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * Patch 过滤条件
 */
public interface PatchFilter {
    boolean accept(VisualPatch patch);
}
