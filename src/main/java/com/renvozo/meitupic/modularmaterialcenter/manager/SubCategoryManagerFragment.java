/*
 * Lists downloaded material packages, opens special-topic packages and deletes the others after
 * confirmation. Package data arrives through setSubCategories, which may run before or after
 * onViewCreated. The list is kept in a field and applied by whichever of the two comes last.
 * dataLoaded lets updateEmptyState show the empty tip and go-to-center button only after data has
 * been given. Tapping a package either starts ActivityMaterialsView or runs DeleteSubCategoryTask,
 * which deletes the package off the main thread, drops it from the adapter and posts a
 * CategoryDeletedEvent on the default EventBus.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import android.os.AsyncTask;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.mt.apptools.AppTools;

import java.util.List;

/**
 * 素材包管理fragment
 */
public class SubCategoryManagerFragment extends BaseCategoryFragment implements View.OnClickListener {
    private Button goCenterButton;
    private RecyclerView recyclerView;
    private MaterialPackageAdapter adapter;
    private View noMaterialTip;
    private List<SubCategoryEntity> subCategories;
    /**
     * Holds the last value passed to setUserVisible.
     */
    boolean editing = false;
    /**
     * False until setSubCategories is called, so an empty list is not reported as empty before
     * data arrives.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_material_center__fragment_mateiral_manager, container, false);
        TextView textTip = (TextView) view.findViewById(R.id.v_material_manage_no_material_tip);
        // Replaces the shared layout's tip text with the no-package message.
        textTip.setText(R.string.meitu_material_center__material_noMaterial);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goCenterButton = (Button) view.findViewById(R.id.btn_go_center);
        // Taps reach onClick, which asks the callback to open the material center.
        goCenterButton.setOnClickListener(this);
        noMaterialTip = view.findViewById(R.id.v_material_manage_no_material_tip);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setSelected(false);
        adapter = new MaterialPackageAdapter(getContext());

        // The adapter supplies its own layout manager for the current context.
        RecyclerView.LayoutManager mgr = adapter.createLayoutManager(getContext());
        recyclerView.setLayoutManager(mgr);
        adapter.setListener(new MaterialPackageAdapter.OnPackageActionListener(){
            @Override
            public void loadPreview(String url, ImageView view) {
                SubCategoryManagerFragment.this.loadImage(url, view, true);
            }

            @Override
            public void onPackageClick(final SubCategoryEntity subCategory, boolean isSpecialTopic){
                Activity activity = SubCategoryManagerFragment.this.getAliveActivity();
                // Ignores taps once the activity is gone, or when the package is null.
                if (activity==null || subCategory == null) {
                    return;
                }

                if (isSpecialTopic){
                    // Special-topic packages open a materials screen instead of being deleted. The
                    // sub-category ID is sent both as the sub module ID and as the sub category
                    // ID, together with show type 2 and the VIP special-topic flag.
                    Intent intent = new Intent(SubCategoryManagerFragment.this.getActivity(), ActivityMaterialsView.class);
                    intent.putExtra("extra_title", subCategory.getName());
                    intent.putExtra("intent_extra_sub_module_id", subCategory.getSubCategoryId());
                    intent.putExtra("intent_extra_sub_category_id", subCategory.getSubCategoryId());
                    intent.putExtra("key_enter_from_value_for_show_type", 2);
                    intent.putExtra("intent_extra_is_vip_special_topic",true);
                    SubCategoryManagerFragment.this.startActivity(intent);
                }else {
                    // Other packages ask for confirmation, with the package name in the message;
                    // only OK starts the delete task.
                    AppTools.showTwoButtonDialog(activity, null,
                                                 getString(R.string.meitu_material_center__delete_material_package, subCategory.getName()),
                                                 getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SubCategoryManagerFragment.DeleteSubCategoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subCategory);
                                dialog.dismiss();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Applies data that setSubCategories stored before the view existed.
        if (subCategories != null) {
            adapter.setEntities(subCategories);
            adapter.notifyDataSetChanged();
            adapter.refresh();
        }
        // With no data yet, dataLoaded is false, so this shows the list rather than the empty tip.
        updateEmptyState();
    }

    @Override protected RecycleViewCacheFragment.ListType getListType(){
        return RecycleViewCacheFragment.ListType.MATERIALS_4C;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_center && this.callback != null) {
            this.callback.onGoCenterClicked();
        }
    }

    @Override
    public boolean hasItems() {
        // Counts the adapter's children at index 0. A null adapter means no items.
        return (adapter != null) && (adapter.getChildCount(0)) > 0;
    }


    /**
     * 根据是否有素材包切换空提示、去素材中心按钮与列表的显示
     */
    public void updateEmptyState(){
        boolean hasItems = this.hasItems();
        // The tip and the go-to-center button appear together, only when data has loaded and there
        // are no packages.
        if (dataLoaded && !hasItems) {
            noMaterialTip.setVisibility(View.VISIBLE);
            goCenterButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            noMaterialTip.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisible(boolean b) {
        editing = b;
        if (adapter != null) {
            // Leaving edit mode recomputes the empty state, and every call redraws all rows.
            if (!editing) {
                updateEmptyState();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteSelected() {

    }

    @Override
    public void setAllSelected(boolean all) {

    }

    @Override
    public boolean addMaterial(MaterialEntity entity) {
        return false;
    }

    @Override
    public void onEntityChanged(CategoryEntityProvider entityProvider) {

    }


    public void setSubCategories(List<SubCategoryEntity> entities) {
        // Marked as loaded even before the adapter exists; in that case onViewCreated later
        // applies the stored list.
        this.dataLoaded = true;
        this.subCategories = entities;
        if (this.adapter != null) {
            this.adapter.setEntities(subCategories);
            this.adapter.notifyDataSetChanged();
            this.adapter.refresh();
            this.updateEmptyState();
        }
    }

    /**
     * 素材包删除事件
     */
    public static class CategoryDeletedEvent {
        /**
         * ID of the deleted package, taken from getSubCategoryId.
         */
        private long categoryId;
        public CategoryDeletedEvent(long categoryId) {
            this.categoryId = categoryId;
        }
        public long getCategoryId(){
            return this.categoryId;
        }
    }

    /**
     * Deletes one package in the background and updates the list and dialog on the main thread.
     */
    private class DeleteSubCategoryTask extends AsyncTask<SubCategoryEntity, Void, Boolean> {
        private LoadingDialog progressDialog;
        private SubCategoryEntity subCategory;


        @SafeVarargs
        @Override
        protected final Boolean doInBackground(final SubCategoryEntity... subCategories) {
            Boolean result;
            if (subCategories == null) {
                result = false;
            }
            else {
                // Only the first argument is used. It is kept in a field so onPostExecute knows
                // which entity to remove and report. With a null array, the field stays null and
                // the result is false, so onPostExecute skips its success branch.
                this.subCategory = subCategories[0];
                result = MaterialCenterHelper.deleteMaterials(this.subCategory.getSubCategoryId(),
                        new MaterialCenterHelper.DeleteListener() {
                            @Override public void onMaterialDeleted(String type, String materialName){
                                EventReporter.reportEventWithParam(AnalyticsEvents.sourcedelete, type, materialName);
                            }
                        });
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            if ((done != null) && done) {
                if (SubCategoryManagerFragment.this.adapter != null) {
                    List<SubCategoryEntity> entities = SubCategoryManagerFragment.this.adapter.getEntities();
                    if (entities != null) {
                        // Removes the package by equals from the adapter's own list, then sets
                        // that list back so the adapter rebinds.
                        entities.remove(subCategory);
                    }
                    SubCategoryManagerFragment.this.adapter.setEntities(entities);
                    SubCategoryManagerFragment.this.adapter.notifyDataSetChanged();
                    SubCategoryManagerFragment.this.adapter.refresh();
                    SubCategoryManagerFragment.this.updateEmptyState();
                }
                // The event and the analytics report are sent whenever deletion succeeded, even if
                // the adapter is gone.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CategoryDeletedEvent(this.subCategory.getSubCategoryId()));
                EventReporter.reportEventWithParam(AnalyticsEvents.scglVipmaterialDelete, "素材包ID", "" + this.subCategory.getSubCategoryId());
            }
            // Dismissed on both success and failure.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is shown when the activity is gone, but the deletion still runs.
            Activity activity = SubCategoryManagerFragment.this.getAliveActivity();
            if (activity == null) {
                return;
            }
            this.progressDialog = new LoadingDialog(activity);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

}
