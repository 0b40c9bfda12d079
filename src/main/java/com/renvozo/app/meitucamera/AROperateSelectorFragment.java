/*
 * Shows a horizontal list of AR stickers for one material category and applies the chosen one
 * through the hosting camera activity. It also owns a face-lift seek bar whose value is stored in
 * a preference and forwarded to the activity while the user drags it. The base material fragment
 * loads data and calls back into this class. The activity reference set in onViewCreated and the
 * controller injected through setController are shared with the small Runnable classes in this
 * package. Those Runnables are posted to the UI thread to apply a sticker, show a new-item badge
 * or resync the seek bar container.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.statistics.MaterialScrollListener;
import com.renvozo.app.meitucamera.controller.album.BottomMenuController;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.mtxx.config.AppConfig;

import java.util.List;

/**
 * 增强动图贴纸
 *
 */
public class AROperateSelectorFragment extends MaterialBaseFragment implements Option.OptionListener {

    /**
     * Set in onViewCreated only when the fragment is added, with the context cast to
     * ActivityCamera. Every use null-checks it because seek bar and data callbacks can run before
     * it is set; ShowSelectorRunnable reads it directly.
     */
    ActivityCamera activity;
    /**
     * Injected from outside through setController and read by ApplyStickerRunnable when it runs,
     * so it may still be null at that point.
     */
    BottomMenuController controller;
    /**
     * Container of the face-lift seek bar; it is null until onCreateView. Its visibility is driven
     * by updateAdjustVisibility (animated), hideAdjustLayout and UpdateAdjustVisibilityRunnable
     * (both immediate).
     */
    View adjustLayout;
    private SeekBar seekBar;
    private ImageView faceAdjustIndicator;
    /**
     * Registered as the list's scroll listener, fed the category's materials in updateShowList and
     * asked to report exposure in onPause.
     */
    private final MaterialScrollListener operateAdapter = new MaterialScrollListener();
    /**
     * Both are built once in onCreate by initDrawables, before any view is bound, because
     * loadThumbnail passes them to every image request.
     */
    private Drawable placeholderDrawable;
    private com.bumptech.glide.load.resource.bitmap.RoundedCorners thumbnailTransformation;

    public void setController(BottomMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host context is an ActivityCamera; if the fragment is not added,
        // activity stays null and the guarded calls elsewhere do nothing.
        if (isAdded()) {
            activity = (ActivityCamera) getContext();
        }
        // The presenter starts hidden and is toggled afterwards by onHiddenChanged.
        setMaterialPresenterVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes the exposure statistics gathered by the scroll listener each time the fragment
        // leaves the foreground.
        operateAdapter.reportExposure();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawables must exist before onCreateView binds items. Registering for both preferences
        // makes onOptionChanged fire when the photo ratio or the face-lift intensity changes.
        initDrawables();
        addUiListener(CameraPrefs.photoRatioPref).addUiListener(CameraPrefs.faceLiftIntensityPref);
    }

