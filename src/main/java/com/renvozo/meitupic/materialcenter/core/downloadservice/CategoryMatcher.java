/*
 * Answers whether a material belongs to the same category as the material it was built from. The
 * manager uses it to collect the pending items of a category once that category's queued count
 * runs out.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class CategoryMatcher implements MaterialDownloadManager.EntityMatcher {

	private final MaterialEntity entity;
	private CategoryMatcher(MaterialEntity entity) {
		this.entity = entity;
	}

	public static MaterialDownloadManager.EntityMatcher create(MaterialEntity entity) {
		return new CategoryMatcher(entity);
	}

	/**
	 * Compares category ids only, so 0 would match 0; the manager only builds this matcher when
	 * the id is above zero.
	 */
	@Override
	public boolean matches(MaterialEntity item) {
		return item.getCategoryId() == entity.getCategoryId();
	}
}
