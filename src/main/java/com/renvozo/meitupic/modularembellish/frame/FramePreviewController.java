/*
 * Drives an editable frame and poster preview built on a source photo and shows it in a
 * PatchedWorldView. setOriginalBitmap builds a plain world from the photo, and applyEntity or
 * applyEntityWithDelay then hands an entity to applyEntityAsync, which runs processEntity on a
 * ThreadPool worker. With forceFilter true the worker prepares filtered preview bitmaps, swaps the
 * world into the view and finishes on the UI thread. With forceFilter false it renders the
 * full-size result, appends it to the ImageProcessProcedure and posts MSG_ENTITY_UPDATED. The
 * applying flag, originalBitmap, filterBitmapCache and currentEntity are shared between the UI
 * thread and that worker. A per-patch popup switches between filtered and original photos, a color
 * picker recolors the root background, and weather events refresh location-based patches.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.MteImageFrameProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.library.uxkit.util.weather.WeatherEvent;
import com.renvozo.library.uxkit.widget.HorizontalColorPicker;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.MaterialStore;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.BorderFrameWorld;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrame;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.size.SizeCalculator;
import com.renvozo.mtxx.config.AppConfig;
import com.mt.mtxx.media.SavePaths;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

 /**
  * The bound makes the host activity both an Activity and a CentralController, so it can be passed
  * to the base controller and used to toggle interactivity. Implementing the checked listener lets
  * patchView report the selected patch back through onPatchChecked.
  */
 public class FramePreviewController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController implements PatchedWorldView
        .OnPatchCheckedListener {

    /**
     * These drawables are loaded once from the application context when the class loads and are
     * shared by every instance. updateFilterToggle uses them to mark which side of the switch is
     * selected.
     */
    private static final Drawable FILTER_TOGGLE_BG = ContextCompat.getDrawable(BaseApplication.getApplication(), R
            .drawable
            .meitu_frames__filter_toggle_bg);
    private static final Drawable ORIGINAL_TOGGLE_BG = ContextCompat.getDrawable(BaseApplication.getApplication(), R
            .drawable
            .meitu_frames__original_toggle_bg);
    private static final Drawable WHITE_TEXT_SAFE_BG = ContextCompat.getDrawable(BaseApplication.getApplication(), R
            .drawable
            .meitu_frames__white_text_safe_bg);

    /**
     * The ids come from the base allocator so they do not clash with other controllers' messages.
     * MSG_WORLD_SET follows a finished preview, MSG_ENTITY_UPDATED carries the entity in obj after
     * a final render, and MSG_RENDER_FAILED reports any failure.
     */
    public static final int MSG_WORLD_SET = AbsUIController.allocateUniqueMessageWhat();
    public static final int MSG_ENTITY_UPDATED = AbsUIController.allocateUniqueMessageWhat();
    public static final int MSG_RENDER_FAILED = AbsUIController.allocateUniqueMessageWhat();
    /**
     * The width in pixels is used to center the popup under its anchor: x offset = anchor width /
     * 2 - POPUP_WIDTH / 2. At 3x density POPUP_WIDTH is 306, so a 400 px anchor gives an offset of
     * 200 - 153 = 47.
     */
    public static final int POPUP_WIDTH = DensityUtil.dip2px(102f);
    /**
     * PANEL_HEIGHT and POPUP_MARGIN are the vertical budget that computePopupY checks above and
     * below the anchor.
     */
    public static final int PANEL_HEIGHT = DensityUtil.dip2px(56f);
    public static final int POPUP_MARGIN = DensityUtil.dip2px(4f);
    private static boolean sPendingUpdate = false;
    private HorizontalColorPicker colorPicker;
    PatchedWorldView patchView;
    PopupWindow filterPopup;
    ImageView filterImageView;
    /**
     * This is the working source photo. setOriginalBitmap recycles the previous one, processEntity
     * copies it for filtered variants, and renderResultBitmap points it at the procedure's full
     * image.
     */
    Bitmap originalBitmap;
    /**
     * Holds the last weather delivered by WeatherListener and is passed to the location-based
     * patch updates. It stays null until the first event arrives, and the updates still run with
     * null.
     */
    Weather weather = null;
    /**
     * Filtered copies are keyed by filter file path, or by the frame label for border frames.
     * processEntity fills the map on the preview path and clears it at the start of each pass. The
     * switch popup reads it and falls back to the original photo when no usable entry exists.
     */
    HashMap<String, Bitmap> filterBitmapCache = new HashMap<>();
    PopupWindow tipPopup = null;
    /**
     * Blocks a second apply while a worker runs. It is set in applyEntityAsync and cleared in the
     * finally blocks of processEntity.
     */
    boolean applying = false;
    /**
     * originalEntity wraps the plain world built from the photo, and currentEntity is whatever is
     * shown. hasChangedEntity compares the two.
     */
    private PatchedWorldEntity currentEntity;
    private PatchedWorldEntity originalEntity;
    /**
     * The procedure is held weakly, so every use calls get() and skips its work when the procedure
     * is gone.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;
    private ImageView originalImageView;
    private ViewGroup originalSelector;
    private View.OnClickListener originalClickListener = this::onOriginalClicked;
    private ViewGroup filterSelector;
    private View.OnClickListener filterClickListener = this::onFilterClicked;
    /**
     * The runnable is kept in a final field so cancelPendingDismiss removes the same instance from
     * the handler; a fresh lambda would not match a queued callback.
     */
    private final Runnable dismissRunnable = this::dismissTipPopup;
    /*color chooser panel*/
    private View colorChooserPanel;
    /**
     * A separate listener object is registered with EventBus in the constructor and unregistered
     * in destroy. The two calls must stay paired.
     */
    private final FramePreviewController<ActivityAsCentralController>.WeatherListener weatherListener = new WeatherListener();

    /**
     * initViews must run before setOriginalBitmap because that method uses patchView.
     * originalEntity starts without a world until a bitmap is set.
     */
    public FramePreviewController(ActivityAsCentralController centralController, ImageProcessProcedure procedure) {
        super(centralController);
        procedureRef = new WeakReference<>(procedure);
        originalEntity = new PatchedWorldEntity();
        initViews();
        EventBus.getDefault().register(weatherListener);
    }

    /**
     * Turns the filter off on the checked photo patch, shows the original bitmap and repaints only
     * the checked PatchView. The toggle is switched to "original" even when no photo patch is
     * found at the checked id.
     */
    private void onOriginalClicked(View view) {
        if (patchView != null) {
            PosterPhotoPatch patch = getPhotoPatchAt(patchView.getCheckedId());
            if (patch != null) {
                patch.enableFilter(false);
                patch.setPhoto(originalBitmap);
                PatchView checkedPatchView = patchView.getCheckedPatchView();
                if (checkedPatchView != null) {
                    checkedPatchView.invalidate();
                }
            }
            updateFilterToggle(false);
        }
    }

    /**
     * Turns the filter back on and shows the cached filtered copy for the patch's filter path.
     * When that copy is missing or unusable the patch shows originalBitmap while still being
     * marked filter-enabled.
     */
    private void onFilterClicked(View view) {
        if (patchView != null) {
            PosterPhotoPatch patch = getPhotoPatchAt(patchView.getCheckedId());
            if (patch != null) {
                patch.enableFilter(true);
                Bitmap bitmap = filterBitmapCache.get(patch.getFilterFilePath());
                patch.setPhoto(!BitmapUtils.isAvailable(bitmap) ? originalBitmap : bitmap);
                PatchView checkedPatchView = patchView.getCheckedPatchView();
                if (checkedPatchView != null) {
                    checkedPatchView.invalidate();
                }
            }
            updateFilterToggle(true);
        }
    }

    private void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * The handler can be null once the controller is torn down, so removal is skipped in that
     * case.
     */
    public void cancelPendingDismiss() {
        Handler uiHandler = getUiHandler();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onPatchChecked(PatchedWorldView parent, int id) {
        // The popup work is posted to the UI thread because PopupWindow and view calls must run
        // there.
        securelyRunOnUiThread(() -> handlePatchChecked(id, parent));
    }

    // Shows the original/filter switch popup under the checked patch, or hides it
    private void handlePatchChecked(int id, PatchedWorldView parent) {
        // An id of -1 means no patch is checked, so the popup is hidden.
        if (id == -1) {
            dismissFilterPopup();
        } else {
            PosterPhotoPatch patch = getPhotoPatchAt(id);
            // The popup is offered only for photo patches that have a filter path; any other patch
            // hides it.
            if (patch != null && !TextUtils.isEmpty(patch.getFilterFilePath())) {
                PatchView checkedPatchView = parent.getCheckedPatchView();
                if (checkedPatchView != null && filterPopup != null) {
                    Bitmap bitmap = filterBitmapCache.get(patch.getFilterFilePath());
                    // The preview thumbnail uses the cached filtered copy when it is usable and
                    // otherwise the patch's own image.
                    filterImageView.setImageBitmap(!BitmapUtils.isAvailable(bitmap) ? patch.getImage() : bitmap);
                    updateFilterToggle(patch.isFilterEnabled());
                    int popupY = computePopupY(checkedPatchView);
                    filterPopup.showAsDropDown(checkedPatchView, checkedPatchView.getWidth() / 2 - POPUP_WIDTH / 2, popupY);
                }
            } else {
                dismissFilterPopup();
            }
        }
    }

    final void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /*
       Y 轴偏移量，动态计算添加 color chooser 面板高度
        */
    private int computePopupY(PatchView anchor) {
        // showAsDropDown measures y from the anchor's bottom, so negative values move the popup
        // up. The anchor counts as "dead" when half its height exceeds 61.8% of the view height,
        // and then the space above is tried first; otherwise the space below is tried first. When
        // neither fits, the popup overlaps the anchor. For example, with a view height of 1000, an
        // anchor from 100 to 500, a panel of 168 and a margin of 12, bottomGap = 1000 - 680 = 320,
        // so popupY = 12, just below the anchor.
        int popupY = 0;
        if (patchView != null) {
            boolean dead = false;
            int top = anchor.getTop();
            int bottom = anchor.getBottom();
            int anchorViewHeight = bottom - top;
            float flag = patchView.getHeight() * 0.618f;
            if (anchorViewHeight / 2 > flag) {
                dead = true;
            }
            int topGap = top - PANEL_HEIGHT - POPUP_MARGIN;
            int bottomGap = patchView.getHeight() - (bottom + PANEL_HEIGHT + POPUP_MARGIN);
            if (dead) {
                if (topGap > 0) {
                    // This offset lifts the popup past the anchor's full height plus the panel and
                    // margin. For an anchor from 500 to 900 the popup top lands at 900 - 580 = 320
                    // and its bottom at 488, which is 12 above the anchor.
                    popupY = -anchor.getHeight() - PANEL_HEIGHT - POPUP_MARGIN;
                } else if (bottomGap > 0) {
                    popupY = POPUP_MARGIN;
                } else {
                    popupY = -POPUP_MARGIN - PANEL_HEIGHT;
                }
            } else {
                if (bottomGap > 0) {
                    popupY = POPUP_MARGIN;
                } else if (topGap > 0) {
                    popupY = -anchor.getHeight() - PANEL_HEIGHT - POPUP_MARGIN;
                } else {
                    popupY = -anchor.getHeight() + POPUP_MARGIN;
                }
            }
        }
        return popupY;
    }

    /**
     * The selected side gets its toggle background and a visible check mark with a plain label.
     * The other side drops its background, shows the white-text background on its label and hides
     * its check mark.
     */
    private void updateFilterToggle(boolean useFilter) {
        if (useFilter) {
            originalSelector.setBackgroundDrawable(null);
            originalSelector.findViewById(R.id.original_label).setBackgroundDrawable(WHITE_TEXT_SAFE_BG);
            originalSelector.findViewById(R.id.original_checked).setVisibility(View.INVISIBLE);
            filterSelector.setBackgroundDrawable(FILTER_TOGGLE_BG);
            filterSelector.findViewById(R.id.filter_label).setBackgroundDrawable(null);
            filterSelector.findViewById(R.id.filter_checked).setVisibility(View.VISIBLE);
        } else {
            originalSelector.setBackgroundDrawable(ORIGINAL_TOGGLE_BG);
            originalSelector.findViewById(R.id.original_label).setBackgroundDrawable(null);
            originalSelector.findViewById(R.id.original_checked).setVisibility(View.VISIBLE);
            filterSelector.setBackgroundDrawable(null);
            filterSelector.findViewById(R.id.filter_label).setBackgroundDrawable(WHITE_TEXT_SAFE_BG);
            filterSelector.findViewById(R.id.filter_checked).setVisibility(View.INVISIBLE);
        }
    }

    public boolean isApplying() {
        return applying;
    }

    /**
     * Cancels the translation of the first translating patch view found and returns true; only one
     * is cancelled per call. It returns false when no patch view is translating or patchView is
     * null.
     */
    public boolean clearCheckedPatch() {
        boolean up = false;
        if (patchView != null) {
            SparseArray<PatchView> patches = patchView.getPatchViews();
            if (patches != null) {
                for (int i = 0; i < patches.size(); i++) {
                    PatchView patch = patches.valueAt(i);
                    if (patch.isTranslating()) {
                        patch.cancelTranslation();
                        return true;
                    }
                }
            }
        }
        return up;
    }

    /**
     * An unusable bitmap is ignored. Otherwise the previous bitmap is recycled, so callers must
     * not keep using it. The new world matches the bitmap's size and uses it as the root's type-2
     * background and delegated image. The same world is stored in originalEntity and shown in
     * patchView.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            if (BitmapUtils.isAvailable(originalBitmap)) {
                originalBitmap.recycle();
            }
            originalBitmap = bitmap;

            if (originalImageView != null) {
                originalImageView.setImageBitmap(originalBitmap);
            }
            PatchedWorld world = new PatchedWorld.Builder().setWidth(originalBitmap.getWidth()).setHeight(originalBitmap.getHeight()).build();
            world.getRootPatch().setBackgroundType(2).setBackgroundImage(originalBitmap);
            world.getRootPatch().setDelegatedImage(originalBitmap);

            originalEntity.setPatchedWorld(world);
            patchView.setPatchedWorld(world);
        }
    }

    /**
     * Puts the original world back in the view and refreshes it before unloading the world that
     * was replaced, so the view no longer draws bitmaps that are being released. Afterwards
     * currentEntity equals originalEntity, so hasChangedEntity returns false.
     */
    public void commitEntity() {
        if (null != originalEntity) {
            PatchedWorld origin = patchView.setPatchedWorld(originalEntity.getPatchedWorld());
            patchView.refresh(true);
            if (null != origin) {
                origin.unloadChildPatchManagedBitmapAndDrawables();
            }
            currentEntity = originalEntity;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        dismissFilterPopup();
        cancelPendingDismiss();
        EventBus.getDefault().unregister(weatherListener);
    }

    /**
     * Fades the panel over 200 ms. A panel being shown becomes visible at the animation's start so
     * the fade-in can be seen. A panel being hidden becomes invisible only at the end so the
     * fade-out can play.
     */
    public void setPanelVisible(final boolean show) {
        if (colorChooserPanel != null) {
            colorChooserPanel.animate().alpha(show ? 1f : 0).setInterpolator(new DecelerateInterpolator(2f)).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //显示设置View为VISBLE
                    if (show) {
                        colorChooserPanel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //隐藏设置View为INVISBLE
                    if (!show) {
                        colorChooserPanel.setVisibility(View.INVISIBLE);
                    }
                }
            }).start();
        }
    }

    public void showColorPanel() {
        if (currentEntity != null) {
            // The panel appears only for the one material id checked here and only when it is not
            // already visible.
            if (currentEntity.getMaterialId() == 10099000L && colorChooserPanel != null && colorChooserPanel.getVisibility() != View.VISIBLE) {
                setPanelVisible(true);
            }
        }
    }

    public void hideColorPanel() {
        if (colorChooserPanel != null && colorChooserPanel.getVisibility() == View.VISIBLE) {
            setPanelVisible(false);
        }
    }

    public String getCurrentColorHex() {
        // Masking drops the alpha byte, and %06X pads to six uppercase hex digits: 0xFF12AB34
        // becomes "#12AB34" and 0xFF0000FF becomes "#0000FF".
        return String.format("#%06X", (0xFFFFFF & colorPicker.getCurrentColor()));
    }

    private void initViews() {
        /*save 初始化 ColorChooser*/
        colorChooserPanel = findViewById(R.id.ll_color_chooser);
        colorPicker = (HorizontalColorPicker) findViewById(R.id.background_color_picker);
        //初始化 Color Picker BEGIN
        //1. 默认选中第几个
        colorPicker.setColorIndex(1);
        //2. 颜色预览模式
        colorPicker.setColorPreviewMode(2);
        //3.颜色数组
        colorPicker.setColorArray(BaseApplication.getApplication().getResources().obtainTypedArray(R.array.horizontal_color_mosaic_colors));
        //4.颜色宽度：屏幕宽度/数量
        colorPicker.setColorItemWidth(DensityUtil.getScreenWidth() / colorPicker.getColorCount());
        //5.颜色偏移量
        colorPicker.setColorItemXOffset(0);
        //6.颜色高度：HorizontalColorPicker.DEFAULT_ITEM_HEIGHT
        colorPicker.setColorItemHeight(HorizontalColorPicker.DEFAULT_ITEM_HEIGHT);
        //7.缩放高度：缩放高度为高度的4dp即可
        colorPicker.setColorItemMagnifyHeight(DensityUtil.dip2px(4f));
        //8.颜色监听器：监听器只需要实现OnTextColorChangedListener接口即可
        colorPicker.setListener(new HorizontalColorPicker.OnTextColorChangedListener() {
            @Override
            public void onTextColorChanged(HorizontalColorPicker view, int colorIndex) {
                Debug.debug("FramePreviewController", "onTextColorChanged: colorIndex: " + colorIndex);
                int color = colorPicker.getColorAt(colorIndex);
                // Each picked color goes straight to the current entity's root background; see
                // setBackgroundColor.
                setBackgroundColor(color);
            }

            @Override
            public void onTextColorSelected() {
                Debug.debug("FramePreviewController", "onTextColorSelected");
            }
        });
//初始化 Color Picker END
        patchView = (PatchedWorldView) findViewById(R.id.frameView);
        // The view is limited to one photo and one expression, with photo swapping off and the
        // world mask on. Registering this controller routes patch selection to onPatchChecked.
        patchView.setSupportSwapPatchPhoto(false);
        patchView.setExpressionAmount(1);
        patchView.setUseWorldMaskView(true);
        patchView.setPhotoAmount(1);
        patchView.setOnCheckedChangeListener(this);

        // When no activity is available the popup and its selector views are not created, and
        // handlePatchChecked skips the popup because filterPopup is null.
        Activity context = getSecureContextForUI();
        if (context != null) {
            View container = View.inflate(context, R.layout.meitu_frames__filter_switch_panel, null);
            originalImageView = (ImageView) container.findViewById(R.id.original_image);
            originalSelector = (ViewGroup) container.findViewById(R.id.original_image_selector);
            originalSelector.setOnClickListener(originalClickListener);

            filterImageView = (ImageView) container.findViewById(R.id.filter_image);
            filterSelector = (ViewGroup) container.findViewById(R.id.filter_image_selector);
            filterSelector.setOnClickListener(filterClickListener);

            filterPopup = new PopupWindow(context, null, R.style.meitu_alertdialog);
            filterPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.setContentView(container);
            filterPopup.setAnimationStyle(R.style.animationFadeFast);
            // A non-focusable popup leaves key focus with the activity. The white background and
            // outside-touchable setting let a touch outside the popup close it.
            filterPopup.setFocusable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filterPopup.setElevation(DensityUtil.dip2px(2f));
            }

            filterPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            filterPopup.setOutsideTouchable(true);
        }
    }

    public boolean hasChangedEntity() {
        // Change is judged by equals against originalEntity, and a null currentEntity counts as
        // unchanged.
        return currentEntity != null && !currentEntity.equals(originalEntity);

    }

    public PatchedWorldEntity getCurrentEntity() {
        return currentEntity;
    }

    /**
     * The index is the checked patch id from patchView. The method returns null when there is no
     * current entity or world, or when the world has no photo patch at that index.
     */
    public PosterPhotoPatch getPhotoPatchAt(int index) {
        if (currentEntity != null) {
            PatchedWorld world = currentEntity.getPatchedWorld();
            if (world != null) {
                return world.getPhotoPatchByPatchIndex(index);
            }
        }
        return null;
    }

    public Bitmap renderResultBitmap() {
        if (patchView == null) {
            return null;
        }
        // currentEntity and its world must be set here. When the root does not save according to
        // quality, the output is simply the root's intrinsic size.
        if (currentEntity.getPatchedWorld().getRootPatch().isSaveAccordingToQuality() == false) {
            int dstIntrinsicWidth = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicWidth();
            int dstIntrinsicHeight = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicHeight();
            return patchView.renderBitmapSized(dstIntrinsicWidth, dstIntrinsicHeight);
        }
        ImageProcessProcedure procedure = null;
        if (procedureRef != null) {
            procedure = procedureRef.get();
        }
        if (procedure != null) {
            int orinWidth = procedure.getOriginalImage().getWidth();
            int orinHeight = procedure.getOriginalImage().getHeight();
            int dstIntrinsicWidth = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicWidth();
            int dstIntrinsicHeight = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicHeight();
            int outputSide = Math.min(dstIntrinsicWidth, dstIntrinsicHeight);
            // The output side starts at the smaller intrinsic dimension and is raised to at least
            // the smaller of the quality-based size and the photo's longer side. For example, with
            // intrinsic 600x800, a 3000x4000 photo and a calculated 2048, the side is max(600,
            // min(2048, 4000)) = 2048.
            outputSide = Math.max(outputSide, Math.min(new SizeCalculator(SavePaths.previewWidth, SavePaths
                    .previewHeight, AppConfig.getInstance().getPicQuality(BaseApplication.getApplication()).ordinal(), SavePaths.lastPath).calculate(), Math
                    .max(
                    orinWidth, orinHeight)));
            int sW = outputSide;
            int sH = outputSide;
            // The other axis follows the intrinsic aspect ratio, and the photo's orientation picks
            // which axis stays fixed. For a portrait photo, 600x800 at side 2048 gives sW = 0.75 *
            // 2048 = 1536 and sH = 2048.
            if (orinWidth >= orinHeight) {
                sH = (int) ((dstIntrinsicHeight * 1.0 / dstIntrinsicWidth) * sW);
            } else {
                sW = (int) ((dstIntrinsicWidth * 1.0 / dstIntrinsicHeight) * sH);
            }
            Debug.debug("FramePreviewController", "width: " + sW + " ;height: " + sH);
            // Full-resolution content is swapped in before rendering: every layered patch
            // delegates to the procedure's image. Each photo patch with a filter path gets a
            // freshly filtered copy of that image.
            originalBitmap = procedure.getOriginalImage().getImage();
            LinkedList<VisualPatch> list = currentEntity.getPatchedWorld().getLayeredPatches();
            for (int i = 0; i < list.size(); i++) {
                VisualPatch vp = list.get(i);
                vp.setDelegatedImage(originalBitmap);
                if (vp instanceof PosterPhotoPatch) {
                    PosterPhotoPatch photoPatch = (PosterPhotoPatch) vp;
                    Bitmap filterImage = originalBitmap;
                    String filterFilePath = photoPatch.getFilterFilePath();
                    if (!TextUtils.isEmpty(filterFilePath)) {
                        filterImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        FilterProcessor.renderProc_online(filterImage, filterFilePath, !currentEntity
                                .isOnline(), 1.0f);
                    }
                    photoPatch.setPhoto(filterImage);
                }
            }
            return patchView.renderBitmapSized(sW, sH);
        }
        // Returns null when the procedure has been released.
        return null;
    }

    /**
     * This method and the two notifiers below all call setInteractive(false), which ends the
     * interactive state that applyEntityAsync enables for the final-render path.
     */
    final void onRenderFailed() {
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_RENDER_FAILED).sendToTarget();
        }
    }

    /**
     * Runs on the UI thread from onWorldRendered once the preview world is shown. It then posts
     * MSG_WORLD_SET.
     */
    final void setEntityAndNotify(PatchedWorldEntity entity) {
        currentEntity = entity;
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_WORLD_SET).sendToTarget();
        }
    }

    final void sendEntityMessage(PatchedWorldEntity entity) {
        // The entity rides in msg.obj so the handler receiving MSG_ENTITY_UPDATED knows which
        // entity was committed.
        Message msg = Message.obtain();
        msg.what = MSG_ENTITY_UPDATED;
        msg.obj = entity;
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().sendMessage(msg);
        }
    }

    public void refreshPatchView() {
        if (patchView != null) {
            patchView.animateTextEdits();
        }
    }

    /**
     * Takes the final-render path: the current world is rendered at output size and appended to
     * the procedure.
     */
    public void applyEntity(PatchedWorldEntity entity) {
        applyEntityAsync(entity, false);
    }

    /**
     * Takes the preview path after a 200 ms wait: filtered bitmaps are prepared and the world is
     * swapped into the view.
     */
    public void applyEntityWithDelay(PatchedWorldEntity entity) {
        applyEntityAsync(entity, true);
    }

    public void setBackgroundColor(int bgColor) {
        if (currentEntity != null && patchView != null) {
            PatchedWorld world = currentEntity.getPatchedWorld();
            if (world != null) {
                world.getRootPatch().setBackgroundColor(bgColor);
                // postInvalidate is used so a redraw can be requested from any thread.
                patchView.postInvalidate();
            }
        }
    }

    /**
     * Copies the picker's current color onto the given entity's root rather than the current one,
     * so a newly chosen frame keeps the selected color.
     */
    public void refreshBackgroundColor(PatchedWorldEntity entity) {
        if (entity != null && colorPicker != null) {
            PatchedWorld world = entity.getPatchedWorld();
            if (world != null) {
                world.getRootPatch().setBackgroundColor(colorPicker.getCurrentColor());
            }
        }
    }

    public void applyEntityAsync(PatchedWorldEntity entity, boolean forceFilter) {
        ImageProcessProcedure procedure;
        if (procedureRef != null) {
            procedure = procedureRef.get();
        } else {
            procedure = null;
        }
        Activity activity = getSecureContextForUI();
        CentralController controller = getCentralController();
        // The call is silently dropped when the entity, procedure, activity or controller is
        // missing, or when an apply is already running. Calls are not queued.
        if (entity != null && procedure != null && activity != null && controller != null && !applying) {
            if (forceFilter) {
                controller.waitFor(200L);
            } else {
                controller.setInteractive(true);
            }
            // applying is set on the calling thread before the task is queued, so a second call
            // arriving before the worker starts is also rejected.
            applying = true;

            ThreadPool.getInstance().execute(() -> processEntity(activity, procedure, forceFilter, entity));
        }
    }

    // Runs on a worker thread: either prepares the preview world of the entity or renders and appends the final bitmap
    private void processEntity(Activity activity, ImageProcessProcedure procedure, boolean forceFilter,
            PatchedWorldEntity entity) {
        // In async-initialize mode the worker blocks through waitCondition, with a 10000 ms limit,
        // until the display image is ready. Later steps copy originalBitmap.
        if (activity instanceof MTImageProcessActivity && procedure.isModeAsyncInitialize()) {
            MTImageProcessActivity processActivity = (MTImageProcessActivity) activity;
            if (!processActivity.isBitmapReady()) {
                waitCondition(processActivity.getBackPressChecker(), "condition__display_image_initialized", 10000L,
                        TimeUnit.MILLISECONDS);
            }
        }
        try {
            // An interrupted sleep is only logged, and processing goes on.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Log.e("FramePreviewController", e.toString());
        }
        if (forceFilter) {
            try {
                // Each preview pass starts from an empty cache, so the popup never shows filtered
                // copies from an earlier entity.
                filterBitmapCache.clear();
                PatchedWorld patchedWorld = entity.getPatchedWorld();
                // A simple frame is processed only when it reports ready. A border frame filters a
                // copy using its label as the filter path, and only when enabled. Other simple
                // frames draw a color frame over a copy.
                if (patchedWorld instanceof SimpleFrame) {
                    SimpleFrame simpleFrame = (SimpleFrame) patchedWorld;
                    if (simpleFrame.isReady()) {
                        Bitmap frameImage;
                        if (patchedWorld instanceof BorderFrameWorld) {
                            frameImage = originalBitmap;
                            String filterPath = simpleFrame.getLabel();
                            if (!TextUtils.isEmpty(filterPath) && simpleFrame.isEnabled()) {
                                frameImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FilterProcessor.renderProc_online(frameImage, filterPath, !entity.isOnline(), 1.0f);
                                filterBitmapCache.put(filterPath, frameImage);
                            }
                        } else {
                            frameImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            String multiplyImagePath = simpleFrame.getPatch().getMultiplyImagePath();
                            // Offline entities resolve the image under "assets/" with a ".jpg"
                            // suffix, and online ones pass the stored path. The last argument is 1
                            // when the patch asks for rotation and 2 otherwise.
                            MteImageFrameProcessor.drawColorFrame(frameImage,
                                    !entity.isOnline() ? "assets/" + multiplyImagePath + ".jpg" : multiplyImagePath,
                                    simpleFrame.getPatch().rotateMultiplyImageIfNeed() ? 1 : 2);
                        }
                        simpleFrame.applyBitmap(frameImage);
                    }
                } else {
                    // Poster-style worlds first refresh location-based text and images with the
                    // latest weather, which may still be null.
                    patchedWorld.updateTextPatchByLocationInfo(getSecureContextForUI(), weather);
                    patchedWorld.updateImagePatchByLocationInfo(getSecureContextForUI(), weather);
                    VisualPatch rootPatch = patchedWorld.getRootPatch();
                    rootPatch.setDelegatedImage(originalBitmap);
                    // For background type 2, a Gaussian-blur config path takes priority. Failing
                    // that, a positive background filter material id is looked up and its first
                    // effect's config path is used. A failed lookup is logged and leaves the
                    // unfiltered original as the background.
                    if (rootPatch.getBackgroundType() == 2) {
                        Bitmap background = originalBitmap;
                        if (!TextUtils.isEmpty(rootPatch.getBackgroundGaussBlurConfigPath())) {
                            background = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            FilterProcessor.renderProc_online(background, rootPatch.getBackgroundGaussBlurConfigPath(),
                                    false, 1.0f);
                        } else {
                            long backgroundFilterMaterialId = rootPatch.getBackgroundFilterMaterialId();
                            if (backgroundFilterMaterialId > 0L) {
                                FilterEntity filterEntity = (FilterEntity) MaterialStore.findMaterial(Category.FILTER,
                                        backgroundFilterMaterialId);
                                if (filterEntity != null) {
                                    filterEntity.initExtraFieldsIfNeed();
                                    String configPath = null;
                                    try {
                                        configPath = filterEntity.getEffectDict(0).getConfigPath();
                                    } catch (Throwable e) {
                                        Debug.error("FramePreviewController", e);
                                    }
                                    if (!TextUtils.isEmpty(configPath)) {
                                        background = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        FilterProcessor.renderProc_online(background, configPath,
                                                !filterEntity.isOnline(), 1.0f);
                                    }
                                }
                            }
                        }
                        rootPatch.setBackgroundImage(background);
                    }
                    // Every layered patch delegates to originalBitmap. Photo patches with an
                    // enabled filter get a filtered copy that is also cached under its path, so
                    // two patches sharing a path leave the later copy in the cache.
                    LinkedList<VisualPatch> list = patchedWorld.getLayeredPatches();
                    for (int i = 0; i < list.size(); i++) {
                        VisualPatch vp = list.get(i);
                        vp.setDelegatedImage(originalBitmap);
                        if (vp instanceof PosterPhotoPatch) {
                            PosterPhotoPatch photoPatch = (PosterPhotoPatch) vp;
                            Bitmap filterImage = originalBitmap;
                            String filterFilePath = photoPatch.getFilterFilePath();
                            if (!TextUtils.isEmpty(filterFilePath) && photoPatch.isFilterEnabled()) {
                                filterImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FilterProcessor.renderProc_online(filterImage, filterFilePath, !entity.isOnline(), 1.0f);
                                filterBitmapCache.put(filterFilePath, filterImage);
                            }
                            photoPatch.setPhoto(filterImage);
                        }
                    }
                }
                // The world is swapped in on the worker thread, and the previous world is unloaded
                // only later on the UI thread, after the new one has been refreshed.
                PatchedWorld previousWorld = patchView.setPatchedWorld(patchedWorld);
                securelyRunOnUiThread(() -> onWorldRendered(previousWorld, entity));
            } catch (Throwable e) {
                e.printStackTrace();
                onRenderFailed();
            } finally {
                applying = false;
            }
        } else {
            try {
                // On the final path the rendered bitmap is wrapped in a NativeBitmap inside the
                // appended step and pushed as the PROCESSED state. The entity is announced after
                // that step is appended. A null render counts as failure.
                Bitmap bitmap = renderResultBitmap();
                if (bitmap != null) {
                    procedure.appendProcess(pipeline -> {
                        NativeBitmap processed = NativeBitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight());
                        processed.setImage(bitmap);
                        pipeline.pipeline_append(ImageState.PROCESSED, processed);
                    });
                    sendEntityMessage(entity);
                } else {
                    onRenderFailed();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onRenderFailed();
            } finally {
                applying = false;
            }
        }
    }

    /**
     * Text edits are animated and the view refreshed before the old world's bitmaps and drawables
     * are unloaded. Only then does the entity become current and MSG_WORLD_SET get sent.
     */
    private void onWorldRendered(PatchedWorld previousWorld, PatchedWorldEntity entity) {
        patchView.animateTextEdits();
        patchView.refresh(true);
        if (previousWorld != null) {
            previousWorld.unloadChildPatchManagedBitmapAndDrawables();
        }
        setEntityAndNotify(entity);
    }

    /**
     * Receives weather on the main thread. The weather is stored for later previews even when
     * nothing is redrawn, and events with no activity or no weather are ignored.
     */
    public class WeatherListener {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WeatherEvent event) {
            Activity activity = getSecureContextForUI();
            if (activity != null && event != null && event.weather != null) {
                weather = event.weather;
                // Only a current poster entity with a world is updated and repainted immediately;
                // other entities pick up the stored weather on their next preview pass.
                if (currentEntity instanceof PosterEntity && currentEntity.getPatchedWorld() != null) {
                    currentEntity.getPatchedWorld().updateTextPatchByLocationInfo(activity, weather);
                    currentEntity.getPatchedWorld().updateImagePatchByLocationInfo(activity, weather);
                    patchView.postInvalidate();
                }
            }
        }
    }
}
