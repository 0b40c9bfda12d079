/*
 * Base fragment for a material list screen, driving the selection, downloads, redirects and
 * preview images of one sub-module. onCreate resolves the sub-module from the arguments, restores
 * or seeds the selected category, sub-category and material in a presenter built by the subclass,
 * and copies display flags into materialViewModel. onViewCreated then checks that the subclass has
 * assigned the views those flags require, wires scrolling and quick-scroll handling, and creates a
 * fresh download controller, limit-tips helper and store listener for the sub-module. Store
 * callbacks are forwarded to the presenter, redirects select a material from ids, and item clicks
 * run category actions, start a download or select the material. loadPreviewWithProgress picks a
 * thumbnail file, a remote preview URL or an asset path from the material's state.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.framework.R;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialStore;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks;
import com.renvozo.meitupic.materialcenter.contract.ActivityHost;
import com.renvozo.meitupic.materialcenter.contract.AdapterFactory;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.defaults.EmptyListener;
import com.renvozo.meitupic.materialcenter.defaults.NullFilter;
import com.renvozo.meitupic.materialcenter.update.UpdateController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 素材列表页基类：解析参数、维护选中状态、处理下载与跳转，并加载素材预览图。
 */
public abstract class MaterialBaseFragment
        extends Fragment
        implements RedirectCallbacks.RedirectListener,
        MaterialDownloadController.DownloadListener,
        AdapterFactory,
        ActivityHost,
        MaterialDataManager.MaterialDataListener {

    /**
     * Obtained once, when the class is initialised, from AbsUIController; being static, every
     * instance shares the same value.
     */
    public static final int uniqueMessageWhat = AbsUIController.allocateUniqueMessageWhat();
    /**
     * Set only in onViewCreated, and only when subModule is known, so it is null before the first
     * view exists. getMaterialCore dereferences it without a check and must not be called earlier.
     */
    private MaterialStore materialStore;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Resolved from long_arg_key_involved_sub_module by readSubModuleArguments or
     * getMaterialPresenter. Whenever the fragment has arguments, onCreate throws rather than leave
     * it null.
     */
    protected SubModule subModule;

    /**
     * Passed with subModule to AbsRedirectModuleActivity.matchesModules; stays null when the
     * argument is absent. Each entry is looked up by id in the same order as the argument array.
     */
    protected SubModule[] exclusiveSubModules;

    /**
     * Created lazily in onViewCreated and installed as the presenter's listener; null until then.
     */
    MaterialChecker selectionFilter;

    /**
     * Created by whichever of restoreSelectionState or getMaterialPresenter runs first; every
     * later call reuses it.
     */
    MaterialSelector materialPresenter;

    /**
     * Holds the parsed argument flags, the views a subclass must assign before onViewCreated, and
     * the scroll state written by the list's scroll listener.
     */
    public final LimitTipsState materialViewModel = new LimitTipsState();

    /**
     * Set after an auto-apply in updateShowList. While it is true, a later update that changes the
     * list content skips auto-apply, so a selection that was accepted is not re-applied on every
     * refresh.
     */
    boolean materialSelectionSticky = false;

    /**
     * Options this fragment subscribed to through addUiListener, kept so onDestroy can unsubscribe
     * from each. As a set, adding the same option twice stores it once.
     */
    protected final Set<Option> uiListeners = new HashSet<>();


    private CategoryActionHandler categoryActions;

    private MaterialActionListener actionListener;

    /**
     * 下载控制器
     */
    private MaterialDownloadController downloadController;

    /**
     * Rebuilt in onViewCreated for each view; it is null before that, which is why the redirect
     * and click paths check it.
     */
    private LimitTipsHelper selectionTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Order matters: subModule and exclusiveSubModules must be known before
        // restoreSelectionState, whose redirect check passes them to matchesModules, and that
        // method also creates the presenter.
        readSubModuleArguments(bundle);
        restoreSelectionState(savedInstanceState, bundle);
        readMaterialArguments(bundle);
        // EmptyListener unless a subclass overrides createActionListener.
        actionListener = createActionListener();
    }


    /**
     * A null bundle sets nothing and throws nothing. An id of zero or less leaves subModule as it
     * is, so a value already set through getMaterialPresenter survives; only a missing result
     * throws.
     */
    protected void readSubModuleArguments(Bundle bundle) {
        if (bundle != null) {
            long subModuleId = bundle.getLong("long_arg_key_involved_sub_module");
            if (subModuleId > 0) {
                subModule = SubModule.getSubModule(subModuleId);
            }
            if (subModule == null) {
                throw new IllegalStateException("A SubModule id must be specified in fragment arguments " +
                        "to make a material fragment work.");
            }

            // The resulting array has the same length as the id array, with one getSubModule
            // lookup per id.
            long[] exclusiveSubModuleIds = bundle.getLongArray("long_arg_key_exclusive_sub_modules");
            if (exclusiveSubModuleIds != null) {
                exclusiveSubModules = new SubModule[exclusiveSubModuleIds.length];
                for (int i = 0; i < exclusiveSubModuleIds.length; i++) {
                    exclusiveSubModules[i] = SubModule.getSubModule(exclusiveSubModuleIds[i]);
                }
            }
        }
    }

    /**
     * Copies the arguments into the view model, using the same defaults whether the bundle is null
     * or a key is simply absent. The null-bundle branch leaves selectedPositions untouched.
     */
    private void readMaterialArguments(Bundle bundle) {
        if (bundle != null) {
            // A random UUID by default, so each fragment gets its own store case unless the caller
            // passes a shared id.
            materialViewModel.key = bundle.getString("string_arg_key_material_store_case_id", UUID.randomUUID().toString());
            materialViewModel.autoApply = bundle.getBoolean("boolean_arg_key_auto_apply", true);
            materialViewModel.visible = bundle.getBoolean("arg_key_fetch_material_silently", true);
            materialViewModel.dirty = bundle.getBoolean("arg_key_material_use_single_list", false);
            materialViewModel.locked = bundle.getBoolean("arg_key_select_materials_in_all_categories", false);
            // Category ids are appended to selectedPositions; a missing list adds nothing.
            ArrayList<Integer> intList = bundle.getIntegerArrayList("arg_key_categories_id_involved");
            if (intList != null) {
                materialViewModel.selectedPositions.addAll(intList);
            }
            // 跨所有分类选择素材时强制使用单一列表
            if (materialViewModel.locked) {
                materialViewModel.dirty = true;
            }
            // scrolling makes updateShowList reset the selection to presenter defaults when data
            // arrives from cache.
            materialViewModel.scrolling = bundle.getBoolean("arg_key_resolve_initial_material_lazy", false);
            // expanded is handed to the download controller as its non-wifi download permission.
            materialViewModel.expanded = bundle.getBoolean("arg_key_download_on_non_wifi", false);
            // hidden requires tipsView in onViewCreated and makes it a quick-scroll-to-end button.
            materialViewModel.hidden = bundle.getBoolean("arg_key_support_quick_scroll_end", false);
            materialViewModel.animateEnabled = bundle.getBoolean("arg_key_animate_materials_prepared", true);
            materialViewModel.pending = bundle.getBoolean("arg_key_initial_visibility_independent", false);
            // tipsEnabled and recyclerEnabled decide which recycler views onViewCreated insists
            // on.
            materialViewModel.tipsEnabled = bundle.getBoolean("boolean_arg_key_has_material_list_ui", true);
            materialViewModel.recyclerEnabled = bundle.getBoolean("boolean_arg_key_has_subcategory_list_ui", true);
        } else {
            materialViewModel.key = UUID.randomUUID().toString();
            materialViewModel.autoApply = true;
            materialViewModel.visible = true;
            materialViewModel.dirty = false;
            materialViewModel.locked = false;
            materialViewModel.scrolling = false;
            materialViewModel.expanded = false;
            materialViewModel.hidden = false;
            materialViewModel.animateEnabled = true;
            materialViewModel.pending = false;
            materialViewModel.tipsEnabled = true;
            materialViewModel.recyclerEnabled = true;
        }
    }

    /**
     * Called once, from onViewCreated, when subModule is set and no filter exists yet.
     */
    public abstract MaterialChecker createSelectionFilter();


    /**
     * Saved state takes precedence over arguments. A presenter that does not exist yet is created
     * here, so it is present for the rest of onCreate and for onSaveInstanceState.
     */
    protected void restoreSelectionState(Bundle savedInstanceState, Bundle argBundle) {

        if (materialPresenter == null) {
            materialPresenter = createMaterialPresenter();
        }

        // 恢复分类、子分类及选中素材
        if (savedInstanceState != null) {
            // Reads the value onSaveInstanceState wrote from getCategoryId, falling back to the
            // presenter's default category id.
            long categoryId =
                    savedInstanceState.getLong("state_key_subcategory_id_of_selected_subcategory",
                            materialPresenter.getDefaultCategoryId());

            materialPresenter.setCategoryId(categoryId);

            // Reads the value saved from getSubCategoryId; the fallback is also
            // getDefaultCategoryId.
            long subCategoryId =
                    savedInstanceState.getLong("state_key_subcategory_id_of_selected_material",
                            materialPresenter.getDefaultCategoryId());
            materialPresenter.setSubCategoryId(subCategoryId);

            // The Category object is resolved from the restored category id through
            // getCategoryBySubCategory.
            materialPresenter.setCategory(Category.getCategoryBySubCategory(categoryId));

            // If no material id was saved, the fallback is getDefaultSubCategoryIdFor the restored
            // sub-category id.
            long materialId =
                    savedInstanceState.getLong("state_key_material_id_of_selected_material",
                            materialPresenter.getDefaultSubCategoryIdFor(materialPresenter.getSubCategoryId()));
            materialPresenter.setMaterialId(materialId);
        } else {

            // On first creation a single id, taken from the argument or the presenter default, is
            // used as both the sub-category id and the category id.
            long subCategoryId = argBundle != null ?
                    argBundle.getLong("arg_key_initial_selected_subcategory_id",
                            materialPresenter.getDefaultCategoryId()) :
                    materialPresenter.getDefaultCategoryId();

            materialPresenter.setSubCategoryId(subCategoryId);
            materialPresenter.setCategoryId(subCategoryId);
            materialPresenter.setCategory(Category.getCategoryBySubCategory(subCategoryId));

            // Default material for that id, used only when the argument supplies no material id.
            long initMaterialId = materialPresenter.getDefaultSubCategoryIdFor(subCategoryId);
            // A matching redirect activity takes priority over the arguments; -1 leaves the choice
            // to doMaterialRedirect.
            if (getActivity() instanceof AbsRedirectModuleActivity
                    && ((AbsRedirectModuleActivity) getActivity()).matchesModules(subModule, exclusiveSubModules)) {
                // 由跳转决定选中项，初始不选中素材
                materialPresenter.setMaterialId(-1);
            } else if (argBundle != null && argBundle.getBoolean("arg_key_select_nothing_on_init")) {
                materialPresenter.setMaterialId(-1);
            } else {
                // Otherwise arg_key_initial_selected_material_id is used, falling back to
                // initMaterialId.
                materialPresenter.setMaterialId(argBundle != null
                        ? argBundle.getLong("arg_key_initial_selected_material_id", initMaterialId)
                        : initMaterialId);
            }
        }
    }

    /**
     * Passes the presenter's selected material to the filter's isMaterialEnabled; does nothing
     * until onViewCreated has created the filter.
     */
    public void notifyMaterialSelection() {
        if (selectionFilter != null) {
            selectionFilter.isMaterialEnabled(materialPresenter.getSelectedMaterial());
        }
    }

    /**
     * Invoked at most once per instance, from restoreSelectionState or getMaterialPresenter.
     */
    public abstract MaterialSelector createMaterialPresenter();

    /**
     * Arms reportNewMaterials. No method in this class clears the flag afterwards.
     */
    public void requestNewMaterialReport() {
        newMaterialReportRequested = true;
    }

    private boolean newMaterialReportRequested;

    public boolean isNewMaterialReportRequested() {
        return newMaterialReportRequested;
    }

    /**
     * 清除当前子分类中素材的“新”标记
     */
    protected void reportNewMaterials() {
        // Runs only when requested and a sub-category is selected. Only materials flagged new are
        // collected: 5 materials with 2 flagged produce one clearNewForIdList call with 2 ids, and
        // none flagged produce no call.
        if (newMaterialReportRequested && materialPresenter.getSubCategory() != null) {
            List<MaterialEntity> list = materialPresenter.getSubCategory().getMaterials();
            if (list != null) {
                List<Long> ids = new ArrayList<>();
                for (MaterialEntity entity : list) {
                    if (entity.isMaterialCenterNew()) {
                        ids.add(entity.getMaterialId());
                    }
                }
                if (ids.size() > 0) {
                    MaterialCenterHelper.clearNewForIdList(ids);
                }
            }
        }
    }

    /**
     * Subscribes only when the option is non-null and this fragment implements
     * Option.OptionListener; otherwise nothing changes. Returns this so calls can be chained.
     */
    public MaterialBaseFragment addUiListener(Option option) {
        if (option != null && this instanceof Option.OptionListener) {
            option.addListener((Option.OptionListener) this);
            uiListeners.add(option);
        }
        return this;
    }

    /**
     * The three keys match the ones restoreSelectionState reads; the presenter exists because
     * onCreate created it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("state_key_subcategory_id_of_selected_subcategory", materialPresenter.getCategoryId());
        outState.putLong("state_key_subcategory_id_of_selected_material", materialPresenter.getSubCategoryId());
        outState.putLong("state_key_material_id_of_selected_material", materialPresenter.getMaterialId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must assign detailRecyclerView before calling super.onViewCreated unless
        // tipsEnabled was turned off through boolean_arg_key_has_material_list_ui.
        if (materialViewModel.tipsEnabled && materialViewModel.detailRecyclerView == null) {
            throw new IllegalStateException("If the module has material list ui, make sure field 'materialRecyclerView' of materialViewModel initialized before Fragment#onViewCreated call. Otherwise, explicitly declare that you don't need material list ui by setting Fragment argument: boolean_arg_key_has_material_list_ui to false.");
        }
        // The same rule for recyclerView when recyclerEnabled is on
        // (boolean_arg_key_has_subcategory_list_ui).
        if (materialViewModel.recyclerEnabled && materialViewModel.recyclerView == null) {
            throw new IllegalStateException("If the module has material subcategory list ui, Make sure field 'subCategoryRecyclerView' of materialViewModel initialized before Fragment#onViewCreated call. Otherwise, explicitly declare that you don't need subcategory list ui by setting Fragment argument: boolean_arg_key_has_subcategory_list_ui to false.");
        }

        // When hidden is on, tipsView must already be assigned or this throws.
        if (materialViewModel.hidden) {
            if (materialViewModel.tipsView == null) {
                throw new IllegalStateException("\u6307\u5b9a\u4e86\u652f\u6301\u5feb\u901f\u6ed1\u52a8\u5230\u5c3e\u90e8\u4f46\u662f\u6ca1\u6709\u521d\u59cb\u5316\u5feb\u901f\u6ed1\u52a8\u7684\u89c6\u56fe");
            }
            // 点击后滚动到列表末尾并隐藏快速滑动视图
            materialViewModel.tipsView.setOnClickListener(v -> {
                // Jumps to the last adapter index, so an adapter of 20 items scrolls to position
                // 19. The pending hideRunnable is removed so it cannot act on the view after it
                // has been hidden here.
                if (materialViewModel.detailRecyclerView != null) {
                    materialViewModel.detailRecyclerView.scrollToPosition(
                            materialViewModel.detailRecyclerView.getAdapter().getItemCount() - 1);
                    materialViewModel.tipsView.removeCallbacks(materialViewModel.hideRunnable);
                    materialViewModel.tipsView.setVisibility(View.INVISIBLE);
                }
            });
        }

        if (materialViewModel.detailRecyclerView != null) {
            // Feeds scroll direction and state into the view model and reports the visible range
            // to the presenter.
            materialViewModel.detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // offsetY stores the raw RecyclerView scroll-state constant.
                    materialViewModel.offsetY = newState;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Idle resets the direction to 0 and hides the tips; dragging shows them,
                        // and settling changes neither.
                        materialViewModel.offsetX = 0;
                        materialViewModel.hideTips();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        materialViewModel.showTips();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only LinearLayoutManager and its subclasses are handled; any other manager
                    // gets no direction tracking or range reporting.
                    RecyclerView.LayoutManager lm = materialViewModel.detailRecyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                        // The delta along the list's own axis sets the direction, 1 for forward
                        // and 2 for backward. A zero delta keeps the previous value.
                        if (linearLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                            if (dx > 0) {
                                materialViewModel.offsetX = 1;
                            } else if (dx < 0) {
                                materialViewModel.offsetX = 2;
                            }
                        } else {
                            if (dy > 0) {
                                materialViewModel.offsetX = 1;
                            } else if (dy < 0) {
                                materialViewModel.offsetX = 2;
                            }
                        }
                        // Both positions are RecyclerView.NO_POSITION (-1) when the list shows no
                        // items.
                        getMaterialPresenter().selectByIndex(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
                    }
                }
            });
        }

        // subModule is null only when the fragment had no arguments; in that case no filter,
        // controller, tracker or store is set up.
        if (subModule != null) {

            if (selectionFilter == null) {
                selectionFilter = createSelectionFilter();
            }
            // Rebinds the filter on every view creation; the filter itself is built only once.
            materialPresenter.setListener(selectionFilter);

            if (categoryActions == null) {
                categoryActions = createCategoryActions();
            }

            // A new controller is created for each view. The previous one is detached and its
            // listeners are cleared here, and the last one in onDestroy.
            if (downloadController != null) {
                downloadController.detach(getActivity());
                downloadController.setResultListener(null);
                downloadController.setDownloadListener(null);
            }
            // The controller reports results to the presenter and download events to this
            // fragment, and non-wifi downloads follow the expanded flag.
            downloadController = new MaterialDownloadController(subModule);
            downloadController.setResultListener(materialPresenter);
            downloadController.setDownloadListener(this);
            downloadController.setDownloadOnNonWifi(materialViewModel.expanded);
            downloadController.attach(getActivity());
            selectionTracker = new LimitTipsHelper(materialViewModel);

            // The store is obtained for the sub-module and the case key from
            // readMaterialArguments; this fragment becomes its data listener until onDestroy.
            materialStore = MaterialStore.obtain(subModule, materialViewModel.key);
            materialStore.addListener(this);
        }
        materialViewModel.contentView = view;
        if (materialViewModel.detailRecyclerView != null) {
            // Removes item animations from the material list.
            materialViewModel.detailRecyclerView.setItemAnimator(null);
        }
        // The content starts invisible when animateEnabled is on and pending
        // (arg_key_initial_visibility_independent) is off.
        if (materialViewModel.animateEnabled && !materialViewModel.pending) {
            materialViewModel.contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Undoes onViewCreated and addUiListener: unsubscribes from each option, detaches the last
     * controller and clears its listeners, leaves the store, and disables presenter selection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this instanceof Option.OptionListener) {
            if (uiListeners.size() > 0) {
                for (Option uiOption : uiListeners) {
                    uiOption.removeListener((Option.OptionListener) this);
                }
            }
        }
        if (downloadController != null) {
            downloadController.detach(getActivity());
            downloadController.setResultListener(null);
            downloadController.setDownloadListener(null);
        }
        if (materialStore != null) {
            materialStore.removeListener(this);
        }
        setMaterialPresenterVisible(false);
    }

    public final SubModule getSubModule() {
        return subModule;
    }

    /**
     * @return 动作监听器，可能为null
     */
    protected final MaterialActionListener getActionListener() {
        return actionListener;
    }

    /**
     * 通过{@link MaterialStore}获取当前的素材库
     */
    public final MaterialDataManager getMaterialCore() {
        // Requires onViewCreated to have obtained the store; see materialStore.
        return materialStore.getMaterialCore();
    }

    /**
     * Lazily created and shared with onViewCreated, so both paths use the same handler.
     */
    public final CategoryActionHandler getCategoryActions() {
        if (categoryActions == null) {
            categoryActions = createCategoryActions();
        }
        return categoryActions;
    }

    /**
     * If the presenter is created here rather than in onCreate and has no sub-module, one is
     * resolved from the arguments, with missing arguments treated as id -1; an unresolved
     * sub-module throws as in readSubModuleArguments.
     */
    public final MaterialSelector getMaterialPresenter() {
        if (materialPresenter == null) {
            materialPresenter = createMaterialPresenter();
            if (materialPresenter.subModule == null) {
                long subModuleId = getArguments() != null ? getArguments().getLong("long_arg_key_involved_sub_module") : -1;
                if (subModuleId > 0) {
                    subModule = SubModule.getSubModule(subModuleId);
                }
                if (subModule == null) {
                    throw new IllegalStateException("A SubModule id must be specified in fragment arguments " +
                            "to make a material fragment work.");
                }
                materialPresenter.subModule = subModule;
            }
        }
        return materialPresenter;
    }

    /* 动作监听器，默认实现 */
    public MaterialActionListener createActionListener() {
        return new EmptyListener();
    }

    /**
     * 分类操作处理器，默认实现
     */
    public CategoryActionHandler createCategoryActions() {
        return new NullFilter();
    }


    @Override
    public MaterialAdapter createSubCategoryListAdapter(List<SubCategoryEntity> subCategoryEntities, int bottomBarMode) {
        throw new IllegalStateException("You are trying to use a null material adapter. " +
                "Do you forget to override instantiateMaterialAdapter ?");
    }


    @Override
    public boolean shouldShowLoading(boolean forceUpdate) {
        boolean shouldShow = materialPresenter.shouldShowLoading(forceUpdate);
        if (getActivity() instanceof CentralController && !getActivity().isFinishing()) {
            CentralController controller = (CentralController) getActivity();
            if (forceUpdate) {
                if (materialViewModel.visible) {
                    controller.waitFor(200L);
                } else {
                    controller.setInteractive(true);
                }
            } else {
                controller.setInteractive(false);
            }
            shouldShow = true;
        }
        return shouldShow;
    }

    @Override
    public void onShowListChanged(List<SubCategoryEntity> subCategories) {
    }

    @Override
    public boolean updateShowList(boolean fromCache, long categoryId, List<SubCategoryEntity> subCategories) {
        if (fromCache && materialViewModel.scrolling &&
                (!(getActivity() instanceof AbsRedirectModuleActivity) ||
                        !((AbsRedirectModuleActivity) getActivity()).matchesModules(subModule, exclusiveSubModules))) {
            final long id = materialPresenter.getDefaultSubCategoryId();
            materialPresenter.setSubCategoryId(id);
            materialPresenter.setCategoryId(id);
            materialPresenter.setCategory(Category.getCategoryBySubCategory(id));

            final long materialId = materialPresenter.getDefaultSubCategoryIdFor(id);

            materialPresenter.setMaterialId(materialId);

            Debug.d("MTMaterialBaseFragment", "## \u521d\u59cb\u7d20\u6750\u5206\u7c7b: " + id + " \u521d\u59cb\u7d20\u6750: " + materialId);
        }
        // The presenter applies the list and reports whether its content changed.
        boolean contentChanged = materialPresenter.updateShowList(fromCache, categoryId, subCategories);

        // Auto-apply needs a selected material, autoApply on, restored materials, and not both
        // sticky and changed content. For example, with sticky already true and changed content
        // nothing is re-applied, whereas unchanged content re-applies.
        if (fromCache || !contentChanged || materialPresenter.isMaterialsRestored()) {
            final MaterialEntity me = materialPresenter.getSelectedMaterial();
            if (me != null && materialViewModel.autoApply && !(materialSelectionSticky && contentChanged) && materialPresenter.isMaterialsRestored()) {
                runOnUi(() -> {
                    // The selection becomes sticky when the filter is disabled or accepts the
                    // material.
                    materialSelectionSticky = !selectionFilter.isEnabled() || selectionFilter.isMaterialEnabled(me);
                    // dirty, which locked forces on, also scrolls the material list to the
                    // selection.
                    if (materialViewModel.dirty) {
                        materialPresenter.scrollMaterialList(false, false);
                    }
                });
            }
        }

        return contentChanged;
    }

    /**
     * These data callbacks are forwarded unchanged to the presenter, which onCreate has already
     * created.
     */
    @Override
    public void onCategoryNewCount(Category category, int newCount) {
        materialPresenter.onCategoryNewCount(category, newCount);
    }

    @Override
    public void onDataLoaded(boolean changed) {
        materialPresenter.onDataLoaded(changed);
    }

    @Override
    public void onSubCategoryAdded(long cid, long sid, int position, SubCategoryEntity entity) {
        materialPresenter.onSubCategoryAdded(cid, sid, position, entity);
    }

    @Override
    public void onSubCategoryRefreshed(long cid, long sid, int position, SubCategoryEntity entity) {
        materialPresenter.onSubCategoryRefreshed(cid, sid, position, entity);
    }

    @Override
    public void onSubCategoryRemoved(long cid, long sid, int position, SubCategoryEntity entity) {
        materialPresenter.onSubCategoryRemoved(cid, sid, position, entity);
    }

    @Override
    public void onMaterialRefreshed(long cid, int sid, int position, MaterialEntity entity) {
        materialPresenter.onMaterialRefreshed(cid, sid, position, entity);
    }

    @Override
    public void onMaterialAdded(long cid, int sid, int position, MaterialEntity entity) {
        materialPresenter.onMaterialAdded(cid, sid, position, entity);
    }

    @Override
    public void onMaterialRemoved(long cid, int sid, int position, MaterialEntity entity) {
        materialPresenter.onMaterialRemoved(cid, sid, position, entity);
    }

    @Override
    public void onMaterialUpdated(long mid, MaterialEntity entity) {
        materialPresenter.onMaterialUpdated(mid, entity);
    }

    @Override
    public void onError(int callId) {
        materialPresenter.onError(callId);
    }

    @Override
    public boolean doMaterialRedirect(long secondary, long[] materialIds) {
        Debug.d("MTMaterialBaseFragment", "## doMaterialRedirect: " + secondary + " material id: "
                + (materialIds != null && materialIds.length > 0 ? materialIds[0] : null));
        long first = 0;
        // With ids, one pass per id; without ids, one pass when secondary is positive and none
        // otherwise. For example, ids null and secondary 42 give one pass with material id 0.
        int count = materialIds != null ? materialIds.length : secondary > 0 ? 1 : 0;
        boolean selected = false;
        for (int i = 0; i < count; i++) {
            long materialId = materialIds != null && materialIds.length > 0 ? materialIds[i] : 0;
            // materialCore is null before onViewCreated obtains the store, so no entity or
            // category is found and such passes select nothing.
            MaterialDataManager materialCore = this.materialStore != null ? this.materialStore.getMaterialCore() : null;
            if (materialId > 0) {
                MaterialEntity entity = materialCore != null ?
                        materialCore.findMaterial(materialId, false) :
                        null;
                // A found material overrides both the category and the sub-category with its own.
                if (entity != null) {
                    first = entity.getCategoryId();
                    secondary = entity.getSubCategoryId();
                }
            }
            // A pass that resolves no sub-category is skipped.
            if (secondary <= 0) {
                continue;
            }

            if (first <= 0) {
                first = materialCore != null ?
                        materialCore.findCategoryIdBySubCategory(secondary, false) :
                        0;
            }

            if (first > 0) {
                // The presenter may set the flag; if selection failed and the flag is set, the
                // redirect ends at once as handled.
                AtomicBoolean redirectUnavailable = new AtomicBoolean(false);
                // A pass without a material id selects the sub-category's default material.
                selected = materialPresenter.selectMaterialInCategory(first, secondary,
                        materialId > 0 ? materialId : materialPresenter.getDefaultSubCategoryIdFor(secondary),
                        redirectUnavailable);
                if (!selected && redirectUnavailable.get()) {
                    return true;
                }
            }
        }
        if (!selected) {
            // Without a material adapter nothing can be selected yet, so the redirect reports
            // itself handled.
            if (materialViewModel.materialAdapter == null) {
                return true;
            }
            // Otherwise, after no pass selected anything, the next available material is tried.
            selected = materialPresenter.selectNextIfAvailable();
        }
        // Limit tips are shown only after a successful selection and once onViewCreated has built
        // the tracker.
        if (selectionTracker != null && selected) {
            selectionTracker.showLimitTips(getValidActivity(), getMaterialPresenter().getSelectedMaterial());
        }
        // && binds tighter than ||: with ids null and secondary 0 the result is true even when
        // nothing was selected.
        return selected || secondary <= 0 && materialIds == null;
    }

    @Override
    public void onMaterialDeselected(MaterialEntity entity) {
    }

    /**
     * Null-safe, because onDestroy calls it with false whether or not a presenter was created.
     */
    public void setMaterialPresenterVisible(boolean visible) {
        if (materialPresenter != null) {
            materialPresenter.setSelectionEnabled(visible);
        }
    }

    /**
     * @return invalid (finishing or destroyed) or null activity will be returned as null
     */
    public Activity getValidActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void runOnUi(Runnable runnable) {
        Activity activity = getValidActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 按素材状态加载预览图
     */
    public void loadPreview(ImageView imageView, MaterialEntity materialEntity, Drawable placeholder) {
        loadPreviewWithProgress(imageView, materialEntity, placeholder, null);
    }

    /**
     * 按素材状态加载预览图，加载失败时显示 progressBar，成功时隐藏（progressBar 可为 null）
     */
    public void loadPreviewWithProgress(ImageView imageView, MaterialEntity materialEntity, Drawable placeholder, final ProgressBar progressBar) {
        boolean reloadPreview;

        if (materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && materialEntity.isOnline()) {
            // 已下载的在线素材：仅在预览地址变化或当前图片不可用时重新加载缩略图
            String tag = materialEntity.getPreviewUrl();

            if (!TextUtils.isEmpty(tag)) {
                // The tag holds the preview URL stored at the end of the previous call for this
                // view.
                Object lastTag = imageView.getTag(R.id.tag_material_preview_url);

                if (!tag.equals(lastTag)) {
                    reloadPreview = true;
                } else {
                    Drawable currentDrawable = imageView.getDrawable();

                    if (currentDrawable == null) {
                        reloadPreview = true;
                    } else {
                        // With the same URL, the image is reloaded only when the current drawable
                        // is not a bitmap or BitmapUtils reports its bitmap unavailable, so list
                        // rebinds do not reload a valid image.
                        reloadPreview = !(currentDrawable instanceof BitmapDrawable)
                                || !BitmapUtils.isAvailable(((BitmapDrawable) currentDrawable).getBitmap());
                    }
                }

            } else {
                reloadPreview = false;
            }

            if (reloadPreview) {
                // The local thumbnail file is loaded with Glide's disk cache disabled.
                ImageLoader.with(getContext())
                        .load(materialEntity.getThumbnailPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                // Returning false lets Glide go on to show the error drawable; the
                                // listener only toggles the progress bar.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(imageView);
            }

        } else if (!TextUtils.isEmpty(materialEntity.getPreviewUrl()) && materialEntity.isOnline()) {

            // The remote preview uses the loader's default disk caching, with the same
            // progress-bar handling.
            ImageLoader.with(getContext())
                    .load(materialEntity.getPreviewUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(imageView);

        } else if (!materialEntity.isOnline()) {
            // 内置素材的缩略图在 assets 中
            String url = "file:///android_asset/" + materialEntity.getThumbnailPath();
            // No placeholder is shown while loading, only on error.
            ImageLoader.with(getContext())
                    .load(url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .error(placeholder)
                    .into(imageView);
        }
        // The tag is refreshed on every call, even when nothing was loaded, so the next call
        // compares against the latest URL; offline materials clear it.
        if (materialEntity.isOnline()) {
            imageView.setTag(R.id.tag_material_preview_url, materialEntity.getPreviewUrl());
        } else {
            imageView.setTag(R.id.tag_material_preview_url, null);
        }
    }

    /**
     * Only toggleCategory's result is used: the click handler calls releaseCategory only when it
     * returns true.
     */
    public interface CategoryActionHandler {
        boolean expandCategory(Category category, long subCategoryId);

        boolean collapseCategory(Category category, long subCategoryId);

        boolean toggleCategory(Category category, long subCategoryId);
    }

    /**
     * Being an inner class, it reads the fragment's view model, presenter and controllers
     * directly. Subclasses decide which views respond and how an item view redraws.
     */
    public abstract class MaterialItemClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The subclass can veto the click; detached views (position -1) are ignored as well.
            if (!canHandleClick(v)) {
                return;
            }
            if (materialViewModel.detailRecyclerView == null) {
                return;
            }
            int position = materialViewModel.detailRecyclerView.getChildAdapterPosition(v);
            if (position < 0) {
                return;
            }

            final MaterialAdapter<?> adapter = materialViewModel.materialAdapter;
            if (adapter != null && adapter.getDataSet() != null) {
                // Types 1, 2 and 4 drive category actions, 5 and 6 only redraw the item, and any
                // other type is treated as a material.
                if (adapter.getItemViewType(position) == 1) {
                    // Type 1 notifies applyCategory and then collapses the first sub-category's
                    // category.
                    getActionListener().applyCategory(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()));
                    categoryActions.collapseCategory(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()), materialPresenter.getCategoryId());

                    updateItemView(v, position, adapter, false);

                } else if (adapter.getItemViewType(position) == 2) {
                    // Type 2 notifies collapseCategoryEntry and then expands that category.
                    getActionListener().collapseCategoryEntry(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()));
                    categoryActions.expandCategory(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()), materialPresenter.getCategoryId());

                    updateItemView(v, position, adapter, false);

                } else if (adapter.getItemViewType(position) == 4) {
                    // Type 4 toggles, and releaseCategory is notified only when the toggle reports
                    // true.
                    if (categoryActions.toggleCategory(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()),
                            materialPresenter.getCategoryId())) {
                        getActionListener().releaseCategory(Category.getCategory(adapter.getFirstSubCategory().getCategoryId()));
                    }
                    updateItemView(v, position, adapter, false);

                } else if (adapter.getItemViewType(position) == 5) {
                    updateItemView(v, position, adapter, false);
                } else if (adapter.getItemViewType(position) == 6) {

                    updateItemView(v, position, adapter, false);

                } else {
                    this.handleMaterialClick(v, position);
                }
            } else {
                Debug.e("MTMaterialBaseFragment", "Material adapter is null or empty");
            }
        }

        public abstract boolean canHandleClick(View v);

        public abstract void updateItemView(View v, int position, MaterialAdapter adapter, boolean selected);

        /**
         * The adapter position is offset by the header count: with 2 headers, position 5 maps to
         * material index 3. Any failure in that lookup is logged and the click ignored.
         */
        public void handleMaterialClick(View v, int position) {
            MaterialEntity me;
            try {
                me = materialViewModel.materialAdapter
                        .getMaterials().get(position - materialViewModel.materialAdapter.getHeaderCount());
            } catch (Throwable e) {
                Debug.e("MTMaterialBaseFragment", e);
                return;
            }
            if (me != null) {
                // An unsupported material opens the update dialog, which is created once and
                // reused.
                if (!UpdateController.isVersionSupported(me)) {
                    if (loadingDialog == null) {
                        loadingDialog = new UpdateController(getActivity());
                    }
                    loadingDialog.showUpdateDialog();
                    return;
                } else if (!me.isOnline() || me.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    // A local or downloaded material must also pass the presenter's isSelectable
                    // check.
                    if (!materialPresenter.isSelectable(me)) {
                        return;
                    }
                } else {
                    // 未下载的在线素材：启动下载，不直接选中
                    if (me.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING
                            && downloadController != null
                            && downloadController.download(getValidActivity(),
                            me, materialViewModel.listener)) {
                        getActionListener().applyMaterial(me);
                    }
                    return;
                }
                // A material that is not already selected and not yet prepared is prepared through
                // MaterialHelper instead of being selected.
                if (me != getMaterialPresenter().getSelectedMaterial() && !MaterialHelper.isPrepared(me)) {
                    MaterialHelper.downloadMaterial(materialViewModel.materialAdapter, position, me, MaterialBaseFragment.this);
                    return;
                }
            }
            // The result of selectMaterialAt is passed to updateItemView as its selected argument.
            boolean shouldShowTips = materialPresenter.selectMaterialAt(
                    position - materialViewModel.materialAdapter.getHeaderCount(),
                    false, true);
            updateItemView(v, position, materialViewModel.materialAdapter, shouldShowTips);
            if (selectionTracker != null) {
                selectionTracker.showLimitTips(getValidActivity(), me);
            }
        }
    }

    /**
     * Created on the first click on an unsupported material and reused afterwards.
     */
    private UpdateController loadingDialog;

    /**
     * Receives the click handler's notifications: applyMaterial after a download is accepted, the
     * category methods after entry clicks.
     */
    public interface MaterialActionListener {
        void applyCategory(Category category);

        void releaseCategory(Category category);

        void collapseCategoryEntry(Category category);

        void applyMaterial(MaterialEntity me);
    }
}
