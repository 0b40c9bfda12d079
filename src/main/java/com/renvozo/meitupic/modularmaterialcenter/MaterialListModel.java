/*
 * Flattens a category provider's modules into one list of sub-modules and serves it as an
 * expandable list. Each sub-module is a group labelled by its name, and the group's children are
 * the materials the sub-module reports for display. setCategory replaces the list and then walks
 * every material with a visitor to work out the new-material flag. findMaterialById and visit
 * traverse in the same order: sub-module, then category, then sub-category, then material.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class MaterialListModel implements MaterialDataSource {
    /**
     * Groups in display order; setCategory rebuilds this list.
     */
    private final List<SubModuleEntity> subModules = new ArrayList<>();
    /**
     * Becomes true when a material from the last non-null provider is marked new; a null provider
     * clears subModules but leaves this value unchanged.
     */
    private boolean hasNewMaterial;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSubModuleMaterial(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSubModuleName(groupPosition);
    }

    @Override
    public MaterialEntity findMaterialById(long materialId, int[] groupAndChildIndex) {

        for (int groupIndex = 0, groupCount = subModules.size(); groupIndex < groupCount; groupIndex++) {
            // Starts at -1 and is increased before each compare, so the group's first material
            // gets index 0. The count runs across all categories of the group: after three
            // materials in the first sub-category, a match at the second material of the next one
            // reports child index 4.
            int materialCount = -1;
            for (CategoryEntity categoryEntity : subModules.get(groupIndex).getCategories()) {
                for (SubCategoryEntity materialCollection : categoryEntity.getAllCategoryMaterials()) {
                    List<MaterialEntity> materials = materialCollection.getMaterials();
                    for (int childIndex = 0, childCount = materials.size(); childIndex < childCount; childIndex++) {
                        materialCount++;
                        if (materialId == materials.get(childIndex).getMaterialId()) {
                            // The index array is optional; when it is given, it needs at least two
                            // slots.
                            if (groupAndChildIndex != null) {
                                groupAndChildIndex[0] = groupIndex;
                                groupAndChildIndex[1] = materialCount;
                            }
                            return materials.get(childIndex);
                        }
                    }
                }
            }
        }

        // Reached when no material in any group has the id.
        return null;
    }

    @Override
    public boolean hasNewMaterials() {
        return hasNewMaterial;
    }

    @Override
    public Object visit(PreloadRecycleAdapter.ResultVisitor visitor) {

        // Reset happens before traversal, so a reused visitor starts from its initial result.
        visitor.reset();
        if (subModules != null) {
            for (SubModuleEntity sub : subModules) {
                for (CategoryEntity categoryEntity : sub.getCategories()) {
                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                        List<MaterialEntity> materials = subCategoryEntity.getMaterials();
                        for (MaterialEntity material : materials) {
                            // the visitor ends the whole traversal once it accepts a material
                            if (visitor.accept(material)) {
                                return visitor.getResult();
                            }
                        }
                    }
                }
            }
        }

        // Reached when no material was accepted or there are no materials; the visitor's current
        // result is returned.
        return visitor.getResult();
    }

    @Override
    public void setCategory(CategoryEntityProvider categoryEntityProvider) {
        if (subModules.size() > 0) {
            subModules.clear();
        }
        if (categoryEntityProvider != null) {
            // The sub-modules of every module are appended in provider order.
            for (ModuleEntity entity : categoryEntityProvider.getModuleEntities()) {
                subModules.addAll(entity.getSubModules());
            }

            // The visitor stops at the first material marked new and yields TRUE; if none is
            // found, it keeps the FALSE set in reset.
            Boolean findResult = (Boolean) visit(new PreloadRecycleAdapter.ResultVisitor() {

                @Override
                public Object getResult() {
                    return (Boolean) result;
                }

                @Override
                public void reset() {
                    result = Boolean.FALSE;
                }

                @Override
                public boolean accept(MaterialEntity materialEntity) {
                    boolean finish = false;
                    if (materialEntity.isMaterialCenterNew()) {
                        result = Boolean.TRUE;
                        finish = true;
                    }
                    return finish;
                }
            });

            hasNewMaterial = findResult.booleanValue();
        }
    }

    @Override
    public int getGroupCount() {
        return subModules == null ? 0 : subModules.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Positions outside 0 to getGroupCount()-1 throw from the list lookup.
        return subModules.get(groupPosition).getShowSubModuleMaterialTotalCount();
    }

    public String getSubModuleName(int groupPosition) {
        return subModules.get(groupPosition).getName();
    }

    public MaterialEntity getSubModuleMaterial(int groupPosition, int childPosition) {
        return subModules.get(groupPosition).getShowSubModuleMaterialEntityByPosition(childPosition);
    }

}
