/*
 * Read-only contract for grouped data: each group, addressed by position, owns children addressed
 * by group and child position.
 */
package com.renvozo.meitupic.modularmaterialcenter;

public interface ExpandableDataSource<GroupEntity, ChildEntity> {

    int getGroupCount();

    int getChildCount(int groupPosition);

    ChildEntity getChild(int groupPosition, int childPosition);

    GroupEntity getGroup(int groupPosition);

}
