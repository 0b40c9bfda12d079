/*
 * Shows one artist sticker album. onCreate reads the album id from the launching intent, shows a
 * loading dialog and starts a DataRequest. That request's callbacks route their UI work through
 * securelyRunOnUiThread: they dismiss the dialog and then hand the album to an
 * AlbumDetailFragment, reveal the no-network view, or close the screen and post an
 * AlbumDetailEvent. The share button opens a ShareDialogFragment only after an album has loaded.
 * Share state lives in the static shareList and in the ShareManager and ShareDialogFragment
 * caches, which onDestroy clears.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerAlbumEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtcommunity.common.bean.ShareBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ActivityArtistAlbumDetail extends AbsWebviewH5Activity implements View.OnClickListener {
    private StickerAlbumEntity albumDetail;
    /**
     * Static, so every instance of this activity shares it; onCreate and onDestroy both clear it,
     * so each new screen starts with an empty list.
     */
    protected static ArrayList<ShareBean> shareList = new ArrayList<>();
    /**
     * -1 means the intent carried no album id; loadAlbum then starts nothing and showShareDialog
     * does nothing.
     */
    long albumId = -1;
    private AlbumDetailFragment fragment;
    LoadingDialog loadingDialog;
    /**
     * Kept so onDestroy can cancel the request; it stays null when no album id was passed.
     */
    private DataRequest<StickerAlbumEntity> loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareManager.dispatchIntent(this, getIntent());
        shareList.clear();

        setContentView(R.layout.meitu_material_center__artist_material_main);
        initViews(savedInstanceState);
        loadAlbum();
    }

    private void initViews(Bundle savedInstanceState) {
        ImageButton ibRight = (ImageButton) findViewById(R.id.btn_toolbar_right_navi);
        ibRight.setImageResource(R.drawable.meitu_material_center__artist_album_share);
        ibRight.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_material_center__artist_album);

        // On recreation the fragment restored under the same tag that showAlbum uses is reused; a
        // new one is created only when none is found.
        if (savedInstanceState != null) {
            fragment = (AlbumDetailFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_artist_album_detail");
        }
        if (fragment == null) {
            fragment = new AlbumDetailFragment();
        }
    }

    private void loadAlbum() {
        Intent intent = getIntent();
        if (intent != null) {
            albumId = intent.getLongExtra("artist_album_id", -1);
            // Without an id no dialog is shown and no request starts, so the content area stays
            // empty.
            if (albumId != -1) {
                showLoadingDialog();
                // onSuccess dismisses the dialog, then shows the album; onError shows the
                // no-network view, then dismisses the dialog.
                loader = new DataRequest<StickerAlbumEntity>() {
                    @Override
                    protected void onSuccess(StickerAlbumEntity data) {
                        securelyRunOnUiThread(() -> {
                            dismissLoadingDialog();
                            showAlbum(data);
                        });
                    }

                    @Override
                    protected void onError(int errorType) {
                        securelyRunOnUiThread(() -> {
                            showNetworkError();
                            dismissLoadingDialog();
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
                            EventBus.getDefault().post(new AlbumDetailEvent(albumId));
                        });
                    }
                };
                loader.load(albumId);
            }
        }
    }

    final void showNetworkError() {
        findViewById(R.id.unnetwork).setVisibility(View.VISIBLE);
    }

    private void showAlbum(StickerAlbumEntity detail) {
        // A null album is handled like a network failure, so albumDetail stays null and sharing
        // stays disabled.
        if (detail == null) {
            showNetworkError();
        } else {
            albumDetail = detail;
            fragment.setAlbum(detail);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag matches the lookup in initViews; commitAllowingStateLoss lets the
            // transaction run even if the callback arrives after state was saved, where commit
            // would throw.
            transaction.replace(R.id.material_list, fragment, "fragment_tag_artist_album_detail");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle reports as repeated are ignored.
        if (!ClickThrottle.isRepeatedClick()) {
            int i = v.getId();
            if (i == R.id.btn_back) {
                onBackPressed();
            } else if (i == R.id.btn_toolbar_right_navi) {
                showShareDialog();
            }
        }
    }

    private void showShareDialog() {
        // Sharing needs both a valid id and a loaded album, so the button does nothing until
        // onSuccess delivers a non-null album.
        if (albumId != -1 && albumDetail != null) {
            ShareDialogFragment.newInstance(albumId).show(getSupportFragmentManager(),
                    ActivityArtistAlbumDetail.class.getSimpleName());
        }
    }

    @Override public boolean useCustomContentView() {
        return true;
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(CancelDismissListener.getInstance());
            // Back while the dialog is showing cancels it and finishes the activity, so leaving
            // the loader also leaves the screen; returning false leaves the event to the dialog's
            // default handling.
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
        // This guard makes calls before the dialog exists, or after it is dismissed, do nothing;
        // onDestroy relies on that.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // The loader is null when no album id was given, hence the check.
        if (loader != null) {
            loader.cancelRequest();
        }
        ShareDialogFragment.clearShareCache();
        ShareManager.cancelAllPlatforms(this);
        shareList.clear();
    }

    /**
     * Puts the same three extras as startActivityArtistAlbumDetailForResult, but launches from an
     * activity with no result expected.
     */
    public static void start(Activity activity, long albumId, long categoryId, boolean isFromMaterialCenter) {
        Intent intent = new Intent(activity, ActivityArtistAlbumDetail.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        intent.putExtra("artist_album_id", albumId);
        activity.startActivity(intent);
    }

    /**
     * Launches through the fragment, so the result returns to that fragment's onActivityResult.
     */
    @ExportedMethod
    public static void startActivityArtistAlbumDetailForResult(Fragment fragment, long albumId, long
            categoryId, boolean isFromMaterialCenter, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ActivityArtistAlbumDetail.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_from_material_center", isFromMaterialCenter);
        intent.putExtra("artist_album_id", albumId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A NullPointerException from ShareManager's result handling is logged and swallowed, so
        // the request-code check below still runs.
        try {
            ShareManager.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            Debug.e("SSO,Error.....");
        }

        // Only the low 16 bits are compared because the support library puts a fragment index in
        // the upper bits for requests started from fragments; for example 0x200ED masks to 0xED,
        // which is 237. On a match with RESULT_OK, the data is forwarded to this activity's caller
        // and the screen closes.
        if ((requestCode & 0xffff) == 237 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.dispatchIntent(this, intent);
    }

    /**
     * Posted by onLoaded, carrying the id of the album whose screen closed.
     */
    public static class AlbumDetailEvent {
        private long albumId;

        public AlbumDetailEvent(long albumId) {
            this.albumId = albumId;
        }

        public long getAlbumId() {
            return albumId;
        }
    }
}
