/*
 * Carries one top-level module's id and name plus its sub-module list. The list is created empty
 * and returned live for callers to fill, and CategoryEntityProvider walks these lists when it
 * looks up categories.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级模块及其下的二级模块数据
 */
public class ModuleEntity {
    private long moduleId;
    private String moduleName;
    private final List<SubModuleEntity> subModules = new ArrayList<>();

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public List<SubModuleEntity> getSubModules() {
        return subModules;
    }
}
