package com.renvozo.library.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's camera SDK (the camera itself). A plain device: no real camera and no
 * OpenGL. It "opens" and "previews" on the main looper, calling the builder's callbacks and the
 * components' hooks in the order the SDK does, and on capture it delivers a real JPEG drawn with
 * android.graphics at the configured picture size, also on the main looper. Like a device, it opens
 * only for an app holding the camera permission; without it the state callback gets a camera error.
 */
public class MTCamera {

    public enum Facing {
        FRONT, BACK
    }

    public enum FlashMode {
        AUTO, ON, OFF, TORCH
    }

    public enum FocusMode {
        CONTINUOUS_PICTURE, CONTINUOUS_VIDEO
    }

    public enum AspectRatio {
        RATIO_1_1(1f), RATIO_4_3(4f / 3f), FULL_SCREEN(16f / 9f);

        private final float value;

        AspectRatio(float value) {
            this.value = value;
        }

        public float value() {
            return value;
        }
    }

    public enum CameraError {
        OPEN_CAMERA_ERROR, CAMERA_PERMISSION_DENIED
    }

    /** A program on the device that may block the camera, with the anchor of its help page. */
    public static class SecurityProgram {
        private final String name;
        private final String id;
        private final int anchor;

        public SecurityProgram(String name, String id, int anchor) {
            this.name = name;
            this.id = id;
            this.anchor = anchor;
        }

        public String a() {
            return name;
        }

        public int c() {
            return anchor;
        }

