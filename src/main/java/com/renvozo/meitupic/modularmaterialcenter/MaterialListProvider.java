/*
 * Supplies the materials of one sub-category as a single-group data source; the sub-module,
 * category and sub-category ids given at construction pick which one. setCategory must run before
 * any reads. It clears the held list, walks the provider down to the matching sub-category, copies
 * its materials into materials and computes hasNewMaterial with a visitor passed through visit.
 * Group calls then return the sub-category name, and child calls index the copied list whatever
 * the group position.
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

public class MaterialListProvider implements MaterialDataSource
{
    private long subModuleId;
    private long categoryId;
    private long subCategoryId;
    /**
     * Cached by setCategory; it is false until then, and after any setCategory call that finds no
     * category.
     */
    private boolean hasNewMaterial;

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getMaterial(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getSubCategoryName(groupPosition);
    }

    public MaterialListProvider(long subModuleId, long categoryId, long subCategoryId)
    {
        this.subModuleId = subModuleId;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    /**
     * Linear search by id. On a hit, path gets group 0 and the list index, so a non-null path
     * needs at least two slots. Returns null when no material matches.
     */
    @Override
    public MaterialEntity findMaterialById(long materialId, int[] path)
    {
        if(materials != null)
        {
            int size = materials.size();
            for(int i = 0; i < size; ++i)
            {
                MaterialEntity materialEntity = materials.get(i);
                if(materialId == materialEntity.getMaterialId())
                {
                    if(path != null)
                    {
                        path[0] = 0;
                        path[1] = i;
                    }
                    return materialEntity;
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean hasNewMaterials()
    {
        return hasNewMaterial;
    }

    /**
     * Final and never null; setCategory clears and refills it, so its contents follow the last
     * provider passed in.
     */
    private final List<MaterialEntity> materials = new ArrayList<MaterialEntity>();

    @Override
    public Object visit(PreloadRecycleAdapter.ResultVisitor iterator)
    {
        return iterate(materials, iterator);
    }

    /**
     * Resets the visitor, feeds it entities in order until accept returns true, then returns what
     * the visitor collected, so one visitor instance can be reused across calls.
     */
    @SuppressWarnings("unchecked")
    private <ResultType> ResultType iterate(List<MaterialEntity> list, PreloadRecycleAdapter.ResultVisitor<ResultType> iterator)
    {
        iterator.reset();
        if(list != null)
        {
            for(MaterialEntity entity : list)
            {
                if(iterator.accept(entity))
                {
                    break;
                }
            }
        }
        return iterator.getResult();
    }

    /**
     * Looks up the sub-module and category by the ids held here, and returns null when the
     * provider, sub-module or category is missing. The break leaves only the inner loop, so if
     * several modules hold the sub-module id, the last one is used.
     */
    private CategoryEntity findCategory(CategoryEntityProvider provider)
    {
        CategoryEntity result = null;
        if(provider != null)
        {
            List<ModuleEntity> modules = provider.getModuleEntities();
            SubModuleEntity target = null;
            if(modules != null)
            {
                for(ModuleEntity moduleEntity : modules)
                {
                    List<SubModuleEntity> subModules = moduleEntity.getSubModules();
                    if(subModules != null)
                    {
                        for(SubModuleEntity subEntity : subModules)
                        {
                            if(subEntity.getSubModuleId() == subModuleId)
                            {
                                target = subEntity;
                                break;
                            }
                        }
                    }
                }
            }

            List<CategoryEntity> categories = null;
            if(target != null)
            {
                categories = target.getCategories();
            }
            if(categories != null)
            {
                for(CategoryEntity categoryEntity : categories)
                {
                    if(categoryEntity.getCategoryId() == categoryId)
                    {
                        result = categoryEntity;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setCategory(final CategoryEntityProvider categoryEntityProvider)
    {
        // State from the previous call is cleared first, so a null provider or a failed lookup
        // leaves an empty source with no new materials.
        hasNewMaterial = false;
        subCategory = null;
        if(materials.size() > 0)
        {
            materials.clear();
        }
        if(categoryEntityProvider != null)
        {
            CategoryEntity targetCategory = findCategory(categoryEntityProvider);
            if(targetCategory != null)
            {
                List<SubCategoryEntity> categoryEntityList = targetCategory.getAllCategoryMaterials();
                if(categoryEntityList != null)
                {
                    for(SubCategoryEntity subCategoryEntity : categoryEntityList)
                    {
                        // The loop breaks only once a matching entry has materials. A match with a
                        // null list is kept as subCategory while the search goes on, so a later
                        // entry with the same id can replace it.
                        if(subCategoryEntity != null && subCategoryEntity.getSubCategoryId() == subCategoryId)
                        {
                            subCategory = subCategoryEntity;
                            if(subCategoryEntity.getMaterials() != null)
                            {
                                materials.addAll(subCategoryEntity.getMaterials());
                                break;
                            }
                        }
                    }
                }
                // The visitor stops at the first material flagged new; e.g. flags false, true,
                // false set the result at the second item and skip the third.
                hasNewMaterial = ((Boolean)visit(new PreloadRecycleAdapter.ResultVisitor()
                {
                    private boolean result;

                    @Override
                    public Object getResult()
                    {
                        return getBooleanResult();
                    }

                    @Override
                    public void reset()
                    {
                        this.result = false;
                    }

                    @Override
                    public boolean accept(MaterialEntity materialEntity)
                    {
                        if(materialEntity.isMaterialCenterNew())
                        {
                            this.result = true;
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    public Boolean getBooleanResult(){
                        return result;
                    }
                })).booleanValue();
            }
        }
    }

    @Override
    public int getGroupCount()
    {
        // There is always one group: the chosen sub-category.
        return 1;
    }

    @Override
    public int getChildCount(int groupPosition)
    {
        return materials == null ? 0 : materials.size();
    }

    /**
     * groupPosition is ignored; the name is null until setCategory finds the sub-category.
     */
    public String getSubCategoryName(int groupPosition)
    {
        return subCategory == null ? null : subCategory.getName();
    }

    private SubCategoryEntity subCategory;

    public SubCategoryEntity getSubCategory()
    {
        return subCategory;
    }

    /**
     * groupPosition is ignored; childPosition must be below getChildCount, or List.get throws.
     */
    public MaterialEntity getMaterial(int groupPosition, int childPosition)
    {
        return materials == null ? null : materials.get(childPosition);
    }
}
