/*
 * Answers whether a material belongs to the same special topic as the material it was built from.
 * The manager uses it to gather a topic's pending items once the topic's queued count reaches
 * zero.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class SpecialTopicMatcher implements MaterialDownloadManager.EntityMatcher {

	private final MaterialEntity entity;
	private SpecialTopicMatcher(MaterialEntity entity) {
		this.entity = entity;
	}

	public static MaterialDownloadManager.EntityMatcher create(MaterialEntity entity) {
		return new SpecialTopicMatcher(entity);
	}

	/**
	 * Compares topic ids only; the manager uses this matcher only when the source entity's topic
	 * id is above zero.
	 */
	@Override
	public boolean matches(MaterialEntity item) {
		return item.getSpecialTopicId() == entity.getSpecialTopicId();
	}
}
