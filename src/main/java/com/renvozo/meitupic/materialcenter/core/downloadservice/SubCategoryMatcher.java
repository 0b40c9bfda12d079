/*
 * Answers whether a material belongs to the same subcategory as the material it was built from.
 * The manager uses it to collect a subcategory's pending items once its queued count runs out.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class SubCategoryMatcher implements MaterialDownloadManager.EntityMatcher {

	private final MaterialEntity entity;
	private SubCategoryMatcher(MaterialEntity entity) {
		this.entity = entity;
	}

	public static MaterialDownloadManager.EntityMatcher create(MaterialEntity entity) {
		return new SubCategoryMatcher(entity);
	}

	/**
	 * Compares subcategory ids only; the manager builds this matcher only for ids above zero.
	 */
	@Override
	public boolean matches(MaterialEntity item) {
		return item.getSubCategoryId() == entity.getSubCategoryId();
	}
}
