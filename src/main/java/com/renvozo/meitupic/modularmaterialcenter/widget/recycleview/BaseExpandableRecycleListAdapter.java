/*
 * Each adapter callback maps a flat position back to a group index and a child index through
 * locate, then calls the matching group or child hook that subclasses implement. getItemViewType
 * records each type it returns as a group or child type, and onCreateViewHolder uses that record
 * to choose the factory. It therefore depends on a type having been reported before a holder of
 * that type is created.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

/**
 * 分组列表适配器：把 组 + 组内子项 展开成 RecyclerView 的平铺位置（每组先是组项，再是它的子项，组总是展开）。
 */
public abstract class BaseExpandableRecycleListAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "ExpandableRecycleList";

    /** 平铺类型 -> 是否组类型 */
    private final SparseBooleanArray groupTypes = new SparseBooleanArray();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    /**
     * Group rows default to type -1 and child rows to 0, which keeps the two kinds apart in
     * groupTypes unless a subclass makes them collide.
     */
    public int getGroupViewType(int groupPosition) {
        return -1;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getGroupItemId(int groupPosition) {
        return getGroupId(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isExpanded) {
        bindGroupViewHolder((GVH) holder, groupPosition, isExpanded);
    }

    @SuppressWarnings("unchecked")
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        bindChildViewHolder((CVH) holder, groupPosition, childPosition, isLastChild);
    }

    public abstract GVH createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

    public abstract void bindGroupViewHolder(GVH holder, int groupPosition, boolean isExpanded);

    public abstract void bindChildViewHolder(CVH holder, int groupPosition, int childPosition, boolean isLastChild);

    /**
     * 平铺位置所在的区段：position 为组序号，start/end 为该组的平铺起止，extra 为子项序号（组项本身为 -1）。
     * 用完须 recycle。
     */
    private PooledSegment locate(int flatPosition) {
        // Group g covers start..end, with its group row at start and its children at start+1..end.
        // With child counts 2 and 1, group 0 spans 0..2 and group 1 spans 3..4. Flat 4 gives group
        // 1, start 3, end 4 and extra 4 - 3 - 1 = 0, while flat 3 gives extra -1, the group row.
        int start = 0;
        int groupCount = getGroupCount();
        for (int g = 0; g < groupCount; g++) {
            int end = start + getChildCount(g);
            if (flatPosition <= end) {
                return PooledSegment.obtain(g, start, end, flatPosition - start - 1);
            }
            start = end + 1;
        }
        // Reached when the position lies past the last child of the last group, or when there are
        // no groups at all.
        throw new IndexOutOfBoundsException("position " + flatPosition + " out of " + getItemCount());
    }

    /**
     * 第 groupPosition 组第 childPosition 个子项的平铺位置（childPosition 为 -1 时是组项本身）。
     */
    public int getChildSpanSize(int groupPosition, int childPosition) {
        return flatPosition(groupPosition, childPosition);
    }

    /**
     * Each earlier group adds its own row plus its children, and the +1 skips this group's row.
     * With child counts 2 and 1, group 1 child 0 gives (1 + 2) + 1 + 0 = 4, and child -1 gives 3.
     */
    private int flatPosition(int groupPosition, int childPosition) {
        int flat = 0;
        for (int g = 0; g < groupPosition; g++) {
            flat += 1 + getChildCount(g);
        }
        return flat + 1 + childPosition;
    }

    /**
     * 第 groupPosition 组前 itemCount 个子项已变化。
     */
    public void onChildRangeChanged(int groupPosition, int itemCount) {
        notifyItemRangeChanged(flatPosition(groupPosition, 0), itemCount);
    }

    /**
     * 组或子项数据变化后重新展开并刷新。
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int g = 0; g < groupCount; g++) {
            count += 1 + getChildCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        PooledSegment segment = locate(position);
        try {
            boolean group = segment.extra < 0;
            int type = group ? getGroupViewType(segment.position) : getChildViewType(segment.position, segment.extra);
            // If group and child rows share a type, the kind seen last wins.
            groupTypes.put(type, group);
            return type;
        } finally {
            // Segments come from a pool, so each one is returned in finally even when a subclass
            // hook throws.
            segment.recycle();
        }
    }

    @Override
    public long getItemId(int position) {
        PooledSegment segment = locate(position);
        try {
            return segment.extra < 0 ? getGroupItemId(segment.position) : getChildId(segment.position, segment.extra);
        } finally {
            segment.recycle();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type that was never recorded is treated as a child type.
        if (groupTypes.get(viewType, false)) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PooledSegment segment = locate(position);
        try {
            if (segment.extra < 0) {
                onBindGroupViewHolder(holder, segment.position, true);
            } else {
                // A child is last when its flat position, start + extra + 1, equals the group's
                // end. In group 0 spanning 0..2, child 1 gives 0 + 1 + 1 = 2, so it is last.
                onBindChildViewHolder(holder, segment.position, segment.extra, segment.start + segment.extra + 1 == segment.end);
            }
        } finally {
            segment.recycle();
        }
    }
}
