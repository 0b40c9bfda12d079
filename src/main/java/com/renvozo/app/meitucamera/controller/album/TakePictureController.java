/*
 * Records a just-captured camera frame into the shared CameraStateHolder singleton and drives the
 * on-screen fill light shown for the front camera. takePicture fills the holder with an output
 * file path, the raw JPEG, the rotation and the derived picture and aspect ratios, and turns any
 * failure into a toast and a false result. The light is a view in ActivityCamera:
 * updateComplementaryLamp shows it tinted by the selected sticker, and onCameraEvent hides it just
 * before preview stops. isLampEnabled gates the light on the stored camera-facing and flash
 * preferences.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.StickerSelectorFragment;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;

/**
 * 拍照Controller
 */

public class TakePictureController extends BaseCameraController implements CameraEventListener {
    /**
     * Must be set through setListener before capture, because takePicture refuses to run while it
     * is null.
     */
    private TopLayoutController listener;
    /**
     * True only while takePicture runs; the finally block resets it even when the body throws.
     */
    private volatile boolean taking = false;

    public TakePictureController(Activity activity, UiWrapper uiWrapper, CameraFragment fragment) {
        super(activity, (UIControllerManager) activity, uiWrapper, fragment);
    }

    public void setListener(TopLayoutController listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the holder was filled, and false when no listener is set or any step
     * threw.
     */
    public boolean takePicture(MTCamera camera, MTCamera.CameraInfo facing, MTCamera.PhotoData info) {
        boolean result = true;

        if (listener == null) {
            return false;
        }
        //处理保存图片的路径
        try {
            taking = true;
            // The previous capture is cleared before anything else is written, so a failure
            // part-way through never leaves the old capture paired with new fields.
            CameraStateHolder.getInstance().lastCapture = null;
            String takenPath = CameraPicSettings.getSaveDirectory();
            FileUtils.createDir(takenPath);
            // The save directory is created before the file name is appended, so the stored path
            // always points into an existing directory.
            takenPath += BitmapFileUtils.generateJpgFileName();
            CameraStateHolder.getInstance().outputPath.value = takenPath;
            CameraStateHolder.getInstance().pictureInfo = info;
            CameraStateHolder.getInstance().rawJpeg = info.data;
            // The processed picture is reset so later steps cannot mistake an earlier result for
            // this capture's output.
            CameraStateHolder.getInstance().processedPicture.value = null;
            CameraStateHolder.getInstance().pictureRotation.value = info.orientation;
            CameraStateHolder.getInstance().pictureDetails.value = info.d;
            CameraStateHolder.getInstance().cropRect.value = new RectF(info.c);
            //保存拍照比例
            MTCamera.AspectRatio ratio = info.b;

            // When the photo data carries no ratio, the ratio saved in preferences is used
            // instead.
            float ratioF =
                    ratio != null ? ratio.value() : CameraPrefs.photoRatioPref.getFloatValue();
            // A 90 or 270 degree rotation means the sensor image is turned sideways, so its width
            // and height are swapped compared with the display.
            boolean isCamera  =
                    (CameraStateHolder.getInstance().pictureRotation.value == 90||CameraStateHolder.getInstance().pictureRotation.value == 270)?true:false;

            //非90/270度时修正角度并使用16:9比例
            if( CameraStateHolder.getInstance().landscapeLocked.value && !isCamera){
                CameraStateHolder.getInstance().pictureRotation.value -=90;
                CameraStateHolder.getInstance().pictureRatio.value = 16.0f/9.0f;
            }else {
                // Example: with ratioF 4/3 and rotation 90, pictureRatio becomes 0.75; with
                // rotation 0 it stays 4/3.
                CameraStateHolder.getInstance().pictureRatio.value = (isCamera) ? 1.0f / ratioF : ratioF;
            }
            // Always the reciprocal of pictureRatio. For example, the 16/9 landscape case gives
            // 0.5625, and 0.75 gives about 1.333.
            CameraStateHolder.getInstance().aspectRatio.value = 1.0f / CameraStateHolder.getInstance().pictureRatio.value;

        } catch (Throwable t) {
            Debug.logThrowable("TakePictureController", t);
            ToastUtils.show(getActivity(), getActivity().getString(R.string.meitu_camera__selfie_take_picture_fail));
            result = false;
        } finally {
            taking = false;
        }
        return result;
    }



    public boolean isStopPreviewEvent(CameraEvent event) {
        return event == CameraEvent.BEFORE_STOP_PREVIEW;
    }

    @Override
    public boolean onCameraEvent(CameraEvent event) {
        boolean result = false;

        if (isStopPreviewEvent(event)) {
            switch (event) {
                case BEFORE_STOP_PREVIEW:
                    hideComplementaryLamp();
                    result = true;
                    break;

                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 隐藏补光灯
     */
    private void hideComplementaryLamp() {
        // Returns quietly when no UI context is available or the layout has no lamp view.
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity != null) {
            View lamp = activity.findViewById(R.id.complementary_lamp_view);
            if (lamp != null) {
                lamp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示、更新补光灯
     */
    public boolean updateComplementaryLamp() {

        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        // Returns false without touching the view when the activity is gone or the front-flash
        // preferences are off.
        if (activity == null || !isLampEnabled()) {
            return false;
        }

        StickerSelectorFragment cameraEffectFragment = activity.getStickerFragment();
        if (cameraEffectFragment != null) {
            MaterialSelector panel = cameraEffectFragment.getMaterialPresenter();
            if (panel != null) {
                CameraSticker sticker = (CameraSticker) panel.getSelectedMaterial();
                // With no sticker selected, the lamp keeps whatever state it had before.
                if (sticker == null) {
                    return false;
                }

                int index = sticker.getInnerARIndex();
                int color = sticker.getFrontFlashColor(index);
                View lamp = activity.findViewById(R.id.complementary_lamp_view);

                if (lamp != null) {
                    // A color value of 0 falls back to white, so the lamp is shown in both
                    // branches; only the tint depends on the sticker.
                    if (color != 0) {
                        lamp.setBackgroundColor(color);
                        lamp.setVisibility(View.VISIBLE);
                    } else {
                        lamp.setBackgroundColor(Color.WHITE);
                        lamp.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否开启闪光灯模式
     */
    public static boolean isLampEnabled(){
        // True only for the front camera, and only when either the persistent or the temporary
        // front-flash preference reads exactly "on".
        if (CameraPrefs.cameraFacingPref.getIntValue() == Camera.CameraInfo.CAMERA_FACING_FRONT &&
                (CameraPrefs.frontFlashMeituPref.getStringValue().equals("on") || CameraPrefs.tempFrontFlashPref.getStringValue().equals("on"))) {
            return true;
        }
        return false;
    }
}
