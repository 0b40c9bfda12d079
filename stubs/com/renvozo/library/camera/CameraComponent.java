package com.renvozo.library.camera;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Stand-in for the maker's camera SDK: the base of the parts added to the camera builder. The
 * camera stand-in calls these hooks as its plain device opens, previews and closes.
 */
public abstract class CameraComponent {

    private MTCamera camera;
    private CameraContainer container;

    final void attach(MTCamera camera, CameraContainer container) {
        this.camera = camera;
        this.container = container;
    }

    protected void onCreate(CameraContainer container, Bundle savedInstanceState) {
    }

    protected void onResume(CameraContainer container) {
    }

    protected void onPause(CameraContainer container) {
    }

    protected void onCameraOpened(MTCamera camera, MTCamera.CameraInfo info) {
    }

    protected void onCameraSwitched(MTCamera camera) {
    }

    protected void onPreviewSizeChanged(MTCamera.PreviewSize previewSize) {
    }

    protected void onPreviewRectChanged(Rect preview, Rect oldPreview) {
    }

    protected void onSurfaceRectChanged(Rect surface, Rect oldSurface) {
    }

    protected void onAspectRatioChanged(MTCamera.AspectRatio ratio) {
    }

    protected void onOrientationChanged(int orientation) {
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public <T> T findComponent(Class<T> type) {
        return camera == null ? null : camera.findComponent(type);
    }

    public MTCamera.CameraInfo getCameraInfo() {
        return camera == null ? null : camera.getCameraInfo();
    }

    public MTCameraLayout getCameraLayout() {
        return container == null ? null : container.getCameraLayout();
    }

    public int getDisplayRotation() {
        return 0;
    }
}
