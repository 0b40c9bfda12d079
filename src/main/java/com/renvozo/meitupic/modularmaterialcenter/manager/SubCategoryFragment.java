/*
 * Shows one sub-module as a tabbed pager, with one MaterialManagerFragment for each of the
 * sub-module's category types. onCreateView reads the arguments set by the factory methods.
 * onViewCreated then creates the loading dialog and the MaterialTabController, builds the tabs,
 * and starts an asynchronous load whose result is pushed to the pager on the UI thread. Selection,
 * deletion and visibility calls go to the current page only, while addMaterial and hasItems scan
 * every page. The controller must exist before setupTabs and loadCategories, which both use it.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubCategoryFragment extends Fragment implements MaterialManageable {
    private MaterialTabController pagerAdapter;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    /**
     * Kept at -1 when the arguments carry no "typeId".
     */
    private long typeId = -1;
    private LoadingDialog loadingDialog;
    private CategoryEntityProvider cachedData;
    /**
     * Decides whether onDataLoaded dispatches cachedData instead of the freshly loaded provider.
     */
    private boolean useCached = false;
    protected ActivityMaterialManager.MaterialCenterController callback;
    private SubModule subModule;
    private boolean fromMaterialCenter = true;

    /**
     * Only the new puzzle poster sub-module gets the scrollable-tab flag, which onCreateView uses
     * to pick the scrollable layout.
     */
    public static SubCategoryFragment newInstance(long subModuleId, boolean
            fromMaterialCenter) {
        SubCategoryFragment subCateFragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        if (subModuleId == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            args.putBoolean("intent_extra_use_scrollable_tab", true);
        }
        args.putLong("subModuleId", subModuleId);
        args.putBoolean("fromMaterialCenter", fromMaterialCenter);
        subCateFragment.setArguments(args);
        return subCateFragment;
    }


    /**
     * Returns null when no sub-module maps to the category; otherwise it adds the category as
     * "typeId" so setupTabs can narrow the tabs to it.
     */
    public static SubCategoryFragment newInstanceForCategory(long categoryId,
                                                             boolean fromMaterialCenter) {
        SubModule entranceSubModule = SubModule.getSubModuleByCategoryId(categoryId);
        if (entranceSubModule == null) {
            return null;
        }
        SubCategoryFragment subCategoryFragment =
                newInstance(
                        entranceSubModule.getSubModuleId(),
                        fromMaterialCenter
                );
        if (subCategoryFragment != null) {
            Bundle bundle = subCategoryFragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putLong("typeId", categoryId);
            subCategoryFragment.setArguments(bundle);
        }
        return subCategoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root;
        Bundle extra = getArguments();
        fromMaterialCenter = extra.getBoolean("fromMaterialCenter", true);
        long subModuleId = extra.getLong("subModuleId");
        typeId = extra.getLong("typeId", typeId);
        subModule = SubModule.getSubModule(subModuleId);
        // Both layouts drop the root background.
        if (extra.getBoolean("intent_extra_use_scrollable_tab", false)) {
            root = inflater.inflate(R.layout
                            .meitu_material_center__fragment_material_sub_category_manager_scrollable_tab,
                    container, false);
            root.setBackgroundDrawable(null);
        } else {
            root = inflater.inflate(R.layout.meitu_material_center__fragment_material_sub_category_manager, container, false);
            root.setBackgroundDrawable(null);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Besides the dialog this creates pagerAdapter, which setupTabs and loadCategories need,
        // so it must run first.
        initLoadingDialog(view, savedInstanceState);
        setupTabs(savedInstanceState);
        loadCategories();

    }

    private void initLoadingDialog(View view, Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        pagerAdapter = new MaterialTabController(getActivity(), getChildFragmentManager());
    }

    private void loadCategories() {
        // Shown here and dismissed by whichever callback reports the end of loading, the data or a
        // status change.
        loadingDialog.show();
        final CategoryEntityProvider entity = new CategoryEntityProvider();
        MaterialCenterHelper.loadMaterialsAsync(entity, 32, subModule.getSubModuleId(), new MaterialCenterHelper
                .LoadListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (!isLoading) {
                    ActivityUtil.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onDataLoaded(CategoryEntityProvider data) {
                ActivityUtil.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (useCached) {
                            // Dispatches the provider handed to the loader rather than the
                            // callback's data argument, unless useCached selects cachedData.
                            pagerAdapter.dispatchMaterialData(cachedData);
                        } else {
                            pagerAdapter.dispatchMaterialData(entity);
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onStatusChanged(int status) {
                ActivityUtil.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Any status change clears the pager data with null.
                        pagerAdapter.dispatchMaterialData(null);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });

            }
        });
    }

    private void setupTabs(Bundle savedInstanceState) {
        categories.clear();
        categories.addAll(Arrays.asList(subModule.getSubCategoryTypes()));
        fragments.clear();
        int size = categories.size();
        // Narrowing applies only with several categories and only when not entered from the
        // material center; e.g. types [A, B, C] with typeId B become [B], and with no match all
        // three stay.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                // 不是从素材中心进入时，只保留指定的分类
                if (categories.get(i).getCategoryId() == typeId && !fromMaterialCenter) {
                    Category category = categories.get(i);
                    categories.clear();
                    categories.add(category);
                    break;
                }
            }
        }
        // A single remaining tab gets an elevated top bar, several tabs a flat one; skipped when
        // setCallback has not run before the view was built.
        if (callback != null) {
            if (categories.size() > 1) {
                callback.setTopBarElevation(false);
            } else {
                callback.setTopBarElevation(true);
            }
        }

        for (int i = 0, N = categories.size(); i < N; i++) {
            Category category = categories.get(i);
            Fragment fragment = null;
            // On state restore the pager's existing child fragment at position i is reused; a new
            // MaterialManagerFragment is made only when none exists.
            if (savedInstanceState != null) {
                fragment = (Fragment) pagerAdapter.getInstantiatedItem(i);
            }
            if (fragment == null) {
                fragment = MaterialManagerFragment.newInstance(category.getCategoryId(), null, fromMaterialCenter);
            }
            fragments.add(fragment);
        }
        List<String> titles = new ArrayList<>();
        for (Category category : categories) {
            String name = ResourcesUtils.getString(category.getCategoryNameResId());
            // The word 边框 is removed from names longer than two characters, so a three-character
            // name containing it once keeps one character, and a two-character name stays whole.
            if (name.length() > 2 && name.contains("边框")) {
                name = name.replace("边框", "");
            }
            titles.add(name);
        }
        pagerAdapter.setData(titles, fragments);
        // The first tab is selected whenever at least one page was built.
        if (fragments != null && fragments.size() > 0) {
            pagerAdapter.selectPage(0);
        }
    }

    @Override
    public void setUserVisible(boolean visibleToUser) {
        // Forwarded only when the current page implements MaterialManageable; the same rule holds
        // for deleteSelected and setAllSelected below.
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof MaterialManageable) {
            ((MaterialManageable) currentFragment).setUserVisible(visibleToUser);
        }
    }

    @Override
    public void deleteSelected() {
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof MaterialManageable) {
            ((MaterialManageable) currentFragment).deleteSelected();
        }
    }

    @Override
    public void setAllSelected(boolean selectAll) {
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof MaterialManageable) {
            ((MaterialManageable) currentFragment).setAllSelected(selectAll);
        }
    }

    @Override
    public boolean addMaterial(MaterialEntity entity) {
        // Offers the material to each page in order and stops at the first that accepts it; a null
        // page list gives false.
        List<BaseCategoryFragment> fragments = pagerAdapter.getFragments();
        if (fragments != null) {
            for (BaseCategoryFragment fragment : fragments) {
                if (fragment.addMaterial(entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasItems() {
        // True if any page has items; false with no pages or a null page list.
        List<BaseCategoryFragment> fragments = pagerAdapter.getFragments();
        if (fragments != null) {
            for (BaseCategoryFragment fragment : fragments) {
                if (fragment.hasItems()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setCallback(ActivityMaterialManager.MaterialCenterController callback) {
        // Must be set before onViewCreated for setupTabs to adjust the top bar elevation.
        this.callback = callback;
    }
}
