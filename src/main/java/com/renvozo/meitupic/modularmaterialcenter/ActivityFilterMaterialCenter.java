/*
 * Shows filter materials in a tabbed screen that holds one FilterCategoryFragment. onCreate builds
 * the views and a cancelable loading dialog, then starts an asynchronous load of the filter
 * sub-module through MaterialCenterHelper. Each callback posts its work to the UI thread, where it
 * refreshes the tabs, gives the fragment either the loaded provider or null, and dismisses the
 * dialog. dataLoaded records a successful load so that later status changes no longer show errors,
 * and the intent's show type picks both the title and the load state passed to the helper.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.ArrayList;
import java.util.List;

public class ActivityFilterMaterialCenter extends AbsWebviewH5Activity implements View.OnClickListener {

    private MaterialCenterTabPresenter pagerAdapter;
    private int showType = 0;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    FilterCategoryFragment filterFragment;
    /**
     * Set only by a successful load; after that, showError stays silent.
     */
    boolean dataLoaded = false;
    Long subModuleId;
    LoadingDialog loadingDialog;


    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__activity_material_category);
        // The dialog listeners and loadMaterials all read subModuleId, so it is set first.
        subModuleId = SubModule.FILTER.getSubModuleId();
        // initViews creates loadingDialog, which loadMaterials shows at once, so this order is
        // required.
        initViews(savedInstanceState);
        loadMaterials();
    }

    private void initViews(Bundle savedInstanceState) {
        // 0 is the default when the extra is absent; 1 also switches the load state to 8.
        showType = getIntent().getIntExtra("key_enter_from_value_for_show_type", 0);
        findViewById(R.id.Material_Top).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);

        pagerAdapter = new MaterialCenterTabPresenter<>(this, getSupportFragmentManager());
        if (showType == 0) {
            title.setText(getString(R.string.mainmenu_effect));
            // After recreation, the pager may still hold the restored fragment at position 0;
            // reusing it avoids a second instance, and a new fragment is made only when none is
            // found.
            if (savedInstanceState != null) {
                filterFragment = (FilterCategoryFragment) pagerAdapter.getInstantiatedItem(0);
            }
            if (filterFragment == null) {
                filterFragment = FilterCategoryFragment.newInstance(showType);
            }
            fragments.add(filterFragment);
            tabTitles.add(getString(R.string.meitu_material_center__filter_material_tab_category));
        } else {
            title.setText(getString(R.string.more_filter));
            if (savedInstanceState != null) {
                filterFragment = (FilterCategoryFragment) pagerAdapter.getInstantiatedItem(0);
            }
            if (filterFragment == null) {
                filterFragment = FilterCategoryFragment.newInstance(showType);
            }
            fragments.add(filterFragment);

            tabTitles.add(getString(R.string.meitu_material_center__filter_material_tab_category));
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Canceling the dialog starts a download for the filter sub-module.
        loadingDialog.setOnCancelListener(dialog -> MaterialCenterHelper.startDownload(subModuleId.longValue()));
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Back while the dialog shows cancels it, which runs the cancel listener above, and
            // then closes the activity; returning false leaves the key unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                try {
                    loadingDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
            return false;
        });
    }

    private void loadMaterials() {
        loadingDialog.show();
        // Load state passed to the helper: 2 by default and 8 for show type 1; both cases build a
        // fresh provider.
        int state = 2;
        CategoryEntityProvider provider;
        switch (showType) {
            case 1:
                state = 8;
                provider = new CategoryEntityProvider();
                break;
            default:
                provider = new CategoryEntityProvider();
                break;
        }
        MaterialCenterHelper.LoadListener listener = new MaterialCenterHelper.LoadListener() {

            @Override
            public void onDataLoaded(CategoryEntityProvider loadedProvider) {
                // The request fills the provider it was given, so that one is shown
                postOnUiThread(() -> {
                    dataLoaded = true;
                    refreshTabs();
                    filterFragment.showCategory(provider);
                    // Clears the sub-module's new mark once its data has been shown.
                    MaterialCenterHelper.setSubModuleNew(subModuleId.longValue(), false);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // Only the end of loading is handled here; the isShowing checks leave a dialog
                // alone if another callback has already dismissed it.
                if(loading == false) {
                    postOnUiThread(() -> {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(int status) {
                postOnUiThread(() -> {
                    refreshTabs();
                    // null gives the fragment no category data, and showError reports the status
                    // only if no load has succeeded yet.
                    filterFragment.showCategory(null);
                    showError(status);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                });
            }
        };
        // Each callback posts its work through postOnUiThread because it touches views and the
        // dialog.
        MaterialCenterHelper.loadMaterialsAsync(provider, state, subModuleId, listener);
    }

    private void showError(int state) {
        if (!dataLoaded) {
            // Status 1 shows the network error and 2 shows a generic unknown-error toast; any
            // other status shows nothing.
            switch (state) {
                case 1:
                    NetworkUtils.showNetworkError(this, -2);
                    break;
                case 2:
                    ToastUtils.showToast(R.string.meitu_material_center__unkwonError);
                    break;
            }

        }
    }

    /**
     * Rebinds the titles and fragments to the pager on every callback. With two or more fragments
     * it selects the second page and flattens the top bar; with the single fragment that initViews
     * adds, only the rebinding runs.
     */
    final void refreshTabs() {
        pagerAdapter.setData(tabTitles, fragments);
        if (fragments != null && fragments.size() > 1) {
            pagerAdapter.selectPage(1);
        }
        if( fragments.size() >= 2 ) {
            flattenTopBar();
        }
    }

    private void flattenTopBar() {
        // setElevation exists only from API 21, hence the version check.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            findViewById(R.id.Material_Top).setElevation(0.0f);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
