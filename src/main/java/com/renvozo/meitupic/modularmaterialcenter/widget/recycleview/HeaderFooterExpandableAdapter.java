/*
 * Wraps an expandable group/child adapter so that header views come first and footer views last in
 * the group sequence, with the real data groups between them. Each final override maps a raw group
 * position to one of three ranges: below the header count is a header, at or past header count
 * plus getRealItemCount is a footer, and anything else has the header count subtracted and goes to
 * the abstract data methods. Header and footer view types are encoded as base plus list index, so
 * onCreateGroupViewHolder can recover the stored View from the type alone. Headers and footers
 * have no children and are never bound.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterExpandableAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder> extends BaseExpandableRecycleListAdapter<VGH, VCH> {

    /**
     * Header types occupy 10000 up to 19999 and footer types start at 20000, so data group types
     * from getBaseGroupViewType must stay below 10000 or they are decoded as headers.
     */
    public final int headerTypeBase = 10000;
    public final int footerTypeBase = 20000;

    public HeaderFooterExpandableAdapter() {
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }

    /**
     * List order sets each header's group position, and the stored View itself becomes the
     * holder's itemView.
     */
    private final List<View> headerViews;

    public void addHeader(final View header) {
        if (header != null) headerViews.add(header);
    }

    public boolean removeHeader(View view) {
        return headerViews.remove(view);
    }

    public abstract int getRealItemCount();

    /**
     * True for every position at or past header count plus real count; e.g. 2 headers and 5 data
     * groups make positions 7 and up footers.
     */
    private boolean isFooterPosition(final int position) {
        return position - getRealItemCount() - headerViews.size() >= 0;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(final View itemView) {
            super(itemView);
        }
    }

    private final List<View> footerViews;

    public void addFooter(final View footer) {
        if (footer != null) footerViews.add(footer);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateGroupViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        // Decodes the type back to a list index, e.g. 10003 picks headerViews.get(3); every type
        // below 10000, including the default -1, goes to createGroupViewHolder.
        if (viewType >= headerTypeBase && viewType < footerTypeBase) {
            recyclerViewHolder = new HeaderViewHolder(headerViews.get(viewType - headerTypeBase));
            // Makes the header span all columns, but only when the view's layout params are of the
            // staggered grid manager's type.
            setHeaderFullSpan((HeaderViewHolder) recyclerViewHolder);
        } else if (viewType >= footerTypeBase) {
            recyclerViewHolder = new FooterViewHolder(footerViews.get(viewType - footerTypeBase));
            setFooterFullSpan((FooterViewHolder) recyclerViewHolder);
        } else {
            recyclerViewHolder = createGroupViewHolder(parent, viewType);
        }

        return recyclerViewHolder;
    }

    public void setHeaderFullSpan(HeaderViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
            StaggeredSpanSizeAbleGridLayoutManager.LayoutParams layoutParams = (StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    public void setFooterFullSpan(FooterViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
            StaggeredSpanSizeAbleGridLayoutManager.LayoutParams layoutParams = (StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateChildViewHolder(final ViewGroup parent, final int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public final int getGroupViewType(final int groupPosition) {
        // With 2 headers, 5 data groups and 1 footer: positions 0 and 1 give 10000 and 10001,
        // positions 2 to 6 give getBaseGroupViewType(0..4), and position 7 gives 20000.
        int viewType = -1;
        if (groupPosition < headerViews.size()) {
            viewType = headerTypeBase + groupPosition;
        } else {
            final int footerPosition = groupPosition - getRealItemCount() - headerViews.size();
            if (footerPosition >= 0) {
                viewType = footerPosition + footerTypeBase;
            } else {
                viewType = getBaseGroupViewType(groupPosition - headerViews.size());
            }
        }
        return viewType;
    }

    /**
     * 获取基础类型
     *
     * @param groupPosition 这里的 groupPosition 是 去掉 header 后的数据dp 序号
     */
    public int getBaseGroupViewType(int groupPosition) {
        return -1;
    }

    @Override
    public final int getChildViewType(final int groupPosition, final int childPosition) {
        // -2 is returned for header and footer positions, which report zero children anyway.
        int viewType = -2;
        if (groupPosition >= headerViews.size() && !isFooterPosition(groupPosition)) {
            viewType = getBaseChildViewType(groupPosition - headerViews.size(), childPosition);
        }

        return viewType;
    }

    /**
     * 获取基础类型
     *
     * @param groupPosition 这里的 groupPosition 是 去掉 header 后的数据dp 序号
     */
    public int getBaseChildViewType(int groupPosition, int childPosition) {
        return -2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindGroupViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition, final boolean isExpanded) {
        // Header and footer holders are left as created; only data groups reach
        // bindGroupViewHolder, with a header-stripped position.
        if (groupPosition >= headerViews.size() && !isFooterPosition(groupPosition)) {
            //noinspection unchecked
            bindGroupViewHolder((VGH) holder, groupPosition - headerViews.size(), isExpanded);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindChildViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, final boolean isLastChild) {
        if (groupPosition >= headerViews.size() && !isFooterPosition(groupPosition)) {
            bindChildViewHolder((VCH) holder, groupPosition - headerViews.size(), childPosition, isLastChild);
        }
    }

    @Override
    public final int getGroupCount() {
        // Raw group count that every raw position is measured against.
        return headerViews.size() + getRealItemCount() + footerViews.size();
    }

    @Override
    public final int getChildCount(final int groupPosition) {
        int childCount = 0;
        // Only data groups have children; headers and footers always report 0.
        if (headerViews.size() <= groupPosition && !isFooterPosition(groupPosition)) {
            childCount = getGroupChildCount(groupPosition - headerViews.size());
        }
        return childCount;
    }

    public abstract VGH createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract VCH createChildViewHolder(ViewGroup parent, int viewType);

    public int getHeaderCount() {
        return headerViews.size();
    }

    public abstract long getHeaderItemId(int position);

    /**
     * Receives the raw group position, not the index within the footer list, and by default uses
     * it as the id.
     */
    public long getFooterItemId(int position) {
        return position;
    }

    @Override
    public final long getGroupItemId(final int groupPosition) {
        long id;
        // For headers the raw position equals the header index, so it is passed on unchanged.
        if (groupPosition < headerViews.size()) {
            id = getHeaderItemId(groupPosition);
        } else if (isFooterPosition(groupPosition)) {
            id = getFooterItemId(groupPosition);
        } else {
            id = getGroupId(groupPosition - headerViews.size());
        }

        return id;
    }

    public abstract long getGroupId(int groupPosition);

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        long childId = 0;
        if (groupPosition >= headerViews.size() && !isFooterPosition(groupPosition)) {
            childId = getChildItemId(groupPosition - headerViews.size(), childPosition);
        }
        return childId;
    }

    public abstract long getChildItemId(int groupPosition, int childPosition);

    public abstract int getGroupChildCount(int groupPosition);

    public abstract void bindGroupViewHolder(VGH holder, int groupPosition, boolean isExpanded);

    public abstract void bindChildViewHolder(VCH holder, int groupPosition, int childPosition, boolean isLastChild);

    @Override
    public int getChildSpanSize(int groupPosition, int childPosition) {
        // The caller passes a data-relative group index; the header count is added back so the
        // base class sees the raw position.
        return super.getChildSpanSize(headerViews.size() + groupPosition, childPosition);
    }

    @Override
    public void onChildRangeChanged(int groupPosition, int itemCount) {
        // Shifts the data-relative group index to the raw position, in the same way as
        // getChildSpanSize.
        super.onChildRangeChanged(headerViews.size() + groupPosition, itemCount);
    }
}
