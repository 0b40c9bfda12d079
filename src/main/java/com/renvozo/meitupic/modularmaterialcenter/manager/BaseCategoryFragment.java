/*
 * Shared base for material-manager fragments. It finds the ManagerCallback host during attach,
 * keeps the controller passed to setCallback and selects the network fetcher for the cached list.
 * Subclasses supply entity change handling and material addition.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

import java.util.List;

public abstract class BaseCategoryFragment extends RecycleViewCacheFragment implements MaterialManageable {
    protected ManagerCallback callback;

    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is used when it implements ManagerCallback; otherwise the parent fragment
        // is tried. If neither does, callback stays null, so every use must null-check it.
        if (context instanceof ManagerCallback) {
            callback = (ManagerCallback) context;
        } else {
            Fragment parentFragment = this.getParentFragment();
            if (parentFragment != null && parentFragment instanceof ManagerCallback) {
                callback = (ManagerCallback) parentFragment;
            }
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    protected ActivityMaterialManager.MaterialCenterController materialManager;

    @Override
    public void setCallback(ActivityMaterialManager.MaterialCenterController materialManager) {
        this.materialManager = materialManager;
    }

    /**
     * Host hooks for loading and progress, loaded items, status messages, select mode and the
     * go-to-center action.
     */
    public interface ManagerCallback {
        void onLoadingChanged(boolean loading);

        void onProgressChanged(int progress, int max);

        void onDataLoaded(List<MaterialEntity> list);

        void onMessage(String message);

        boolean isSelectMode();

        void onSelectModeChanged(boolean inSelectMode);

        void onGoCenterClicked();
    }

    public abstract void onEntityChanged(CategoryEntityProvider entity);

    @Override
    public abstract boolean addMaterial(MaterialEntity material);
}