    @Override
    public void onDestroy() {
        reportNewMaterials();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setMaterialPresenterVisible(!hidden);
        // When the fragment becomes visible again, the seek bar is resynced to the stored
        // intensity, which may have changed while it was hidden. The bar is null if the view was
        // never created.
        if (!hidden){
            if (seekBar != null) {
                seekBar.setProgress(CameraPrefs.faceLiftIntensityPref.getIntValue());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meitu_camera__fragment_ar_operate_selector, container, false);

        adjustLayout = v.findViewById(R.id.rlayout_seekbar);
        faceAdjustIndicator = (ImageView) v.findViewById(R.id.face_adjust_indicator);
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        // The range 0 to 100 is the same integer range written to faceLiftIntensityPref in
        // onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(CameraPrefs.faceLiftIntensityPref.getIntValue());
        seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.seekbar_progress));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags by the user reach the activity, but every change, including
                // setProgress calls from onOptionChanged and onHiddenChanged, is written to the
                // preference.
                if (fromUser && activity != null) {
                    activity.onFaceTuneProgress(seekBar, progress, 0);
                }
                CameraPrefs.faceLiftIntensityPref.selectValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (activity != null) {
                    // Touch start and touch stop send the current progress with phase codes 2 and
                    // 1, while moves send 0.
                    activity.onFaceTuneProgress(seekBar, seekBar.getProgress(), 2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity != null) {
                    activity.onFaceTuneProgress(seekBar, seekBar.getProgress(), 1);
                }
            }
        });
        // The icon starts from the current ratio; later ratio changes arrive through
        // onOptionChanged.
        updateFaceAdjustIcon(CameraPrefs.photoRatioPref.getFloatValue());

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.ar_operate_recyclerview);
        // Stored in the shared view model so that the item click listener can turn a clicked view
        // into an adapter position.
        materialViewModel.detailRecyclerView = rv;

        rv.setItemViewCacheSize(1);
        // With change animations off, notifyItemChanged (used when a new badge is cleared) redraws
        // the item in place instead of cross-fading it.
        if (rv.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last adapter position gets an 18 dp right margin. At a density of 2.0
                // that is 36 px; other items get no offset.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
                }
            }
        });
        MTLinearLayoutManager mtLinearLayoutManager = new MTLinearLayoutManager(getActivity());
        mtLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mtLinearLayoutManager.setDistanceFactor(500.0f);
        rv.setLayoutManager(mtLinearLayoutManager);
        // The scroll listener must be attached here, after the layout manager, for the exposure it
        // reports in onPause to be gathered while the list scrolls.
        rv.addOnScrollListener(operateAdapter);
        return v;
    }

    @Override
    public void onCategoryNewCount(Category category, int newCount) {
        super.onCategoryNewCount(category, newCount);
        // Reacts only to new-item counts for the AR operate category. runOnUiThread runs the badge
        // update at once if already on the UI thread, otherwise it posts it.
        if (category.getCategoryId() == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId()
                && activity != null) {
            activity.runOnUiThread(ShowSelectorRunnable.create(this));
        }
    }

    @Override
    public void onDataLoaded(boolean success) {
        super.onDataLoaded(success);
        // Once data has loaded, the seek bar container is matched to whichever sticker is now
        // selected, without animation.
        updateAdjustVisibilityOnUi();
    }

    @Override
    public boolean updateShowList(boolean filtered, long categoryId, List<SubCategoryEntity> showList) {
        boolean update = super.updateShowList(filtered, categoryId, showList);

        // A null list returns the base result unchanged, and null entries are skipped. Only the
        // first entry of the AR operate category is used, because of the break. For example, in
        // the list [other, null, AR(5 materials), AR(2 materials)], the scroll listener gets the 5
        // materials and one ApplyStickerRunnable is posted.
        if (showList != null) {
            for (SubCategoryEntity entity : showList) {
                if (entity == null) {
                    continue;
                }

                if (entity.getCategoryId() == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId()) {
                    List<MaterialEntity> materials = entity.getMaterials();
                    operateAdapter.setMaterials(materials);
                    // The sticker is applied only when the matching entry has at least one
                    // material and is a SubCategoryCameraARSticker; the scroll listener still
                    // receives an empty or null list.
                    if (materials != null && materials.size() > 0 && entity instanceof SubCategoryCameraARSticker) {
                        runOnUi(ApplyStickerRunnable.create(this, (SubCategoryCameraARSticker) entity));
                    }
                    break;
                }
            }
        }
        return update;
    }

    @Override
    public void onMaterialUpdated(long materialId, MaterialEntity materialEntity) {
        super.onMaterialUpdated(materialId, materialEntity);
        // Extra fields are initialized only after the download status reaches downloaded, so later
        // code can read them from the finished material.
        if (materialEntity != null && materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            materialEntity.initExtraFieldsIfNeed();
        }
    }

    @Override
    public void onOptionChanged(Option option) {
        // Compared by identity against the two registered preferences; any other option is
        // ignored.
        if (option == CameraPrefs.photoRatioPref) {
            updateFaceAdjustIcon(option.getFloatValue());
        } else if (option == CameraPrefs.faceLiftIntensityPref && seekBar != null) {
            seekBar.setProgress(option.getIntValue());
        }
    }

    /**
     * Chooses the image source by download state. An online, downloaded material loads its local
     * thumbnail file. A material that is online but not downloaded loads its preview URL, and an
     * offline one loads its local thumbnail. An online, not-downloaded material with an empty
     * preview URL loads nothing. Local files skip the disk cache because they already sit on disk.
     * In the non-quick path, rebinding the same downloaded sticker (same preview URL in the tag, a
     * drawable present, its bitmap available) skips the reload.
     */
    private void loadThumbnail(ImageView target, MaterialEntity material, boolean quickMode) {
        if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && material.isOnline()) {
            boolean needLoad = false;
            if (quickMode) {
                ImageLoader.with(this)
                        .load(material.getThumbnailPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transform(thumbnailTransformation)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .into(target);
            } else {
                final Object tag = target.getTag(R.id.tag_material_preview_url);
                String url = material.getPreviewUrl();
                // With an empty preview URL needLoad stays false, so a downloaded material with no
                // preview URL gets no load in the non-quick path.
                if (!TextUtils.isEmpty(url)) {
                    if (!url.equals(tag)) {
                        needLoad = true;
                    } else {
                        Drawable drawable = target.getDrawable();
                        if (drawable == null) {
                            needLoad = true;
                        } else {
                            // Reaching here means the tag matched and a drawable is set; only an
                            // unavailable bitmap forces a reload.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            if (!BitmapUtils.isAvailable(bitmapDrawable.getBitmap())) {
                                needLoad = true;
                            }
                        }
                    }
                }

                if (needLoad) {
                    ImageLoader.with(this)
                            .load(material.getThumbnailPath())
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .transform(thumbnailTransformation)
                            .placeholder(placeholderDrawable)
                            .error(placeholderDrawable)
                            .into(target);
                }
            }
        } else if (material.isOnline() && !TextUtils.isEmpty(material.getPreviewUrl())) {
            if (quickMode) {
                ImageLoader.with(this)
                        .load(material.getPreviewUrl())
                        .transform(thumbnailTransformation)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .into(target);
            } else {
                // Unlike the quick branch, no placeholder is set here, only the error drawable.
                ImageLoader.with(this)
                        .load(material.getPreviewUrl())
                        .transform(thumbnailTransformation)
                        .error(placeholderDrawable)
                        .into(target);
            }
        } else if (!material.isOnline()) {
            if (quickMode) {
                ImageLoader.with(this)
                        .load(material.getThumbnailPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transform(thumbnailTransformation)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .into(target);
            } else {
                ImageLoader.with(this)
                        .load(material.getThumbnailPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transform(thumbnailTransformation)
                        .error(placeholderDrawable)
                        .into(target);
            }
        }

        // The tag recorded here is what the non-quick check above compares against on the next
        // bind. Offline materials store null, so they never match a non-empty URL.
        if (material.isOnline()) {
            target.setTag(R.id.tag_material_preview_url, material.getPreviewUrl());
        } else {
            target.setTag(R.id.tag_material_preview_url, null);
        }
    }

    public void updateFaceAdjustIcon(float ratio) {
        // Only an exact 1.0f ratio selects the dark icon; any other ratio selects the normal one.
        if (ratio == 1.0f) {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(R.drawable.meitu_camera__ar_face_tune_dark);
            }
        } else {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(R.drawable.meitu_camera__ar_face_tune);
            }
        }
    }

    public void updateAdjustVisibility() {
        // The selected material is cast to CameraSticker. The container fades in only for a
        // non-null sticker that is adjustable and whose id is not 200190000L; otherwise it fades
        // out.
        CameraSticker camSticker = (CameraSticker) getMaterialPresenter().getSelectedMaterial();

        if (camSticker != null && camSticker.getMaterialId() != 200190000L &&
                camSticker.isFaceLiftParamAdjustable()) {
            if (adjustLayout != null) {
                VisibilityAnimationUtils.show(adjustLayout, R.anim.uxkit_anim__fade_in_quick50, 0);
            }
        } else {
            if (adjustLayout != null) {
                VisibilityAnimationUtils.hide(adjustLayout, R.anim.uxkit_anim__fade_out_quick50, 0);
            }
        }
    }

    public void hideAdjustLayout() {
        // Hides at once with no animation. INVISIBLE keeps the row's space in the layout.
        if (adjustLayout != null) {
            adjustLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateAdjustVisibilityOnUi() {
        // Posts the immediate, unanimated variant so the check runs against the presenter's state
        // on the UI thread.
        runOnUi(UpdateAdjustVisibilityRunnable.create(this));
    }

    @Override
    public boolean doMaterialRedirect(long subCategoryId, long[] materialIds) {
        // When the community feature is enabled, no redirect happens at all and false is returned.
        if (AppConfig.isCommunityEnabled()) {
            return false;
        }

        Debug.d("MaterialRedirect", "doMaterialRedirect: subCategoryId: " + subCategoryId);
        boolean result = super.doMaterialRedirect(subCategoryId, materialIds);
        // The base redirect has already run; if the list has not loaded yet, the method stops
        // before switching fragments.
        if (materialViewModel.materialAdapter == null || materialViewModel.materialAdapter.getMaterials() == null) {
            // 此时资源未加载完成，所以不进行跳转
            return result;
        }
        if (activity != null) {
            activity.switchFragment("FragmentAROperateSelector", false);
        }

        if (materialIds != null) {
            // Only the first requested id is looked up. If its item is valid and flagged new, the
            // flag is cleared in the material center, on the entity and in the drawn item.
            int position = MaterialAdapter.indexOfMaterial(materialViewModel.materialAdapter.getMaterials(), materialIds[0], true);
            if (materialViewModel.materialAdapter.isValidPosition(position)) {
                CameraSticker materialEntity = (CameraSticker) materialViewModel.materialAdapter.getMaterials().get(position);
                if (materialEntity != null && materialEntity.isMaterialCenterNew()) {
                    MaterialCenterHelper.clearNewForIds(new long[]{materialEntity.getMaterialId()});
                    materialEntity.setMaterialCenterNew(false);
                    materialViewModel.materialAdapter.notifyItemChanged(position);
                }
            }
        }

        return result;
    }

    /**
     * Returns true for a CameraSticker, which is applied, and for null, which clears the AR
     * sticker; it returns false for any other type. Because the selection filter calls this,
     * applying happens during the enable check, and false rejects the selection.
     */
    public boolean onStickerSelected(MaterialEntity materialEntity) {
        boolean result = false;
        if (materialEntity != null && materialEntity instanceof CameraSticker) {
            CameraSticker sticker = (CameraSticker) materialEntity;
            // Extra fields are initialized before the activity receives the sticker.
            sticker.initExtraFieldsIfNeed();
            if (activity != null) {
                activity.applySticker(sticker, Category.CAMERA_AR_OPERATE_STICKER);
                refreshStickerSelection();
            }
            result = true;
        } else if (materialEntity == null) {
            if (activity != null) {
                activity.applySticker(null, Category.CAMERA_AR_OPERATE_STICKER);
                refreshStickerSelection();
            }
            result = true;
        }
        return result;
    }

    /**
     * After an AR sticker is applied or cleared, the regular sticker selector is reset to its
     * default material and its seek bar is hidden. Nothing happens if that fragment or its default
     * is missing.
     */
    private void refreshStickerSelection() {
        if (activity != null) {
            StickerSelectorFragment stickerFragment = activity.getStickerFragment();
            if (stickerFragment != null) {
                MaterialEntity defaultMaterial = stickerFragment.findDefaultMaterial();
                if (defaultMaterial != null) {
                    stickerFragment.getMaterialPresenter().selectMaterial(defaultMaterial);
                    stickerFragment.hideSeekBarLayout();
                }
            }
        }
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity materials, int position) {
        return new StickerAdapter(materials, position);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> list, int minKey) {
        return new MaterialListAdapter(list, minKey);
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // The filter's enabled check is also the point where a sticker is applied, through
        // onStickerSelected.
        return new DefaultChecker() {
            @Override
            public boolean isMaterialEnabled(MaterialEntity materialEntity) {
                return onStickerSelected(materialEntity);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                // The default id returned here is the category's default subcategory id, and -1 is
                // returned for every per-category lookup.
                return Category.CAMERA_AR_OPERATE_STICKER.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                return -1;
            }
        };
    }

    private void initDrawables() {
        placeholderDrawable = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_camera__sticker_default_gray);
        // 60 dp is converted with the screen density and used as the corner radius; at a density
        // of 3.0 that is 180 px.
        int thumbnailWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        thumbnailTransformation = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(thumbnailWidthHeight);
    }

    /**
     * Every item has view type 3, the value the click listener and updateItemView test for.
     */
    private class StickerAdapter extends MaterialAdapter {
        StickerAdapter(SubCategoryEntity entity, int selectedPos) {
            super(entity, selectedPos);
        }

        /**
         * An instance field, so it is created after the MaterialAdapter constructor returns and is
         * shared by every holder this adapter creates.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View v) {
                // Clicks arriving too soon after the previous one, within 50 ms,
                // are dropped.
                if (ClickThrottle.isRepeatedClick(50)) {
                    return false;
                }
                // A negative position means the view is no longer bound to an adapter position, so
                // the click is ignored.
                int pos = materialViewModel.detailRecyclerView.getChildAdapterPosition(v);
                if (pos < 0) {
                    return false;
                }
                if (materialViewModel.materialAdapter == null || materialViewModel.materialAdapter.getMaterials() == null) {
                    Debug.e("FragmentAROperateSelector", "Material adapter is null or empty");
                    return false;
                }
                // Clicking an online item that is flagged new clears the flag in the material
                // center, on the entity and in the list, before the base listener continues.
                if (materialViewModel.materialAdapter.getItemViewType(pos) == 3) {
                    CameraSticker materialEntity = (CameraSticker) materialViewModel.materialAdapter.getMaterials().get(pos);
                    if (materialEntity != null && materialEntity.isOnline() && materialEntity.isMaterialCenterNew()) {
                        MaterialCenterHelper.clearNewForIds(new long[]{materialEntity.getMaterialId()});
                        materialEntity.setMaterialCenterNew(false);
                        materialViewModel.materialAdapter.notifyItemChanged(pos);
                    }
                }
                // True lets the base click handling go ahead; each false return above cancels it.
                return true;
            }

            @Override
            public void updateItemView(View itemView, int pos, MaterialAdapter adapter, boolean needMore) {
                // Acts on the currently selected material, not the item at pos. Online stickers
                // that are not yet downloaded are left alone. A multi-AR package advances its
                // inner index and is applied again, and a couple package is applied again. Any
                // other sticker is applied again only when needMore is true. Each of these paths
                // reports the show event with the material id.
                if ((adapter != null && adapter.getItemViewType(pos) == 3)) {
                    CameraSticker materialEntity = (CameraSticker) getMaterialPresenter().getSelectedMaterial();
                    if (materialEntity.isOnline() && materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        return;
                    }

                    if (materialEntity.isMultipleARPackage()) {
                        materialEntity.updateInnerARIndex(true);
                        EventReporter.reportEventWithParam(
                                CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸",
                                String.valueOf(materialEntity.getMaterialId()));
                        onStickerSelected(materialEntity);
                    } else if (materialEntity.isCouplePackage()) {
                        EventReporter.reportEventWithParam(
                                CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸",
                                String.valueOf(materialEntity.getMaterialId()));
                        onStickerSelected(materialEntity);
                    } else if (needMore) {
                        EventReporter.reportEventWithParam(
                                CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸",
                                String.valueOf(materialEntity.getMaterialId()));
                        onStickerSelected(materialEntity);
                    }

                }
            }
        };

        @Override
        public int getItemViewType(int position) {
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Fills every sub-view once per holder; onBindViewHolder then only changes content and
            // visibility.
            View v = View.inflate(parent.getContext(), R.layout.meitu_camera__recyclerview_ar_operate_item, null);
            StickerViewHolder holder = new StickerViewHolder(v, clickListener);
            holder.strokeImage = (ImageView) v.findViewById(R.id.stroke_iv);
            holder.picImage = (ImageView) v.findViewById(R.id.pic_iv);
            holder.downloadProgress = (CircleProgressBar) v.findViewById(R.id.download_progress_view);
            holder.downloadProgress.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
            holder.downloadProgress.setSurroundingPathType(2);
            holder.downloadIcon = (ImageView) v.findViewById(R.id.download_iv);
            holder.newIcon = (ImageView) v.findViewById(R.id.is_new);
            holder.randomIcon = (ImageView) v.findViewById(R.id.random_iv);
            holder.musicIcon = (ImageView) v.findViewById(R.id.has_music_iv);
            // The helper wraps the download icon and the progress ring so that show picks which of
            // the two it displays.
            holder.downloadHelper = new SubViewAnimator(holder.toString());
            holder.downloadHelper.wrapUi(R.id.download_iv, holder.downloadIcon)
                    .wrapUi(R.id.download_progress_view, holder.downloadProgress);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder oriHolder, int pos) {
            StickerViewHolder holder = (StickerViewHolder) oriHolder;
            if (oriHolder.itemView != null) {
                // The plain tag holds the adapter position, and the keyed tag holds the material
                // id.
                oriHolder.itemView.setTag(pos);
            }
            // Adapter positions include headers, so they are shifted into the material list; with
            // one header, position 3 reads index 2.
            CameraSticker data = (CameraSticker) getMaterials().get(pos - getHeaderCount());
            if (oriHolder.itemView != null) {
                oriHolder.itemView.setTag(R.id.tag_material_show_materialid, data.getMaterialId());
            }
            // The selection stroke compares the raw adapter position, not the shifted list index.
            if (pos == getSelectedPosition()) {
                holder.strokeImage.setVisibility(View.VISIBLE);
            } else {
                holder.strokeImage.setVisibility(View.INVISIBLE);
            }
            // Download statuses -1, 0 and 3 show the download icon and hide the random icon, and
            // status 1 shows the ring with the current progress. Any other status changes nothing,
            // so a recycled view keeps whatever its previous item showed.
            if (data.isOnline() && data.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                switch (data.getDownloadStatus()) {
                    case -1:
                    case 0:
                    case 3:
                        holder.downloadIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_download);
                        holder.downloadHelper.show(holder.downloadIcon);
                        holder.randomIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.downloadProgress.setProgress(data.getDownloadProgress());
                        holder.downloadHelper.show(holder.downloadProgress);
                        break;
                    default:
                        break;
                }
            } else {
                // 显示 随机、交换 图标
                if (data.isCouplePackage()) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.randomIcon.setVisibility(View.VISIBLE);
                    holder.randomIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_switch);
                    holder.downloadHelper.show(null);
                } else if (data.isMultipleARPackage()) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.randomIcon.setVisibility(View.VISIBLE);
                    holder.randomIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_random);
                    holder.downloadHelper.show(null);
                } else {
                    holder.downloadHelper.show(null);
                    holder.randomIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Music and new badges are set on every bind, so recycled holders never keep a stale
            // badge.
            if (data.hasMusic()) {
                holder.musicIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_has_music);
                holder.musicIcon.setVisibility(View.VISIBLE);
            } else {
                holder.musicIcon.setVisibility(View.INVISIBLE);
            }

            if (data.isOnline() && data.isMaterialCenterNew()) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            // Only online, downloaded stickers use the non-quick path, which can skip reloading
            // the same image.
            if (data.isOnline() && data.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                loadThumbnail(holder.picImage, data, false);
            } else {
                loadThumbnail(holder.picImage, data, true);
            }
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }
    }

    /**
     * Fields are assigned by onCreateViewHolder, not by the constructor, so they are set before
     * the first bind.
     */
    private static class StickerViewHolder extends BaseRecyclerViewHolder {
        ImageView strokeImage;

        ImageView picImage;
        CircleProgressBar downloadProgress;
        ImageView downloadIcon;
        ImageView randomIcon;
        ImageView musicIcon;
        ImageView newIcon;
        SubViewAnimator downloadHelper;

        StickerViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }
}
