/*
 * Records video in segments: each startSegment call names a new file under the cache video temp
 * folder, notes whether the fragment's feature mask marks it slow, and starts MTVideoRecorder for
 * it. segments and segmentIds are parallel lists in call order, so removeLastSegment drops the
 * newest entry from both. The two query methods check a caller's file list against the slow flags.
 * The class also holds the sticker and material in use, and stopAndReset stops recording and
 * releases the take-photo button.
 */
package com.renvozo.app.meitucamera.controller.recording;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.uxkit.util.codingUtil.KeyedValue;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.util.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecordController extends BaseCameraController {

    private static final String TAG = VideoRecordController.class.getSimpleName();

    /*
    * video is recorded in segments; each entry holds the segment file path and its slow flag
    * */
    private ArrayList<KeyedValue<Boolean>> segments = new ArrayList<KeyedValue<Boolean>>();

    /**
     * Parallel to segments: entry i holds the id passed with segment i.
     */
    private ArrayList<Integer> segmentIds = new ArrayList<Integer>();

    private CameraSticker sticker;

    private MaterialEntity material;

    public void setSticker(CameraSticker sticker) {
        this.sticker = sticker;
    }

    public void setMaterial(MaterialEntity material) {
        this.material = material;
    }

    public CameraSticker getSticker() {
        return sticker;
    }

    public MaterialEntity getMaterial() {
        return material;
    }

    public MTVideoRecorder getVideoRecorder() {
        return videoRecorder;
    }

    /**
     * Declared after its getter but set at construction; start, stop and isRecording all go
     * through this one recorder.
     */
    private MTVideoRecorder videoRecorder = new MTVideoRecorder();

    private MTVideoRecorder.RecordListener recordListener;

    protected VideoRecordController() {
        super(null, null, null, null);
    }

    public void setRecordListener(MTVideoRecorder.RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private void resetActionButton() {
        // Returns early when no UI context is available.
        ActivityCamera activityCamera = ((ActivityCamera) getSecureContextForUI());

        if (null == activityCamera) return;

        CameraActionButton takePhotoButton = activityCamera.getTakePhotoButton();

        if (null != takePhotoButton) {
            takePhotoButton.performActionUp();
        }
    }

    public void startSegment(int segmentId, long output, MTCameraPreviewManager.VideoDataObserver... videoDataObservers) {
        final CameraFragment cameraFragment = getCameraFragment();

        // Ignored when no fragment exists or a segment is already recording, so segments never
        // overlap.
        if (null == cameraFragment || isRecording()) return;

        String folderPath, outputPath, outputName;

        outputName = CacheDirs.newVideoFileName();

        folderPath = CacheDirs.videoDir + File.separator + "temp" + File.separator;
        outputPath = folderPath + outputName;

        // The slow flag is read from the mask's 4 bit when the segment starts and does not follow
        // later mask changes.
        boolean isSlow = ((cameraFragment.computeFeatureMask() & 4) != 0) ? true : false;

        // Both lists grow before the preview-size check, so an entry is added even when the
        // recorder below is not started.
        segments.add(KeyedValue.of(outputPath, isSlow));

        segmentIds.add(segmentId);

        if (null != cameraFragment.getPreviewSize()) {
            videoRecorder.setOutputDir(folderPath).setSegmentId(segmentId).setFileName(outputName).setObservers(videoDataObservers).setOutput(output).start();
        }
    }

    /*
    * checks if any segment file in the given list is a flagged (slow) segment
     */
    public boolean containsFlaggedSegment(List<String> segmentFileToHandle) {

        if (null == segments || segments.size() == 0) {
            return false;
        }
        if (null == segmentFileToHandle || segmentFileToHandle.size() == 0) {
            return false;
        }

        for (KeyedValue<Boolean> segment : segments) {

            if (segment.value && segmentFileToHandle.contains(segment.key)) {
                return true;
            }
        }

        return false;
    }

    /*
    * returns true if none of the listed segment files is an unflagged segment
    * */
    public boolean allListedSegmentsFlagged(List<String> segmentFileToHandle) {

        if (null == segments || segments.size() == 0) {
            return false;
        }

        if (null == segmentFileToHandle || segmentFileToHandle.size() == 0) {
            return false;
        }

        for (KeyedValue<Boolean> segment : segments) {
            if (segment.value) {
                continue;
            }
            if (segmentFileToHandle.contains(segment.key)) {
                return false;
            }
        }

        return true;
    }

    public void stopRecording() {
        videoRecorder.stopRecord();
    }

    public void stopAndReset() {
        // Stops the recorder first, then calls performActionUp on the take-photo button so it
        // leaves its pressed state.
        stopRecording();
        resetActionButton();
    }

    public boolean isRecording() {
        return videoRecorder.isRecording();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Drops the newest entry from both lists and returns its file path, or null when there are
     * none; the file itself is not deleted here.
     */
    public String removeLastSegment() {
        String invalidSegment = null;
        if (null != segments && !segments.isEmpty()) {
            segmentIds.remove(segmentIds.size() - 1);
            invalidSegment = segments.remove(segments.size() - 1).key;
        }

        return invalidSegment;
    }
}
