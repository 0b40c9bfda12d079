/*
 * Answers whether a material sits in the same special-topic module as the material it was built
 * from. The manager uses it when the topic-module counter, subModuleId plus the special-topic
 * category id, reaches zero.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class SpecialTopicModuleMatcher implements MaterialDownloadManager.EntityMatcher {

	private final MaterialEntity entity;
	private SpecialTopicModuleMatcher(MaterialEntity entity) {
		this.entity = entity;
	}

	public static MaterialDownloadManager.EntityMatcher create(MaterialEntity entity) {
		return new SpecialTopicModuleMatcher(entity);
	}

	/**
	 * Requires the item to be in some special topic and to share the subModuleId; the topic id
	 * itself is not compared.
	 */
	@Override
	public boolean matches(MaterialEntity item) {
		return (item.getSpecialTopicId() > 0) && (item.getSubModuleId() == entity.getSubModuleId());
	}
}
