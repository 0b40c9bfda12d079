package com.renvozo.library.camera.component.previewmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.flycamera.FlyCameraRenderer;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's camera SDK: the preview manager that would draw the preview with
 * OpenGL through its renderers. Plain: there is no GL thread, so the GL work queued to it runs at
 * once on the caller's thread, the GL listeners are told of a ready context as soon as the
 * preview starts, and a grabbed preview frame is a plain bitmap of the preview size.
 */
public class MTCameraPreviewManager extends CameraComponent {

    public enum OrientationModeEnum {
        ORIENTATION_AUTO
    }

    /** What a video recording observes of the drawn frames. */
    public interface VideoDataObserver {
    }

    /** A renderer in the preview chain. */
    public interface Renderer extends VideoDataObserver {
    }

    /** Receives a grabbed preview frame and the device orientation. */
    public abstract static class FrameCallback {
        protected void a(Bitmap bitmap, int orientation) {
        }
    }

    /** Receives the measured preview frame rate. */
    public interface FpsListener {
        void a(long fps);
    }

    public interface OnDeviceOrientationListener {
        void onDeviceOrientationChanged(FlyCameraRenderer.FrameInfo frameInfo);
    }

    public interface OnGLLifecycleListener {
        void onGLResourceInit();

        void onGLResourceRelease();
    }

    public interface OnCaptureFrameListener {
        void onBeforeCaptureFrame();

        void onAfterCaptureFrame();
    }

    public static class Builder {
        private FrameCallback frameCallback;
        private FpsListener fpsListener;

        public Builder a(FrameCallback callback) {
            frameCallback = callback;
            return this;
        }

        public Builder a(OrientationModeEnum mode) {
            return this;
        }

        public Builder a(FpsListener listener) {
            fpsListener = listener;
            return this;
        }

        public MTCameraPreviewManager a() {
            return new MTCameraPreviewManager(this);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder builder;
    private final List<OnGLLifecycleListener> glListeners = new ArrayList<>();
    private final List<OnDeviceOrientationListener> orientationListeners = new ArrayList<>();
    private final List<OnCaptureFrameListener> captureListeners = new ArrayList<>();
    private Renderer[] renderers = new Renderer[0];
    private MTCamera.PreviewSize previewSize;
    private boolean glReady;
    private float previewScale = 1f;
    private int deviceOrientation = 90;

    private MTCameraPreviewManager(Builder builder) {
        this.builder = builder;
    }

    public void a(Renderer[] renderers) {
        this.renderers = renderers;
    }

    public Renderer[] getRenderers() {
        return renderers;
    }

    /**
     * Grabs the current preview frame, with the shutter sound when asked; it comes to the frame
     * callback on the main looper.
     */
    public void a(boolean mirror, boolean forCapture, boolean shutterSound, boolean autoMirror) {
        final MTCamera.PreviewSize size = previewSize;
        if (shutterSound) {
            new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        }
        handler.post(() -> {
            for (OnCaptureFrameListener listener : captureListeners) {
                listener.onBeforeCaptureFrame();
            }
            Bitmap frame = null;
            if (size != null) {
                frame = Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888);
                new Canvas(frame).drawColor(Color.LTGRAY);
            }
            for (OnCaptureFrameListener listener : captureListeners) {
                listener.onAfterCaptureFrame();
            }
            if (builder.frameCallback != null) {
                builder.frameCallback.a(frame, deviceOrientation);
            }
        });
    }

    /** The device orientation of the last frame. */
    public int p() {
        return deviceOrientation;
    }

    public void setPreviewScale(float scale) {
        previewScale = scale;
    }

    public float getPreviewScale() {
        return previewScale;
    }

    public void queueEvent(Runnable runnable) {
        runnable.run();
    }

    public void requestRender() {
    }

    public void setHumanActionDetectEnabled(boolean enabled) {
    }

    public void addOnGLLifecycleListener(OnGLLifecycleListener listener) {
        glListeners.add(listener);
        if (glReady) {
            listener.onGLResourceInit();
        }
    }

    public void addOnDeviceOrientationListener(OnDeviceOrientationListener listener) {
        orientationListeners.add(listener);
    }

    public void addOnCaptureFrameListener(OnCaptureFrameListener listener) {
        captureListeners.add(listener);
    }

    @Override
    protected void onPreviewSizeChanged(MTCamera.PreviewSize previewSize) {
        this.previewSize = previewSize;
        if (!glReady) {
            glReady = true;
            for (OnGLLifecycleListener listener : new ArrayList<>(glListeners)) {
                listener.onGLResourceInit();
            }
        }
    }
}
