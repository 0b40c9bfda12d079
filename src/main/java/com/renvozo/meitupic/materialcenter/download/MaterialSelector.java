/*
 * Tracks and changes the selected sub category and material for a picker with two lists: a
 * sub-category list (panels.recyclerView) and a material list (panels.detailRecyclerView).
 * Data-manager callbacks such as updateShowList, onDataLoaded and the onMaterial events fill
 * adapters cached in panels.adaptersById and panels.materialAdaptersById. pickSubCategory and
 * pickMaterial then turn the stored ids into list positions, falling back to defaults from the
 * abstract getDefaultCategoryId and getDefaultSubCategoryIdFor. User-driven calls such as
 * selectMaterial, selectNeighbour, selectSubCategoryAt and switchCategory move the selection, swap
 * adapters and schedule scrolls with post or postDelayed. State is shared with the fragment
 * through the panels object and with callers through the id and position fields. When panels.dirty
 * is set, one adapter stored under key 9889100L holds every sub category's materials instead of
 * one adapter per sub-category id.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.codingUtil.ObservableValue;
import com.renvozo.library.uxkit.util.codingUtil.Interval;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScrollHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.defaults.DefaultMaterialAdapter;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.contract.ActivityHost;
import com.renvozo.meitupic.materialcenter.contract.AdapterFactory;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.update.UpdateController;
import com.renvozo.uxkit.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses must supply getDefaultCategoryId and getDefaultSubCategoryIdFor. The hooks
 * isSelectable, isCategoryValid, getPreloadCount and getDefaultMaterialPosition have permissive
 * defaults that a subclass can override to narrow selection or change scrolling.
 */
public abstract class MaterialSelector implements SelectorCallbacks.RedirectListener, MaterialDataManager.MaterialDataListener {
    protected Category category = Category.NON_EXIST;
    /**
     * selectSubCategoryAt overwrites this with the id of the chosen sub-category entry, so it
     * holds the shown sub category's id. Comparisons such as subCategoryId != categoryId test
     * whether the selected material belongs to a sub category other than the one on screen.
     */
    private long categoryId = -1;
    /**
     * Index of the selected entry in the sub-category list. pickSubCategory treats a lookup result
     * of -38 as a miss and then tries fallback ids.
     */
    private int categoryPosition = -37;
    private int lastCategoryPosition = -37;
    protected SubCategoryEntity subCategory = null;
    protected long subCategoryId = -1;
    protected long materialId = -1;
    /**
     * Index of the selected material in the material list, without the adapter's header rows.
     * Every RecyclerView call adds getHeaderCount first. pickMaterial resets it to -38 or -37
     * before a lookup, depending on whether materialId is -1.
     */
    protected int materialPosition = -37;
    /**
     * Written by selectMaterialAt from the layout manager. selectSubCategoryAt reads it in dirty
     * mode to keep the current scroll offset when the new sub category's range already holds the
     * selection.
     */
    protected int firstVisiblePosition = -37;
    private int previousMaterialPosition = -37;
    protected SubModule subModule;
    private MaterialDataManager.MaterialDataListener host;
    /**
     * Shared view state taken from the fragment's materialViewModel: both recycler views, their
     * current adapters, the two adapter maps and the dirty, locked, hidden and animateEnabled
     * flags. Methods here both read and reassign its fields.
     */
    private LimitTipsState panels;
    private AdapterFactory adapterFactory;
    private ActivityHost uiHandler;
    /**
     * Keeps materialId equal to the id of each entity set and prepares its extra fields. Setting
     * null skips both.
     */
    private ObservableValue<MaterialEntity> selection = new ObservableValue<>(value -> {
        if (value instanceof MaterialEntity) {
            MaterialEntity entity = (MaterialEntity) value;
            if (materialId != entity.getMaterialId()) {
                materialId = entity.getMaterialId();
            }
            MaterialHelper.ensureExtraFields((MaterialEntity) value);
        }
    });
    /**
     * Saved layout-manager states. categoryScrollStates is keyed by Category id and written by
     * switchCategory; subCategoryScrollStates is keyed by sub-category id and written by
     * selectSubCategoryAt. Returning to a key restores its scroll offset instead of jumping to the
     * top.
     */
    private LongSparseArray<Parcelable> categoryScrollStates = new LongSparseArray<>();
    private LongSparseArray<Parcelable> subCategoryScrollStates = new LongSparseArray<>();
    /**
     * Set by updateShowList: in dirty mode it comes from isCategoryValid(materialId), otherwise it
     * is true once every sub category has its adapter.
     */
    private volatile boolean materialsRestored = false;
    private volatile boolean selectionEnabled = true;
    /**
     * Material that should be selected automatically once its download finishes. It is set by
     * setPendingEntity and cleared by onMaterialUpdated after selecting it, or by selectMaterialAt
     * whenever it scrolls to a new selection.
     */
    private volatile MaterialEntity pendingEntity;
    private volatile MaterialChecker listener;

    /**
     * The fragment fills four roles: adapter factory, data listener (host), UI-thread runner and
     * source of the host activity. panels is read from its materialViewModel once, here, so that
     * field must already be set when the selector is built.
     */
    public MaterialSelector(MaterialBaseFragment fragment) {
        this.subModule = fragment.getSubModule();
        this.adapterFactory = fragment;
        this.host = fragment;
        this.panels = fragment.materialViewModel;
        this.uiHandler = fragment;
    }

    public void setListener(MaterialChecker listener) {
        this.listener = listener;
    }

    /**
     * The default accepts every entity. selectNextIfAvailable, selectMaterialInCategory and
     * selectNeighbour all check this before selecting, so an override filters what those paths can
     * pick.
     */
    public boolean isSelectable(MaterialEntity entity) {
        return true;
    }

    public void scrollToSelected() {
        // The adapter key is 9889100L in dirty mode and subCategoryId otherwise; the same choice
        // of key recurs throughout the class.
        MaterialAdapter<?> adapter = panels.materialAdaptersById.get(panels.dirty ? 9889100L : subCategoryId);
        if (adapter != null && panels.detailRecyclerView != null) {
            // Posted so that re-enabling notifications and the scroll run from the view's message
            // queue, after any layout already queued.
            panels.detailRecyclerView.post(() -> {
                adapter.setNotifyEnabled(true);
                // Scrolls the material list to the selected material, if there is one.
                if (materialPosition >= 0) {
                    panels.detailRecyclerView.scrollToPosition(materialPosition + adapter.getHeaderCount());
                }
            });
        }
    }

    /**
     * Searches every material adapter in map order and returns the first match. Non-positive ids
     * return null at once. selectMaterialById uses this to check that a requested material is
     * loaded anywhere.
     */
    public MaterialEntity findMaterialById(long materialId) {
        if (materialId <= 0) {
            return null;
        }

        for (int i = 0; i < panels.materialAdaptersById.size(); i++) {
            MaterialAdapter<?> adapter = panels.materialAdaptersById.valueAt(i);
            if (adapter != null) {
                int position = MaterialAdapter.indexOfMaterial(adapter.getEntries(), materialId, false);
                if (adapter.isValidPosition(position)) {
                    return adapter.getEntries().get(position);
                }
            }
        }
        return null;
    }

