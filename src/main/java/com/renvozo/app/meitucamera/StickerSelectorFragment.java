/*
 * Runs the camera's sticker picker panel: a staggered grid of camera stickers built on the
 * material-center base fragment, and a face-lift intensity seek bar above it. A tap on a grid item
 * goes first to StickerAdapter's click listener, which drops repeated taps, opens topic popups and
 * clears "new" flags. Then updateItemView takes the presenter's selected material and calls
 * selectMaterial, which applies the sticker on the camera activity, resets the AR operate panel
 * and mirrors the choice into the ad controller. The seek bar reads and writes
 * CameraPrefs.faceLiftIntensityPref and forwards drags to the activity, and a listener on
 * photoRatioPref swaps the indicator icon. stickerController is built in onCreate and released in
 * onDestroy, while cameraActivity only exists from onViewCreated on, so every use of either is
 * null-guarded.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.statistics.MaterialScrollListener;
import com.renvozo.app.meitucamera.controller.album.StickerAdController;
import com.renvozo.app.meitucamera.widget.StickerPopupWindow;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.defaults.NullFilter;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;

import java.util.List;

public class StickerSelectorFragment extends MaterialBaseFragment implements Option.OptionListener {
    /**
     * Built in onCreate only when a valid activity exists, so each use below checks for null; it
     * supplies ad-slot view types, topic popups and selection mirroring for the grid.
     */
    private StickerAdController stickerController;
    /**
     * Fixed once when the class loads, from the application's screen width: a width of 360dp or
     * more gives 6 columns (e.g. 411dp → 6), less gives 5 (e.g. 320dp → 5); being static final, it
     * keeps that value for the life of the process.
     */
    public static final int SPAN_COUNT = BaseApplication.getApplication().getResources().getConfiguration().screenWidthDp >= 360 ? 6 : 5;
    /**
     * Gray sticker image used as placeholder and error image by loadThumbnail; set in
     * initDrawables during onCreate.
     */
    private Drawable placeholderDrawable;
    /**
     * Rounded-corner transform applied to every thumbnail load; its radius comes from
     * initDrawables.
     */
    private com.bumptech.glide.load.resource.bitmap.RoundedCorners thumbTransform;
    /**
     * Told about each sticker chosen through the selection filter or updateItemView; when null,
     * those paths skip the notification.
     */
    private OnStickerSelectedListener selectionListener;
    private ImageView faceAdjustIndicator;
    private SeekBar seekBar;
    // Created with the fragment: onPause reports through it, and nothing else assigned it.
    private final MaterialScrollListener stickerStatistics = new MaterialScrollListener();
    /**
     * Set in onViewCreated by casting the fragment's context, so the host must be an
     * ActivityCamera; it stays null before that, and callers check for that.
     */
    ActivityCamera cameraActivity;
    // 专题弹窗中点选贴纸：按列表中该位置（同专题的贴纸在列表中隐藏）的点选处理
    StickerPopupWindow.ItemClickListener stickerPanel = position -> {
        if (materialViewModel.materialAdapter instanceof StickerAdapter && materialViewModel.detailRecyclerView != null) {
            // Popup positions count materials only, so the adapter's header count is added to
            // reach the adapter position; if that row is off screen no holder exists and a null
            // view is handed to the click handler.
            int adapterPosition = position + materialViewModel.materialAdapter.getHeaderCount();
            RecyclerView.ViewHolder holder = materialViewModel.detailRecyclerView.findViewHolderForAdapterPosition(adapterPosition);
            ((MaterialItemClickListener) ((StickerAdapter) materialViewModel.materialAdapter).clickListener)
                    .handleMaterialClick(holder != null ? holder.itemView : null, adapterPosition);
        }
    };
    /**
     * Container of the face-lift seek bar; it is visible only while the selected sticker allows
     * face-lift adjustment.
     */
    View seekBarLayout;

    /**
     * Picks the indicator icon from the photo ratio: exactly 1f gives the dark icon, any other
     * value (e.g. 0.75f) gives the light one; called when the view is built and whenever
     * photoRatioPref changes.
     */
    public void updateFaceAdjustIndicator(float ratio) {
        if (ratio == 1f) {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(R.drawable.meitu_camera__ar_face_tune_dark);
            }
        } else {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(R.drawable.meitu_camera__ar_face_tune);
            }
        }
    }

    /**
     * Applies the same visibility rule as refreshStickers, but fades the seek bar layout in or out
     * with a quick animation; a missing selection, id 200190000 or a sticker without adjustable
     * face lift all hide it.
     */
    public void updateFaceLiftLayout() {
        CameraSticker sticker = (CameraSticker) getMaterialPresenter().getSelectedMaterial();
        if (sticker != null && sticker.getMaterialId() != 200190000L && sticker.isFaceLiftParamAdjustable()) {
            if (seekBarLayout != null) {
                VisibilityAnimationUtils.show(seekBarLayout, R.anim.uxkit_anim__fade_in_quick50, 0L);
            }
        } else {
            if (seekBarLayout != null) {
                VisibilityAnimationUtils.hide(seekBarLayout, R.anim.uxkit_anim__fade_out_quick50, 0L);
            }
        }
    }

    /**
     * Same rule as updateFaceLiftLayout, applied without animation through runOnUi; when hidden it
     * uses INVISIBLE, so the layout keeps its space.
     */
    private void refreshStickers() {
        runOnUi(() -> {
            CameraSticker sticker = (CameraSticker) getMaterialPresenter().getSelectedMaterial();
            boolean adjustable = sticker != null && sticker.getMaterialId() != 200190000L
                    && sticker.isFaceLiftParamAdjustable();
            if (seekBarLayout != null) {
                seekBarLayout.setVisibility(adjustable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean doMaterialRedirect(long subcategoryId, long[] targetMaterialIds) {
        Debug.debug("MaterialRedirect", "doMaterialRedirect: subCategoryId: " + subcategoryId);
        // The base redirect runs first and its result is returned unchanged; switching to the
        // sticker fragment and clearing the flag below do not affect it.
        boolean result = super.doMaterialRedirect(subcategoryId, targetMaterialIds);
        if (cameraActivity != null) {
            cameraActivity.switchFragment("FragmentARStickerSelector", false);
        }

        // Only the first target id is looked up; e.g. for targets {A, B}, only A can lose its
        // "new" flag here.
        if (materialViewModel.materialAdapter != null && materialViewModel.materialAdapter.getMaterials() != null && targetMaterialIds != null) {
            int position = MaterialAdapter.indexOfMaterial(materialViewModel.materialAdapter.getMaterials(), targetMaterialIds[0], true);
            // The position must pass isValidPosition before the list is read below.
            if (materialViewModel.materialAdapter.isValidPosition(position)) {
                CameraSticker sticker = (CameraSticker) materialViewModel.materialAdapter.getMaterials().get(position);
                // Clears the flag both in the material center and on the in-memory entity, then
                // rebinds just that row so the badge disappears.
                if (sticker != null && sticker.isMaterialCenterNew()) {
                    MaterialCenterHelper.clearNewForIds(new long[]{sticker.getMaterialId()});
                    sticker.setMaterialCenterNew(false);
                    materialViewModel.materialAdapter.notifyItemChanged(position);
                }
            }
        }

        return result;
    }

    /**
     * Returns true in two cases: for null or material id 200190000 it clears the applied sticker,
     * and for a CameraSticker it applies it. Any other non-null entity type changes nothing and
     * returns false.
     */
    public boolean selectMaterial(MaterialEntity entity) {
        boolean consumed = false;
        if (entity != null && entity.getMaterialId() != 200190000L) {
            if (entity instanceof CameraSticker) {
                CameraSticker cameraSticker = (CameraSticker) entity;
                // 初始化扩展字段
                cameraSticker.initExtraFieldsIfNeed();

                if (cameraActivity != null) {
                    // Applying the sticker comes before resetArPanel, so the AR operate panel is
                    // reset after each new sticker or clear.
                    cameraActivity.applySticker(cameraSticker, Category.CAMERA_STICKER);
                    resetArPanel();
                }
                if (stickerController != null) {
                    // The controller is told only about real stickers; clearing the sticker in the
                    // else branch leaves it untouched.
                    stickerController.updateSelection(entity);
                }
                consumed = true;
            }
        } else {
            if (cameraActivity != null) {
                cameraActivity.applySticker(null, Category.CAMERA_STICKER);
                resetArPanel();
            }
            consumed = true;
        }

        return consumed;
    }

    /**
     * Resets the AR operate fragment's controller and hides its adjust layout; skipped when the
     * activity is not attached or has no such fragment.
     */
    private void resetArPanel() {
        if (cameraActivity != null) {
            AROperateSelectorFragment arOperateSelectorFragment = cameraActivity.getArOperateFragment();
            if (arOperateSelectorFragment != null) {
                arOperateSelectorFragment.controller.reset();
                arOperateSelectorFragment.hideAdjustLayout();
            }
        }
    }

    public void hideSeekBarLayout() {
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scans the current sub-category's materials in order and returns the first one with id
     * 200190000; it returns null when there is no sub-category, no list or no match.
     */
    public MaterialEntity findDefaultMaterial() {
        SubCategoryEntity subCategory = getMaterialPresenter().getSubCategory();
        if (subCategory != null) {
            List<MaterialEntity> materials = subCategory.getMaterials();
            if (materials != null) {
                for (MaterialEntity entity : materials) {
                    if (entity.getMaterialId() == 200190000L) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawables are built here, before any view exists, so thumbnail loads in bound rows
        // always find them set.
        initDrawables();
        Activity activity = getValidActivity();
        if (activity != null) {
            stickerController = new StickerAdController(activity, stickerPanel);
        }

        // Paired with removeListener in onDestroy; onOptionChanged reacts only to this preference.
        CameraPrefs.photoRatioPref.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll listener collects exposure data, and it is reported at each pause.
        stickerStatistics.reportExposure();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            cameraActivity = (ActivityCamera) getContext();
        }
        // The presenter starts as not visible; onHiddenChanged turns it on once the panel is
        // shown.
        setMaterialPresenterVisible(false);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the base fragment's state is still intact.
        reportNewMaterials();
        super.onDestroy();
        if (stickerController != null) {
            stickerController.release();
        }
        CameraPrefs.photoRatioPref.removeListener(this);
    }

    @Override
    public CategoryActionHandler createCategoryActions() {
        // The category action opens the material manager only when the grid holds at least one
        // online, downloaded sticker; otherwise a toast is shown and the click is not consumed.
        return new NullFilter() {
            @Override
            public boolean expandCategory(Category category, long subCategoryId) {
                boolean consumeClick = false;

                boolean haveMaterials = false;
                StickerAdapter stickerAdapter = (StickerAdapter) materialViewModel.materialAdapter;
                if (stickerAdapter != null) {
                    final List<MaterialEntity> stickers = stickerAdapter.getMaterials();
                    // Every adapter item is cast to CameraSticker, and the loop stops at the first
                    // online, downloaded one.
                    for (int i = 0, size = stickers.size(); i < size; i++) {
                        CameraSticker itemSticker = (CameraSticker) stickers.get(i);
                        if (itemSticker.isOnline() && itemSticker.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            haveMaterials = true;
                            break;
                        }
                    }
                }

                if (!haveMaterials) {
                    ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.material_manager_no_material_toast));
                    consumeClick = false;
                } else {
                    final Intent startMaterialCenterIntent = new Intent();
                    final long curTypeId = Category.CAMERA_STICKER.getCategoryId();
                    startMaterialCenterIntent.putExtra("fromMaterialCenter", false);
                    startMaterialCenterIntent.putExtra("typeId", curTypeId);
                    // Extras tell the manager which type to show, that it was not entered from the
                    // material center, and the value used for statistics.
                    startMaterialCenterIntent.putExtra("key_enter_from_value_for_statistics", 65537);

                    // Request code 238 tags the result of this launch; if the manager cannot be
                    // started a toast is shown, but the click still counts as consumed.
                    boolean success = MaterialRouter.startMaterialManagerForResult(StickerSelectorFragment.this
                            , startMaterialCenterIntent, 238);
                    if (!success) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                    consumeClick = true;
                }

                return consumeClick;
            }
        };
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // The filter notifies selectionListener before calling selectMaterial, so the listener
        // hears about a material even when selectMaterial returns false; the filter returns
        // selectMaterial's result as its answer.
        return new DefaultChecker() {
            @Override
            public boolean isMaterialEnabled(MaterialEntity material) {
                if (selectionListener != null) {
                    selectionListener.onStickerSelected((CameraSticker)material);
                }
                return selectMaterial(material);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return Category.CAMERA_STICKER.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long category) {
                return 200190000L;
            }
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 面板显示时才允许下载完成的素材自动选中
        setMaterialPresenterVisible(!hidden);
        if (!hidden) {
            if (seekBar != null) {
                // The preference may have changed while hidden, so the bar is reset from it each
                // time the panel shows; this also writes the value back through onProgressChanged
                // with fromUser false.
                seekBar.setProgress(CameraPrefs.faceLiftIntensityPref.getIntValue().intValue());
            }
        } else {
            if (stickerController != null) {
                // Hiding the panel closes any open topic popup so it does not stay over the camera
                // preview.
                stickerController.dismissPopup();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__fragment_sticker_selector, container, false);
        seekBarLayout = view.findViewById(R.id.rlayout_seekbar);
        faceAdjustIndicator = (ImageView) view.findViewById(R.id.face_adjust_indicator);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // A maximum of 100 keeps progress in 0..100, the range stored in faceLiftIntensityPref.
        seekBar.setMax(100);
        seekBar.setProgress(CameraPrefs.faceLiftIntensityPref.getIntValue().intValue());
        seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.seekbar_progress));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 手动调节时回调
                if (fromUser) {
                    if (cameraActivity != null) {
                        // Only user drags reach the activity, with a third argument of 0; start
                        // and stop of touch pass 2 and 1.
                        cameraActivity.onFaceTuneProgress(seekBar, progress, 0);
                    }
                }
                // Runs for every change, including programmatic setProgress calls, so the
                // preference always matches the bar.
                CameraPrefs.faceLiftIntensityPref.selectValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (cameraActivity != null) {
                    cameraActivity.onFaceTuneProgress(seekBar, seekBar.getProgress(), 2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (cameraActivity != null) {
                    cameraActivity.onFaceTuneProgress(seekBar, seekBar.getProgress(), 1);
                }
            }
        });

        // The initial icon comes from the current ratio; later changes arrive through
        // onOptionChanged.
        updateFaceAdjustIndicator(CameraPrefs.photoRatioPref.getFloatValue().floatValue());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sticker_recyclerview);
        recyclerView.setBackgroundColor(Color.parseColor("#80000000"));
        materialViewModel.detailRecyclerView = recyclerView;
        // Keeps only one detached item view cached, beyond the recycler's normal pool.
        recyclerView.setItemViewCacheSize(1);
        // Turning off change animations keeps notifyItemChanged calls, such as badge clears and
        // download progress, from cross-fading the row.
        if (recyclerView.getItemAnimator() instanceof android.support.v7.widget.SimpleItemAnimator) {
            ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Items of view type 9 get no spacing, matching their zero-size background; all
                // others get 9dp top, 5dp left and 7.5dp bottom, e.g. at density 2.0 that is 18,
                // 10 and 15 pixels.
                int viewType = parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view));
                if(viewType!=9){
                    outRect.top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, getResources().getDisplayMetrics());
                    outRect.left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
                    outRect.bottom =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics());
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        // The statistics listener sees every scroll, so it can track which materials were shown
        // for the exposure report in onPause.
        recyclerView.addOnScrollListener(stickerStatistics);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll movement closes the topic popup, because its anchor item has moved.
                if (stickerController != null) {
                    stickerController.dismissPopup();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while the list is settling after a fling and resumes on
                // drag or idle; nothing happens once the fragment has no valid activity.
                if (getValidActivity() != null) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            ImageLoader.withContext(getContext()).resumeRequests();
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ImageLoader.withContext(getContext()).resumeRequests();
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            ImageLoader.withContext(getContext()).pauseRequests();
                            break;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onOptionChanged(Option pref) {
        // Other preferences may call in too, but only photoRatioPref changes the indicator.
        if (pref == CameraPrefs.photoRatioPref) {
            updateFaceAdjustIndicator(pref.getFloatValue().floatValue());
        }
    }

    @Override
    public void onMaterialDeselected(MaterialEntity oldMaterial) {
        // Only materials with a nonzero special topic id update the controller's topic counts;
        // oldMaterial must not be null.
        if (oldMaterial.getSpecialTopicId() != 0 && stickerController != null) {
            stickerController.countTopicItems(oldMaterial);
        }
    }

    /**
     * The URL last requested for the view is kept in a tag, so rebinding a row with the same URL
     * starts no new load. Online downloaded stickers load the local thumbnail path with disk
     * caching off; online ones not yet downloaded load the preview URL with default caching;
     * offline ones load the thumbnail path with disk caching off.
     */
    private void loadThumbnail(ImageView view, MaterialEntity sticker, boolean couldUsePlaceHolder) {
        Object tagFlag = view.getTag(R.id.tag_material_thumbnail_url);
        // A tag of any type other than String skips loading altogether, but the preview tag below
        // is still set.
        if (tagFlag == null || tagFlag instanceof String) {
            String existedThumbnailUrl = (String) tagFlag;
            if (sticker.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && sticker.isOnline()) {
                if (existedThumbnailUrl == null || !existedThumbnailUrl.equals(sticker.getThumbnailPath())) {
                    if (couldUsePlaceHolder) {
                        ImageLoader.with(this).load(sticker.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbTransform)
                                .placeholder(placeholderDrawable).error(placeholderDrawable).into(view);
                    } else {
                        ImageLoader.with(this).load(sticker.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbTransform)
                                .placeholder(placeholderDrawable).error(placeholderDrawable).into(view);
                    }
                    view.setTag(R.id.tag_material_thumbnail_url, sticker.getThumbnailPath());
                }
            } else if (sticker.isOnline() && !TextUtils.isEmpty(sticker.getPreviewUrl())) {
                if (existedThumbnailUrl == null || !existedThumbnailUrl.equals(sticker.getPreviewUrl())) {
                    if (couldUsePlaceHolder) {
                        ImageLoader.with(this).load(sticker.getPreviewUrl()).transform(thumbTransform)
                                .placeholder(placeholderDrawable).error(placeholderDrawable).into(view);
                    } else {
                        // With couldUsePlaceHolder false only the error image is set, so the old
                        // image stays until the new one arrives.
                        ImageLoader.with(this).load(sticker.getPreviewUrl()).transform(thumbTransform)
                                .error(placeholderDrawable).into(view);
                    }
                    view.setTag(R.id.tag_material_thumbnail_url, sticker.getPreviewUrl());
                }
            } else if (!sticker.isOnline()) {
                if (existedThumbnailUrl == null || !existedThumbnailUrl.equals(sticker.getThumbnailPath())) {
                    if (couldUsePlaceHolder) {
                        ImageLoader.with(this).load(sticker.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbTransform).placeholder(placeholderDrawable).error(placeholderDrawable).into(view);
                    } else {
                        ImageLoader.with(this).load(sticker.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbTransform).error(placeholderDrawable).into(view);
                    }

                    view.setTag(R.id.tag_material_thumbnail_url, sticker.getThumbnailPath());
                }
            }
        }

        // The preview URL tag is set on every call, and cleared to null for offline stickers.
        if (sticker.isOnline()) {
            view.setTag(R.id.tag_material_preview_url, sticker.getPreviewUrl());
        } else {
            view.setTag(R.id.tag_material_preview_url, null);
        }
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int scrollToPosition) {
        // Each sub-category gets its own StickerAdapter, which starts at the given scroll
        // position.
        return new StickerAdapter(subCategory, scrollToPosition);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> showList, int scrollToPosition) {
        return new MaterialListAdapter(showList, scrollToPosition);
    }

    @Override
    public void onCategoryNewCount(Category category, int newCount) {
        super.onCategoryNewCount(category, newCount);
        if (category.getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
            if (cameraActivity != null) {
                // Posted to the activity's UI thread, and cameraActivity is checked again inside
                // because the runnable may run after the view is torn down.
                cameraActivity.runOnUiThread(() -> {
                    if (cameraActivity != null) {
                        cameraActivity.updateStickerNewCount();
                    }
                });
            }
        }
    }

    @Override
    public void onDataLoaded(boolean loaded) {
        super.onDataLoaded(loaded);
        // Once data arrives, the seek bar visibility is brought in line with the selected sticker.
        refreshStickers();
    }

    @Override
    public boolean updateShowList(boolean updateSelection, long categoryId, List<SubCategoryEntity> subCategoryList) {
        // The base result is returned as is; the loop only feeds sticker sub-categories to the
        // controller and statistics.
        boolean result = super.updateShowList(updateSelection, categoryId, subCategoryList);
        if (subCategoryList != null) {
            for (SubCategoryEntity subcategoryEntity : subCategoryList) {
                if (subcategoryEntity != null) {
                    long subCategory = subcategoryEntity.getCategoryId();
                    long cateGoryId = Category.CAMERA_STICKER.getCategoryId();
                    // Entries are matched by comparing their getCategoryId with the sticker
                    // category id, and each match calls initData and setMaterials again with its
                    // own list.
                    if (subCategory == cateGoryId) {
                        List<MaterialEntity> materialEntities = subcategoryEntity.getMaterials();
                        if (stickerController != null) {
                            stickerController.initData(materialEntities);
                        }
                        stickerStatistics.setMaterials(materialEntities);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onMaterialUpdated(long subCategoryId, MaterialEntity updatedEntity) {
        super.onMaterialUpdated(subCategoryId, updatedEntity);
        if (updatedEntity != null) {
            // Extra fields are set up only once a download has finished, the same call
            // selectMaterial makes before applying.
            if (updatedEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                updatedEntity.initExtraFieldsIfNeed();
            }
        }
    }

    private void initDrawables() {
        placeholderDrawable = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_camera__sticker_default_gray);
        // Corner radius of 60dp, e.g. 180 pixels at density 3.0; getResources needs the fragment
        // attached, which holds in onCreate.
        thumbTransform = new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics()));
    }

    /**
     * Holder for every view type; only StickerItemHolder rows fill the image and progress fields,
     * so for other types they stay null.
     */
    public static class BaseStickerHolder extends BaseRecyclerViewHolder {
        public ImageView strokeView;
        public ImageView picView;
        public CircleProgressBar downloadProgressView;
        public ImageView downloadIcon;
        public ImageView randomIcon;
        public ImageView musicIcon;
        public ImageView newIcon;
        public SubViewAnimator downloadStateWrapper;

        public BaseStickerHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
        }
    }

    public static class StickerItemHolder extends BaseStickerHolder {
        public StickerItemHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
        }
    }

    /**
     * Inner, not static, so it can reach the fragment's controller, presenter, listeners and
     * loadThumbnail.
     */
    public class StickerAdapter extends MaterialAdapter {

        StickerAdapter(SubCategoryEntity subCategoryEntity, int selectedPosition) {
            super(subCategoryEntity, selectedPosition);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.itemView != null) {
                // The adapter position is stored on every item view, header rows included.
                holder.itemView.setTag(position);
            }
            if (holder instanceof StickerItemHolder) {
                StickerItemHolder itemHolder = (StickerItemHolder) holder;
                // Material index is the adapter position minus the header count, e.g. with one
                // header position 5 reads material 4.
                CameraSticker sticker = (CameraSticker) getMaterials().get(position - getHeaderCount());
                if (itemHolder.itemView != null) {
                    itemHolder.itemView.setTag(R.id.tag_material_show_materialid, sticker.getMaterialId());
                }
                // Only the row at the adapter's selected position shows the stroke.
                if (position == getSelectedPosition()) {
                    itemHolder.strokeView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.strokeView.setVisibility(View.INVISIBLE);
                }

                if (sticker.isOnline() && sticker.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    // Statuses -1, 0 and 3 show the download icon, status 1 shows the progress
                    // ring with the current percentage, and any other status leaves the row as it
                    // was last bound.
                    switch (sticker.getDownloadStatus()) {
                        case -1:
                        case 0:
                        case 3:
                            itemHolder.downloadIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_download);
                            itemHolder.downloadStateWrapper.show(itemHolder.downloadIcon);
                            itemHolder.randomIcon.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            itemHolder.downloadProgressView.setProgress(sticker.getDownloadProgress());
                            itemHolder.downloadStateWrapper.show(itemHolder.downloadProgressView);
                            itemHolder.randomIcon.setVisibility(View.INVISIBLE);
                            break;
                    }
                } else {
                    // Downloaded or offline stickers get a switch icon for couple packages, a
                    // random icon for multi-AR packages without sub-sticker thumbnails, and no
                    // extra icon otherwise.
                    if (sticker.isCouplePackage()) {
                        itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                        itemHolder.randomIcon.setVisibility(View.VISIBLE);
                        itemHolder.randomIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_switch);
                        itemHolder.downloadStateWrapper.show(null);
                    } else if (sticker.isMultipleARPackage() && sticker.getSubStickerThumbnail().size() == 0) {
                        itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                        itemHolder.randomIcon.setVisibility(View.VISIBLE);
                        itemHolder.randomIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_random);
                        itemHolder.downloadStateWrapper.show(null);
                    } else {
                        itemHolder.downloadStateWrapper.show(null);
                        itemHolder.randomIcon.setVisibility(View.INVISIBLE);
                    }
                }

                if (sticker.hasMusic()) {
                    itemHolder.musicIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_has_music);
                    itemHolder.musicIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.musicIcon.setVisibility(View.INVISIBLE);
                }

                // The "new" badge only appears for online stickers; clicks and redirects clear it.
                if (sticker.isOnline() && sticker.isMaterialCenterNew()) {
                    itemHolder.newIcon.setVisibility(View.VISIBLE);
                }else {
                    itemHolder.newIcon.setVisibility(View.INVISIBLE);
                }

                // Online downloaded stickers load without placeholder handling; everything else
                // asks for the placeholder.
                if (sticker.isOnline() && sticker.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    loadThumbnail(itemHolder.picView, sticker, false);
                } else {
                    loadThumbnail(itemHolder.picView, sticker, true);
                }
            }
        }

        /**
         * Click handling happens in two steps: canHandleClick filters the tap and handles popups
         * and badges, then updateItemView applies the selection.
         */
        public View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View view) {
                boolean consumeClick = false;
                // A tap that ClickThrottle reports as repeated within its 50 window is ignored and
                // not consumed.
                if (!ClickThrottle.isRepeatedClick(50)) {
                    final int position = materialViewModel.detailRecyclerView.getChildAdapterPosition(view);
                    // A view no longer bound to an adapter position reports -1 and is ignored.
                    if(position >= 0) {
                        if (materialViewModel.materialAdapter != null && materialViewModel.materialAdapter.getMaterials() != null) {
                            // The click counts as consumed for any row once the adapter and its
                            // list exist, not only for sticker rows.
                            consumeClick = true;
                            if (stickerController != null) {
                                // Closes the popup unless it belongs to the tapped material index.
                                stickerController.hidePopupIfOther(position - getHeaderCount());
                            }
                            int adapterType = materialViewModel.materialAdapter.getItemViewType(position);
                            // Only view type 3 rows open a topic popup and clear the "new" flag;
                            // errors while doing so are logged and the click stays consumed.
                            if (adapterType == 3) {
                                try {
                                    CameraSticker second = (CameraSticker) getMaterials().get(position - getHeaderCount());
                                    if (second != null && second.getSpecialTopicId() != 0) {
                                        if (stickerController != null) {
                                            stickerController.showPopup(view, position - getHeaderCount());
                                        }
                                    }

                                    if (second != null) {
                                        if (second.isOnline() && second.isMaterialCenterNew()) {
                                            MaterialCenterHelper.clearNewForIds(new long[]{second.getMaterialId()});
                                            second.setMaterialCenterNew(false);
                                            materialViewModel.materialAdapter.notifyItemChanged(position);
                                        }
                                    }
                                } catch (Exception e) {
                                    Debug.error("FragmentARStickerSelector", e);
                                }
                            }
                        } else {
                            Debug.error("FragmentARStickerSelector", "Material adapter is null or empty");
                        }
                    }
                }
                return consumeClick;
            }

            @Override
            public void updateItemView(View view, int position, MaterialAdapter adapter, boolean canHandle) {
                if (adapter != null) {
                    // Acts only on view types 3 and 9, and reads the presenter's current
                    // selection, not the tapped row.
                    if ((adapter.getItemViewType(position) == 3) || (adapter.getItemViewType(position) == 9)) {
                        CameraSticker selectedMaterial = (CameraSticker) getMaterialPresenter().getSelectedMaterial();
                        // The first row after the headers clears the sticker and tells the
                        // listener null.
                        if (position == getHeaderCount()) {
                            selectMaterial(null);
                            if (selectionListener != null) {
                                selectionListener.onStickerSelected(null);
                            }
                        } else if (selectedMaterial.isOnline() && selectedMaterial.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            return;
                        } else if (selectedMaterial.isMultipleARPackage()) {
                            if (selectedMaterial.getSubStickerThumbnail().size() == 0) {
                                // Multi-AR packages without sub-sticker thumbnails call
                                // updateInnerARIndex(true) before being applied.
                                selectedMaterial.updateInnerARIndex(true);
                            }
                            EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                            selectMaterial(selectedMaterial);
                        } else if (selectedMaterial.isCouplePackage()) {
                            EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                            selectMaterial(selectedMaterial);
                        } else if (canHandle) {
                            EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                            selectMaterial(selectedMaterial);
                        } else if (stickerController != null) {
                            stickerController.updateSelection(selectedMaterial);
                        }
                        // The listener is called for every branch that reaches here, whether or
                        // not the sticker was applied.
                        if (selectionListener != null) {
                            selectionListener.onStickerSelected(selectedMaterial);
                        }
                    }
                }
            }
        };

        @Override
        public int getBasicItemViewType(int layoutPosition) {
            int result = -1;
            if (stickerController != null) {
                // The controller gets the material index and returns -1 when it has no special
                // type for that slot.
                result = stickerController.resolveAdSlot(layoutPosition - getHeaderCount());
            }

            if (result == -1) {
                // Without a controller type, layout position 0 is type 2 and every other position
                // is type 3, e.g. position 4 with no controller gives 3.
                if (layoutPosition == 0) {
                    result = 2;
                } else {
                    result = 3;
                }
            }

            return result;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 2:
                    // Type 2 rows use a separate layout and carry no sticker views.
                    View itemNone = View.inflate(parent.getContext(), R.layout.meitu_camera__recyclerview_item_delete_manage, null);
                    holder = new BaseStickerHolder(itemNone, clickListener);
                    break;
                case 9:
                    View itemQuestion = View.inflate(parent.getContext(), R.layout.meitu_camera__recyclerview_item_sticker_hide, null);
                    holder = new BaseStickerHolder(itemQuestion, clickListener);
                    // Type 9 rows shrink their background to 0x0, and the item decoration gives
                    // them no offsets, so they take no visible space.
                    ViewGroup.LayoutParams params = itemQuestion.findViewById(R.id.rl_bg).getLayoutParams();
                    params.width = 0;
                    params.height = 0;
                    itemQuestion.findViewById(R.id.rl_bg).setLayoutParams(params);
                    break;
                default:
                    // Every other type, including any slot types returned by the controller, gets
                    // the full sticker layout.
                    View itemSticker = View.inflate(parent.getContext(), R.layout.meitu_camera__recyclerview_item_sticker, null);
                    StickerItemHolder stickerItemHolder = new StickerItemHolder(itemSticker, clickListener);
                    stickerItemHolder.strokeView = (ImageView) itemSticker.findViewById(R.id.stroke_iv);
                    stickerItemHolder.picView = (ImageView) itemSticker.findViewById(R.id.pic_iv);
                    stickerItemHolder.downloadProgressView = (CircleProgressBar) itemSticker.findViewById(R.id.download_progress_view);
                    stickerItemHolder.downloadProgressView.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
                    stickerItemHolder.downloadProgressView.setSurroundingPathType(2);
                    stickerItemHolder.downloadIcon = (ImageView) itemSticker.findViewById(R.id.download_iv);
                    stickerItemHolder.newIcon = (ImageView) itemSticker.findViewById(R.id.is_new);
                    stickerItemHolder.randomIcon = (ImageView) itemSticker.findViewById(R.id.random_iv);
                    stickerItemHolder.musicIcon = (ImageView) itemSticker.findViewById(R.id.has_music_iv);
                    // The wrapper switches between the download icon and the progress ring, and
                    // onBindViewHolder passes it the view to show.
                    stickerItemHolder.downloadStateWrapper = new SubViewAnimator(stickerItemHolder.toString());
                    stickerItemHolder.downloadStateWrapper.wrapUi(R.id.download_iv, stickerItemHolder.downloadIcon)
                            .wrapUi(R.id.download_progress_view, stickerItemHolder.downloadProgressView);
                    holder = stickerItemHolder;
                    break;
            }
            return holder;
        }

        // one extra item besides the sub category's materials
        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }
    }

    /**
     * Receives null when the sticker is cleared, as well as each chosen CameraSticker.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(CameraSticker sticker);
    }
}
