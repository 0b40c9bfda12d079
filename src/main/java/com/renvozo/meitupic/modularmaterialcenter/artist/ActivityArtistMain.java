/*
 * Shows an artist's home page. onCreate hides the share button, reads artist_user_id from the
 * intent and, when it is present, shows a loading dialog while a DataRequest fetches
 * UserLinksEntity data. The callbacks route UI work through securelyRunOnUiThread: they dismiss
 * the dialog and then hand the data to an ArtistMainFragment, reveal the no-network view, or toast
 * a message and finish. onDestroy dismisses the dialog and cancels the request. Results with
 * request code 237 are forwarded to this activity's caller.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

public class ActivityArtistMain extends AbsWebviewH5Activity implements View.OnClickListener {
    /**
     * -1 marks a missing extra; loadArtist then starts no request.
     */
    private long artistUserId = -1;
    private ArtistMainFragment fragment;
    LoadingDialog loadingDialog;
    private DataRequest<UserLinksEntity> loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__artist_material_main);
        initViews(savedInstanceState);
        loadArtist();
    }

    private void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_toolbar_right_navi).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_material_center__artist_main);

        // On recreation the fragment restored under the tag that showArtist uses is reused;
        // otherwise a new one is made.
        if (savedInstanceState != null) {
            fragment = (ArtistMainFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_artist_main");
        }
        if (fragment == null) {
            fragment = new ArtistMainFragment();
        }
    }

    private void loadArtist() {
        Intent intent = getIntent();
        if (intent != null) {
            artistUserId = intent.getLongExtra("artist_user_id", -1);
            // With no id there is no dialog and no request, so the content area stays empty.
            if (artistUserId != -1) {
                showLoadingDialog();
                loader = new DataRequest<UserLinksEntity>() {
                    @Override
                    protected void onSuccess(UserLinksEntity data) {
                        securelyRunOnUiThread(() -> {
                            dismissLoadingDialog();
                            showArtist(data);
                        });
                    }

                    // Unlike the album screen, this dismisses the dialog before showing the
                    // no-network view; the activity stays open so the view is visible.
                    @Override
                    protected void onError(int errorType) {
                        securelyRunOnUiThread(() -> {
                            dismissLoadingDialog();
                            showNetworkError();
                        });
                    }

                    @Override
                    protected void onLoaded(long errorCode, String errorMessage) {
                        super.onLoaded(errorCode, errorMessage);
                        securelyRunOnUiThread(() -> {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtils.show(errorMessage);
                            }
                            finish();
                        });
                    }
                };
                loader.load(artistUserId);
            }
        }
    }

    private void showArtist(UserLinksEntity data) {
        // The data is passed to the fragment as received. The replace uses the tag looked up in
        // initViews, and commitAllowingStateLoss avoids the exception commit throws after state is
        // saved.
        fragment.setData(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.material_list, fragment, "fragment_tag_artist_main");
        transaction.commitAllowingStateLoss();
    }

    final void showNetworkError() {
        findViewById(R.id.unnetwork).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired, since initViews hides the right toolbar button.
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
        // The dialog is built once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            // A no-op cancel listener; the back key is handled by the key listener below.
            loadingDialog.setOnCancelListener(dialog -> {
                // Cancelling needs no extra handling.
            });
            // Back while the dialog is showing cancels it and finishes the activity; returning
            // false leaves the event to the dialog's default handling.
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
        // Calls before the dialog exists, or after it is dismissed, do nothing, which onDestroy
        // relies on.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // The loader is null when no artist id was given.
        if (loader != null) {
            loader.cancelRequest();
        }
    }

    /**
     * Puts the same extras as startActivityArtistMainForResult, but starts from an activity
     * without expecting a result.
     */
    public static void start(Activity activity, long artistUserId, long categoryId, boolean isFromMaterialCenter) {
        Intent intent = new Intent(activity, ActivityArtistMain.class);
        intent.putExtra("artist_user_id", artistUserId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        activity.startActivity(intent);
    }

    /**
     * Starting from the fragment routes the result to that fragment's onActivityResult.
     */
    @ExportedMethod
    public static void startActivityArtistMainForResult(Fragment fragment, long artistUserId, long categoryId, boolean isFromMaterialCenter,
            int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ActivityArtistMain.class);
        intent.putExtra("artist_user_id", artistUserId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared, because the support library adds a fragment index in
        // the upper bits; for example 0x200ED masks to 237. On RESULT_OK the data goes to this
        // activity's caller and the screen closes.
        if ((requestCode & 0xffff) == 237 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
