/*
 * Lets the user pick a crop region on the current image, confirm it one or more times, and then
 * turn the combined selection into a crop operation on the shared image-processing procedure. The
 * procedure comes from the host activity through a weak reference taken in onAttach, and
 * onCreateView wires the views, binds the ratio buttons and then loads the bitmap. Each confirm
 * crops the working bitmap and folds the on-screen rectangle into cropMatrix, which holds
 * fractions of the full image, so successive crops build on each other. applyCrop turns those
 * fractions into pixels of the processed image and appends the reusable CropProcessor to the
 * procedure, while reset rebuilds the working bitmap from sourceBitmap and the matrix from the
 * whole image. The canConfirm flag, the enabled state of the finish view and hasCropped are shared
 * by the listeners and applyCrop.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.library.util.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

public class CutFragment extends Fragment {
    /**
     * Base image, taken from the cached result when one is available and otherwise from the
     * procedure; reset rebuilds croppedBitmap from it.
     */
    private Bitmap sourceBitmap;
    /**
     * Bitmap shown in the crop view; each confirm replaces it with its cropped part, so crop
     * rectangles are in its pixel space, not the full image's.
     */
    private Bitmap croppedBitmap;
    private EditCropView cropView;
    private Button resetButton;
    private View finishView;
    View selectedRatioView;
    /**
     * Weak reference, so get() can return null; each use checks it and falls back to a toast or a
     * false result.
     */
    private WeakReference<ImageProcessProcedure> procedureRef; //Hold image data to do that process!
    /**
     * Cleared when a fixed ratio is picked and set again when the crop view reports its animation
     * ended; confirm clicks are ignored while it is false.
     */
    private boolean canConfirm = true;
    private float[] cropMatrix = null;//[left;right;top;bottom;width;height] 均为0~1
    /**
     * Set by a confirm and cleared by reset; reapplyCrop only acts while it is true.
     */
    private boolean hasCropped = false;
    private View freeRatioView;
    /**
     * Label sent with the crop ratio analytics event; it starts at the free-ratio label to match
     * the free button, which is preselected.
     */
    String ratioLabel = "自由";
    /**
     * One instance is reused for every appended crop; applyCrop overwrites its rect before each
     * append.
     */
    private CropProcessor cropProcessor = new CropProcessor();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MTImageProcessActivity) {
            // With any other activity type procedureRef stays null, and setupCropBitmap then shows
            // the init-failed toast.
            this.procedureRef = new WeakReference<ImageProcessProcedure>(((MTImageProcessActivity) activity).getProcessProcedure());
        }
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup parent, Bundle savedInstanceState) {
        View root = infalter.inflate(R.layout.meitu_edit__layout_fragment_img_cut, parent, false);
        cropView = (EditCropView) root.findViewById(R.id.view_editcut);
        cropView.setOnEditCropViewErrorListener(new EditCropView.OnEditCropViewErrorListener() {
            @Override
            public void onMinimumLengthReached() {
                ToastUtils.show(R.string.meitu_edit__img_too_small_to_cut);
            }
        });
        // These callbacks read resetButton and finishView from fields assigned below; they only
        // fire after onCreateView has set them.
        cropView.setOnViewEditCutTouchListener(new EditCropView.OnCutTouchListener() {
            @Override
            public void onAnimationEnd() {
                canConfirm = true;
            }

            @Override
            public void onAdjustStart() {
                setViewEnabled(resetButton, true);
                finishView.setEnabled(true);
            }
        });
        finishView = root.findViewById(R.id.edit_cut_finish);
        finishView.setOnClickListener(new CropFinishListener());
        resetButton = (Button) root.findViewById(R.id.cut_reset);
        setViewEnabled(resetButton, false);
        resetButton.setOnClickListener(new CropResetListener());

        Drawable drawable = getResources().getDrawable(R.drawable.meitu_edit__icon_reset);
        drawable.setBounds(0, 0, DensityUtil.dip2px(24.0F), DensityUtil.dip2px(24.0F));
        resetButton.setCompoundDrawables(drawable, null, null, null);
        // Identity matrix: the crop covers the whole image, from 0 to 1 on both axes.
        cropMatrix = new float[]{0, 1, 0, 1, 1, 1};
        // Must run before setupCropBitmap, which selects the freeRatioView found here.
        bindRatioButtons(root);
        setupCropBitmap();
        return root;
    }

    private void setupCropBitmap() {
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            //在一开始就是用缓存的图片数据,后面就不需要了
            if (BitmapUtils.isAvailable(ProcedureCache.resultBitmap)) {
                sourceBitmap = ProcedureCache.resultBitmap;
            } else {
                sourceBitmap = procedure.getProcessedImage().getImage();
            }
            // With no image the activity is finished and no bitmap or minimum length is given to
            // the crop view.
            if (sourceBitmap == null) {
                ToastUtils.show(R.string.img_recommend_restart_after_failed);
                getActivity().finish();
            } else {
                // croppedBitmap is replaced by later confirms, while sourceBitmap stays as the
                // base that reset builds from.
                croppedBitmap = Bitmap.createBitmap(sourceBitmap);
                freeRatioView.setSelected(true);
                selectedRatioView = freeRatioView;
                cropView.setTargetBitmap(croppedBitmap);
                cropView.setDisplayRatio((float) croppedBitmap.getWidth() / (float) croppedBitmap.getWidth());
                // For an 800x600 image the shorter side is 600, so the crop box cannot shrink
                // below 75 pixels.
                int minSize = Math.min(croppedBitmap.getWidth(), croppedBitmap.getHeight());
                //最小边是原图的1/8
                cropView.setMinimumCropLength(minSize / 8);
            }
        } else {
            ToastUtils.show(R.string.meitu_edit__img_init_cut_failed);
        }
    }

    @Override
    public void onDestroyView() {
        cropView = null;
        System.gc();
        // Clearing the cached result makes the next setupCropBitmap read the image from the
        // procedure.
        ProcedureCache.resultBitmap=null;
        super.onDestroyView();
    }

    /**
     * 绑定比例快捷选项
     *
     * @param root 包含子View的容器
     */
    private void bindRatioButtons(View root) {
        // All eight ratio buttons share one listener, which tells them apart by view id.
        View ratioHolder = root.findViewById(R.id.activity_edit_cut);
        freeRatioView = ratioHolder.findViewById(R.id.cut_free);
        RatioSelectListener listener = new RatioSelectListener();
        ratioHolder.findViewById(R.id.cut_1_1).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_3_2).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_4_3).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_2_3).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_3_4).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_16_9).setOnClickListener(listener);
        ratioHolder.findViewById(R.id.cut_9_16).setOnClickListener(listener);
        freeRatioView.setOnClickListener(listener);
    }

    /**
     * 根据当前裁剪框更新裁剪矩阵
     */
    private void syncCropMatrix() {
        // Maps the crop view's rectangle, in pixels of croppedBitmap, back to fractions of the
        // full image on top of the previous matrix. With left 0.25, right 0.75, width 0.5, a
        // 500-pixel-wide croppedBitmap and a rect from 100 to 400, left becomes
        // 0.25+100/500*0.5=0.35 and right becomes 0.75-(1-400/500)*0.5=0.65.
        RectF cropRect = cropView.getRealRect();
        cropMatrix[0] = cropMatrix[0] + cropRect.left / croppedBitmap.getWidth() * cropMatrix[4];
        cropMatrix[1] = cropMatrix[1] - (1 - cropRect.right / croppedBitmap.getWidth()) * cropMatrix[4];
        cropMatrix[2] = cropMatrix[2] + cropRect.top / croppedBitmap.getHeight() * cropMatrix[5];
        cropMatrix[3] = cropMatrix[3] - (1 - cropRect.bottom / croppedBitmap.getHeight()) * cropMatrix[5];
        // Width and height are recomputed from the new edges, so the next update scales by the
        // narrowed span (0.3 in the example above).
        cropMatrix[4] = cropMatrix[1] - cropMatrix[0];
        cropMatrix[5] = cropMatrix[3] - cropMatrix[2];
    }


    /**
     * 创建裁剪操作,添加到引擎中
     *
     * @param force 是否必须进行该裁剪操作,即使没有选择过完成
     * @return 裁剪操作是否添加成功
     */
    public boolean applyCrop(boolean force) {
        // Returns false when there is no procedure or when appendProcess does not accept the
        // operation.
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            // When the finish view is disabled, or when forced, the crop view's current rectangle
            // is folded into the matrix before the pixel bounds are computed.
            if (!finishView.isEnabled() || force) {
                syncCropMatrix();
            }
            if (finishView.isEnabled() && !isCropped()) {//是否真正裁剪过了，并且是否需要调用完成按钮统计
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditcutrate, "裁剪比例", ratioLabel);
            }
            // Bounds are taken from the processed image the crop is applied to, since the matrix
            // is relative to the whole image. With a width of 1000 and left 0.25, right 0.75, the
            // span is 250..750, with fractions truncated by the int cast.
            NativeBitmap target = procedure.getProcessedImage();
            int bounds[] = new int[]{(int) (target.getWidth() * cropMatrix[0]), (int) (target.getHeight() * cropMatrix[2])
                    , (int) (target.getWidth() * cropMatrix[1]), (int) (target.getHeight() * cropMatrix[3])};
            // ensureProcess runs only after a successful append.
            if (procedure.appendProcess(cropProcessor.setRect(new Rect(bounds[0], bounds[1], bounds[2],
                    bounds[3])))) {
                procedure.ensureProcess();
                return true;
            }
        }
        return false;
    }

    /**
     * 如果曾经裁剪过,那么重新添加裁剪操作
     */
    public void reapplyCrop() {
        // Passes force as false, so the matrix is only synced when the finish view is disabled.
        if (isCropped()) {
            applyCrop(false);
        }
    }

    public boolean isCropped() {
        return hasCropped;
    }

    private void setViewEnabled(View view, boolean flag) {
        if (view != null) {
            view.setEnabled(flag);
        }
    }

    /**
     * Pipeline step that cuts the pipeline's current image to rect; it does nothing when the
     * pipeline or rect is null or when the current image is not valid.
     */
    private class CropProcessor implements ImageProcessProcedure.PipelineOperation {
        Rect rect = null;

        CropProcessor setRect(Rect rect) {
            this.rect = rect;
            return this;
        }

        @Override
        public void apply(ImageProcessPipeline laters) {
            if (laters != null && rect != null) {
                if (BitmapHelper.isValid(laters.current())) {
                    ImageEditProcessor.cut(laters.current(), rect);
                }
            }
        }
    }

    private class CropFinishListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Confirms are ignored after a fixed ratio is picked until onAnimationEnd sets
            // canConfirm again.
            if (!canConfirm) {
                return;
            }
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "确定裁剪");
            // A locked crop view only gets a toast; the bitmap, the matrix and the flags stay
            // unchanged.
            if (cropView.isLocked()) {
                ToastUtils.show(R.string.meitu_edit__img_can_not_to_cut);
            } else {
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditcutrate, "裁剪比例", ratioLabel);
                if (!resetButton.isEnabled()) {
                    CutFragment.this.setViewEnabled(resetButton, true);
                }
                finishView.setEnabled(false);
                RectF cropRect = cropView.getCropSelectedRectF();
                // Same update as syncCropMatrix but using the selected rectangle, so each confirm
                // narrows the fractions of the full image.
                cropMatrix[0] = cropMatrix[0] + cropRect.left / croppedBitmap.getWidth() * cropMatrix[4];
                cropMatrix[1] = cropMatrix[1] - (1 - cropRect.right / croppedBitmap.getWidth()) * cropMatrix[4];
                cropMatrix[2] = cropMatrix[2] + cropRect.top / croppedBitmap.getHeight() * cropMatrix[5];
                cropMatrix[3] = cropMatrix[3] - (1 - cropRect.bottom / croppedBitmap.getHeight()) * cropMatrix[5];
                cropMatrix[4] = cropMatrix[1] - cropMatrix[0];
                cropMatrix[5] = cropMatrix[3] - cropMatrix[2];
                // Clamps the size so the crop stays inside the bitmap: with a width of 500, a left
                // of 450.5 and a rect width of 60, the right edge 510.5 overflows, so the width
                // becomes (int)(500-450.5)=49.
                int cropWidth = cropRect.left + cropRect.width() > croppedBitmap.getWidth() ?
                        (int) (croppedBitmap.getWidth() - cropRect.left) : (int) cropRect.width();
                int cropHeight = cropRect.top + cropRect.height() > croppedBitmap.getHeight() ?
                        (int) (croppedBitmap.getHeight() - cropRect.top) : (int) cropRect.height();
                // A size of zero or less is raised to 1, so the crop call always gets a positive
                // size.
                croppedBitmap = BitmapUtils.crop(croppedBitmap, (int) cropRect.left, (int) cropRect.top,
                        cropWidth <= 0 ? 1 : cropWidth, cropHeight <= 0 ? 1 : cropHeight);
                Debug.d("cpy", "width:" + croppedBitmap.getWidth() + " height:" + croppedBitmap.getHeight());
                // The ratio is read before the bitmap is swapped and handed to resetCrop, so the
                // chosen aspect carries over to the new bitmap.
                Point point = cropView.getCropRatio();
                cropView.setTargetBitmap(croppedBitmap);
                cropView.resetCrop(true, point);
                cropView.invalidate();
                hasCropped = true;
            }
        }
    }

    private class CropResetListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "裁剪重置");
            System.gc();
            CutFragment.this.setViewEnabled(resetButton, false);
            finishView.setEnabled(true);
            // Discards every confirmed crop: the working bitmap is rebuilt from sourceBitmap, and
            // the matrix goes back to the whole image.
            croppedBitmap = Bitmap.createBitmap(sourceBitmap);
            Point point = cropView.getCropRatio();
            cropView.setTargetBitmap(croppedBitmap);
            // Unlike a confirm, resetCrop gets false here; the current ratio point is still passed
            // on.
            cropView.resetCrop(false, point);
            cropView.invalidate();
            cropMatrix = new float[]{0, 1, 0, 1, 1, 1};
            hasCropped = false;
            // Moves the selection back to the free ratio button so the buttons match the reset
            // state.
            if (selectedRatioView != freeRatioView) {
                if (selectedRatioView != null) {
                    selectedRatioView.setSelected(false);
                }
                freeRatioView.setSelected(true);
                selectedRatioView = freeRatioView;
            }
        }
    }

    private class RatioSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both ratios stay 0 for the free button, so switchCropRate receives 0 and 0 in that
            // case.
            float xRatio = 0;
            float yRatio = 0;
            if (cropView.isLocked()) {
                ToastUtils.show(R.string.meitu_edit__img_too_small_to_cut);
            } else {
                int id = v.getId();
                if (id == R.id.cut_1_1) {
                    ratioLabel = "1:1";
                    xRatio = yRatio = 1.0F;
                } else if (id == R.id.cut_2_3) {
                    ratioLabel = "2:3";
                    xRatio = 2.0F;
                    yRatio = 3.0F;
                } else if (id == R.id.cut_3_2) {
                    ratioLabel = "3:2";
                    xRatio = 3.0F;
                    yRatio = 2.0F;
                } else if (id == R.id.cut_3_4) {
                    ratioLabel = "3:4";
                    xRatio = 3.0F;
                    yRatio = 4.0F;
                } else if (id == R.id.cut_4_3) {
                    ratioLabel = "4:3";
                    xRatio = 4.0F;
                    yRatio = 3.0F;
                } else if (id == R.id.cut_9_16) {
                    ratioLabel = "9:16";
                    xRatio = 9.0F;
                    yRatio = 16.0F;
                } else if (id == R.id.cut_16_9) {
                    ratioLabel = "16:9";
                    xRatio = 16.0F;
                    yRatio = 9.0F;
                } else if (id == R.id.cut_free) {
                    ratioLabel = "自由";
                }
                // The selection and the buttons only change when the crop view accepts the new
                // ratio.
                if (cropView.switchCropRate((int) xRatio, (int) yRatio)) {
                    if (selectedRatioView != v) {
                        if (selectedRatioView != null) {
                            selectedRatioView.setSelected(false);
                        }
                        v.setSelected(true);
                        selectedRatioView = v;
                    }
                    // A fixed ratio enables reset and blocks confirm until the crop view's
                    // animation ends; the free ratio does neither.
                    if (id != R.id.cut_free) {
                        setViewEnabled(resetButton, true);
                        canConfirm = false;
                    }
                    setViewEnabled(finishView, true);
                }
            }
        }
    }
}
