/*
 * Shows the material-center module list in a RecyclerView through MaterialCenterAdapter, and
 * switches to a no-material tip with a go-to-center button once loaded data turns out empty. Data
 * can arrive through setCategories before or after the view exists. It is kept in a field and
 * applied right away or later in onViewCreated. A tap on a sub-module either opens the sticker
 * manager page for result or goes to materialManager.openSubModule. The go-center button is
 * forwarded to callback.onGoCenterClicked.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCategoryFragment;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

import java.util.Arrays;
import java.util.List;

public class CategoryListFragment extends BaseCategoryFragment implements View.OnClickListener {
    private Button goCenterButton;
    private MaterialCenterAdapter adapter;
    /**
     * Last list passed to setCategories, kept so onViewCreated can bind it when the data arrived
     * before the view was built.
     */
    private List<ModuleEntity> categories;
    private View noMaterialTip;
    boolean visibleToUser = false;
    boolean fromMaterialCenter = true;
    /**
     * Set once setCategories has run; until then updateEmptyState keeps the list visible rather
     * than showing the no-material tip for data that has not arrived.
     */
    private boolean hasData = false;
    private RecyclerView categoryList;

    /**
     * Packs the flag into the arguments under "fromMaterialCenter", which onCreateView reads back
     * with a default of true.
     */
    public static CategoryListFragment newInstance(boolean fromMaterialCenter) {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromMaterialCenter", fromMaterialCenter);
        categoryListFragment.setArguments(args);
        return categoryListFragment;
    }

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        return RecycleViewCacheFragment.ListType.CATEGORIES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Bundle arguments = getArguments();
        fromMaterialCenter = arguments.getBoolean("fromMaterialCenter", true);
        View root = inflater.inflate(R.layout.meitu_material_center__fragment_mateiral_manager, container, false);
        //无素材提示
        TextView noMaterialTipTv = (TextView) root.findViewById(R.id.v_material_manage_no_material_tip);
        noMaterialTipTv.setText(R.string.meitu_material_center__material_noMaterial);
        return root;
    }

    /**
     * Converts the sub-module background corner dimension from pixels to dip using the application
     * context.
     */
    @Override
    protected int getCornerRadius() {
        return DensityUtil.pxToDip(BaseApplication.getApplication(), getResources().getDimension(R.dimen
                .meitu_material_center__sub_module_bg_corner));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goCenterButton = (Button) view.findViewById(R.id.btn_go_center);
        goCenterButton.setOnClickListener(this);
        noMaterialTip = view.findViewById(R.id.v_material_manage_no_material_tip);
        categoryList = (RecyclerView) view.findViewById(android.R.id.list);
        categoryList.setSelected(false);
        adapter = new MaterialCenterAdapter(getActivity(), false);
        adapter.setShowNewTag(false);
        categoryList.setLayoutManager(adapter.createLayoutManager());
        // Image loads go to the base fragment's loadImage; sub-category taps and stat reports are
        // ignored on this page.
        adapter.setCallback(new MaterialCenterAdapter.MaterialCallback() {
            @Override
            public void loadImage(String imageUrl, ImageView into, boolean needBlur, int
                    defaultResId) {
                CategoryListFragment.this.loadImage(imageUrl, into, needBlur, defaultResId);
            }

            @Override
            public void onSubModuleClick(SubModuleEntity subModuleEntity) {
                // A tap is dropped when the entity or materialManager is missing.
                if (subModuleEntity == null || materialManager == null) {
                    return;
                }
                SubModule subModule = SubModule.getSubModule(subModuleEntity.getSubModuleId());

                if (subModule != null) {
                    List<Category> categoryList = Arrays.asList(subModule.getSubCategoryTypes());
                    // A sub-module whose only category is the sticker category opens the separate
                    // material manager page for result, with the sticker id as "typeId", instead
                    // of opening in place; e.g. types [STICKER] take this branch, while [STICKER,
                    // X] fall through to openSubModule.
                    if (categoryList.size() == 1 && categoryList.get(0).getCategoryId() == Category
                            .STICKER.getCategoryId()) {
                        Intent intentSticker = new Intent();
                        long typeId = Category.STICKER.getCategoryId();
                        intentSticker.putExtra("fromMaterialCenter", true);
                        intentSticker.putExtra("typeId", typeId);
                        intentSticker.putExtra("key_enter_from_value_for_statistics", 65536);
                        MaterialRouter.startMaterialManagerPageForResult(CategoryListFragment.this, intentSticker,
                                237);
                        return;
                    }
                }
                // Reached for unknown sub-modules, for multi-category ones and for single
                // non-sticker ones.
                materialManager.openSubModule(subModuleEntity);
            }

            @Override
            public void onSubCategoryClick(SubCategoryEntity subCategoryEntity) {
            }

            @Override
            public void onStatReport(MaterialCategoryFragment.TopicPackageKey topicPackageKey) {
            }
        });
        categoryList.setAdapter(adapter);
        // Applies data that setCategories stored before the adapter existed.
        if (categories != null) {
            adapter.setData(categories, null);
            adapter.refresh();
            adapter.refresh();
        }
        updateEmptyState();
    }

    /**
     * Shows the tip and button only when data has been set and the adapter has no real items; e.g.
     * hasData true with getRealItemCount 0 shows the tip, while hasData false always shows the
     * list. It touches the views directly, so onViewCreated must have run.
     */
    public void updateEmptyState() {
        if (hasData && !hasItems()) {
            noMaterialTip.setVisibility(View.VISIBLE);
            goCenterButton.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            noMaterialTip.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean hasItems() {
        // False while the view, and so the adapter, has not been created.
        return adapter != null && adapter.getRealItemCount() > 0;
    }

    @Override
    public void deleteSelected() {
    }

    @Override
    public void setUserVisible(boolean visibleToUser) {
        // Hiding the page re-evaluates the empty state; showing or hiding it both refresh the
        // adapter, and nothing happens before the adapter exists.
        this.visibleToUser = visibleToUser;
        if (adapter != null) {
            if (!this.visibleToUser) {
                updateEmptyState();
            }
            adapter.refresh();
        }
    }

    @Override
    public void setAllSelected(boolean selectAll) {

    }

    @Override
    public boolean addMaterial(MaterialEntity entity) {
        return false;
    }

    @Override
    public void onEntityChanged(CategoryEntityProvider entityProvider) {

    }

    /**
     * Marks data as present even without a view; the views are only updated when the adapter
     * exists, otherwise onViewCreated applies the stored list.
     */
    public void setCategories(List<ModuleEntity> categories) {
        hasData = true;
        this.categories = categories;
        if (adapter != null) {
            adapter.setData(categories, null);
            adapter.refresh();
            adapter.refresh();
            updateEmptyState();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_go_center) {
            // With no callback set the tap does nothing.
            if (callback != null) {
                callback.onGoCenterClicked();
            }
        }
    }
}