    /**
     * Same search as findMaterialById, over the sub-category adapters, with the first match in map
     * order winning.
     */
    public SubCategoryEntity findSubCategoryById(long subCategoryId) {
        if (subCategoryId <= 0) {
            return null;
        }

        for (int i = 0; i < panels.adaptersById.size(); i++) {
            SubCategoryAdapter<?> adapter = panels.adaptersById.valueAt(i);
            if (adapter != null) {
                int position = SubCategoryAdapter.indexOfSubCategory(adapter.getEntries(), subCategoryId, false);
                if (adapter.isValidPosition(position)) {
                    return adapter.getEntries().get(position);
                }
            }
        }
        return null;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Only assigns the field. Unlike switchCategory, it neither swaps panels.adapter nor saves
     * scroll state, so the shown list stays as it is until other calls refresh it.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    public SubCategoryEntity getSubCategory() {
        return subCategory;
    }

    public long getMaterialId() {
        return materialId;
    }

    /**
     * The plain setters below only store ids. They take effect the next time pickSubCategory,
     * pickMaterial or updateShowList resolves ids into positions.
     */
    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public MaterialEntity getSelectedMaterial() {
        return selection.get();
    }

    /**
     * Resolves a position through the current material adapter's findKeyForPosition for the shown
     * sub category, returning -1 without a material adapter. selectByIndex passes the result on as
     * a sub-category id.
     */
    public long getMaterialIdAt(int materialIndex) {
        if (panels.materialAdapter != null) {
            return panels.materialAdapter.findKeyForPosition(materialIndex, categoryId);
        }
        return -1;
    }

    /**
     * Used only in dirty mode: after sub categories are added to the shared adapter, rebuildRanges
     * is called so that later getRange, getPosition and getGlobalPosition calls see the new
     * layout.
     */
    public void applyAdapterState(MaterialAdapter<?> adapter) {
        if (panels.dirty) {
            adapter.rebuildRanges();
        }
    }

    @Override
    public boolean shouldShowLoading(boolean force) {
        return false;
    }

    @Override
    public void onShowListChanged(List<SubCategoryEntity> showList) {
        /* do nothing */
    }

    /**
     * On the UI thread, attaches each adapter on first load and otherwise notifies it. It scrolls
     * the material list toward the selection and reveals the content view, animated when
     * itemsLoaded and animation is enabled and the panel is not hidden. Finally it lets a
     * redirecting host activity act on this sub module.
     */
    @Override
    public void onDataLoaded(boolean itemsLoaded) {
        uiHandler.runOnUi(() -> {
            if (panels.recyclerView != null) {
                if (panels.recyclerView.getAdapter() == null) {
                    panels.recyclerView.setAdapter(panels.adapter);
                } else {
                    panels.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            if (panels.detailRecyclerView != null) {
                if (panels.detailRecyclerView.getAdapter() == null) {
                    panels.detailRecyclerView.setAdapter(panels.materialAdapter);
                } else {
                    panels.detailRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // Example with one header row: a materialPosition of 4 gives 5. That is at least
                // getPreloadCount() 2, so after 50 ms the list scrolls to 5 - min(2, 1) = 4,
                // leaving one item before the selection. A reset position such as -37 gives -36,
                // so no scroll happens.
                int position = (panels.materialAdapter != null ? panels.materialAdapter.getHeaderCount() : 0) + materialPosition;
                if (position >= getPreloadCount()) {
                    panels.detailRecyclerView.postDelayed(
                        () -> panels.detailRecyclerView.scrollToPosition(position - Math.min(getPreloadCount(), 1)), 50L);
                }
                if (panels.contentView != null) {
                    // The view is made invisible before the show animation so it does not flash at
                    // full opacity. The animation listener only forwards start and end to
                    // panels.animationListener when that is set.
                    if (itemsLoaded && panels.animateEnabled && !panels.hidden) {
                        panels.contentView.setVisibility(View.INVISIBLE);
                        long duration = VisibilityAnimationUtils.animate(panels.contentView,
                            R.anim.uxkit_divideui__anim_bottom_to_top_with_alpha, VisibilityAnimationUtils.SHOW,
                            new VisibilityAnimationUtils.AnimationListener() {
                                @Override
                                public void onAnimationStart() {
                                    if (panels.animationListener != null) {
                                        panels.animationListener.onAnimationStart();
                                    }
                                }

                                @Override
                                public void onAnimationEnd() {
                                    if (panels.animationListener != null) {
                                        panels.animationListener.onAnimationEnd();
                                    }
                                }
                            }, 50L);
                        if (panels.recyclerView != null) {
                            // Waits for the returned animation duration, so the sub-category list
                            // scrolls only after the content view has finished appearing.
                            panels.recyclerView.postDelayed(() -> panels.recyclerView.smoothScrollToPosition(categoryPosition), duration);
                        }
                    } else {
                        // Without animation the view becomes visible at once, unless the panel is
                        // hidden, and the sub-category list scrolls straight away.
                        if (!panels.hidden) {
                            panels.contentView.setVisibility(View.VISIBLE);
                        }
                        if (panels.recyclerView != null) {
                            panels.recyclerView.smoothScrollToPosition(categoryPosition);
                        }
                    }
                }
            }
            Activity activity = uiHandler.getHostActivity();
            // The redirect runs only when the host activity is an AbsRedirectModuleActivity and
            // the UI handler also implements the redirect listener; otherwise the step is skipped.
            if (activity instanceof AbsRedirectModuleActivity && uiHandler instanceof RedirectCallbacks.RedirectListener) {
                ((AbsRedirectModuleActivity) activity).redirectIfMatches(subModule, (RedirectCallbacks.RedirectListener) uiHandler);
            }
        });
    }

    @Override
    public void onError(int errorCode) {
        /* do nothing */
    }

    @Override
    public void onCategoryNewCount(Category ctg, int newCount) {}

    /**
     * Reads from getMaterials() of the current material adapter and logs and returns null when
     * there is no adapter. selectNeighbour bounds the index by the entries size before calling
     * this.
     */
    public MaterialEntity getMaterialAt(int materialIndex) {
        MaterialEntity entity = null;

        if (panels.materialAdapter != null && panels.materialAdapter.getEntries() != null) {
            entity = panels.materialAdapter.getMaterials().get(materialIndex);
        } else {
            Debug.e("MTMaterialSelector", "Material adapter is null or empty");
        }
        return entity;
    }

    /**
     * A sub-category adapter that is not the one attached is set on the view; the one already
     * attached is only notified. forceUpdate re-attaches the material adapter even if the view has
     * one, which updateShowList requests after a fallback selection.
     */
    public void refreshAdapters(boolean forceUpdate) {
        if (panels.recyclerView != null && panels.adapter != null) {
            if (panels.recyclerView.getAdapter() != panels.adapter) {
                panels.recyclerView.setAdapter(panels.adapter);
            } else {
                panels.adapter.notifyDataSetChanged();
            }
        }
        if (panels.detailRecyclerView != null) {
            if (forceUpdate || panels.detailRecyclerView.getAdapter() == null) {
                panels.detailRecyclerView.setAdapter(panels.materialAdapter);
            } else {
                panels.detailRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Only posts notifications to the adapters already attached, without swapping any;
     * updateShowList uses it when it receives no entries.
     */
    public void refreshLists() {
        if (panels.recyclerView != null && panels.adapter != null) {
            panels.recyclerView.post(() -> panels.adapter.notifyDataSetChanged());
        }
        if (panels.detailRecyclerView != null && panels.detailRecyclerView.getAdapter() != null) {
            panels.detailRecyclerView.post(() -> panels.detailRecyclerView.getAdapter().notifyDataSetChanged());
        }
    }

    /**
     * By default the default sub-category id is the default category id; subclasses can separate
     * them.
     */
    public long getDefaultSubCategoryId() {
        return getDefaultCategoryId();
    }

    @Override
    public boolean updateShowList(boolean user, long categoryId, List<SubCategoryEntity> entities) {
        boolean repick;

        if (entities != null && !entities.isEmpty()) {
            // Sub-category adapters are cached per Category id and created only once. When the
            // factory returns null, a MaterialListAdapter is used, with an error logged if a list
            // is already on screen.
            SubCategoryAdapter<?> adapter = panels.adaptersById.get(categoryId);

            if (adapter == null) {
                adapter = adapterFactory.createListAdapter(entities, -37);
                if (adapter == null) {
                    if (panels.recyclerView != null) {
                        Debug.e("MTMaterialSelector", "UI convention failed：Instantiate empty MTSubCategoryAdapter instance, while try to use its data for display in RecyclerView.");
                    }
                    adapter = new MaterialListAdapter(entities, -37);
                }
                panels.adaptersById.put(categoryId, adapter);
            }
            // Runs before pickSubCategory so that, in dirty mode, a selected sub category with no
            // downloaded material is replaced by the default before the lookup.
            repickSubCategory(entities);
            // Because of the &&, pickSubCategory runs only for the category on screen. restoreOnly
            // becomes true when that lookup had to fall back from categoryId to another id.
            boolean restoreOnly = categoryId == category.getCategoryId() && !pickSubCategory(entities);

            adapter.setDataSet(entities);
            // Only the shown category's adapter gets its row selected; adapters of other
            // categories have notifications turned off until they are shown.
            if (categoryId == category.getCategoryId()) {
                adapter.selectAt(categoryPosition, false);
            } else {
                adapter.setNotifyEnabled(false);
            }

            boolean found;
            boolean used;

            // Dirty mode: one shared adapter under 9889100L receives every sub category. It is
            // created from the whole list, or cleared and refilled, unless panels.locked is set,
            // in which case new sub categories are added on top of the old ones.
            if (panels.dirty) {
                found = true;
                MaterialAdapter<?> ritem = panels.materialAdaptersById.get(9889100L);
                if (ritem == null) {
                    ritem = adapterFactory.createSubCategoryListAdapter(entities, -37);
                    if (ritem == null) {
                        if (panels.detailRecyclerView != null) {
                            Debug.e("MTMaterialSelector", "UI convention failed：Instantiate empty MTMaterialAdapter instance, while try to use its data for display in RecyclerView.");
                        }
                        ritem = new DefaultMaterialAdapter(entities, -37);
                    }
                    panels.materialAdaptersById.put(9889100L, ritem);
                } else {
                    if (!panels.locked) {
                        ritem.clearAll();
                    }

                    for (SubCategoryEntity item : entities) {
                        ritem.addSubCategory(item);
                    }
                }
                applyAdapterState(ritem);
                int positionInList;

                // In locked mode the incoming categoryId, cast to int, is removed from
                // panels.selectedPositions when present.
                if (panels.locked && !panels.selectedPositions.isEmpty()) {
                    positionInList = (int) categoryId;

                    if (panels.selectedPositions.contains(positionInList)) {
                        panels.selectedPositions.remove(panels.selectedPositions.indexOf(Integer.valueOf(positionInList)));
                    }
                }
                // With the default isCategoryValid this is always true. When an override rejects
                // materialId, the material lookup is skipped and used stays true.
                materialsRestored = isCategoryValid(this.materialId);
                if (materialsRestored) {
                    List<MaterialEntity> entries = ritem.getMaterials();
                    // An empty shared list leaves no row to select, so notifications are disabled.
                    // Otherwise pickMaterial resolves materialPosition and the row is selected at
                    // that index plus the header count.
                    if (entries == null || entries.isEmpty()) {
                        used = true;
                        positionInList = -37;
                    } else {
                        used = pickMaterial(entries);
                        positionInList = materialPosition;
                    }
                    if (positionInList != -37) {
                        ritem.selectAt(positionInList + ritem.getHeaderCount(), false);
                    } else {
                        ritem.setNotifyEnabled(false);
                    }
                } else {
                    used = true;
                }
            } else {
                // Per-sub-category mode: every sub category gets or creates its own adapter keyed
                // by its id. Only the one whose id equals the field subCategoryId runs
                // pickMaterial and selects a row; the others have notifications turned off. found
                // records whether that sub category appeared at all.
                found = false;
                used = true;
                for (int idx = 0; idx < entities.size(); idx++) {
                    SubCategoryEntity sub = entities.get(idx);
                    List<MaterialEntity> materials = sub.getMaterials();
                    // This local shadows the field of the same name; the comparison below reads
                    // the field through this.
                    long subCategoryId = sub.getSubCategoryId();
                    MaterialAdapter<?> ritem = panels.materialAdaptersById.get(subCategoryId);
                    if (ritem == null) {
                        ritem = adapterFactory.createSubCategoryAdapter(sub, -37);
                        if (ritem == null) {
                            if (panels.detailRecyclerView != null) {
                                Debug.e("MTMaterialSelector", "UI convention failed：Instantiate empty MTMaterialAdapter instance, while try to use its data for display in RecyclerView.");
                            }
                            ritem = new DefaultMaterialAdapter(sub, -37);
                        }
                        panels.materialAdaptersById.put(subCategoryId, ritem);
                    }
                    int fp = -37;

                    if (subCategoryId == this.subCategoryId) {
                        found = true;
                        if (!materials.isEmpty()) {
                            used = pickMaterial(materials);
                            fp = materialPosition;
                        }
                    }
                    ritem.setSubCategory(sub);
                    if (fp != -37) {
                        ritem.selectAt(ritem.getHeaderCount() + fp, false);
                    } else {
                        ritem.setNotifyEnabled(false);
                    }
                }
                materialsRestored = true;
            }
            // reselect is true when this list belongs to the category that owns the selected sub
            // category, but that sub category is missing from it.
            boolean reselect = categoryId == Category.getCategoryBySubCategory(subCategoryId).getCategoryId() && !found;
            // If reselect or restoreOnly is true, pickMaterial(null) selects the default material
            // of the shown sub category and always returns false. Otherwise the result is the used
            // value found above.
            repick = !reselect && !restoreOnly ? used : pickMaterial(null);

            if (categoryId == category.getCategoryId()) {
                // Only the category on screen becomes current. Its material adapter is looked up
                // by the shown sub-category id held in categoryId, or by 9889100L in dirty mode,
                // and the views are refreshed on the UI thread.
                panels.adapter = panels.adaptersById.get(categoryId);
                panels.materialAdapter = panels.materialAdaptersById.get(panels.dirty ? 9889100L : this.categoryId);
                uiHandler.runOnUi(() -> refreshAdapters(reselect || restoreOnly));
            }
        } else {
            // A null or empty list changes no adapters; the views are only renotified and false is
            // returned.
            refreshLists();
            repick = false;
        }
        return repick;
    }

    public boolean isMaterialsRestored() {
        return materialsRestored;
    }

    @Override
    public void onSubCategoryAdded(long ctgId, long subCategoryId, int itemCount, SubCategoryEntity entity) {
        // Refreshes the sub-category row only when the event is for the shown category and the id
        // is found past the first row; other results are ignored.
        uiHandler.runOnUi(() -> {
            if (panels.adapter != null && ctgId == category.getCategoryId()) {
                int position = SubCategoryAdapter.indexOfSubCategory(panels.adapter.getEntries(), subCategoryId, false);
                if (position > 0 && position < panels.adapter.getEntries().size()) {
                    panels.adapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onSubCategoryRefreshed(long ctgId, long subCategoryId, int itemCount, SubCategoryEntity entity) {
        /* do nothing */
    }

    @Override
    public void onSubCategoryRemoved(long ctgId, long subCategoryId, int itemCount, SubCategoryEntity entity) {
        /* do nothing */
    }

    @Override
    public void onMaterialRefreshed(final long ctgId, final int mtrlCtgPos, final int mtrlItemPos, final MaterialEntity mtrlItem) {
        uiHandler.runOnUi(new Runnable() {
            @Override
            public void run() {
                if ((ctgId == category.getCategoryId() || panels.locked) &&
                    categoryPosition == mtrlCtgPos && panels.materialAdapter != null) {
                    int position = panels.dirty ? panels.materialAdapter.getPositionFor(mtrlItemPos, mtrlItem)
                                                : mtrlItemPos;
                    int totalPosition = panels.materialAdapter.getHeaderCount() + position;
                    panels.materialAdapter.notifyItemChanged(totalPosition);

                    // If the refreshed item is the selected one and is online but no longer
                    // downloaded, selection moves to a default. materialId is set from
                    // getDefaultSubCategoryIdFor of the item's sub category, pickMaterial resolves
                    // it, selectMaterialAt applies it and an enabled listener is told.
                    if (position == materialPosition &&
                        mtrlItem.isOnline() && mtrlItem.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        materialPosition = -37;
                        materialId = getDefaultSubCategoryIdFor(mtrlItem.getSubCategoryId());
                        pickMaterial(panels.materialAdapter.getEntries());

                        if (materialPosition >= 0) {
                            selectMaterialAt(materialPosition, true, false);
                        }

                        if (listener != null && listener.isEnabled()) {
                            listener.isMaterialEnabled(getSelectedMaterial());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMaterialAdded(long ctgId, int subCategoryPosition, int materialPosition, MaterialEntity materialEntity) {
        uiHandler.runOnUi(() -> {
            if (ctgId == category.getCategoryId() && categoryPosition == subCategoryPosition && panels.materialAdapter != null) {
                int position = materialPosition;
                if (panels.dirty) {
                    position = panels.materialAdapter.insertMaterial(position, materialEntity);
                }
                int totalPosition = panels.materialAdapter.getHeaderCount() + position;
                panels.materialAdapter.notifyItemInserted(totalPosition);
                panels.materialAdapter.onItemInserted(totalPosition);
                if (position <= this.materialPosition) {
                    this.materialPosition++;
                }
            }
        });
    }

    @Override
    public void onMaterialRemoved(final long ctgId, final int subCategoryPosition, int materialPosition, MaterialEntity materialEntity) {
        uiHandler.runOnUi(() -> {
            if (ctgId == category.getCategoryId() && categoryPosition == subCategoryPosition && panels.materialAdapter != null) {
                int position = materialPosition;
                if (panels.dirty) {
                    position = panels.materialAdapter.removeMaterial(position, materialEntity);
                }
                int totalPosition = panels.materialAdapter.getHeaderCount() + position;
                panels.materialAdapter.notifyItemRemoved(totalPosition);
                panels.materialAdapter.onItemRemoved(totalPosition);
                if (position < this.materialPosition) {
                    this.materialPosition--;
                } else if (position == this.materialPosition) {
                    this.materialPosition = -37;
                    pickMaterial(panels.materialAdapter.getEntries());
                    if (this.materialPosition >= 0) {
                        selectMaterialAt(this.materialPosition, true, false);
                    }
                    if (listener != null && listener.isEnabled()) {
                        listener.isMaterialEnabled(getSelectedMaterial());
                    }
                }
            }
        });
    }

    /**
     * Fallback sub-category id used by pickSubCategory, repickSubCategory and, through
     * getDefaultSubCategoryId, by callers wanting a default.
     */
    public abstract long getDefaultCategoryId();

    /**
     * Dirty mode only. The sub-category entry for the current category and shown id is looked up
     * in the shared adapter. If it is of type 0 and none of its materials is downloaded (or it has
     * none), both subCategoryId and categoryId are reset to the default, the position is
     * recomputed in the new list and a scroll there is posted.
     */
    private void repickSubCategory(List<SubCategoryEntity> list) {
        if (!panels.dirty || panels.materialAdapter == null) {
            return;
        }

        SubCategoryEntity item = panels.materialAdapter.findSubCategory(category.getCategoryId(), categoryId);

        if (item != null && item.getCategoryType() == 0) {
            List<MaterialEntity> materials = item.getMaterials();
            // Re-pick when the sub category holds no downloaded material.
            boolean refill = true;
            if (materials != null && materials.size() != 0) {
                for (MaterialEntity material : materials) {
                    if (material != null && material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        refill = false;
                        break;
                    }
                }
            }

            if (refill) {
                Debug.d("MTMaterialSelector", "## Should re-pick subcategory.");
                subCategoryId = categoryId = getDefaultCategoryId();

                categoryPosition = SubCategoryAdapter.indexOfSubCategory(list, categoryId, true);

                if (panels.recyclerView != null) {
                    panels.recyclerView.post(() -> RecyclerViewScrollHelper.smoothScrollToPosition(
                        (LinearLayoutManager) panels.recyclerView.getLayoutManager(), panels.recyclerView, categoryPosition));
                }
            }
        }
    }

    /**
     * Resolves categoryId to an index in entities, trying up to three ids in turn: categoryId
     * itself, then subCategoryId when it differs, then getDefaultCategoryId. A result of -38 means
     * a miss. It returns true only when the first try succeeded, and it may change categoryId.
     * Example: if id 12 is missing and subCategoryId is also 12, the default is looked up next.
     */
    public boolean pickSubCategory(List<SubCategoryEntity> entities) {
        lastCategoryPosition = categoryPosition;
        // subCategory is cleared first, so when even the default is missing it stays null and no
        // scroll is posted.
        categoryPosition = -38;
        subCategory = null;

        boolean restoreOnly = false;
        categoryPosition = SubCategoryAdapter.indexOfSubCategory(entities, categoryId, true);
        restoreOnly = categoryPosition == -38;

        if (restoreOnly) {
            if (categoryId != subCategoryId) {
                categoryId = subCategoryId;
                categoryPosition = SubCategoryAdapter.indexOfSubCategory(entities, categoryId, true);
                if (categoryPosition == -38) {
                    categoryId = getDefaultCategoryId();
                    categoryPosition = SubCategoryAdapter.indexOfSubCategory(entities, categoryId, true);
                }
            } else {
                categoryId = getDefaultCategoryId();
                categoryPosition = SubCategoryAdapter.indexOfSubCategory(entities, categoryId, true);
            }
        }

        if (categoryPosition >= 0 && categoryPosition < entities.size()) {
            subCategory = entities.get(categoryPosition);
            if (panels.recyclerView != null) {
                panels.recyclerView.post(() -> RecyclerViewScrollHelper.smoothScrollToPosition(
                    (LinearLayoutManager) panels.recyclerView.getLayoutManager(), panels.recyclerView, categoryPosition));
            }
        }
        return !restoreOnly;
    }

    public boolean isCategoryValid(long categoryId) {
        return true;
    }

    /**
     * Resolves materialId to materialPosition and updates the selection. For a non-empty list it
     * returns true only when the stored id itself was found. A null or empty list switches to the
     * default material of the shown sub category, inside that sub category's cached adapter (which
     * becomes panels.materialAdapter), and always returns false.
     */
    public boolean pickMaterial(List<MaterialEntity> materials) {
        boolean picked = true;
        previousMaterialPosition = materialPosition;
        materialPosition = materialId != -1 ? -38 : -37;
        // Cleared first, so a failed lookup leaves no stale selection behind.
        selection.set(null);

        if (materials != null && !materials.isEmpty()) {
            materialPosition = MaterialAdapter.indexOfMaterial(materials, materialId, materialId != -1);
            picked = materialPosition != -38;

            // Fallback: the subclass default for subCategoryId. In dirty mode, if that default is
            // also absent, the shared adapter maps getDefaultMaterialPosition within the sub
            // category's range to a list index; updateShowList creates that adapter before its own
            // pickMaterial calls.
            if (!picked) {
                materialId = getDefaultSubCategoryIdFor(subCategoryId);
                materialPosition = MaterialAdapter.indexOfMaterial(materials, materialId, true);
                if (panels.dirty && materialPosition < 0) {
                    int pos = getDefaultMaterialPosition(subCategoryId);
                    materialPosition = panels.materialAdaptersById.get(9889100L)
                                                                  .getPosition(category.getCategoryId(), subCategoryId, pos);
                }
            }
            // The selection is set only for an index inside the list; a negative or too-large
            // result leaves it null.
            if (materialPosition >= 0 && materialPosition < materials.size()) {
                selection.set(materials.get(materialPosition));
            }
        } else {
            // With no list given, the selection moves to the shown sub category, so subCategoryId
            // is aligned with categoryId before the default lookup.
            subCategoryId = categoryId;
            materialId = getDefaultSubCategoryIdFor(subCategoryId);

            MaterialAdapter<?> ritem = panels.materialAdaptersById.get(panels.dirty ? 9889100L : subCategoryId);
            if (ritem != null && ritem.getEntries() != null) {
                panels.materialAdapter = ritem;
                materialPosition = MaterialAdapter.indexOfMaterial(panels.materialAdapter.getEntries(), materialId, true);
                if (panels.dirty && materialPosition < 0) {
                    materialPosition = panels.materialAdapter.getPosition(category.getCategoryId(), subCategoryId, getDefaultMaterialPosition(subCategoryId));
                }

                ritem.selectAt(materialPosition + panels.materialAdapter.getHeaderCount(), false);
                if (materialPosition >= 0 && materialPosition < panels.materialAdapter.getMaterials().size()) {
                    selection.set(panels.materialAdapter.getMaterials().get(materialPosition));
                }
            }
            picked = false;
        }
        return picked;
    }

    /**
     * Scroll threshold for the material list. Targets below this count are not scrolled by
     * onDataLoaded, selectMaterialById or the default branch of scrollMaterialList, and other
     * targets are offset by min(count, 1). With the default of 2, position 1 stays put and
     * position 5 scrolls to 4.
     */
    public int getPreloadCount() {
        return 2;
    }

    /**
     * Offset within a sub category's range, used in dirty mode when the default material id is not
     * found in the list.
     */
    public int getDefaultMaterialPosition(long subCategoryId) {
        return 0;
    }

    /**
     * Ensures that the default material of the shown sub category is selected. It returns true if
     * that material is already selected, or once it has been selected because it is selectable and
     * prepared; in that case an enabled listener is told. In dirty mode a missing id falls back to
     * the range offset from getDefaultMaterialPosition.
     */
    public boolean selectNextIfAvailable() {
        if (panels.materialAdapter == null) {
            return false;
        }
        long materialId = getDefaultSubCategoryIdFor(categoryId);
        MaterialEntity selected = getSelectedMaterial();

        if (selected != null && selected.getMaterialId() == materialId) {
            return true;
        } else {
            int position = MaterialAdapter.indexOfMaterial(panels.materialAdapter.getEntries(), materialId, true);
            if (position < 0 && panels.dirty) {
                position = panels.materialAdapter.getPosition(category.getCategoryId(), categoryId, getDefaultMaterialPosition(categoryId));
            }
            if (panels.materialAdapter.isValidPosition(position)) {
                MaterialEntity entity = panels.materialAdapter.getEntries().get(position);
                if (isSelectable(entity) && MaterialHelper.isPrepared(entity)) {
                    selectMaterialAt(position, true, false);
                    if (listener != null && listener.isEnabled()) {
                        listener.isMaterialEnabled(getSelectedMaterial());
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public abstract long getDefaultSubCategoryIdFor(long param);

    /**
     * Switches to the given category, then scans all of its sub categories for materialId. The
     * inner break leaves only the current sub category, so a later match overwrites an earlier
     * one. The assignment inside the loop updates the subCategoryId parameter, not the field.
     * changed is set once the material is found in its adapter, even if it then cannot be
     * selected.
     */
    public boolean selectMaterialInCategory(long categoryId, long subCategoryId, long materialId, AtomicBoolean changed) {
        SubCategoryAdapter<?> adapter = panels.adaptersById != null ? panels.adaptersById.get(categoryId) : null;
        List<SubCategoryEntity> entities = adapter != null ? adapter.getEntries() : null;

        if (entities != null) {
            switchCategory(Category.getCategory(categoryId), false);
            int position = -1;
            for (int idx = 0; idx < entities.size(); idx++) {
                SubCategoryEntity sub = entities.get(idx);
                if (sub == null) {
                    continue;
                }

                for (MaterialEntity item : sub.getMaterials()) {
                    if (item.getMaterialId() == materialId) {
                        subCategoryId = sub.getSubCategoryId();
                        position = idx;
                        break;
                    }
                }
            }
            if (position >= 0) {
                // The sub category is selected only when it differs from the one on screen, so the
                // material list is not swapped needlessly.
                if (subCategoryId != this.categoryId) {
                    selectSubCategoryAt(position, true, false);
                }
                MaterialAdapter<?> ritem = panels.materialAdaptersById.get(panels.dirty ? 9889100L : subCategoryId);
                if (ritem != null && ritem.getEntries() != null && !ritem.getEntries().isEmpty()) {
                    if (materialId > 0) {
                        position = MaterialAdapter.indexOfMaterial(ritem.getEntries(), materialId, true);

                        if (ritem.isValidPosition(position)) {
                            changed.set(true);
                            MaterialEntity entity = ritem.getEntries().get(position);

                            if (isSelectable(entity) && MaterialHelper.isPrepared(entity)) {
                                selectMaterialAt(position, true, false);

                                if (listener != null && listener.isEnabled()) {
                                    listener.isMaterialEnabled(getSelectedMaterial());
                                }
                                return true;
                            }
                        }

                    }
                }
            }
        }
        return false;
    }

    public boolean selectMaterial(MaterialEntity entity) {
        return selectMaterial(entity, false);
    }

    /**
     * Does nothing when entity is null or already selected by id. It first looks in the adapter
     * for the entity's sub category (or the shared one); failing that, it scans every adapter.
     * When used is true, a downloaded online material not yet used is marked used through
     * MaterialCenterHelper and its row is refreshed. Only the first path does this marking.
     */
    public boolean selectMaterial(MaterialEntity entity, boolean used) {
        boolean selected = false;
        MaterialEntity selectedMaterial = getSelectedMaterial();

        if (entity != null && (selectedMaterial == null || selectedMaterial.getMaterialId() != entity.getMaterialId())) {
            MaterialAdapter<?> ritem = panels.materialAdaptersById.get(
                panels.dirty ? 9889100L : entity.getSubCategoryId());
            int position = -1;
            long materialId = entity.getMaterialId();
            MaterialAdapter<?> previousAdapter = panels.materialAdaptersById.get(!panels.dirty ? subCategoryId : 9889100L);

            if (ritem != null) {
                position = MaterialAdapter.indexOfMaterial(ritem.getEntries(), materialId, false);
                if (ritem.isValidPosition(position)) {
                    // When the selection moves to another adapter, the previous one gets
                    // notifications back on so it can redraw without its selection.
                    if (previousAdapter != null && !previousAdapter.equals(ritem)) {
                        previousAdapter.setNotifyEnabled(true);
                    }
                    previousMaterialPosition = materialPosition;
                    // position becomes an adapter index that includes header rows.
                    // materialPosition stores it again without headers, so later arithmetic can
                    // add the headers back.
                    position += ritem.getHeaderCount();
                    selected = ritem.isValidPosition(position);
                    ritem.selectAt(position, true);
                    materialPosition = position - ritem.getHeaderCount();
                    if (materialPosition >= 0 && materialPosition < ritem.getMaterials().size()) {
                        entity = ritem.getMaterials().get(materialPosition);
                        selection.set(entity);

                        if (used && entity.isOnline() &&
                            entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && !entity.hasUsed()) {
                            if (MaterialCenterHelper.markMaterialUsed(entity.getMaterialId())) {
                                entity.setHasUsed(true);
                                ritem.notifyItemChanged(position);
                            }
                        }
                    }
                    ritem.setNotifyEnabled(true);
                    return selected;
                }
            }

            // Fallback scan in map order: the first adapter holding the id is selected and true is
            // returned. Notifications of the found adapter are not re-enabled here, and no
            // used-marking happens.
            for (int idx = 0; idx < panels.materialAdaptersById.size(); idx++) {
                ritem = panels.materialAdaptersById.valueAt(idx);
                position = MaterialAdapter.indexOfMaterial(ritem.getEntries(), materialId, false);

                if (ritem.isValidPosition(position)) {
                    if (previousAdapter != null && !previousAdapter.equals(ritem)) {
                        previousAdapter.setNotifyEnabled(true);
                    }
                    previousMaterialPosition = materialPosition;
                    ritem.selectAt(ritem.getHeaderCount() + position, true);
                    materialPosition = position;
                    if (materialPosition >= 0 && materialPosition < ritem.getMaterials().size()) {
                        selection.set(ritem.getMaterials().get(materialPosition));
                    }
                    return true;
                }
            }
        }
        return selected;
    }

    /**
     * Finds the row with this id in the current sub-category adapter and selects it unless it is
     * already shown. sameCategory is passed as true so that dirty mode does not move the material
     * list. It returns whether the id was found, whether or not a selection happened.
     */
    public boolean selectSubCategoryById(long subCategoryId) {
        boolean found = false;
        if (panels.adapter != null) {
            List<SubCategoryEntity> entities = panels.adapter.getEntries();
            if (entities != null) {
                int position = -1;
                for (int idx = 0; idx < entities.size(); idx++) {
                    SubCategoryEntity sub = entities.get(idx);
                    if (sub != null && sub.getSubCategoryId() == subCategoryId) {
                        position = idx;
                        found = true;
                        break;
                    }
                }
                if (position >= 0 && subCategoryId != this.categoryId) {
                    selectSubCategoryAt(position, false, false, true);
                }
                return found;
            }
        }
        return found;
    }

    public boolean selectByIndex(int x, int y) {
        // Acts only when panels.offsetY is 1 and panels.offsetX is 1 or 2. offsetX 1 uses x and
        // offsetX 2 uses y; the chosen index goes through getMaterialIdAt to pick a sub category.
        if (panels.offsetY == 1 && panels.offsetX != 0) {
            if (panels.offsetX == 1) {
                return selectSubCategoryById(getMaterialIdAt(x));
            } else if (panels.offsetX == 2) {
                return selectSubCategoryById(getMaterialIdAt(y));
            }
        }
        return false;
    }

    public boolean selectAdjacent(boolean reverse) {
        // In per-sub-category mode, when the selection lies in a sub category other than the one
        // shown, the scan starts outside the shown list. With reverse it starts at -1 and walks up
        // from 0; otherwise it starts at the list size and walks down. In the other cases it walks
        // from materialPosition, and dirty mode then scrolls at once.
        boolean result = false;
        if (panels.materialAdapter != null && (panels.materialAdapter.getEntries() != null)) {
            if (subCategoryId != categoryId && !panels.dirty) {
                int count = getSubCategory().getMaterials().size();
                if (reverse) {
                    result = selectNeighbour(-1, false, true, false);
                } else {
                    result = selectNeighbour(count, true, true, false);
                }
            } else {
                result = selectNeighbour(materialPosition, !reverse, true, false);
            }
        }
        if (result && panels.dirty) {
            scrollMaterialList(true, false);
        }
        return result;
    }

    /**
     * Walks from position (excluded) toward lower indices when backward is true, and toward higher
     * ones otherwise. It selects the first material that is local, or downloaded and
     * version-supported, and also selectable and prepared. When the list runs out and
     * skipNonPrepared is true, it moves to the neighbouring sub category, wrapping at either end,
     * and recurses from that sub category's far end. It returns false when nothing is selected to
     * begin with.
     */
    public boolean selectNeighbour(int position, boolean backward, boolean skipNonPrepared,
        boolean force) {
        if (panels.materialAdapter == null || selection.get() == null) {
            return false;
        }
        int count;
        MaterialEntity entity;
        SubCategoryEntity subCategoryEntity;

        if (backward) {
            int i;
            // Example: from position 5 the loop tries 4, 3, 2, 1 and 0.
            for (i = 1; position - i >= 0; i++) {
                entity = getMaterialAt(position - i);

                if (entity != null && (!entity.isOnline()
                    || (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED &&
                        UpdateController.isVersionSupported(entity))) && isSelectable(entity) && MaterialHelper.isPrepared(entity)) {
                    return selectMaterialAt(position - i, force, true);
                }
            }
            // When the loop ends without returning, position - i is always below zero, so only
            // skipNonPrepared decides whether to look further.
            if (position - i < 0 && skipNonPrepared) { //列内没找到（前）
                // With at most one sub category, the current list is rescanned downward from its
                // end. skipNonPrepared is false on that call, so it cannot wrap again.
                if ((panels.adapter == null || panels.adapter.getCount() <= 1) && panels.materialAdapter != null) {
                    return selectNeighbour(panels.materialAdapter.getCount(), true, false, true);
                }
                int nsubCatPos;
                int csubCatSize = panels.adapter != null ? panels.adapter.getCount() : 0;//相邻分类下标,当前分类大小
                // Steps to the previous sub category. In dirty mode getGlobalPosition turns that
                // sub category's end into an index in the shared list, so the recursive scan
                // starts just past its last material.
                if (csubCatSize > 0 && (categoryPosition - 1) >= 0) {
                    nsubCatPos = categoryPosition - 1;
                    if (selectSubCategoryAt(nsubCatPos, force, false)) {
                        subCategoryEntity = getSubCategory();
                        if (subCategoryEntity != null && (subCategoryEntity.getMaterials() != null)) {
                            count = subCategoryEntity.getMaterials().size();
                            if (panels.dirty) {
                                if (count > 0 && selectNeighbour(panels.materialAdapter.getGlobalPosition(subCategoryEntity, count), true, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (count > 0 && selectNeighbour(count, true, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                } else if (csubCatSize > 0 && (categoryPosition - 1) < 0) {
                    nsubCatPos = csubCatSize - 1;
                    if (selectSubCategoryAt(nsubCatPos, true, false)) {
                        subCategoryEntity = getSubCategory();
                        if (subCategoryEntity != null && (subCategoryEntity.getMaterials() != null)) {
                            count = subCategoryEntity.getMaterials().size();
                            if (panels.dirty) {
                                if (count > 0 && selectNeighbour(panels.materialAdapter.getGlobalPosition(subCategoryEntity, count), true, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (count > 0 && selectNeighbour(count, true, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        } else {
            int i;

            // The forward scan is bounded by getEntries().size() of the current material adapter.
            for (i = 1; i + position < panels.materialAdapter.getEntries().size(); i++) {
                entity = getMaterialAt(position + i);

                if (entity != null && (!entity.isOnline() || (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED &&
                    UpdateController.isVersionSupported(entity))) &&
                    isSelectable(entity) && MaterialHelper.isPrepared(entity)) {
                    return selectMaterialAt(position + i, force, true);
                }
            }

            // Mirrors the backward case. With at most one sub category the list is rescanned from
            // index 0 without further wrapping; otherwise the next sub category is tried from its
            // start, wrapping to the first after the last.
            if ((i + position) >= panels.materialAdapter.getEntries().size() && skipNonPrepared) { //列内没找到（后）
                if ((panels.adapter == null || panels.adapter.getCount() <= 1) && panels.materialAdapter != null) {
                    return selectNeighbour(-1, false, false, true);
                }
                int subCategoryPosition;
                int csubCatSize = panels.adapter != null ? panels.adapter.getCount() : 0;//相邻分类下标，当前分类大小
                if (csubCatSize > 0 && (categoryPosition + 1) <= csubCatSize - 1) {
                    subCategoryPosition = categoryPosition + 1;
                    if (selectSubCategoryAt(subCategoryPosition, force, false)) {
                        subCategoryEntity = getSubCategory();
                        if (subCategoryEntity != null && (subCategoryEntity.getMaterials() != null)) {
                            count = subCategoryEntity.getMaterials().size();
                            if (panels.dirty) {
                                if (count > 0 && selectNeighbour(panels.materialAdapter.getGlobalPosition(subCategoryEntity, -1), false, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (count > 0 && selectNeighbour(-1, false, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                } else if (csubCatSize > 0 && (categoryPosition + 1) > csubCatSize - 1) {
                    subCategoryPosition = 0;
                    if (selectSubCategoryAt(subCategoryPosition, true, false)) {
                        subCategoryEntity = getSubCategory();
                        if (subCategoryEntity != null && (subCategoryEntity.getMaterials() != null)) {
                            count = subCategoryEntity.getMaterials().size();
                            if (panels.dirty) {
                                if (count > 0 && selectNeighbour(panels.materialAdapter.getGlobalPosition(subCategoryEntity, -1), false, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (count > 0 && selectNeighbour(-1, false, true, true)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean switchCategory(Category category, boolean force) {
        // Returns false without change when there is no adapter map, no sub module or the category
        // is already current. It also returns true when the category is not among the sub module's
        // types, again without any change.
        if (panels.adaptersById == null || category.equals(this.category) || subModule == null) {
            return false;
        }

        for (Category ctg : subModule.getSubCategoryTypes()) {
            if (ctg != null && ctg.equals(category)) {
                if (panels.adapter != null) {
                    // The outgoing adapter keeps notifications on only while a list view exists to
                    // show them.
                    panels.adapter.setNotifyEnabled(panels.recyclerView != null);
                }
                panels.adapter = panels.adaptersById.get(ctg.getCategoryId());

                if (panels.recyclerView != null && (panels.recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    // The scroll state of the outgoing category is saved under its own id before
                    // the swap. The incoming category restores its saved state, or starts at the
                    // top when it has none.
                    categoryScrollStates.put(this.category.getCategoryId(), panels.recyclerView.getLayoutManager().onSaveInstanceState());
                    panels.recyclerView.swapAdapter(panels.adapter, true);

                    if (categoryScrollStates.get(ctg.getCategoryId()) != null) {
                        panels.recyclerView.getLayoutManager().onRestoreInstanceState(categoryScrollStates.get(ctg.getCategoryId()));
                    } else {
                        panels.recyclerView.scrollToPosition(0);
                    }
                }
                this.category = ctg;
                // A new category always starts on its first sub category, without a smooth scroll.
                selectSubCategoryAt(0, false, false);
                return true;

            }
        }
        return true;
    }

    /**
     * sid is looked up as a sub-category id and mid as a material id. When both are positive,
     * differ from the current pair and are found, the ids are stored, the host rebuilds the owning
     * category's list and the views are re-attached and scrolled on the UI thread. The owning
     * category's adapter must be in panels.adaptersById. If neither id changes, the current
     * selection is returned.
     */
    public MaterialEntity selectMaterialById(long sid, long mid) {
        MaterialEntity entity;
        if (sid > 0 && mid > 0 && (categoryId != sid || materialId != mid)) {
            SubCategoryEntity sub = findSubCategoryById(sid);
            entity = findMaterialById(mid);
            // If only the material is found, it is returned without changing any selection state.
            if (sub != null && entity != null) {
                materialId = mid;
                categoryId = sid;
                subCategoryId = entity.getSubCategoryId();
                long ctgId = sub.getCategoryId();
                host.updateShowList(false, ctgId, panels.adaptersById.get(ctgId).getSubCategories());
                uiHandler.runOnUi(() -> {
                    refreshAdapters(true);
                    if (panels.detailRecyclerView != null && panels.materialAdapter != null) {
                        int position = materialPosition + panels.materialAdapter.getHeaderCount();
                        if (position >= getPreloadCount()) {
                            panels.detailRecyclerView.scrollToPosition(position - Math.min(getPreloadCount(), 1));
                        }
                    }
                });
            }
        } else {
            entity = selection.get();
        }
        return entity;
    }

    public boolean selectSubCategoryAt(int position, boolean scroll, boolean select) {
        return selectSubCategoryAt(position, scroll, select, false);
    }

    /**
     * Selects the sub-category row at position and points the material list at it. In dirty mode,
     * unless sameCategory is set, the shared list scrolls to the start of that sub category's
     * range. Otherwise the sub category's own adapter is swapped in, with its scroll state
     * restored. categoryId is updated last.
     */
    protected boolean selectSubCategoryAt(int position, boolean scroll, boolean select, boolean sameCategory) {
        if (panels.adapter == null || (panels.adapter.getEntries() == null)) {
            Debug.e("MTMaterialSelector", "Category adapter is null or empty");
            return false;
        } else if (!panels.adapter.isValidPosition(position)) {
            Debug.e("MTMaterialSelector", "Position not valid for a category getSelector");
            return false;
        }
        subCategory = panels.adapter.getEntries().get(position);
        // The new badge is cleared only when select is true and MaterialCenterHelper reports that
        // the flag changed.
        if (select && MaterialCenterHelper.setSubCategoryNew(subCategory.getSubCategoryId(), false)) {
            subCategory.setNew(false);
            panels.adapter.notifyItemChanged(position);
        }
        lastCategoryPosition = categoryPosition;
        boolean result = panels.adapter.isValidPosition(position);
        panels.adapter.selectAt(position, true);
        categoryPosition = panels.adapter.getSelectedPosition();

        if (result) {
            if (panels.recyclerView != null) {
                if (scroll) {
                    panels.recyclerView.post(() -> RecyclerViewScrollHelper.smoothScrollToPosition(
                        (LinearLayoutManager) panels.recyclerView.getLayoutManager(), panels.recyclerView, position));
                } else {
                    try {
                        panels.recyclerView.post(() -> RecyclerViewScrollHelper.scrollToPosition(
                            panels.recyclerView.getLayoutManager(), panels.recyclerView, position));
                    } catch (Exception e) {
                        Debug.e("MTMaterialSelector", "Catch exception when scroll filter list recycler view.");
                    }
                }
            }
            long subCategoryId = subCategory.getSubCategoryId();
            if (panels.detailRecyclerView != null && (panels.detailRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                if (panels.dirty && panels.materialAdapter != null) {
                    if (!sameCategory) {
                        Interval pos = panels.materialAdapter.getRange(subCategory);
                        if (pos != null) {
                            int start = (Integer) pos.getLower();
                            // Example: for a range starting at 10 that contains materialPosition
                            // 12, the target is firstVisiblePosition when it is between 1 and the
                            // item count (say 8), otherwise 12. A range not containing the
                            // selection scrolls to 10.
                            boolean refresh = pos.contains(Integer.valueOf(materialPosition));
                            panels.detailRecyclerView.post(() -> {
                                RecyclerView recyclerView = panels.detailRecyclerView;
                                int target = start;
                                if (refresh) {
                                    if (firstVisiblePosition > 0 && firstVisiblePosition < panels.materialAdapter.getItemCount()) {
                                        target = firstVisiblePosition;
                                    } else {
                                        target = materialPosition;
                                    }
                                }
                                recyclerView.scrollToPosition(target);
                            });
                        }
                    }
                } else {
                    // Saved under categoryId, which still holds the outgoing sub-category id at
                    // this point. The assignment at the end of the method must stay after this
                    // save.
                    subCategoryScrollStates.put(categoryId, panels.detailRecyclerView.getLayoutManager().onSaveInstanceState());
                    panels.materialAdapter = panels.materialAdaptersById.get(subCategoryId);
                    panels.detailRecyclerView.swapAdapter(panels.materialAdapter, true);

                    if (subCategoryScrollStates.get(subCategoryId) != null) {
                        panels.detailRecyclerView.getLayoutManager().onRestoreInstanceState(subCategoryScrollStates.get(subCategoryId));
                    } else {
                        panels.detailRecyclerView.post(() -> panels.detailRecyclerView.scrollToPosition(0));
                    }
                }
            }
            categoryId = subCategoryId;
        }
        return result;
    }

    /**
     * position is a material index without header rows. Notifications come back on for the adapter
     * of a selection in another sub category, and subCategoryId is then aligned with the shown
     * one. The selection is stored through the four-argument set and announced with dispatchChange
     * only when the row turns out valid. With runnable, side effects follow: syncing the
     * sub-category list in dirty mode, clearing the new badge and marking the material used.
     */
    public boolean selectMaterialAt(int position, boolean rescroll, boolean runnable) {
        boolean result = false;
        if (subCategoryId != categoryId) {
            if (panels.materialAdaptersById.get(subCategoryId) != null) {
                panels.materialAdaptersById.get(subCategoryId).setNotifyEnabled(true);
            }
        } else {
            lastCategoryPosition = categoryPosition;
        }
        subCategoryId = categoryId;

        if ((panels.materialAdapter == null) || (panels.materialAdapter.getEntries() == null)) {
            Debug.e("MTMaterialSelector", "Material adapter is null or empty");
            return false;
        } else if (!panels.materialAdapter.isValidPosition(position)) {
            Debug.e("MTMaterialSelector", "Position not valid for a material getSelector");
            return false;
        }
        try {
            selection.set(panels.materialAdapter.getEntries().get(position), false, false, false);
        } catch (IndexOutOfBoundsException e) {
            Debug.e("MTMaterialSelector", e);
            return result;
        }
        MaterialEntity selectedMaterial = selection.get();

        if (runnable && (selectedMaterial != null)) {
            long subCategoryId = selectedMaterial.getSubCategoryId();
            // In dirty mode the material may belong to a sub category other than the highlighted
            // one, so the sub-category list is moved to match it.
            if (panels.dirty) {
                selectSubCategoryById(subCategoryId);
            }

            if (selectedMaterial.isNew() && MaterialCenterHelper.setSubCategoryNew(subCategoryId, false)) {
                SubCategoryEntity subCategoryEntity = panels.materialAdapter.getSubCategory(selectedMaterial);
                if (subCategoryEntity != null) {
                    subCategoryEntity.setNew(false);
                }
                if (panels.adapter != null) {
                    panels.adapter.notifyItemChanged(categoryPosition);
                }
            }

            // Only online, downloaded materials that are not yet used are marked, and the row is
            // refreshed only when MaterialCenterHelper confirms the mark.
            if (selectedMaterial.isOnline() && selectedMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && !selectedMaterial.hasUsed()) {
                if (MaterialCenterHelper.markMaterialUsed(selectedMaterial.getMaterialId())) {
                    selectedMaterial.setHasUsed(true);
                    panels.materialAdapter.notifyItemChanged(panels.materialAdapter.getHeaderCount() + position);
                }
            }
        }
        previousMaterialPosition = materialPosition;
        result = panels.materialAdapter.isValidPosition(panels.materialAdapter.getHeaderCount() + position);
        panels.materialAdapter.selectAt(panels.materialAdapter.getHeaderCount() + position, true);
        materialPosition = position;
        if (result && panels.detailRecyclerView != null) {
            RecyclerView.LayoutManager manager = panels.detailRecyclerView.getLayoutManager();

            int firstVisible = 0;
            int lastVisible = 0;

            if (manager instanceof LinearLayoutManager) {
                firstVisible = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                firstVisiblePosition = firstVisible;
            }

            position = materialPosition + panels.materialAdapter.getHeaderCount();
            // Example with one header row: material 6 is adapter row 7. With rows 3 to 9 visible
            // and rescroll false, the list jumps at once; otherwise it scrolls smoothly.
            boolean visible = position >= firstVisible && position <= lastVisible;

            scrollMaterialList(visible && !rescroll, runnable);
            pendingEntity = null;
        }
        if (result) {
            selection.dispatchChange();
        }
        return result;
    }

    /**
     * Scrolls the material list to materialPosition plus the header count, 50 ms later. instantly
     * jumps without animation. markItemAsUsed scrolls smoothly to the exact row. Otherwise the
     * list scrolls smoothly to one row before the target, and only when the target is at least
     * getPreloadCount(). panels.materialAdapter must be non-null whenever the detail list exists.
     */
    public void scrollMaterialList(boolean instantly, boolean markItemAsUsed) {
        if (panels.detailRecyclerView != null) {
            int position = materialPosition + panels.materialAdapter.getHeaderCount();

            if (instantly) {
                try {
                    panels.detailRecyclerView.postDelayed(() -> RecyclerViewScrollHelper.scrollToPosition(
                        panels.detailRecyclerView.getLayoutManager(), panels.detailRecyclerView, position), 50);
                } catch (Exception e) {
                    Debug.e("MTMaterialSelector", "Catch exception when scroll material list recycler view.");
                }
            } else if (markItemAsUsed) {
                panels.detailRecyclerView.postDelayed(() -> RecyclerViewScrollHelper.smoothScrollToPosition(
                    panels.detailRecyclerView.getLayoutManager(), panels.detailRecyclerView, position), 50);
            } else if (position >= getPreloadCount()) {
                panels.detailRecyclerView.postDelayed(() -> RecyclerViewScrollHelper.smoothScrollToPosition(
                    panels.detailRecyclerView.getLayoutManager(), panels.detailRecyclerView,
                    position - Math.min(getPreloadCount(), 1)), 50);
            }
        }
    }

    @Override
    public void setPendingEntity(MaterialEntity entity, Runnable runnable) {
        pendingEntity = entity;

        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onMaterialUpdated(long subcategoryId, MaterialEntity entity) {
        if (entity != null && entity.equals(pendingEntity) &&
            entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                && listener != null && listener.isEnabled()) {
            uiHandler.runOnUi(() -> {
                if (entity.initExtraFieldsIfNeed()) {
                    if (selectionEnabled && (panels.locked || (subCategory != null && entity.getCategoryId() == subCategory.getCategoryId()))) {
                        selectMaterial(entity, true);
                        listener.isMaterialEnabled(entity);
                    }
                    pendingEntity = null;
                }
            });
        }
    }

    /**
     * Only gates the automatic selection in onMaterialUpdated; explicit select calls ignore it.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }
}
