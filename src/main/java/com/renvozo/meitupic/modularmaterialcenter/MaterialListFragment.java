/*
 * Base class for the tab fragments that ActivityMaterialsView hosts. The activity wires each one
 * to the shared pager adapter and toolbar controller, forwards download events to it and calls it
 * to refresh. A stored flag also records whether the page is visible in the pager.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

public abstract class MaterialListFragment extends RecycleViewCacheFragment {
    /**
     * Defaults to true and is only stored here; other classes read and change it through the
     * accessors.
     */
    private boolean visibleInPager = true;

    public boolean isVisibleInPager() {
        return visibleInPager;
    }

    public void setVisibleInPager(boolean visibleInPager) {
        this.visibleInPager = visibleInPager;
    }

    public abstract void setModuleData(CategoryEntityProvider provider);

    public abstract void setToolbarRightController(ActivityMaterialsView.ToolbarRightController toolbarRightController);

    public abstract void setPagerAdapter(MaterialCategoryTabs adapter);

    public abstract void refreshData();

    public abstract void showEmptyState();

    public abstract void onRightNaviClick();

    public abstract void onEventMaterialEntityDownloadStatusChanged(MaterialEntity materialEntity);

    public abstract void onEventPageDownloadStatusChanged(MaterialDownloadManager.MaterialSetCompleteEvent finishedEvent);

}
