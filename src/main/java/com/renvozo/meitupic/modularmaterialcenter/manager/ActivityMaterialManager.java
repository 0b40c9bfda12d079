/*
 * Hosts the material-management screen. It shows either the all-category list or one category's
 * sub-category fragment in fl_material_manager, tracks edit (select) mode, and keeps the
 * select-all and delete buttons in step with callbacks from the hosted fragment. The entry source
 * read from the intent picks the first fragment and decides whether finish returns deleted
 * material ids as a result. The inner controller sets the top bar elevation and pushes sub-module
 * fragments onto the back stack. The inner subscriber, registered in onCreate and unregistered in
 * onDestroy, refreshes lists when material or sub-category download states change.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCategoryFragment;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMaterialManager extends MTFragmentActivity
        implements View.OnClickListener, BaseCategoryFragment.ManagerCallback, MaterialCategoryFragment
        .OnLoadedListener {

    private Button selectAllButton;
    private Button deleteButton;
    private TextView emptyView;
    private TextView titleView;
    private ImageButton backButton;
    private Button goCenterButton;
    /**
     * Bottom area holding the select-all and delete buttons; shown in edit mode and when materials
     * load.
     */
    private View materialArea;
    
    /**
     * Only assigned on a fresh start outside entry source 1001; after state restore it stays null,
     * so the event subscriber skips its refreshes.
     */
    private AllCategoryManagerFragment listFragment;
    /**
     * Assigned on the 1001 start path and by openSubModule.
     */
    private SubCategoryFragment subModuleFragment;
    private final MaterialEventSubscriber eventSubscriber = new MaterialEventSubscriber();

    /**
     * Created at the end of initViews; it must exist before setupContentFragment hands it to
     * fragments.
     */
    private MaterialCenterController controller;

    private boolean editMode = false;
    /**
     * Mirrors the select-all button label: true means the button currently reads "unselect all".
     */
    private boolean allSelected = false;
    //入口来源：1000 默认，1001 素材选择，1002 从清理缓存页进入
    private int entrySource = 1000;

    /**
     * Created lazily in onDataLoaded and only appended to, so repeated reports can add the same id
     * more than once.
     */
    private ArrayList<String> deletedMaterialIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__activity_material_manage);
        getWindow().setBackgroundDrawable(null);
        
        // The entry source must be set before setupContentFragment, and initViews must run first
        // because it creates the controller.
        readSourceFromIntent();
        initViews();
        
        EventBus.getDefault().register(eventSubscriber);
        
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Debug.d("gwtest", "count:" + getSupportFragmentManager().getBackStackEntryCount());
                // Once the back stack empties, for example after a sub-module is popped, select
                // mode is left on the remaining fragment.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    onSelectModeChanged(false);
                }
            }
        });

        setupContentFragment(savedInstanceState);
    }

    private void readSourceFromIntent() {
        // fromMaterialCenter defaults to true; when it is false the source is 1001 and the
        // clean-cache flag is never checked.
        if (!getIntent().getBooleanExtra("fromMaterialCenter", true)) {
            entrySource = 1001;
        } else if (getIntent().getBooleanExtra("intent_key_boolean_from_clean_cache_activity", false)) {
            entrySource = 1002;
        }
    }

    private void setupContentFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment itself, so only the callback
        // is re-pointed at the new controller.
        if (savedInstanceState != null) {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("page_content_fragment_tag");
            if (fragment instanceof MaterialManageable) {
                ((MaterialManageable)fragment).setCallback(controller);
            }

        } else {
            if (entrySource == 1001) {
                //跳到二级分类
                long typeId = getIntent().getLongExtra("typeId", Category.NON_EXIST.getCategoryId());

                // Without a typeId extra there is no category to open, so the activity closes.
                if (typeId == Category.NON_EXIST.getCategoryId()) {
                    finish();
                    return;
                }
                
                subModuleFragment = SubCategoryFragment.newInstanceForCategory(typeId, false);

                if (subModuleFragment == null) {
                    finish();
                    return;
                }

                subModuleFragment.setCallback(controller);
                controller.setTopBarElevation(false);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_material_manager, subModuleFragment, "page_content_fragment_tag");
                transaction.commitAllowingStateLoss();
            } else {
                // The flag is true only for the default source 1000; it is false when entered from
                // the clean-cache page.
                listFragment = AllCategoryManagerFragment.newInstance((entrySource == 1000));
                listFragment.setCallback(controller);
                listFragment.setTabReadyListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_material_manager, listFragment,
                        "page_content_fragment_tag").commitAllowingStateLoss();
                controller.setTopBarElevation(true);
            }
        }
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.material_manager);

        selectAllButton = (Button)findViewById(R.id.btn_material_manage_select);
        selectAllButton.setOnClickListener(this);

        // The sticker layout applies only when the typeId extra equals the camera-sticker
        // category: it hides select-all and the dividers, drops the padding and restyles the
        // delete button.
        final boolean isStickerCenter = getIntent().getLongExtra("typeId", Category.NON_EXIST.getCategoryId())
                == Category.CAMERA_STICKER.getCategoryId();
        if(isStickerCenter) {
            selectAllButton.setVisibility(View.GONE);
            findViewById(R.id.v_divider).setVisibility(View.GONE);
            findViewById(R.id.h_divider).setVisibility(View.GONE);
        }

        materialArea = findViewById(R.id.rll_material_manage_area);
        if(isStickerCenter) {
            materialArea.setPadding(0,0,0,0);
        }

        emptyView = (TextView)findViewById(R.id.btn_nomaterial);

        goCenterButton = (Button)findViewById(R.id.btn_go_center);
        goCenterButton.setOnClickListener(this);

        deleteButton = (Button)findViewById(R.id.btn_material_manage_del);
        if(isStickerCenter) {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.watermelon));
            deleteButton.setTextColor(getResources().getColorStateList(R.drawable.beauty_hairdressing__button_text_color_selector));
            deleteButton.setHeight(DensityUtil.dip2px(52.0F));
            deleteButton.setPadding(0,0,0,0);
        }

        deleteButton.setOnClickListener(this);
        // The controller's top-bar field looks up its view at construction, so the content view
        // must already be set.
        controller = new MaterialCenterController<>(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first re-shows a hidden category list, then is consumed if it only needs to
            // leave edit mode.
            restoreFragmentVisibility();
            if (exitEditModeIfNeeded()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only acts when the container fragment is the all-category list and it is hidden, as
     * openSubModule leaves it.
     */
    private void restoreFragmentVisibility() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);

        if (fragment instanceof AllCategoryManagerFragment && fragment.isHidden()) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            controller.setTopBarElevation(true);
            restoreFragmentVisibility();
            onBackPressed();
        } else if (id == R.id.btn_go_center) {
            onGoCenterClicked();
        } else if (id == R.id.btn_material_manage_del) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
            if (fragment != null && fragment instanceof MaterialManageable) {
                ((MaterialManageable)fragment).deleteSelected();
            }
        } else if (id == R.id.btn_material_manage_select) {
            // Flips the flag and label, then pushes the new state to the current fragment.
            if (allSelected) {
                allSelected = false;
                selectAllButton.setText(R.string.meitu_material_center__select_all);
            } else {
                allSelected = true;
                selectAllButton.setText(R.string.meitu_material_center__unselect_all);
            }

            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
            if (fragment != null && fragment instanceof MaterialManageable) {
                ((MaterialManageable)fragment).setAllSelected(allSelected);
            }
        }
    }

    @Override
    public void finish() {
        // Only source 1001 returns a result, and only when onDataLoaded reported at least one id.
        if (entrySource == 1001 && deletedMaterialIds != null && deletedMaterialIds.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("INTENT_EXTRA_DELETED_MATERIAL_IDS", deletedMaterialIds);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private boolean exitEditModeIfNeeded() {
        // Returning true tells onKeyDown that the back key was consumed.
        if (editMode) {
            onSelectModeChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public void onMessage(String message) {
        if (titleView != null) {
            titleView.setText(message);
        }
    }

    @Override
    public void onProgressChanged(int total, int selected) {
        // Keeps the label in sync: with total 5 and selected 5 it switches to "unselect all"; a
        // later call with selected 4 switches it back to "select all".
        if (allSelected && total != selected) {
            allSelected = false;
            selectAllButton.setText(R.string.meitu_material_center__select_all);
        } else if (!allSelected && total == selected) {
            allSelected = true;
            selectAllButton.setText(R.string.meitu_material_center__unselect_all);
        }

        // Delete is enabled only while at least one item is selected.
        if (selected > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onLoadingChanged(boolean hadMaterials) {
        // With no materials only the area is hidden, and the empty view and go-center button keep
        // their state; with materials both are hidden.
        if (!hadMaterials) {
            materialArea.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.GONE);
            materialArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
        // Leaving select mode inside a sub-category fragment pops it with onBackPressed instead of
        // hiding the area; editMode is not changed on this path.
        if (!selectMode && fragment != null && fragment instanceof MaterialManageable && !(fragment instanceof
                AllCategoryManagerFragment)) {
            controller.setTopBarElevation(true);
            onBackPressed();
        } else {
            if (fragment != null && fragment instanceof MaterialManageable) {
                ((MaterialManageable)fragment).setUserVisible(selectMode);
            }

            editMode = selectMode;
            if (selectMode) {
                // Entering select mode always starts with nothing selected, so the label resets to
                // "select all".
                allSelected = false;
                selectAllButton.setText(R.string.meitu_material_center__select_all);

                materialArea.setVisibility(View.VISIBLE);
            } else {
                materialArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataLoaded(List<MaterialEntity> materialEntities) {
        // Every entity reported here is recorded as a deleted material id, for finish to return.
        if (deletedMaterialIds == null) {
            deletedMaterialIds = new ArrayList<>();
        }
        for (MaterialEntity materialEntity : materialEntities) {
            deletedMaterialIds.add(String.valueOf(materialEntity.getMaterialId()));
        }
    }

    @Override
    public boolean isSelectMode() {
        //素材为空时自动返回
        if (this.getSafeActivity() != null) {
            // The result does not read editMode: it is true only when the current fragment has no
            // items, after navigating back.
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
            if (fragment != null && fragment instanceof MaterialManageable && !((MaterialManageable)fragment).hasItems()) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGoCenterClicked() {
        // From the clean-cache page the app routes to the material center by scheme; every other
        // source just finishes.
        if (entrySource == 1002) {
            WebUrlRouter.routeUrlDefault(this, RedirectMaterialCenterScript.buildScheme((String)null));
        } else {
            finish();
        }
    }

    @Override
    public void onLoaded() {
        if (this.getSafeActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Removes the top bar shadow once the tabbed list reports that it has loaded.
                this.findViewById(R.id.Material_Top).setElevation(0f);
            }
        }
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerForResult(Fragment caller, Intent intent, int requestCode) {
        // Sets the target class on the caller's intent, so extras such as typeId and
        // fromMaterialCenter pass through; both overloads always return true.
        intent.setClass(caller.getContext(), ActivityMaterialManager.class);
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerForResult(Activity caller, Intent intent, int requestCode) {
        intent.setClass(caller, ActivityMaterialManager.class);
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * An inner class, so it reads and writes the activity's fragment fields and entry source
     * directly.
     */
    public class MaterialCenterController<ActivityAsCentralController extends Activity & CentralController>
            extends AbsUIController {

        /**
         * Looked up when the controller is constructed, from the activity's already-set content
         * view.
         */
        private View topBarView = findViewById(R.id.Material_Top);

        public MaterialCenterController(Activity activity) {
            super(activity);
        }

        public void setTopBarElevation(boolean elevate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float elevation = 0f;
                if (elevate) {
                    // The dimension is read in pixels and used as the elevation; false leaves it
                    // at 0.
                    elevation = ActivityMaterialManager.this.getResources().getDimensionPixelSize(R.dimen.top_bar_evaluation);
                }
                topBarView.setElevation(elevation);
            }
        }

        public void openSubModule(SubModuleEntity module) {
            // The flag passed is true only for the default entry source.
            subModuleFragment = SubCategoryFragment.newInstance(module.getSubModuleId(), (entrySource ==
                    1000));
            subModuleFragment.setCallback(this);

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
            // The list is hidden, not replaced, so it survives beneath the added sub-module, which
            // the back stack entry lets back pop.
            if (fragment instanceof AllCategoryManagerFragment) {
                transaction.hide(fragment);
            }

            transaction.add(R.id.fl_material_manager, subModuleFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Registered as a separate object so that only these handlers receive EventBus events.
     */
    public class MaterialEventSubscriber {

        /**
         * 素材状态变化后刷新界面
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(MaterialEntity entity) {
            // Events that arrive after the activity stops being valid are dropped.
            if (ActivityUtil.isActivityValid(ActivityMaterialManager.this)) {
                if (entity != null) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_material_manager);
                    // A deleted material schedules a list refresh when the list fragment exists; a
                    // downloaded one is added to whichever manageable fragment is shown.
                    if (listFragment != null && entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                        listFragment.scheduleRefresh();
                    }

                    if (fragment != null && fragment instanceof MaterialManageable && entity.getDownloadStatus() ==
                            DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        ((MaterialManageable)fragment).addMaterial(entity);
                    }
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(SubCategoryEntity subCategoryEntity) {
            // Deleting a sub-category also schedules a refresh of the category list.
            if (ActivityUtil.isActivityValid(ActivityMaterialManager.this) && listFragment != null && subCategoryEntity
                    .getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                listFragment.scheduleRefresh();
            }
        }
    }
}
