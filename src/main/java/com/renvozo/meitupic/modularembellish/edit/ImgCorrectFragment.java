/*
 * Lets the user apply one of three deformation corrections (horizontal, vertical, center) to the
 * current image, shown on a GL surface and driven by a seek bar. Once the host activity's
 * processing procedure is captured in onAttach and onCreateView has wired the views,
 * onActivityCreated loads the image into the surface. Radio buttons choose the mode and restore
 * that mode's saved slider position. Drags push a factor into the deformation effect, and reset
 * hands the unmodified bitmap back to the procedure on a worker thread. The listeners share the
 * per-mode progress array, the current and previous mode, and the applied/compare flags.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.openglEffect.MTDeformationEffect;
import com.renvozo.core.openglEffect.MTDeformationEffect.Type;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.IMGEditActivity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.PopupHelper;

import java.lang.ref.WeakReference;

public class ImgCorrectFragment extends Fragment {
    /**
     * Log lines are tagged with the activity's class name, not this fragment's.
     */
    private static final String logTag = IMGEditActivity.class.getSimpleName();
    Bitmap sourceBitmap;
    WeakReference<ImageProcessProcedure> procedureRef;
    MTCorrectGLSurfaceView surfaceView;
    View contrastButton;
    SeekBar seekBar;
    /**
     * Saved slider position per mode, indexed by the Type ordinal, so every mode used here needs
     * an ordinal below 3.
     */
    int[] progresses = new int[3];
    private boolean errorExit = false;
    /**
     * Each default sits at the middle of its max, so the shown offset (progress minus
     * currentOffset) runs from -100 to 100 for horizontal and vertical (max 200, default 100) and
     * from -30 to 30 for center (max 60, default 30).
     */
    public int defaultProgress = 100;
    public float horizontalMax = 200f;
    public int centerDefault = 30;
    public float centerMax = 60f;
    public int currentOffset = defaultProgress;
    public float currentMax = horizontalMax;
    private
    @Nullable
    PopupWindow tipPopup;
    private
    @Nullable
    TextView tipText;
    private Button resetButton;
    private CorrectView correctView;
    private ImageView previewImage;
    /**
     * Becomes true when a drag ends and false again on reset or image load; isApplied reports it.
     */
    boolean applied = false;
    /**
     * Cleared while a drag is in progress so the contrast button cannot show the original
     * mid-drag.
     */
    boolean compareEnabled = true;
    boolean showingOriginal = false;
    /**
     * Mode of the last finished drag; onStartTrackingTouch compares it with currentType to detect
     * a mode switch.
     */
    private Type previousType;
    private Type currentType;
    //Callback
    private final RadioGroup.OnCheckedChangeListener radioListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    if (checkedId == R.id.rbtn_edit_transverse) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "横向");
                        currentOffset = defaultProgress;
                        currentMax = horizontalMax;
                        // setMax runs before setProgress so the restored value is not clamped by
                        // the previous mode's max. For example, going from center (max 60) back to
                        // horizontal with 100 saved would otherwise land on 60. A programmatic
                        // setProgress reports fromUser as false, so no effect is applied here.
                        seekBar.setMax((int) currentMax);
                        currentType = Type.MT_HORIZONTAL;
                        seekBar.setProgress(
                                progresses[currentType.ordinal()]);
                    } else if (checkedId == R.id.rbtn_edit_upright) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "纵向");
                        currentOffset = defaultProgress;
                        currentMax = horizontalMax;
                        seekBar.setMax((int) currentMax);
                        currentType = Type.MT_VERTICAL;
                        seekBar.setProgress(
                                progresses[currentType.ordinal()]);
                    } else if (checkedId == R.id.rbtn_edit_centrality) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "中心");
                        currentOffset = centerDefault;
                        currentMax = centerMax;
                        seekBar.setMax((int) currentMax);
                        currentType = Type.MT_CENTER;
                        seekBar.setProgress(
                                progresses[currentType.ordinal()]);
                    }
                }
            };
    private final SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(
                        final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Only user drags on a live activity move the tip and the image; programmatic
                    // progress changes are ignored.
                    if (getActivity() != null && !getActivity().isFinishing() && fromUser) {
                        Debug.log(logTag, "onProgressChanged: " + (progress - currentOffset));
                        PopupHelper.showSeekBarTip(tipPopup, tipText, seekBar, progress - currentOffset);
                        applyProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                    // When the mode has changed since the last drag and the old mode's value
                    // differs from its default, the effect's draw texture is prepared again and
                    // that mode's saved value goes back to its default. Revisiting that mode then
                    // shows the slider at its default. previousType is updated only in these
                    // branches; otherwise onStopTrackingTouch updates it.
                    if (previousType != currentType) {
                        if (previousType == Type.MT_CENTER
                                && progresses[previousType.ordinal()] != centerDefault) {
                            ((MTDeformationEffect) surfaceView.mProcessor)
                                    .prepareDrawTexture();
                            progresses[previousType.ordinal()] = centerDefault;
                            previousType = currentType;
                        } else if (previousType == Type.MT_HORIZONTAL
                                && progresses[previousType.ordinal()] != defaultProgress) {
                            ((MTDeformationEffect) surfaceView.mProcessor)
                                    .prepareDrawTexture();
                            progresses[previousType.ordinal()] = defaultProgress;
                            previousType = currentType;
                        } else if (previousType == Type.MT_VERTICAL
                                && progresses[previousType.ordinal()] != defaultProgress) {
                            ((MTDeformationEffect) surfaceView.mProcessor)
                                    .prepareDrawTexture();
                            progresses[previousType.ordinal()] = defaultProgress;
                            previousType = currentType;
                        }
                    }

                    // During a drag reset is enabled but not clickable, and compare is blocked.
                    // The preview image is hidden, and the overlay draws the source bitmap using
                    // the surface's size and image matrix.
                    resetButton.setEnabled(true);
                    contrastButton.setEnabled(true);
                    resetButton.setClickable(false);
                    compareEnabled = false;
                    applied = false;
                    previewImage.setVisibility(View.INVISIBLE);
                    correctView.setImage(
                            sourceBitmap,
                            surfaceView.getWidth(),
                            surfaceView.getHeight(),
                            surfaceView.getImageMatrix());
                    correctView.setVisible(true);
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    // Ending a drag re-enables compare and reset, hides the overlay and stores the
                    // final position for the current mode.
                    applied = true;
                    compareEnabled = true;
                    resetButton.setClickable(true);
                    correctView.setVisible(false);
                    previousType = currentType;
                    progresses[currentType.ordinal()] = seekBar.getProgress();
                    // tipPopup is created in onCreateView, so it is non-null by the time a drag
                    // can end.
                    tipPopup.dismiss();
                }
            };

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // With any other host procedureRef stays null, and loadProcessedImage falls back to the
        // failure toast.
        if (context instanceof MTImageProcessActivity) {
            procedureRef =
                    new WeakReference<>(
                            ((MTImageProcessActivity) context).getProcessProcedure());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is always written as true, so any recreation from saved state takes the
        // errorExit path in onActivityCreated.
        outState.putBoolean("isErrorExit", true);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorExit = false;
        if (savedInstanceState != null) {
            errorExit = savedInstanceState.getBoolean("isErrorExit");
        }
        // Runs after onCreateView, which loadProcessedImage needs because it writes to surfaceView
        // and resetButton.
        loadProcessedImage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view =
                inflater.inflate(
                        R.layout.meitu_edit__layout_fragment_img_correct, container, false);
        View imgView = view.findViewById(R.id.mtsurfaceview_image);
        final GestureDetector gestureDetector =
                new GestureDetector(
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public void onLongPress(MotionEvent e) {
                                super.onLongPress(e);
                                if (contrastButton != null) {
                                    contrastButton.setPressed(true);
                                }
                                // A long press on the image shows the original texture just as
                                // holding the contrast button does.
                                surfaceView.showOrgTexture(true);
                                showingOriginal = true;
                            }
                        });
        // The touch handler returns false, so the surface view's own touch handling still receives
        // each event.
        imgView.setOnTouchListener((v, event) -> onImageTouch(gestureDetector, v, event));
        surfaceView = (MTCorrectGLSurfaceView) imgView;
        surfaceView.setBackgroundColor(0x2C, 0x2E, 0x30, 0xFF);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setViewType(MTSurfaceView.ViewType.MT_DEFORMATION_VIEW);
        correctView = (CorrectView) view.findViewById(R.id.correctview);
        currentType = Type.MT_HORIZONTAL;
        previousType = currentType;
        previewImage = (ImageView) view.findViewById(R.id.surfaceview_img);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar_intensity);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // With currentOffset at 100 the value fits the SeekBar's default max of 100, so it isn't
        // clamped before setMax raises the limit to 200.
        seekBar.setProgress(currentOffset);
        seekBar.setMax((int) currentMax);
        // The popup is built once per fragment instance and kept if the view is created again.
        if (tipPopup == null) {
            final View tipsView = View.inflate(getActivity(), R.layout.seekbar_tip_content, null);
            tipText = (TextView) tipsView.findViewById(R.id.pop_text);
            tipPopup =
                    new PopupWindow(
                            tipsView, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }

        ((RadioGroup) view.findViewById(R.id.layout_edit_correct))
                .setOnCheckedChangeListener(radioListener);
        View button = view.findViewById(R.id.btn_contrast);
        button.setOnTouchListener(this::onContrastTouch);
        contrastButton = button;
        // Comparing is off until the first drag starts.
        contrastButton.setEnabled(false);

        resetButton = (Button) view.findViewById(R.id.btn_reset);
        Drawable reSet = getResources().getDrawable(R.drawable.meitu_edit__icon_reset);
        reSet.setBounds(
                0,
                0,
                DensityUtil.dip2px(24.0f),
                DensityUtil.dip2px(24.0f));
        resetButton.setCompoundDrawables(reSet, null, null, null);
        resetButton.setOnClickListener(this::onResetClick);
        return view;
    }

    private boolean onImageTouch(GestureDetector detector, View v, MotionEvent event) {
        v.performClick();
        // The detector sees every event so it can recognise a long press; on up or cancel the
        // original view is turned off again.
        detector.onTouchEvent(event);
        if ((event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_UP) && showingOriginal) {
            if (contrastButton != null) {
                contrastButton.setPressed(false);
            }
            surfaceView.showOrgTexture(false);
        }
        return false;
    }

    /**
     * Returns true to consume every event, so the button's own click handling never runs. Pressed
     * state and the original texture follow the finger only while compareEnabled is set.
     */
    private boolean onContrastTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (compareEnabled) {
                    v.setPressed(true);
                    surfaceView.showOrgTexture(true);
                    showingOriginal = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (compareEnabled) {
                    v.setPressed(false);
                    surfaceView.showOrgTexture(false);
                    showingOriginal = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onResetClick(View v) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "矫正重置");
        // The slider returns to the current mode's default, the surface is redrawn from
        // sourceBitmap and all three saved positions are reset.
        seekBar.setProgress(currentOffset);
        surfaceView.setBitmap(sourceBitmap, null);
        progresses[0] = defaultProgress;
        progresses[1] = defaultProgress;
        progresses[2] = centerDefault;
        // Submitting runs on the thread pool rather than the UI thread.
        ThreadPool.getInstance().execute(this::submitSourceBitmap);
        v.setEnabled(false);
        applied = false;
        contrastButton.setEnabled(false);
    }

    // Hands the unmodified source bitmap back to the processing procedure
    private void submitSourceBitmap() {
        // The weak reference may already be cleared; in that case nothing is submitted.
        ImageProcessProcedure procedure =
                procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            NativeBitmap bitmap = NativeBitmap.createBitmap();
            bitmap.setImage(sourceBitmap);
            procedure.accept(bitmap);
            procedure.ensureProcess();
        }
    }

    private void loadProcessedImage() {
        ImageProcessProcedure procedure =
                procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            final NativeBitmap processedImage;
            // After a recreation with saved state, the procedure is fed its original image, so
            // earlier edits are dropped. The flag is then cleared so this happens only once per
            // recovery.
            if (errorExit) {
                final NativeBitmap originalBmp = procedure.getOriginalImage();
                procedure.accept(originalBmp);
                processedImage = originalBmp;
                errorExit = false;
            } else {
                processedImage = procedure.getProcessedImage();
            }
            // Setup view contents
            sourceBitmap = processedImage.getImage();
            surfaceView.setBitmapWithLoading(getActivity(), previewImage, sourceBitmap);
            surfaceView.setImageProcessProcedureRef(procedureRef);
            progresses[0] = defaultProgress;
            progresses[1] = defaultProgress;
            progresses[2] = centerDefault;
            resetButton.setEnabled(false);
            applied = false;
        } else {
            ToastUtils.show(R.string.meitu_edit__img_init_correct_failed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void applyProgress(int progress) {
        // The factor is progress over the current max. Horizontal at 150 gives 150 / 200 = 0.75.
        // Center at 20 gives 20 / 60 ≈ 0.333. Center at 45 exceeds the default of 30, so it uses
        // 45 / 66.6 ≈ 0.676 instead of 0.75.
        float FACTOR = progress / currentMax;
        float ACTUAL_FACTOR = FACTOR;
        // Center values above the default use a fixed divisor instead of the seek bar max
        if (currentType == Type.MT_CENTER && progress > centerDefault) {
            ACTUAL_FACTOR = progress / 66.6f;
        }
        ((MTDeformationEffect) surfaceView.mProcessor)
                .applyEffetTexture(currentType, ACTUAL_FACTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // correctView is assigned in onCreateView, so this assumes the view was created; the
        // surface is null-checked before its GL resources are released.
        correctView.recycle();
        if (surfaceView != null) {
            surfaceView.releaseGL();
        }
    }

    /**
     * True only after a drag has ended and before any reset or image load.
     */
    public boolean isApplied() {
        return applied;
    }

    public void setCallback(final MTCorrectGLSurfaceView.ResultCallback callback) {
        // The callback is not stored; it is passed straight to the surface, which delivers the
        // result bitmap through it.
        surfaceView.fetchResultBitmap(callback);
    }

    /**
     * A null bitmap still makes the preview visible, showing whatever image it already holds.
     */
    public void setPreviewBitmap(Bitmap bmp) {
        if (previewImage != null) {
            if (bmp != null) {
                previewImage.setImageBitmap(bmp);
            }
            previewImage.setVisibility(View.VISIBLE);
        }
    }
}
