/*
 * Holds the top bar layout, records when the preview has started, and offers static preview-size
 * selection. pickPreviewSize takes a target from getTargetSize, which depends on the photo ratio,
 * device flags and the quality preference, and walks the candidates from the end. It returns the
 * first candidate no larger in area than the target whose aspect is within 0.05 of the target's,
 * then tries the larger candidates the same way, and at last falls back to 640x480, capped at the
 * largest candidate.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class TopLayoutController extends BaseCameraController implements CameraEventListener {
    private RelativeLayout topLayout;
    /**
     * Set true on AFTER_START_PREVIEW and not reset by this class.
     */
    private boolean previewStarted;

    public TopLayoutController(Activity activity, UiWrapper uiWrapper, CameraFragment cameraFragment) {
        super(activity, (UIControllerManager) activity, uiWrapper, cameraFragment);
        bindViews();
    }

    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.rlayout_top);
    }

    public boolean isPreviewStarted(final CameraEvent event) {
        return event == com.renvozo.app.meitucamera.event.CameraEvent.AFTER_START_PREVIEW;
    }

    @Override
    public boolean onCameraEvent(CameraEvent event) {
        boolean handled = false;

        if (isPreviewStarted(event)) {
            switch (event) {
                case AFTER_START_PREVIEW:
                    handled = true;
                    this.previewStarted = true;
                    break;
                default:
                    break;
            }
        }

        return handled;
    }

    /**
     * Candidates larger in area than the target go into thinnerSizeList in their original order,
     * because they are inserted at the front while the list is walked backwards. With a 1280x960
     * target, [1920x1080, 1280x720, 960x720] returns 960x720 at once (ratio 1.333), while
     * [1920x1440, 1280x720] skips 1280x720 (1.778) and returns 1920x1440 from the second pass.
     */
    public static MTCamera.PreviewSize pickPreviewSize(CameraSettings.PhotoRatioPref photoRatio,
                                                       List<MTCamera.PreviewSize> candidates) {
        // photoRatio must have ratio 4:3, 1, 16:9 or 2; otherwise the target is null and
        // getArea throws.
        MTCamera.PreviewSize preferredSize = getTargetSize(photoRatio);

        MTCamera.PreviewSize theLargestSize = new MTCamera.PreviewSize(0, 0);
        List<MTCamera.PreviewSize> thinnerSizeList = new ArrayList<>();

        MTCamera.PreviewSize pickedSize = null;
        for (int index = candidates.size() - 1; index >= 0; index--) {
            pickedSize = candidates.get(index);

            if (getArea(pickedSize) > getArea(theLargestSize)) {
                theLargestSize = pickedSize;
            }

            if (getArea(pickedSize) > getArea(preferredSize)) {
                thinnerSizeList.add(0, candidates.get(index));
                continue;
            }

            float pickedSizeRatio = pickedSize.width * 1.0f / pickedSize.height;
            float preferredSizeRatio = preferredSize.width * 1.0f / preferredSize.height;
            if (isAspectClose(pickedSizeRatio, preferredSizeRatio)) {
                return pickedSize;
            }
        }

        boolean thumbLayoutFound = false;
        // Walks the larger candidates in the same back-to-front order as the first pass and stops
        // at the first aspect match.
        for (int index = thinnerSizeList.size() - 1; index >= 0; index--) {
            pickedSize = thinnerSizeList.get(index);

            if (getArea(pickedSize) > getArea(theLargestSize)) {
                theLargestSize = pickedSize;
            }

            float pickedSizeRatio = pickedSize.width * 1.0f / pickedSize.height;
            float preferredSizeRatio = preferredSize.width * 1.0f / preferredSize.height;
            if (isAspectClose(pickedSizeRatio, preferredSizeRatio)) {
                thumbLayoutFound = true;
                break;
            }
        }

        // pickedSize holds the last candidate looked at, so it is returned only when an aspect
        // match set the flag.
        if (pickedSize != null && thumbLayoutFound) {
            return pickedSize;
        }

        // Both ratios fall back to 640x480. With an empty candidate list the largest size stays
        // 0x0, and the 0x0 size is what comes back.
        if (photoRatio.getFloatValue() == 16F / 9) {
            pickedSize = new MTCamera.PreviewSize(640, 480);
        } else {
            pickedSize = new MTCamera.PreviewSize(640, 480);
        }

        // The fallback never exceeds the largest available size
        return getArea(pickedSize) > getArea(theLargestSize) ? theLargestSize : pickedSize;
    }

    /**
     * Sizes are chosen by exact float equality on ratio, so a ratio computed any other way
     * matches nothing and null is returned. AR-supported ratios with quality preference 1 get the
     * largest size.
     */
    public static MTCamera.PreviewSize getTargetSize(CameraSettings.PhotoRatioPref photoRatio) {
        MTCamera.PreviewSize targetSize = null;
        float ratio = photoRatio.getFloatValue();

        // 1:1 shares the 4:3 targets; AR-supported ratios skip the low-resolution and low-memory
        // checks.
        if (ratio == 4.0F / 3.0F || ratio == 1.0F) {
            if (photoRatio.isArSupported()) {
                if (CameraPrefs.previewQualityPref.getValue() == 1) {
                    targetSize = new MTCamera.PreviewSize(1440, 1080);
                } else {
                    targetSize = new MTCamera.PreviewSize(1280, 960);
                }

                return targetSize;
            }

            // Low resolution is checked before low memory, so a device with both flags gets
            // 960x720.
            if (photoRatio.isLowResolution()) {
                targetSize = new MTCamera.PreviewSize(960, 720);
            } else if (photoRatio.isLowMemory()) {
                targetSize = new MTCamera.PreviewSize(800, 600);
            } else {
                targetSize = new MTCamera.PreviewSize(1280, 960);
            }

            return targetSize;
        }

        if (ratio == 16F / 9) {
            if (photoRatio.isArSupported()) {
                if (CameraPrefs.previewQualityPref.getValue() == 1) {
                    targetSize = new MTCamera.PreviewSize(1920, 1080);
                } else {
                    targetSize = new MTCamera.PreviewSize(1280, 720);
                }

                return targetSize;
            }

            if (photoRatio.isLowResolution()) {
                targetSize = new MTCamera.PreviewSize(960, 540);
            } else if (photoRatio.isLowMemory()) {
                targetSize = new MTCamera.PreviewSize(864, 480);
            } else {
                targetSize = new MTCamera.PreviewSize(1280, 720);
            }

            return targetSize;
        }

        // The 2:1 ratio has no low-resolution step, only low memory.
        if (ratio == 2.0F) {
            if (photoRatio.isArSupported()) {
                if (CameraPrefs.previewQualityPref.getValue() == 1) {
                    targetSize = new MTCamera.PreviewSize(2160, 1080);
                } else {
                    targetSize = new MTCamera.PreviewSize(1920, 960);
                }

                return targetSize;
            }

            if (photoRatio.isLowMemory()) {
                targetSize = new MTCamera.PreviewSize(960, 480);
            } else {
                targetSize = new MTCamera.PreviewSize(1080, 540);
            }

            return targetSize;
        }

        return targetSize;
    }

    private static int getArea(MTCamera.Size screenSize) {
        return screenSize.width * screenSize.height;
    }

    /**
     * Uses an absolute difference of less than 0.05: 1280x720 and 1920x1080 (both about 1.778)
     * match, while 16:9 against 4:3 differs by about 0.44 and does not.
     */
    public static boolean isAspectClose(float aspect1, float aspect2) {
        return Math.abs(aspect1 - aspect2) < 0.05f;
    }
}
