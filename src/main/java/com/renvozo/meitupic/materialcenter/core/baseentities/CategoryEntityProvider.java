/*
 * Holds a module tree, where each module has sub-modules and each sub-module has categories, along
 * with an isNew flag, and finds a category's entity by walking that tree. The module list is
 * created once and returned live, so it is filled through its getter.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材中心数据容器：模块 - 子模块 - 分类 - 子分类 - 素材；
 * 不带数据时也作为素材中心是否有更新的通知发出
 */
public class CategoryEntityProvider {
    private final List<ModuleEntity> moduleEntities = new ArrayList<>();
    private boolean isNew;

    public List<ModuleEntity> getModuleEntities() {
        return moduleEntities;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * @return 任一子模块中与 category 对应的分类数据，没有时返回 null
     */
    public CategoryEntity getCategoryEntityByCategory(Category category) {
        // Scans depth-first in list order and returns the first category whose id matches. A
        // non-null category is required, because its id is read on every comparison.
        for (ModuleEntity module : moduleEntities) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                for (CategoryEntity categoryEntity : subModule.getCategories()) {
                    if (categoryEntity.getCategoryId() == category.getCategoryId()) {
                        return categoryEntity;
                    }
                }
            }
        }
        return null;
    }
}
