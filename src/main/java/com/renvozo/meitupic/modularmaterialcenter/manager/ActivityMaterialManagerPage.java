/*
 * Runs a sticker-material page that swaps two fragments in the single R.id.fragment_list
 * container: an album list and a single-material list. On creation it reads typeId and
 * fromMaterialCenter from the intent, builds or restores the fragments, loads category data
 * asynchronously and registers on EventBus. Loaded sub-categories are split into stickerCategories
 * (the default sticker sub-category) and album entries holding more than one material, and both
 * lists go to the fragments. The fragments call back through PageListener and BackListener to
 * switch views or close the page, showingAlbum records which view is up, and download events keep
 * the lists current.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMaterialManagerPage extends MTFragmentActivity implements SubCategoryPageFragment.PageListener, SingleMaterialFragment.BackListener {
    private SubCategoryPageFragment albumFragment;
    private SingleMaterialFragment singleMaterialFragment;
    private FragmentTransaction transaction;
    /**
     * Holds entries whose id equals the default sticker sub-category id. Only element 0's
     * materials are ever read or extended. The list is cleared and refilled in place rather than
     * reassigned, so this same instance is what gets passed to both fragments.
     */
    private List<SubCategoryEntity> stickerCategories = new ArrayList<>();
    private CategoryData materialResult;
    /**
     * Holds the album entries left after filtering. It stays null until a load reaches a first
     * category, which is why onReset checks it for null.
     */
    private List<SubCategoryEntity> subCategories;
    private LoadingDialog loadingDialog;
    private boolean fromMaterialCenter;
    /**
     * Zero unless the intent extras supply it. It serves as the fallback load id and as the
     * category id a downloaded material must match to join the sticker list.
     */
    private long typeId;
    private SubModule subModule;
    /**
     * True while the album fragment is on screen. It is saved in onSaveInstanceState and read back
     * in initFragments, and onKeyDown uses it to decide whether a key press returns to the album.
     */
    private boolean showingAlbum = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__activity_material_manager_page);
        // Without extras, typeId stays 0, subModule stays null and fromMaterialCenter stays false.
        if (getIntent().getExtras() != null) {
            typeId = getIntent().getExtras().getLong("typeId", typeId);
            // When this yields null, loadMaterials falls back to loading by typeId itself.
            subModule = SubModule.getSubModuleByCategoryId(typeId);
            fromMaterialCenter = getIntent().getExtras().getBoolean("fromMaterialCenter");
        }
        // initFragments must run before loadMaterials because it creates the loadingDialog that
        // loadMaterials shows first.
        initFragments(savedInstanceState);
        loadMaterials();
        // Registration comes after the fragments exist because the event handlers call
        // albumFragment directly; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initFragments(Bundle savedInstanceState) {
        this.loadingDialog = new LoadingDialog(this);
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by tag instead of being created again.
        if (savedInstanceState != null) {
            this.albumFragment = (SubCategoryPageFragment) getSupportFragmentManager().findFragmentByTag("page_album_fragment_tag");
            this.singleMaterialFragment = (SingleMaterialFragment) getSupportFragmentManager().findFragmentByTag("page_single_material_fragment_tag");
            // Returning here keeps a second album fragment from being added on top of the restored
            // one; showingAlbum defaults to true when the saved bundle lacks it.
            if (albumFragment != null) {
                showingAlbum = savedInstanceState.getBoolean("showingAlbum", true);
                return;
            }
        }
        // Reached on a fresh start, or on recreation without a saved album fragment. The album
        // fragment receives the intent extras as its arguments, and onRemoveRequested later copies
        // those to the single-material fragment.
        albumFragment = new SubCategoryPageFragment();
        albumFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss avoids the exception that commit throws once state has been
        // saved, at the cost of possibly losing this transaction.
        this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_list, albumFragment, "page_album_fragment_tag").commitAllowingStateLoss();
    }

    private void loadMaterials() {
        this.loadingDialog.show();
        CategoryData data = new CategoryData();
        // The sub-module id is used when one matched typeId, otherwise typeId itself. Each handler
        // below posts its UI work through ActivityUtil.runOnUiThread instead of touching views
        // directly.
        MaterialCenterHelper.loadMaterialsAsync(data, 32, subModule != null ? subModule.getSubModuleId() : typeId, new MaterialCenterHelper.LoadListener() {
            @Override
            public void onLoadingChanged(boolean loading) {
                // Only the switch to not-loading closes the dialog; nothing is needed when loading
                // starts, because the dialog is already showing.
                if (!loading) {
                    ActivityUtil.runOnUiThread(ActivityMaterialManagerPage.this, new Runnable() {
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
            public void onDataLoaded(CategoryEntityProvider categoryEntityProvider) {
                ActivityUtil.runOnUiThread(ActivityMaterialManagerPage.this, new Runnable() {
                    @Override
                    public void run() {
                        // A provider of any other type clears materialResult and leaves both
                        // fragments and both lists untouched.
                        if (categoryEntityProvider instanceof CategoryData) {
                            materialResult = ((CategoryData) categoryEntityProvider);
                            if (categoryEntityProvider != null && categoryEntityProvider.getModuleEntities().size() > 0) {
                                stickerCategories.clear();
                                // Only the first module, its first sub-module and that
                                // sub-module's first category are read; everything else in the
                                // result is ignored.
                                ModuleEntity moduleEntity = categoryEntityProvider.getModuleEntities().get(0);
                                if (moduleEntity.getSubModules().size() > 0) {
                                    SubModuleEntity subModuleEntity = moduleEntity.getSubModules().get(0);
                                    if (subModuleEntity.getCategories().size() > 0) {
                                        CategoryEntity categoryEntity = subModuleEntity.getCategories().get(0);
                                        subCategories = categoryEntity.getAllCategoryMaterials();
                                        List<SubCategoryEntity> singleMats = new ArrayList<>();
                                        if (subCategories != null) {
                                            // Example: entries A (default sticker id, 5
                                            // materials), B (3 materials) and C (1 material) give
                                            // stickerCategories = [A] and, after both removeAll
                                            // calls, subCategories = [B]. A sticker entry with one
                                            // material lands in both lists and is removed just the
                                            // same.
                                            for (SubCategoryEntity entity : subCategories) {
                                                if (entity.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
                                                    stickerCategories.add(entity);
                                                }
                                                if (entity.getMaterials().size() <= 1) {
                                                    singleMats.add(entity);
                                                }
                                            }
                                            // removeAll changes the list returned by
                                            // getAllCategoryMaterials itself, not a copy made
                                            // here.
                                            subCategories.removeAll(stickerCategories);
                                            subCategories.removeAll(singleMats);
                                        }
                                    }
                                }
                            }
                            // singleMaterialFragment is usually still null at this point; when
                            // onRemoveRequested creates it, it receives stickerCategories there
                            // instead.
                            if (albumFragment != null) {
                                albumFragment.setSubCategories(subCategories, stickerCategories);
                            }
                            if (singleMaterialFragment != null) {
                                singleMaterialFragment.setSubCategories(stickerCategories);
                            }
                        } else {
                            materialResult = null;
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onStatusChanged(int status) {
                // Any status report closes the dialog, whatever the status value.
                ActivityUtil.runOnUiThread(ActivityMaterialManagerPage.this, new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onReset() {
        if (albumFragment != null) {
            // Because && binds tighter than ||, the album comes back when there are album entries
            // or the first sticker entry has materials; with neither, the page finishes. Nothing
            // happens at all while albumFragment is null.
            if (subCategories != null && subCategories.size() > 0
                    || (stickerCategories.size() > 0 && stickerCategories.get(0).getMaterials().size() > 0)) {
                showingAlbum = true;
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_list,
                        albumFragment, "page_album_fragment_tag");
                transaction.commitAllowingStateLoss();
                albumFragment.scrollToTop();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRemoveRequested() {
        // The single-material view opens only when the first sticker entry has materials;
        // otherwise a toast says none exist.
        if (stickerCategories.size() > 0 && stickerCategories.get(0).getMaterials().size() > 0) {
            showingAlbum = false;
            // The first request adds a new fragment with the album's arguments and the sticker
            // list; later requests swap the existing fragment back in with replace.
            if (singleMaterialFragment == null) {
                singleMaterialFragment = new SingleMaterialFragment();
                singleMaterialFragment.setArguments(albumFragment.getArguments());
                singleMaterialFragment.setSubCategories(stickerCategories);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_list,
                        singleMaterialFragment, "page_single_material_fragment_tag").commitAllowingStateLoss();
            } else {
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_list,
                        singleMaterialFragment, "page_single_material_fragment_tag");
                transaction.commitAllowingStateLoss();
            }
        } else {
            ToastUtils.show(getString(R.string.meitu_material_center__artist_single_material_not_exist));
        }
    }

    @Override
    public void onSubCategorySelected(SubCategoryEntity subCategoryEntity) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersalbumclic, "ID", String.valueOf(subCategoryEntity.getSubCategoryId()));
        // Both paths open the album detail for the sticker category. Only the non-material-center
        // path waits for a result, started from albumFragment with request code 237, which
        // onActivityResult matches.
        if (fromMaterialCenter) {
            ActivityArtistAlbumDetail.start(this, subCategoryEntity.getSubCategoryId(), Category.STICKER.getCategoryId(), fromMaterialCenter);
        } else {
            ActivityArtistAlbumDetail.startActivityArtistAlbumDetailForResult(albumFragment,
                    subCategoryEntity.getSubCategoryId(), Category.STICKER.getCategoryId(),
                    fromMaterialCenter, 237);
        }
    }

    @Override
    public void finishIfEmpty() {
        // Finishes when there is no sticker entry or the first one holds no materials; unlike
        // onReset, album entries are not considered.
        if (stickerCategories.size() <= 0 || stickerCategories.get(0).getMaterials().size() <= 0) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaterialEntity materialEntity) {
        // Events that arrive once the activity is no longer valid are dropped.
        if (!ActivityUtil.isActivityValid(this)) {
            return;
        }
        if (materialEntity != null && materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            // A visible single-material fragment takes the downloaded material itself. Otherwise
            // the material joins the sticker list only when its category id equals typeId.
            if (singleMaterialFragment != null && singleMaterialFragment.isVisible()) {
                singleMaterialFragment.addMaterial(materialEntity);
            } else if (materialEntity.getCategoryId() == typeId) {
                // An empty placeholder entry is created when nothing has been loaded yet, so
                // get(0) below always has a target.
                if (stickerCategories.size() < 1) {
                    stickerCategories.add(new SubCategoryEntity());
                }
                // contains stops the same material (by equals) from being added twice; new
                // materials go to the front.
                if (!stickerCategories.get(0).getMaterials().contains(materialEntity)) {
                    stickerCategories.get(0).getMaterials().add(0, materialEntity);
                }
            }
            // The album scrolls to the top for every downloaded material, whichever branch ran.
            albumFragment.scrollToTop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubCategoryEntity subCategoryEntity) {
        if (!ActivityUtil.isActivityValid(this)) {
            return;
        }
        if (subCategoryEntity != null) {
            // This mirrors the load filter: a downloaded entry with more than one material leaves
            // the album, and a deleted entry is added back to it.
            if (subCategoryEntity.getDownloadStatus().intValue() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                if (subCategoryEntity.getMaterials().size() > 1) {
                    albumFragment.removeSubCategory(subCategoryEntity);
                }
            } else if (subCategoryEntity.getDownloadStatus().intValue() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                albumFragment.addSubCategory(subCategoryEntity);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initFragments reads this back after recreation.
        outState.putBoolean("showingAlbum", showingAlbum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerPageForResult(
            Fragment fragment, Intent intent, int requestCode) {
        // Only the target class is set; the caller's extras, such as typeId and
        // fromMaterialCenter, travel unchanged. Both overloads always return true.
        intent.setClass(fragment.getContext(), ActivityMaterialManagerPage.class);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerPageForResult(
            Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, ActivityMaterialManagerPage.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requests started from a fragment carry the fragment index in the upper bits
        int rqType = (requestCode & 0xffff);
        // Example: code 237 started from albumFragment arrives with an index in the upper bits and
        // masks back to 237. Only that code with RESULT_OK forwards data to this page's caller and
        // finishes; every other result is ignored.
        switch (rqType) {
            case 237:
                switch (resultCode) {
                    case RESULT_OK:
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the single-material view is showing, every key press, not only back, is consumed
        // and sent to onReset, which may also finish the page.
        if (!showingAlbum) {
            onReset();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
