/*
 * Flattens one category, chosen by a sub-module id and a category id, into a list of
 * sub-categories that an expandable list reads as groups (sub-category names) and children (their
 * materials). setCategory rebuilds everything. It clears the list, looks up the category through
 * the provider, copies its sub-categories and records whether any material is flagged new. Until
 * it fills the list, the group count is zero and every position-based getter would index an empty
 * list. findMaterialById and visit walk every material in list order, group by group.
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

public class CategoryDataSource implements MaterialDataSource<String, MaterialEntity> {

	/**
	 * Matched against category ids in findCategory; only the constructor assigns it.
	 */
	private long categoryId;
	/**
	 * Matched against sub-module ids, not module ids, in findCategory.
	 */
	private long moduleId;
	/**
	 * Written only by setCategory. It stays false when the provider is null or no category
	 * matches.
	 */
	private boolean hasNewMaterials;
	/**
	 * Group index equals the position in this list. Each setCategory call clears and refills it.
	 */
	private final List<SubCategoryEntity> subCategories = new ArrayList<>();

	public CategoryDataSource(long moduleId, long categoryId) {
		this.moduleId = moduleId;
		this.categoryId = categoryId;
	}

	@Override
	public String getGroup(int groupPosition) {
		return getCategoryName(groupPosition);
	}

	@Override
	public MaterialEntity findMaterialById(long materialId, int[] position) {
		// Linear scan, groups then children; the first material whose id matches wins, so a
		// duplicate id later in the list is never returned. A non-null position array needs at
		// least two slots, written as [group, child]. Example: a match at the third material of
		// the second group writes {1, 2}. When nothing matches, it returns null and leaves
		// position untouched.
		final int groupCount = subCategories.size();
		for (int i = 0; i < groupCount; i++) {
			final SubCategoryEntity category = subCategories.get(i);
			final List<MaterialEntity> materials = category.getMaterials();
			final int size = category.getMaterials().size();
			for (int j = 0; j < size; j++) {
				final MaterialEntity material = materials.get(j);
				if (materialId == material.getMaterialId()) {
					if (position != null) {
						position[0] = i;
						position[1] = j;
					}
					return material;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hasNewMaterials() {
		return hasNewMaterials;
	}

	@Override
	public <ResultType> ResultType visit(PreloadRecycleAdapter.ResultVisitor<ResultType> visitor) {
		return queryMaterialsIn(subCategories, visitor);
	}

	@Override
	public MaterialEntity getChild(int groupPosition, int childPosition) {
		return getMaterial(groupPosition, childPosition);
	}

	private <ResultType> ResultType queryMaterialsIn(List<SubCategoryEntity> subs,
			PreloadRecycleAdapter.ResultVisitor<ResultType> visitor) {
		// Reset first, so a visitor reused across calls does not carry over a previous result.
		visitor.reset();

		for (SubCategoryEntity subCategory : subs) {
			for (MaterialEntity material : subCategory.getMaterials()) {
				// Returning true from accept stops the walk early. Otherwise every material is
				// offered before the result is read.
				if (visitor.accept(material)) {
					return visitor.getResult();
				}
			}
		}

		return visitor.getResult();
	}

	/**
	 * Two-stage search: first the sub-module whose id equals moduleId, then the category inside it
	 * whose id equals categoryId. The inner break only leaves the current module's loop, so when
	 * several modules hold a matching sub-module, the last one scanned is used. Returns null when
	 * either stage finds nothing.
	 */
	private CategoryEntity findCategory(CategoryEntityProvider categoryProvider) {
		CategoryEntity category = null;
		SubModuleEntity theSubModule = null;
		List<ModuleEntity> models = categoryProvider.getModuleEntities();
		for (ModuleEntity module : models) {
			final List<SubModuleEntity> categoryList = module.getSubModules();
			for (SubModuleEntity sub : categoryList) {
				if (sub.getSubModuleId() == moduleId) {
					theSubModule = sub;
					break;
				}
			}
		}
		final List<CategoryEntity> categories =
				theSubModule == null ? null : theSubModule.getCategories();
		if (categories != null) {
			for (CategoryEntity temp : categories) {
				if (temp.getCategoryId() == categoryId) {
					category = temp;
					break;
				}
			}
		}
		return category;
	}

	@Override
	public void setCategory(CategoryEntityProvider categoryProvider) {
		// Reset before the lookup, so a null provider or an unmatched category leaves an empty,
		// not-new state.
		hasNewMaterials = false;
		if (subCategories.size() > 0) {
			subCategories.clear();
		}
		if (categoryProvider != null) {
			CategoryEntity category = findCategory(categoryProvider);
			if (category != null) {
				subCategories.addAll(category.getAllCategoryMaterials());
				// The visitor accepts, and so ends the walk at, the first material flagged new,
				// setting the result to true. If no material is flagged, the false from reset is
				// returned.
				hasNewMaterials = queryMaterialsIn(subCategories, new PreloadRecycleAdapter.ResultVisitor<Boolean>() {

					@Override
					public Boolean getResult() {
						return getBooleanResult();
					}

					@Override
					public void reset() {
						result = false;
					}

					@Override
					public boolean accept(MaterialEntity material) {
						boolean accepted = true;
						if (material.isMaterialCenterNew()) {
							result = true;
						} else {
							accepted = false;
						}
						return accepted;
					}

					public Boolean getBooleanResult() {
						return result;
					}
				});
			}
		}
	}

	@Override
	public int getGroupCount() {
		return subCategories == null ? 0 : subCategories.size();
	}

	@Override
	public int getChildCount(int groupPosition) {
		// Indexes the list directly, so a group position outside 0 to getGroupCount()-1 throws.
		return subCategories.get(groupPosition).getMaterials().size();
	}

	public String getCategoryName(int groupPosition) {
		return subCategories.get(groupPosition).getName();
	}

	public MaterialEntity getMaterial(int groupPosition, int childPosition) {
		return subCategories.get(groupPosition).getMaterials().get(childPosition);
	}
}
