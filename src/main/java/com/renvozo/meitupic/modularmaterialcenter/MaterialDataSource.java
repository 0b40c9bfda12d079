/*
 * Extends the expandable contract with lookup of a material by id, a visitor walk over the
 * materials, loading from a CategoryEntityProvider, and a new-material check.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public interface MaterialDataSource<GroupEntity, ChildEntity> extends ExpandableDataSource<GroupEntity, ChildEntity> {

    /**
     * When position is non-null, it receives the group and child index of the match.
     */
    MaterialEntity findMaterialById(long materialId, int[] position);

    <ResultType> ResultType visit(PreloadRecycleAdapter.ResultVisitor<ResultType> visitor);

    void setCategory(CategoryEntityProvider searchResult);

    boolean hasNewMaterials();
}
