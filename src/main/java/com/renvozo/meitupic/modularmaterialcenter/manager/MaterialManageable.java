/*
 * Operations a host uses to drive a material-management page: visibility, selection, deletion,
 * adding a material, emptiness check and controller callback.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public interface MaterialManageable {
    void deleteSelected();

    void setUserVisible(boolean visibleToUser);

    void setAllSelected(boolean selectAll);

    boolean addMaterial(MaterialEntity entity);

    boolean hasItems();

    void setCallback(ActivityMaterialManager.MaterialCenterController callback);
}
