/*
 * Lists more artist stickers. onCreate shows a loading dialog and calls refresh on a DataRequest
 * for a BannerModuleEntity; no id is read from the intent. The first successful result adds an
 * ArtistFragment, and later results only update its data. As the fragment's LoadMoreListener,
 * onLoadMore hands the current material and its next cursor to the same loader's handleResult. A
 * failed first load shows the no-network view; a failure once material exists updates the fragment
 * and shows a toast.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.BannerModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

public class ActivityArtistMaterialCenter extends AbsWebviewH5Activity implements View.OnClickListener,
        ArtistFragment.LoadMoreListener {
    /**
     * Registered as the fragment's LoadMoreListener in initViews.
     */
    ArtistFragment listFragment;
    LoadingDialog loadingDialog;
    private DataRequest<BannerModuleEntity> loader;
    /**
     * Holds the last material shown and stays null until the first non-null result; onError and
     * onLoadMore use it to tell a first load from a later one.
     */
    BannerModuleEntity material;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__artist_material_main);
        initViews(savedInstanceState);
        loadMaterial();
    }

    private void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_toolbar_right_navi).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_material_center__artist_more_sticker);

        if (savedInstanceState != null) {
            listFragment = (ArtistFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_artist_material_list");
        }
        if (listFragment == null) {
            listFragment = new ArtistFragment();
        }
        // Set on either the restored or the new fragment, so onLoadMore reaches this activity in
        // both cases.
        listFragment.setLoadMoreListener(this);
    }

    private void loadMaterial() {
        showLoadingDialog();
        loader = new DataRequest<BannerModuleEntity>() {
            @Override
            protected void onSuccess(BannerModuleEntity data) {
                securelyRunOnUiThread(() -> {
                    dismissLoadingDialog();
                    showMaterial(data);
                });
            }

            @Override
            protected void onError(int errorType) {
                securelyRunOnUiThread(() -> {
                    dismissLoadingDialog();
                    // With nothing loaded yet, the whole screen shows the no-network view;
                    // otherwise the list stays and only the fragment and a toast report the error.
                    if (material == null) {
                        showNetworkError();
                    } else {
                        listFragment.updateContent(true);
                        ToastUtils.show(R.string.feedback_error_network);
                    }
                });
            }
        };
        // refresh takes no argument, so this screen's content does not depend on the intent's
        // extras.
        loader.refresh();
    }

    private void showMaterial(BannerModuleEntity material) {
        // On null the previous material is kept and only the no-network view is shown.
        if (material == null) {
            showNetworkError();
        } else {
            this.material = material;
            listFragment.setMaterialData(material);
            // Only the first successful load, or a fragment not yet attached after recreation,
            // triggers the transaction; later loads update the attached fragment in place.
            if (!listFragment.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.material_list, listFragment, "fragment_tag_artist_material_list");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    final void showNetworkError() {
        findViewById(R.id.unnetwork).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isRepeatedClick()) {
            int i = v.getId();
            if (i == R.id.btn_back) {
                onBackPressed();
            }
        }
    }

    @Override public boolean useCustomContentView() {
        return true;
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(dialog -> {
                // Cancelling needs no extra handling.
            });
            loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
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

        loadingDialog.show();
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog, then cancels the request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        loader.cancelRequest();
    }

    /**
     * Reuses the caller's intent, changing it in place, so extras already on it reach this
     * activity; the method returns true in every case.
     */
    public static boolean start(Activity activity, Intent intent, long categoryId, boolean isFromMaterialCenter) {
        intent.setClass(activity, ActivityArtistMaterialCenter.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Same as start, but launched from the fragment, so the result returns to that fragment.
     */
    @ExportedMethod
    public static boolean startActivityArtistMaterialCenterForResult(Fragment fragment, Intent intent, long categoryId,
            boolean isFromMaterialCenter, int requestCode) {
        intent.setClass(fragment.getContext(), ActivityArtistMaterialCenter.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public void onLoadMore() {
        // Ignored until a loader exists and one material has loaded; otherwise the next cursor of
        // the current material is passed with it.
        if (loader != null && material != null) {
            loader.handleResult(material, material.getNextCursor());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Masks the fragment index out of the upper 16 bits; for example 0x200ED becomes 237. On
        // RESULT_OK the data is forwarded to the caller and the screen closes.
        if ((requestCode & 0xffff) == 237 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Exposes the list fragment, whether it was restored or newly created.
     */
    public ArtistFragment getListFragment() {
        return listFragment;
    }
}