        public String d() {
            return id;
        }
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class PreviewSize extends Size {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Size {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /** Preview parameters: the ratio, the ratio mode and the preview's top and bottom margins. */
    public static class CameraParams {
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;
        public int h;
        public int d;
        public int f;

        CameraParams copy() {
            CameraParams params = new CameraParams();
            params.aspectRatio = aspectRatio;
            params.h = h;
            params.d = d;
            params.f = f;
            return params;
        }
    }

    /** What the opened device offers. */
    public static class CameraInfo {
        private final Facing facing;
        private final List<PreviewSize> previewSizes;
        private final List<PictureSize> pictureSizes;
        private final List<FlashMode> flashModes;

        CameraInfo(Facing facing) {
            this.facing = facing;
            previewSizes = Arrays.asList(new PreviewSize(1920, 1080), new PreviewSize(1280, 960),
                    new PreviewSize(1280, 720), new PreviewSize(960, 720), new PreviewSize(640, 480));
            pictureSizes = Arrays.asList(new PictureSize(640, 480), new PictureSize(1280, 720),
                    new PictureSize(1280, 960), new PictureSize(1920, 1080));
            flashModes = facing == Facing.BACK
                    ? Arrays.asList(FlashMode.OFF, FlashMode.AUTO, FlashMode.ON)
                    : Collections.singletonList(FlashMode.OFF);
        }

        public Facing getFacing() {
            return facing;
        }

        /** The sensor's rotation against the screen's natural orientation. */
        public int getOrientation() {
            return facing == Facing.BACK ? 90 : 270;
        }

        public List<PreviewSize> f() {
            return previewSizes;
        }

        public List<PictureSize> g() {
            return pictureSizes;
        }

        public List<FlashMode> h() {
            return flashModes;
        }
    }

    /**
     * A captured picture: the JPEG as the sensor took it, the ratio, the part to keep of the
     * upright picture (c), the EXIF orientation code (d) and the rotation in degrees that makes it
     * upright.
     */
    public static class PhotoData {
        public byte[] data;
        public AspectRatio b;
        public Rect c;
        public int d;
        public int orientation;
        public int previewWidth;
        public int previewHeight;
    }

    /** Supplies the camera's settings whenever it opens or changes; the defaults keep the device's own. */
    public abstract static class Configurator {
        protected CameraParams a(CameraParams params) {
            return params;
        }

        protected Facing a(boolean hasFront, boolean hasBack) {
            return Facing.BACK;
        }

        protected FlashMode a(CameraInfo info) {
            return FlashMode.OFF;
        }

        protected PictureSize b(CameraInfo info) {
            List<PictureSize> sizes = info.g();
            return sizes.get(sizes.size() - 1);
        }

        protected PreviewSize a(CameraInfo info, PictureSize pictureSize) {
            return info.f().get(0);
        }
    }

    /** The camera's state changes. */
    public abstract static class StateCallback {
        /** Opened. */
        protected void b(MTCamera camera, CameraInfo info) {
        }

        /** Closed. */
        protected void c(MTCamera camera, CameraInfo info) {
        }

        /** Preview started with this ratio. */
        protected void a(AspectRatio ratio) {
        }

        /** Preview stopped. */
        protected void d(MTCamera camera, CameraInfo info) {
        }

        /** About to stop the preview. */
        protected void e(MTCamera camera, CameraInfo info) {
        }

        /** The front camera was opened. */
        protected void a(MTCamera camera, CameraInfo info) {
        }

        protected void a(MTCamera camera, CameraError error) {
        }
    }

    /** Told when the camera is blocked: by the programs listed, or by an unknown cause. */
    public abstract static class PermissionCallback {
        protected void a(List<SecurityProgram> programs) {
        }

        protected void a() {
        }
    }

    public abstract static class OrientationCallback {
        protected void a(int orientation) {
        }
    }

    /** Touches on the preview: down, up, tap and scroll. */
    public abstract static class GestureListener {
        public boolean a(MotionEvent event) {
            return false;
        }

        public boolean b(MotionEvent event) {
            return false;
        }

        public boolean a(MotionEvent down, MotionEvent up) {
            return false;
        }

        public boolean a(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    /** The result of a capture: a picture, or a failure. */
    public abstract static class PictureListener {
        protected void a(MTCamera camera, CameraInfo info, PhotoData data) {
        }

        protected void a(MTCamera camera, CameraInfo info) {
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private final int previewViewId;
        private final List<CameraComponent> components = new ArrayList<>();
        private GestureListener gestureListener;
        private StateCallback stateCallback;
        private PictureListener pictureListener;
        private PermissionCallback permissionCallback;
        private OrientationCallback orientationCallback;
        private Configurator configurator;

        public Builder(Fragment fragment, Class<?> surfaceType, int previewViewId) {
            this.fragment = fragment;
            this.previewViewId = previewViewId;
        }

        /** Debug information on screen; the plain device has none. */
        public Builder c(boolean enabled) {
            return this;
        }

        /** Logging; the plain device has none. */
        public Builder b(boolean enabled) {
            return this;
        }

        /** The array resource naming the security programs to look for; the plain device has none. */
        public Builder a(int securityProgramsRes) {
            return this;
        }

        public Builder a(boolean option) {
            return this;
        }

        public Builder a(GestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public Builder a(StateCallback callback) {
            stateCallback = callback;
            return this;
        }

        public Builder a(PictureListener listener) {
            pictureListener = listener;
            return this;
        }

        public Builder a(PermissionCallback callback) {
            permissionCallback = callback;
            return this;
        }

        public Builder a(OrientationCallback callback) {
            orientationCallback = callback;
            return this;
        }

        public Builder a(Configurator configurator) {
            this.configurator = configurator;
            return this;
        }

        public Builder a(CameraComponent component) {
            if (component != null) {
                components.add(component);
            }
            return this;
        }

        public MTCamera a() {
            return new MTCamera(this);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder builder;
    private final CameraContainer container;
    private CameraInfo info;
    private CameraParams params = new CameraParams();
    private PreviewSize previewSize;
    private PictureSize pictureSize;
    private FlashMode flashMode = FlashMode.OFF;
    private FocusMode focusMode = FocusMode.CONTINUOUS_PICTURE;
    private boolean started;
    private boolean previewing;
    private boolean busy;

    MTCamera(Builder builder) {
        this.builder = builder;
        this.container = new CameraContainer(builder.fragment);
        for (CameraComponent component : builder.components) {
            component.attach(this, container);
        }
    }

    <T> T findComponent(Class<T> type) {
        for (CameraComponent component : builder.components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

    CameraInfo getCameraInfo() {
        return info;
    }

    /** onCreate of the host. */
    public void a(Bundle savedInstanceState) {
        for (CameraComponent component : builder.components) {
            component.onCreate(container, savedInstanceState);
        }
    }

    /** onViewCreated of the host: the preview view gets the touches. */
    public void a(View view, Bundle savedInstanceState) {
        View preview = view.findViewById(builder.previewViewId);
        if (preview == null) {
            return;
        }
        container.setCameraLayout(new MTCameraLayout(preview));
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return builder.gestureListener != null && builder.gestureListener.a(e, e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return builder.gestureListener != null && builder.gestureListener.a(e1, e2, distanceX, distanceY);
            }
        });
        preview.setOnTouchListener((v, event) -> {
            for (CameraComponent component : builder.components) {
                component.onTouchEvent(event);
            }
            if (builder.gestureListener != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    builder.gestureListener.a(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    builder.gestureListener.b(event);
                }
            }
            detector.onTouchEvent(event);
            return true;
        });
    }

    /** onStart of the host: opens the device and starts the preview. */
    public void b() {
        if (!started) {
            started = true;
            handler.post(this::open);
        }
    }

    /** onResume of the host. */
    public void c() {
        for (CameraComponent component : builder.components) {
            component.onResume(container);
        }
    }

    /** onPause of the host. */
    public void d() {
        for (CameraComponent component : builder.components) {
            component.onPause(container);
        }
    }

    /** onStop of the host: stops the preview and closes the device. */
    public void e() {
        started = false;
        close();
    }

    /** onDestroy of the host. */
    public void f() {
        close();
        handler.removeCallbacksAndMessages(null);
    }

    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Busy with a capture or a switch. */
    public boolean a() {
        return busy;
    }

    /** Opened and previewing. */
    public boolean l() {
        return previewing;
    }

    public boolean j() {
        return info != null && info.getFacing() == Facing.BACK;
    }

    public boolean k() {
        return info != null && info.getFacing() == Facing.FRONT;
    }

    public CameraParams getCameraParams() {
        return params.copy();
    }

    /** New preview parameters: the preview restarts with their ratio. */
    public void a(CameraParams params) {
        this.params = params.copy();
        if (previewing) {
            for (CameraComponent component : builder.components) {
                component.onAspectRatioChanged(this.params.aspectRatio);
            }
            if (builder.stateCallback != null) {
                builder.stateCallback.a(this.params.aspectRatio);
            }
        }
    }

    public void a(FlashMode mode) {
        if (mode != null && info != null && (info.h().contains(mode) || mode == FlashMode.OFF)) {
            flashMode = mode;
        }
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void a(FocusMode mode) {
        focusMode = mode;
    }

    public void a(PreviewSize size) {
        if (size != null) {
            previewSize = size;
            for (CameraComponent component : builder.components) {
                component.onPreviewSizeChanged(size);
            }
        }
    }

    /** Switches to the facing the configurator now asks for: closes and opens again. */
    public void g() {
        if (!started || busy) {
            return;
        }
        busy = true;
        close();
        handler.post(() -> {
            busy = false;
            open();
            for (CameraComponent component : builder.components) {
                component.onCameraSwitched(this);
            }
        });
    }

    /**
     * Takes a picture, with the device's shutter sound when asked; the result comes to the picture
     * listener on the main looper.
     */
    public void a(boolean shutterSound) {
        if (!previewing || busy) {
            handler.post(() -> {
                if (builder.pictureListener != null) {
                    builder.pictureListener.a(this, info);
                }
            });
            return;
        }
        busy = true;
        if (shutterSound) {
            playShutterSound();
        }
        handler.post(() -> {
            busy = false;
            PhotoData data = new PhotoData();
            data.data = drawJpeg(pictureSize.width, pictureSize.height);
            data.b = params.aspectRatio;
            data.orientation = info.getOrientation();
            data.d = data.orientation == 90 ? 6 : data.orientation == 270 ? 8 : 1;
            // The picture turned upright, cut to the ratio: its height over width is the ratio's value.
            int width = pictureSize.height;
            int height = Math.min(pictureSize.width, Math.round(width * params.aspectRatio.value()));
            int top = (pictureSize.width - height) / 2;
            data.c = new Rect(0, top, width, top + height);
            data.previewWidth = previewSize.width;
            data.previewHeight = previewSize.height;
            if (builder.pictureListener != null) {
                builder.pictureListener.a(this, info, data);
            }
        });
    }

    /** The system's shutter click, as a device plays it on capture. */
    static void playShutterSound() {
        MediaActionSound sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }

    private void open() {
        if (!started || previewing) {
            return;
        }
        // A device opens its camera only for an app holding the camera permission.
        if (builder.fragment.getContext() == null || ContextCompat.checkSelfPermission(builder.fragment.getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (builder.stateCallback != null) {
                builder.stateCallback.a(this, CameraError.CAMERA_PERMISSION_DENIED);
            }
            return;
        }
        Configurator configurator = builder.configurator;
        Facing facing = configurator != null ? configurator.a(true, true) : Facing.BACK;
        info = new CameraInfo(facing);
        if (builder.stateCallback != null) {
            builder.stateCallback.b(this, info);
        }
        for (CameraComponent component : builder.components) {
            component.onCameraOpened(this, info);
        }
        if (facing == Facing.FRONT && builder.stateCallback != null) {
            builder.stateCallback.a(this, info);
        }
        if (configurator != null) {
            params = configurator.a(params).copy();
            pictureSize = configurator.b(info);
            previewSize = configurator.a(info, pictureSize);
            flashMode = configurator.a(info);
        }
        if (pictureSize == null) {
            pictureSize = info.g().get(info.g().size() - 1);
        }
        if (previewSize == null) {
            previewSize = info.f().get(0);
        }
        previewing = true;
        for (CameraComponent component : builder.components) {
            component.onPreviewSizeChanged(previewSize);
            component.onAspectRatioChanged(params.aspectRatio);
        }
        if (builder.stateCallback != null) {
            builder.stateCallback.a(params.aspectRatio);
        }
    }

    private void close() {
        if (previewing) {
            if (builder.stateCallback != null) {
                builder.stateCallback.e(this, info);
            }
            previewing = false;
            if (builder.stateCallback != null) {
                builder.stateCallback.d(this, info);
                builder.stateCallback.c(this, info);
            }
        }
    }

    /** A picture of the plain device: a grey frame over a light field, as a JPEG. */
    private static byte[] drawJpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(224, 224, 224));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(96, 96, 96));
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
