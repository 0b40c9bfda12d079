/*
 * Applies filters to a photo that has already been taken. Picking a CameraFilter records it in the
 * panel and passes it to the bound PicturePreviewController. If CameraStateHolder's processEnabled
 * is already set, the filter is passed at once; otherwise a pool thread first waits on
 * PicturePreProcessController.PROCESS_LOCK. Clicks on list items reach onFilterClick through
 * PostFilterClickListener. Resetting picks the first entry of filters, and reopening or restoring
 * the panel selects the controller's current filter. Until bindController runs, picks change only
 * the panel.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreProcessController;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

/**
 * 后期处理的滤镜面板：选中的滤镜加在拍好的照片上
 */
public class PostFilterSelectorFragment extends FilterSelectorFragment {

    /**
     * Stays null until bindController; applyMaterial and refreshFilters test it first, so picks
     * made earlier only update the panel.
     */
    private PicturePreviewController controller;

    public static PostFilterSelectorFragment newInstance(int layoutRes, int variant, boolean transparentBackground,
                                                      boolean isHorizontalPicture, boolean shouldBeTreatedAsRatio43,
                                                      boolean hueEffectLocked, boolean darkTheme, boolean fetchMaterials,
                                                      int tempEffectMode, boolean withSeekBar) {
        PostFilterSelectorFragment fragment = new PostFilterSelectorFragment();
        fragment.setArguments(filterArguments(layoutRes));
        return fragment;
    }

    @Override
    public void bindController(PicturePreviewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean applyMaterial(MaterialEntity material) {
        // Any other material type is rejected with false and leaves the panel's selection
        // unchanged.
        if (!(material instanceof CameraFilter)) {
            return false;
        }
        // Stored before the controller is called, so the deferred task's getMaterial() sees this
        // pick or a later one.
        setMaterial(material);
        if (controller != null) {
            // A set flag means pre-processing is finished, so the filter goes to the photo on the
            // calling thread.
            if (CameraStateHolder.getInstance().processEnabled.value) {
                controller.applyMaterial(material);
            } else {
                // 照片还在预处理：在线程池里等，预处理完成后在界面线程加上面板此时选中的滤镜，不卡住界面
                ThreadPool.getInstance().execute(() -> {
                    // Blocks only this pool thread, until notified or for at most 5 seconds.
                    awaitPicture();
                    runOnUi(() -> controller.applyMaterial(getMaterial()));
                });
            }
        }
        // Runs whether or not a controller is bound, so the list shows the new selection before
        // the photo does.
        refresh();
        return true;
    }

    /**
     * 列表可能先于照片预处理读到：与保存一样等预处理完成，再把滤镜加在照片上（在线程池里等，不在界面线程）
     */
    private static void awaitPicture() {
        // wait() may only be called while holding this monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (PicturePreProcessController.PROCESS_LOCK) {
            if (!CameraStateHolder.getInstance().processEnabled.value) {
                try {
                    // Returns on notify, on timeout or on a spurious wakeup without re-checking
                    // the flag, so the caller goes on to apply the filter in every case.
                    PicturePreProcessController.PROCESS_LOCK.wait(5000L);
                } catch (InterruptedException e) {
                    // An interruption is only printed, and the caller still applies the filter.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    View.OnClickListener newFilterClickListener() {
        return PostFilterClickListener.create(this);
    }

    /**
     * 点中的滤镜加在照片上（未下载的先下载）
     */
    static void onFilterClick(PostFilterSelectorFragment selector, View view) {
        selector.onFilterItemClick(view);
    }

    @Override
    public void clearSelection() {
        // Calling run() directly executes the task at once, on the calling thread.
        FilterResetTask.create(this).run();
    }

    /**
     * 回到列表的第一个滤镜（原图）
     */
    static void resetSelection(PostFilterSelectorFragment selector) {
        // An empty list leaves the selection as it is; otherwise the first entry goes through
        // applyMaterial, which rejects it unless it is a CameraFilter.
        if (!selector.filters.isEmpty()) {
            selector.applyMaterial(selector.filters.get(0));
        }
    }

    @Override
    public void onFilterEntranceClicked() {
        FilterSelectorRefreshTask.create(this).run();
    }

    /**
     * 列表读到时也选中照片上的滤镜，而不是相机记住的那个
     */
    @Override
    void restoreSelection() {
        refreshFilters(this);
    }

    /**
     * 滤镜面板再次打开：选中照片上现在的滤镜
     */
    static void refreshFilters(PostFilterSelectorFragment selector) {
        // With no controller, or no current filter, the panel keeps its own material but is still
        // refreshed.
        CameraFilter current = selector.controller != null ? selector.controller.getCurrentFilter() : null;
        if (current != null) {
            selector.setMaterial(current);
        }
        selector.refresh();
    }
}
