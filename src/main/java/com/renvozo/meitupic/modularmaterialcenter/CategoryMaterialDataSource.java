/*
 * Presents one sub-category's materials as a single-group expandable list. setCategory walks the
 * provider down to its first category and first sub-category, copies that sub-category's materials
 * into the owned list, and records whether any of them is marked new. The getters read that list
 * and use the sub-category name as the only group. findMaterialById and visit scan the same list,
 * so their results reflect the most recent setCategory call.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.modularmaterialcenter.PreloadRecycleAdapter.ResultVisitor;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryMaterialDataSource implements MaterialDataSource<String, MaterialEntity> {

    /**
     * Owned copy of the current materials. It is final and set at construction, so it is never
     * null, and each setCategory call clears and refills it.
     */
    private final List<MaterialEntity> materials = new ArrayList<>();

    /**
     * Set only when setCategory finds a first sub-category; if the provider or any level of the
     * lookup is null or empty, the earlier value stays.
     */
    private SubCategoryEntity currentSubCategory;

    /**
     * Cached result of the last new-material scan; each setCategory call resets it to false before
     * doing anything else.
     */
    private boolean newMaterialFlag;

    @Override
    public int getGroupCount() {
        // Materials always form one group, so the getters below ignore groupPosition.
        return 1;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return materials == null ? 0 : materials.size();
    }

    public String getGroupName(int groupPosition) {
        // Null until setCategory has found a sub-category.
        return currentSubCategory != null ? currentSubCategory.getName() : null;
    }

    public SubCategoryEntity getCurrentSubCategory(){
        return currentSubCategory;
    }

    public MaterialEntity getMaterialAt(int groupPosition, int childPosition) {
        // groupPosition is unused; an index outside 0..size-1 makes List.get throw
        // IndexOutOfBoundsException.
        return materials == null ? null : materials.get(childPosition);
    }

    @Override
    public MaterialEntity getChild(int groupPosition, int childPosition) {
        return getMaterialAt(groupPosition, childPosition);
    }

    @Override
    public String getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    // accept 返回 true 时停止遍历
    private <ResultType> ResultType traverse(List<MaterialEntity> list, ResultVisitor<ResultType> visitor) {
        // Resetting first means a reused visitor does not carry over a result from an earlier
        // walk, and a null list yields that reset result.
        visitor.reset();
        if (list == null) {
            return visitor.getResult();
        }

        for (MaterialEntity entity : list) {
            // The walk stops at the first entity the visitor accepts, so later entities are never
            // visited.
            if (visitor.accept(entity)) {
                break;
            }
        }

        return visitor.getResult();
    }

    @Override
    public MaterialEntity findMaterialById(long materialId, int[] position) {
        if (materials == null) {
            return null;
        }
        // Linear scan in which the first match wins if ids repeat. Example: with ids [7, 9, 12]
        // and materialId 9, the scan stops at i = 1 and writes position {0, 1}. A non-null
        // position array must have at least two slots.
        for (int i = 0, size = materials.size(); i < size; ++i) {
            MaterialEntity entity = materials.get(i);
            if (materialId == entity.getMaterialId()) {
                if (position != null) {
                    position[0] = 0;
                    position[1] = i;
                }
                return entity;
            }
        }
        return null;
    }

    @Override
    public boolean hasNewMaterials() {
        return newMaterialFlag;
    }

    @Override
    public <ResultType> ResultType visit(ResultVisitor<ResultType> visitor) {
        return traverse(materials, visitor);
    }

    /**
     * Takes the first entry at each level in turn (module, sub-module, then category) and returns
     * null as soon as a level is null or empty; later entries at every level are ignored.
     */
    private CategoryEntity findCategory(CategoryEntityProvider provider) {
        if (provider != null) {
            List<ModuleEntity> entities = provider.getModuleEntities();
            ModuleEntity moduleEntity = (entities == null || entities.size() <= 0) ? null : entities.get(0);
            List<SubModuleEntity> subModuleEntities = moduleEntity == null ? null : moduleEntity.getSubModules();
            SubModuleEntity subModuleEntity = (subModuleEntities == null || subModuleEntities.size() <= 0) ? null : subModuleEntities.get(0);
            List<CategoryEntity> categoryEntities = subModuleEntity == null ? null : subModuleEntity.getCategories();
            CategoryEntity categoryEntity = (categoryEntities == null || categoryEntities.size() <= 0) ? null : categoryEntities.get(0);
            return categoryEntity;
        } else {
            return null;
        }
    }

    @Override
    public void setCategory(CategoryEntityProvider provider) {
        // The flag and the list are cleared before any early return, so a null or empty provider
        // leaves no materials and no new mark.
        newMaterialFlag = false;
        if (materials.size() > 0) {
            materials.clear();
        }
        if (provider == null) {
            return;
        }
        CategoryEntity master = findCategory(provider);
        if (master == null) {
            return;
        }
        List<SubCategoryEntity> subCategoryEntities = master.getAllCategoryMaterials();
        // Only the first sub-category is used; any others in the list are ignored.
        SubCategoryEntity subCategory = (subCategoryEntities == null || subCategoryEntities.size() <= 0) ? null : subCategoryEntities.get(0);
        if (subCategory == null) {
            return;
        }
        currentSubCategory = subCategory;
        if (subCategory.getMaterials() != null) {
            materials.addAll(subCategory.getMaterials());
        }
        // The visitor stops at the first material flagged new. With no materials it returns its
        // reset value of false, and booleanValue unboxes that into the flag.
        newMaterialFlag = visit(new ResultVisitor<Boolean>() {
            @Override
            public void reset() {
                this.result = false;
            }

            @Override
            public boolean accept(MaterialEntity entity) {
                if (entity.isMaterialCenterNew()) {
                    this.result = true;
                    return true;
                }
                return false;
            }

            @Override
            public Boolean getResult() {
                return getBooleanResult();
            }

            public Boolean getBooleanResult() {
                return result;
            }
        }).booleanValue();
    }

}
