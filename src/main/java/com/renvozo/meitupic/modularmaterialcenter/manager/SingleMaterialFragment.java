/*
 * Lists the materials of one category in a selectable grid backed by MaterialManageAdapter, with
 * select-all, delete, back and go-to-center controls. The category id and entry flag come from the
 * "typeId" and "fromMaterialCenter" arguments, and the id must be read before setupList builds the
 * adapter with it. Sub-categories arrive through setSubCategories. loadMaterials puts them into
 * the adapter right away, or, if the view is not built yet, when onViewCreated calls it. Deleting
 * asks for confirmation and runs DeleteMaterialsTask on the thread pool, which then updates the
 * adapter, title and empty state on the main thread. A hosting activity that implements
 * BackListener receives back and empty-page events.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.mt.apptools.AppTools;

import java.util.List;

public class SingleMaterialFragment extends BaseCategoryFragment implements View.OnClickListener {

    /**
     * Mirrors whether every material is selected; flipped by the select button and resynced by
     * onSelectionChanged whenever counts change.
     */
    private boolean allSelected;

    private RecyclerView materialList;
    private MaterialManageAdapter adapter;
    private Button selectAllButton, deleteButton;
    private long categoryId;
    //顶部标题
    private TextView titleText;
    private View noMaterialTip;
    private boolean fromMaterialCenter;
    private ImageButton backButton;
    private BackListener listener;
    private View managerArea;
    private Button goCenterButton;
    /**
     * Set by loadMaterials; once true, refreshView treats an empty adapter as a reason to ask the
     * host to close the page.
     */
    private boolean loaded;
    /**
     * Stored by setSubCategories so loadMaterials can reapply it once the adapter exists.
     */
    private List<SubCategoryEntity> subCategories;

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        return RecycleViewCacheFragment.ListType.MATERIALS_4C;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        final View root = inflater.inflate(R.layout.meitu_material_center__fragment_single_material_manager, container, false);
        root.setBackgroundDrawable(null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A bundle without "typeId" gives the NON_EXIST id; with no arguments at all the
            // fields keep their defaults of 0 and false.
            categoryId = getArguments().getLong("typeId", Category.NON_EXIST.getCategoryId());
            fromMaterialCenter = getArguments().getBoolean("fromMaterialCenter");
        }
        noMaterialTip = view.findViewById(R.id.v_material_manage_no_material_tip);
        titleText = (TextView) view.findViewById(R.id.tv_toolbar_title);
        titleText.setText(R.string.material_manager);
        //全选按钮
        selectAllButton = (Button) view.findViewById(R.id.btn_material_manage_select);
        selectAllButton.setOnClickListener(this);
        //删除按钮
        deleteButton = (Button) view.findViewById(R.id.btn_material_manage_del);
        deleteButton.setOnClickListener(this);
        //返回按钮
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        // 无素材按钮
        goCenterButton = (Button) view.findViewById(R.id.btn_go_center);
        // Stays invisible until toggleGoCenter, called from refreshView or addMaterial, decides
        // whether the list is empty.
        goCenterButton.setVisibility(View.INVISIBLE);
        goCenterButton.setOnClickListener(this);
        managerArea = view.findViewById(R.id.rll_material_manage_area);
        // setupList must come before setUserVisible, which calls the adapter directly, and before
        // loadMaterials, which does nothing while the adapter is null.
        setupList(view);
        setUserVisible(true);
        loadMaterials();
    }

    public void setupList(View view) {
        materialList = (RecyclerView) view.findViewById(android.R.id.list);
        adapter = new MaterialManageAdapter(getActivity(), materialList, categoryId);
        Resources resources = getActivity().getResources();
        int borderPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_border_padding);
        int innerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
        // Side padding is border padding minus inner padding; e.g. a 12px border and 4px inner
        // padding give the list 8px on the left and right.
        int sidePadding = borderPadding - innerPadding;
        materialList.setPadding(sidePadding, 0, sidePadding, 0);
        int gridBackgroundColor = getActivity().getResources().getColor(R.color.white);
        view.findViewById(R.id.manager_content).setBackgroundColor(gridBackgroundColor);
        materialList.setAdapter(adapter);
        materialList.setLayoutManager(adapter.createLayoutManager());
        // With no item animator, refreshes and removals redraw without animation.
        materialList.setItemAnimator(null);
        adapter.setHelper(new MaterialExpandableAdapter.AdapterHelper() {
            @Override
            public void onImageReady(String imageUrl, ImageView into) {
                SingleMaterialFragment.this.loadImage(imageUrl, into, true, true, false);
            }

            @Override
            public void onRangeChanged(int materialCount, int selectedCount) {
                if (selectedCount == 0) {
                    String title = BaseApplication.getApplication().getResources().getString(R.string
                            .meitu_material_center__material_choose);
                    SingleMaterialFragment.this.setTitle(title);
                    SingleMaterialFragment.this.onSelectionChanged(materialCount, selectedCount);
                } else {
                    String title = String.format(BaseApplication.getApplication().getResources()
                            .getString(R.string.meitu_material_center__material_haschosenNum),
                            selectedCount);
                    SingleMaterialFragment.this.setTitle(title);
                    SingleMaterialFragment.this.onSelectionChanged(materialCount, selectedCount);
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // listener is only set when the host implements BackListener, and it is cleared on
            // detach.
            listener.onReset();
        } else if (id == R.id.btn_material_manage_select) {
            // Flag and label change first, then the new state goes to the adapter, which reports
            // back through onRangeChanged.
            if (allSelected) {
                allSelected = false;
                selectAllButton.setText(R.string.meitu_material_center__select_all);
            } else {
                allSelected = true;
                selectAllButton.setText(R.string.meitu_material_center__unselect_all);
            }
            setAllSelected(allSelected);
        } else if (id == R.id.btn_material_manage_del) {
            deleteSelected();
        } else if (id == R.id.btn_go_center) {
            openMaterialCenter();
        }
    }

    public void openMaterialCenter() {
        // Routes to the material-center scheme built with no argument, then finishes the hosting
        // activity so the manager page closes.
        WebUrlRouter.routeUrlDefault(getActivity(), RedirectMaterialCenterScript.buildScheme((String) null));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Plain choose title when nothing is selected, else the chosen-count title; in both cases the
     * buttons are synced through onSelectionChanged.
     */
    private void updateTitle(int materialCount, int selectedCount) {
        if (selectedCount == 0) {
            String title = getString(R.string.meitu_material_center__material_choose);
            setTitle(title);
            onSelectionChanged(materialCount, selectedCount);
        } else {
            String title = String.format(getString(R.string
                    .meitu_material_center__material_haschosenNum), selectedCount);
            setTitle(title);
            onSelectionChanged(materialCount, selectedCount);
        }
    }

    private void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Deletes the captured selection off the main thread, with a blocking loading dialog around
     * the work and adapter updates once it ends.
     */
    private class DeleteMaterialsTask extends AsyncTask<List<MaterialEntity>, Void, Boolean> {
        private LoadingDialog progressDialog;

        @Override
        protected Boolean doInBackground(List<MaterialEntity>... lists) {
            return deleteMaterials(lists);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteFinished(result);
        }

        @SafeVarargs
        protected final Boolean deleteMaterials(List<MaterialEntity>... params) {
            if (params == null) {
                return false;
            }
            return MaterialCenterHelper.deleteMaterialFiles(params[0], true,
                    new MaterialCenterHelper.DeleteListener() {
                        @Override
                        public void onMaterialDeleted(String tip, String id) {
                            EventReporter.reportEventWithParam(AnalyticsEvents.sourcedelete, tip, id);
                        }
                    });
        }

        /**
         * Only a true result changes the adapter, and the dialog is dismissed whatever the result.
         */
        protected void onDeleteFinished(Boolean tips) {
            super.onPostExecute(tips);
            if (tips != null && tips && adapter != null) {
                // When every material was selected the adapter is cleared outright, otherwise only
                // the selected ones go and selection resets; e.g. 6 of 6 selected clears all, 2 of
                // 6 removes those 2.
                if (adapter.getMaterialCount() == adapter.getSelectedCount()) {
                    adapter.clearAll();
                    adapter.refresh();
                } else {
                    adapter.deleteSelectedMaterials();
                    setAllSelected(false);
                }
                adapter.refresh();
                refreshView();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final Activity activity = getActivity();
            // No dialog when the activity is gone, finishing or destroyed (the destroyed check
            // needs API 17); progressDialog then stays null, which onDeleteFinished allows for.
            if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Does nothing without a live activity. After loading, an empty adapter makes the host's
     * finishIfEmpty run instead of showing an empty page; otherwise the list is shown and the
     * title carries the selection count only while the adapter is enabled.
     */
    public void refreshView() {
        if (getAliveActivity() == null) {
            return;
        }
        boolean hasItem = hasItems();
        if (loaded && !hasItem) {
            listener.finishIfEmpty();
            return;
        }
        noMaterialTip.setVisibility(View.GONE);
        materialList.setVisibility(View.VISIBLE);
        toggleGoCenter(hasItem);
        if (!adapter.isEnabled()) {
            String title = getString(R.string.meitu_material_center__material_choose);
            setTitle(title);
        } else {
            //更新顶部布局
            updateTitle(adapter.getMaterialCount(), adapter.getSelectedCount());
        }
    }

    /**
     * An empty list shows only the go-center button; a non-empty one shows the select and delete
     * area instead.
     */
    private void toggleGoCenter(boolean hasItems) {
        if (!hasItems) {
            managerArea.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.VISIBLE);
        } else {
            managerArea.setVisibility(View.VISIBLE);
            goCenterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BackListener leaves listener null.
        if (context instanceof BackListener) {
            listener = (BackListener) context;
        }
    }

    @Override
    public void setUserVisible(boolean visibleToUser) {
        // The enabled state also decides in refreshView whether the title shows the selection
        // count.
        adapter.setEnabled(visibleToUser);
    }

    @Override
    public void deleteSelected() {
        // The selection is captured now, so the task deletes what was selected when the
        // confirmation dialog opened.
        final List<MaterialEntity> selectedMaterials = adapter.getSelectedMaterials();
        final Activity activity = getActivity();
        // No dialog is shown on an activity that is finishing or destroyed.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        if (selectedMaterials != null && selectedMaterials.size() > 0) {
            AppTools.showTwoButtonDialog(activity,
                    getString(R.string.delete),
                    getString(R.string.meitu_material_center__material_RUdelete),
                    getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteMaterialsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedMaterials);
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // With nothing selected, a single-button notice asks the user to choose materials
            // first.
            new AlertDialogBuilder(activity)
                    .setMessage(getString(R.string.meitu_material_center__material_chooseDelete))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setCancelable(false)
                    .setStyle(1)
                    .show();
        }
    }

    /**
     * Keeps allSelected and the select label in step with the counts; e.g. 5 materials with 5
     * selected turns it on and shows unselect-all, then 5 with 4 turns it off. With 0 materials
     * and 0 selected the counts match, so the flag turns on too. Delete is enabled only for at
     * least one selection.
     */
    public void onSelectionChanged(int materialCount, int selectedCount) {
        if (allSelected && materialCount != selectedCount) {
            allSelected = false;
            selectAllButton.setText(R.string.meitu_material_center__select_all);
        } else if (!allSelected && materialCount == selectedCount) {
            allSelected = true;
            selectAllButton.setText(R.string.meitu_material_center__unselect_all);
        }
        if (selectedCount > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onEntityChanged(CategoryEntityProvider entityProvider) {

    }

    @Override
    public void setAllSelected(boolean isAllSelected) {
        if (adapter != null) {
            adapter.selectAll(isAllSelected);
        }
    }

    @Override
    public boolean addMaterial(MaterialEntity entity) {
        // Accepts only a fully downloaded material of this fragment's category; anything else, or
        // a missing adapter, returns false.
        if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                && entity.getCategoryId() == categoryId) {
            if (entity.getCategoryId() == categoryId && adapter != null) {
                noMaterialTip.setVisibility(View.GONE);
                materialList.setVisibility(View.VISIBLE);
                // The go-center toggle only runs while getEnabled() reports true.
                if (getEnabled()) {
                    toggleGoCenter(true);
                }
                // The result is whatever the adapter reports for the add.
                return adapter.addMaterial(entity);
            }
        }
        return false;
    }


    /**
     * Does nothing before setupList creates the adapter; an earlier setSubCategories is replayed
     * from onViewCreated. loaded is set before refreshView so an empty result can close the page.
     */
    private void loadMaterials() {
        if (adapter != null) {
            adapter.setSubCategories(subCategories);
            adapter.refresh();
            adapter.refresh();
            loaded = true;
            refreshView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        listener = null;
    }

    @Override
    public boolean hasItems() {
        // False before the adapter is created.
        return adapter != null && adapter.getMaterialCount() > 0;
    }

    /**
     * Implemented by the hosting activity: onReset handles the back button, finishIfEmpty handles
     * a loaded list with no materials.
     */
    public interface BackListener {
        void onReset();

        void finishIfEmpty();
    }

    public void setSubCategories(List<SubCategoryEntity> subCategories) {
        this.subCategories = subCategories;
        loadMaterials();
    }
}
