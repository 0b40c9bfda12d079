package com.renvozo.library.camera.component.videorecorder;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

/**
 * Stand-in for the maker's camera SDK: the video recorder. The plain device records nothing; a
 * started recording only marks itself as running until it is stopped.
 */
public class MTVideoRecorder extends CameraComponent {

    public interface RecordListener {
    }

    public interface RecordCallback extends RecordListener {
    }

    private boolean recording;

    public MTVideoRecorder setOutputDir(String dir) {
        return this;
    }

    public MTVideoRecorder setSegmentId(int segmentId) {
        return this;
    }

    public MTVideoRecorder setFileName(String name) {
        return this;
    }

    public MTVideoRecorder setObservers(MTCameraPreviewManager.VideoDataObserver... observers) {
        return this;
    }

    public MTVideoRecorder setOutput(long output) {
        return this;
    }

    public void start() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
