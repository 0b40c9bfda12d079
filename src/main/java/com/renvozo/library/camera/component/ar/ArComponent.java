/*
 * Applies makeup, color-filter and background AR effects to the camera preview through a
 * MakeupRealTimeRenderer, driven by the preview manager's GL lifecycle, orientation and
 * capture-frame callbacks. Callers stage effects in an EffectBatch; apply() snapshots them and
 * either queues loading on the GL thread or, while no GL context exists, stores them for
 * reloadEffects to replay after onGLResourceInit. The stored effect lists, the pending tag and
 * rendererReady are shared between the main and GL threads, so changes to them are made under
 * rendererReady's lock or inside queued work. Face and segmentation detectors feed frame data to
 * the renderer, rotation-vector sensor readings become a quaternion passed on orientation changes,
 * and renderer callbacks are reposted to listeners on the main thread.
 */
package com.renvozo.library.camera.component.ar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.FlyCameraRenderer;
import com.renvozo.library.segment.detector.PatchFilter;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.ar.makeup.EmptyMakeupData;
import com.renvozo.library.camera.component.facedetector.FaceDetectComponent;
import com.renvozo.library.camera.component.humanactiondetector.MTHumanActionDetector;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.slamdetector.MTSlamDetector;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.RealtimeRendererCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AR组件，将美妆、滤镜、背景等 AR 特效渲染到相机预览上。
 */
final public class ArComponent extends CameraComponent
        implements MTCameraPreviewManager.OnDeviceOrientationListener,
        MTCameraPreviewManager.OnGLLifecycleListener,
        MTCameraPreviewManager.OnCaptureFrameListener,
        RealtimeRendererCallBack.ListenerArReadyCallBack,
        RealtimeRendererCallBack.ListenerCurrentEffectTriggerCallback,
        RealtimeRendererCallBack.ListenerInputInfoKeyCallback {
    /**
     * Listeners for renderer callbacks; each is invoked on the main thread through handler, and
     * only when non-null.
     */
    private ArReadyListener arReadyListener;
    private EffectTriggerListener currentEffectListener;
    private InputInfoKeyListener inputInfoListener;

    private Context context;
    /**
     * Effects last applied or staged per category; reloadEffects replays them onto a fresh
     * renderer, and copyEffectList leaves a list empty when the default effect was chosen.
     */
    private CopyOnWriteArrayList<ArEffect> makeupEffects;
    private CopyOnWriteArrayList<ArEffect> colorFilterEffects;
    private CopyOnWriteArrayList<ArEffect> backgroundEffects;
    /**
     * Per-face selections shared by every EffectBatch, which edit this list directly; each map
     * goes from a face id to its effect.
     */
    private CopyOnWriteArrayList<Map<Integer, ArEffect>> faceEffects;
    /**
     * Per-face effects last applied or staged; cleared whenever a base makeup list is applied,
     * because the two modes replace each other.
     */
    private CopyOnWriteArrayList<Map<Integer, ArEffect>> pendingFaceEffects;

    /**
     * Marker effect meaning "reset"; a list containing it is stored as empty by copyEffectList.
     */
    private ArEffect defaultEffect;

    /**
     * Surface and valid preview rectangles; updateValidRect needs both, and onTouchEvent uses the
     * surface offset to shift touches.
     */
    private Rect surfaceRect;
    private Rect previewRect;
    /**
     * Used by toMakeupData when building renderer data, so effects are reloaded when either
     * changes.
     */
    private MTCamera.AspectRatio aspectRatio;
    private MTCamera.Facing facing;

    private boolean enabled;
    private boolean touchEnabled;
    /**
     * Effect id of the last applied batch, given to the face detector after loads and reloads.
     */
    private int currentEffectId;

    private FaceLiftParams faceLiftParams;
    /**
     * Renderer settings keyed by "MTAugmentedReality-..." names; setters record values here, and
     * applySettingsToRenderer replays them after GL init.
     */
    private Bundle settings;

    private MTCameraPreviewManager previewManager;
    private FaceDetectComponent faceDetectComponent;
    private PatchFilter segmentDetector;
    private MTHumanActionDetector humanActionDetector;
    private MTSlamDetector slamDetector;
    /**
     * Main-thread handler used to deliver renderer callbacks and to run the post-GL-init reload.
     */
    private Handler handler;

    /**
     * Gate the bind*Listener calls in onCreate; a detector is looked up and hooked only when its
     * flag is true at that time.
     */
    private boolean faceDetectEnabled;
    private boolean segmentEnabled;
    private boolean humanActionEnabled;
    private boolean slamEnabled;

    private MakeupRealTimeRenderer renderer;
    /**
     * True between onGLResourceInit and onGLResourceRelease; also serves as the lock guarding the
     * stored effect lists and pending state.
     */
    private AtomicBoolean rendererReady;
    /**
     * True while any stored makeup, color-filter or background list is non-empty; the gyroscope
     * listener ignores readings otherwise.
     */
    AtomicBoolean hasActiveEffects;

    /**
     * Set when effects were applied before the renderer existed; reloadEffects passes its negation
     * with pendingTag to the renderer and then clears both.
     */
    private boolean pendingFlag;
    private Object pendingTag;
    /**
     * Latest valid quaternion in x, y, z, w order, or null; written on the sensor thread and read
     * in onDeviceOrientationChanged.
     */
    AtomicReference<float[]> gyroscopeQuaternion;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private SensorEventListener sensorListener;

    /**
     * Creates all collections and the renderer up front, so the effect lists and settings can be
     * filled before onCreate or GL init; AR and touch handling start enabled.
     */
    public ArComponent() {
        makeupEffects = new CopyOnWriteArrayList<>();
        colorFilterEffects = new CopyOnWriteArrayList<>();
        backgroundEffects = new CopyOnWriteArrayList<>();
        faceEffects = new CopyOnWriteArrayList<>();
        pendingFaceEffects = new CopyOnWriteArrayList<>();
        enabled = true;
        touchEnabled = true;
        faceLiftParams = new FaceLiftParams();
        settings = new Bundle();
        handler = new Handler(Looper.getMainLooper());
        renderer = new MakeupRealTimeRenderer();
        rendererReady = new AtomicBoolean(false);
        hasActiveEffects = new AtomicBoolean(false);
        gyroscopeQuaternion = new AtomicReference<>();
        sensorListener = new GyroscopeListener();
    }

    /**
     * Replaces dst with src unless src holds the default effect, in which case dst is left empty:
     * e.g. src [A, B] gives dst [A, B], while src [default] gives an empty dst, so that category
     * no longer counts as active or gets replayed.
     */
    private void copyEffectList(List<ArEffect> dst, List<ArEffect> src) {
        dst.clear();
        if (!src.contains(defaultEffect)) {
            dst.addAll(src);
        }
    }

    /**
     * Copies the outer list; the maps themselves are shared with src, which is why apply() copies
     * each map first.
     */
    private void copyFaceEffectList(List<Map<Integer, ArEffect>> dst, List<Map<Integer, ArEffect>> src) {
        dst.clear();
        dst.addAll(src);
    }

    /**
     * Matches Build.BRAND concatenated with Build.MODEL against one fixed string; a match turns
     * off the front-camera same-to-preview case in onDeviceOrientationChanged.
     */
    private boolean isSpecialDevice() {
        String platform = Build.BRAND + Build.MODEL;
        return platform.equals("xiaolajiao4A");
    }

    /**
     * Requires an MTCameraPreviewManager component and throws otherwise, since GL callbacks,
     * render requests and queueEvent all go through it. Saved settings and face-lift parameters
     * are restored into fields here but reach the renderer only in applySettingsToRenderer after
     * GL init.
     */
    @Override
    protected void onCreate(CameraContainer camera, Bundle savedInstanceState) {
        super.onCreate(camera, savedInstanceState);
        context = camera.getContext();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without a rotation-vector sensor; onResume and onPause check for
        // that.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        previewManager = findComponent(MTCameraPreviewManager.class);
        if (previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }
        previewManager.addOnGLLifecycleListener((MTCameraPreviewManager.OnGLLifecycleListener) this);
        previewManager.addOnDeviceOrientationListener((MTCameraPreviewManager.OnDeviceOrientationListener) this);
        previewManager.addOnCaptureFrameListener((MTCameraPreviewManager.OnCaptureFrameListener) this);

        bindFaceDetectListener();
        bindSegmentListener();
        bindHumanActionListener();
        bindSlamListener();

        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("MTAugmentedReality");
            if (bundle != null) {
                settings.putAll(bundle);
            }
            FaceLiftParams faceArParams = savedInstanceState.getParcelable("MTAugmentedReality-FACE_LIFT_PARAM");
            if (faceArParams != null) {
                faceLiftParams.params = faceArParams.params;
            }
        }
    }

    /**
     * Hooks the face detector only when faceDetectEnabled is set and the component exists. The
     * detector asks isFaceDetectRequired before work, and results are cropped to the visible area
     * before the renderer gets them.
     */
    private void bindFaceDetectListener() {
        if (faceDetectEnabled) {
            faceDetectComponent = findComponent(FaceDetectComponent.class);
            if (faceDetectComponent != null) {
                faceDetectComponent.setFaceDetectListener(new FaceDetectComponent.FaceDetectListener() {
                    @Override
                    public boolean isFaceDetectRequired() {
                        // 没有人脸识别需求则不回调
                        return enabled && renderer.isNeedRtFaceDetector();
                    }

                    @Override
                    public void onFaceDetected(FaceData data, List<Rect> visibleFaceRects,
                                  byte[] fullFrame, int frameWidth, int frameHeight,
                                  int cameraOrientation, MTCamera.Facing facing) {
                        boolean isBackCamera = facing == MTCamera.Facing.BACK;

                        // Null face data is dropped, so the renderer keeps its previous face state
                        // for that frame.
                        if (data != null) {
                            cropFaceData(data);
                            renderer.updateFaceData(fullFrame, data, frameWidth, frameHeight, cameraOrientation, isBackCamera);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hooks the segmentation filter when enabled; mask textures are forwarded to the renderer as
     * they arrive, and the stroke-visibility change goes through setStrokeVisible so it is also
     * recorded in settings.
     */
    private void bindSegmentListener() {
        if (segmentEnabled) {
            segmentDetector = findComponent(PatchFilter.class);
            if (segmentDetector != null) {
                segmentDetector.setFilterCallback(new PatchFilter.FilterCallback() {
                    @Override
                    public boolean isBodySegmentRequired() {
                        return enabled && renderer.isNeedRtBodySegemntDetector();
                    }

                    @Override
                    public boolean isHairSegmentRequired() {
                        return enabled && renderer.isNeedRtHairSegemntDetector();
                    }

                    @Override
                    public void onBodyMask(int texID, int textureWidth, int textureHeight) {
                        renderer.setBodyMaskTexture(texID, textureWidth, textureHeight);
                    }

                    @Override
                    public void onHairMask(int texID, int textureWidth, int textureHeight) {
                        renderer.setHairMaskTexture(texID, textureWidth, textureHeight);
                    }

                    @Override
                    public void onStrokeVisibleChanged(boolean strokeEnabled) {
                        setStrokeVisible(strokeEnabled);
                    }
                });
            }
        }
    }

    /**
     * Attaches an empty listener to the human action detector when humanActionEnabled is set;
     * whether detection runs is set separately in syncHumanActionDetector.
     */
    private void bindHumanActionListener() {
        if (humanActionEnabled) {
            humanActionDetector = findComponent(MTHumanActionDetector.class);
            if (humanActionDetector != null) {
                humanActionDetector.setHumanActionDetectorListener(new MTHumanActionDetector.OnHumanActionDetectListener() {
                });
            }
        }

    }

    private void bindSlamListener() {
        if (slamEnabled) {
            slamDetector = findComponent(MTSlamDetector.class);
            if (slamDetector != null) {
                slamDetector.setOnSlamDetectListener(new MTSlamDetector.OnSlamDetectListener() {
                });
            }
        }
    }

    /**
     * Passes device orientation, the latest gyroscope quaternion if any, and texture orientation
     * to the renderer; nothing happens when there is no camera info.
     */
    @Override
    public void onDeviceOrientationChanged(FlyCameraRenderer.FrameInfo orientation) {
        MTCamera.CameraInfo info = getCameraInfo();

        if (info != null) {
            boolean isBackCamera = info.getFacing() == MTCamera.Facing.BACK;
            renderer.setDeviceOrientation(orientation.deviceOrientation, isBackCamera);

            float[] data = gyroscopeQuaternion.get();
            if (data != null) {
                renderer.setGyroscopeInfo(data);
            }

            // 通过摄像头旋转角度来判断当前屏幕方向是否和预览一致。
            boolean isSameToPreview = false;
            info = getCameraInfo();
            if (info != null) {
                if (isBackCamera) {
                    isSameToPreview = (info.getOrientation() == 270);
                } else {
                    isSameToPreview = (info.getOrientation() == 90) && !isSpecialDevice();
                }
            }

            renderer.setTextureOrientation(orientation.deviceOrientation, isBackCamera, isSameToPreview);
        }

    }

    /**
     * Runs when the GL context is ready: the callback object routes renderer events back to this
     * class, and rendererReady is set before the posted reload so that reloadEffects sees true and
     * replays stored effects and settings.
     */
    @Override
    public void onGLResourceInit() {
        RealtimeRendererCallBack callBack = new RealtimeRendererCallBack();
        callBack.setListenerRendererCallBack(this);
        callBack.setListenerCurrentEffectTriggerCallback(this);
        callBack.setListenerInputInfoKeyCallback(this);

        renderer.init();
        renderer.setRendererCallBackObj(callBack);
        rendererReady.set(true);

        // Posted to the main thread; reloadEffects then queues the actual loading back onto the GL
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadEffects("GL_INIT");
                applySettingsToRenderer();
            }
        });
    }

    /**
     * Clears rendererReady first so later apply calls store their effects as pending instead of
     * queueing work for a released renderer.
     */
    @Override
    public void onGLResourceRelease() {
        rendererReady.set(false);
        renderer.clearRendererCallBackObj();
        renderer.clearRendererCallBackTag();
        renderer.release();
    }

    /**
     * Paired with onAfterCaptureFrame to mark frames rendered for an image capture.
     */
    @Override
    public void onBeforeCaptureFrame() {
        renderer.setRenderFrameIsForImageCapture(true);
    }

    @Override
    public void onAfterCaptureFrame() {
        renderer.setRenderFrameIsForImageCapture(false);
    }

    /**
     * Registers for rotation vectors at SENSOR_DELAY_GAME only while resumed; onPause unregisters
     * before calling super.
     */
    @Override
    protected void onResume(CameraContainer camera) {
        super.onResume(camera);
        if (rotationSensor != null) {
            sensorManager.registerListener(sensorListener, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Replays stored face-lift parameters and settings onto the renderer; each setting is applied
     * only when its key is present, so the getFloat defaults of 0 are never used.
     */
    private void applySettingsToRenderer() {
        MakeupRealTimeRenderer renderer = this.renderer;
        //瘦脸瘦身
        if (!faceLiftParams.isEmpty()) {
            // Keys are used as indexes into FaceLiftType.values(), so each must be an ordinal of
            // that enum; null values are skipped.
            SparseArray<Float> sa = faceLiftParams.params;
            MakeupRealTimeRenderer.FaceLiftType[] lt = MakeupRealTimeRenderer.FaceLiftType.values();

            for (int i = 0; i < sa.size(); i++) {
                Float value = sa.valueAt(i);
                int key = sa.keyAt(i);
                if (value != null) {
                    renderer.setFaceLiftParam(lt[key], value);
                }
            }
        }
        if (!settings.isEmpty()) {
            Set<String> keys = settings.keySet();
            if (keys.contains("MTAugmentedReality-ENABLE")) {
                // setEnabled and setTouchEnabled write the same values back into settings, leaving
                // the bundle unchanged.
                setEnabled(settings.getBoolean("MTAugmentedReality-ENABLE", true));
            }
            if (keys.contains("MTAugmentedReality-TOUCH_ENABLE")) {
                setTouchEnabled(settings.getBoolean("MTAugmentedReality-TOUCH_ENABLE", true));
            }
            if (keys.contains("MTAugmentedReality-BACKGROUND_MUSIC_STATE")) {
                boolean bgm = settings.getBoolean("MTAugmentedReality-BACKGROUND_MUSIC_STATE", true);
                if (bgm) {
                    renderer.resumeBGM();
                } else {
                    renderer.pauseBGM();
                }
            }
            if (keys.contains("MTAugmentedReality-STROKE_EFFECT_VISIBLE")) {
                boolean stroke = settings.getBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", true);
                renderer.setStrokeEffectVisible(stroke);
            }
            if (keys.contains("MTAugmentedReality-SCENE_EFFECT_VISIBLE")) {
                boolean scene = settings.getBoolean("MTAugmentedReality-SCENE_EFFECT_VISIBLE", true);
                renderer.setSceneEffectVisible(scene);
            }
            if (keys.contains("MTAugmentedReality-BEAUTIFY_ALPHA")) {
                float alpha = settings.getFloat("MTAugmentedReality-BEAUTIFY_ALPHA");
                renderer.setBeautifyAlpha(alpha);
            }
            if (keys.contains("MTAugmentedReality-SOUND_VOLUME")) {
                float volume = settings.getFloat("MTAugmentedReality-SOUND_VOLUME");
                renderer.setSoundVolume(volume);
            }
            if (keys.contains("MTAugmentedReality-SOUND_ENABLE")) {
                boolean soundEnable = settings.getBoolean("MTAugmentedReality-SOUND_ENABLE", true);
                renderer.setSoundEnable(soundEnable);
            }
            if (keys.contains("MTAugmentedReality-TRACK_POINTS_VISIBLE")) {
                boolean visible = settings.getBoolean("MTAugmentedReality-TRACK_POINTS_VISIBLE", true);
                renderer.setTrackPointsVisible(visible);
            }
            if (keys.contains("MTAugmentedReality-STATIC-ALPHA")) {
                float alpha = settings.getFloat("MTAugmentedReality-STATIC-ALPHA");
                renderer.setStaticMakeupAlpha(alpha);
            }
            // A true FILTER_DISABLED value goes to SetHaveOutFilter as-is.
            if (keys.contains("MTAugmentedReality-FILTER_DISABLED")) {
                boolean disabled = settings.getBoolean("MTAugmentedReality-FILTER_DISABLED");
                renderer.SetHaveOutFilter(disabled);
            }
            // MAKEUP_ALPHA goes to preSetStaticMakeupAlpha, unlike STATIC-ALPHA, which goes to
            // setStaticMakeupAlpha.
            if (keys.contains("MTAugmentedReality-MAKEUP_ALPHA")) {
                float alpha = settings.getFloat("MTAugmentedReality-MAKEUP_ALPHA");
                renderer.preSetStaticMakeupAlpha(alpha);
            }
        }
    }

    /**
     * Records aspect ratio and facing, which toMakeupData uses when building renderer data.
     */
    @Override
    protected void onCameraOpened(MTCamera camera, MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        aspectRatio = camera.getCameraParams().aspectRatio;
        facing = info.getFacing();
    }

    @Override
    protected void onPause(CameraContainer camera) {
        if (rotationSensor != null) {
            sensorManager.unregisterListener(sensorListener, rotationSensor);
        }
        super.onPause(camera);
    }

    /**
     * Each of these callbacks stores its rectangle, if it brings one, and refreshes the renderer's
     * valid rect.
     */
    @Override
    protected void onPreviewRectChanged(Rect validPreview, Rect validOld) {
        super.onPreviewRectChanged(validPreview, validOld);
        previewRect = validPreview;
        updateValidRect();
    }

    @Override
    protected void onPreviewSizeChanged(MTCamera.PreviewSize output) {
        super.onPreviewSizeChanged(output);
        updateValidRect();
    }

    @Override
    protected void onSurfaceRectChanged(Rect surface, Rect oldSurface) {
        super.onSurfaceRectChanged(surface, oldSurface);
        surfaceRect = surface;
        updateValidRect();
    }

    /**
     * Converts the display rect on the surface into a crop rect in detector pixels and trims the
     * face data to it. The rect's fractions are multiplied by the detect size, and for rotations
     * 90 and 270 x and y are swapped. Example: rect (0, 0.1, 1, 0.9) at rotation 90 becomes (0.1,
     * 0, 0.9, 1); with a 640x480 detect size that gives Rect(64, 0, 576, 480).
     */
    private void cropFaceData(FaceData faceData) {
        MTCameraLayout cameraLayout = getCameraLayout();

        if (cameraLayout != null) {
            int rotation = getDisplayRotation();
            RectF previewRect = cameraLayout.getDisplayRectOnSurface();
            RectF rectF;

            if (rotation == 0 || rotation == 180) {
                rectF = new RectF(previewRect.left,
                        previewRect.top,
                        previewRect.right,
                        previewRect.bottom);
            } else {
                rectF = new RectF(previewRect.top,
                        previewRect.left,
                        previewRect.bottom,

                        previewRect.right);
            }
            if (faceData != null) {
                Rect inputRect = new Rect((int) (rectF.left * faceData.getDetectWidth()),
                        (int) (rectF.top * faceData.getDetectHeight()),
                        (int) (rectF.right * faceData.getDetectWidth()),
                        (int) (rectF.bottom * faceData.getDetectHeight()));
                MTFaceUtils.cutFaceData(faceData, inputRect);
            }
        }
    }

    @Override
    protected void onOrientationChanged(int cameraOrientation) {
        super.onOrientationChanged(cameraOrientation);
    }

    /**
     * Sends preview size and the surface's offset relative to the preview. Example: preview
     * (0,100,1080,1540) and surface (0,0,1080,1920) give 1080x1440, offset (0,-100), 1080x1920.
     * Nothing is sent until both rects are known.
     */
    private void updateValidRect() {
        Rect preview = this.previewRect;
        Rect surface = this.surfaceRect;

        if (preview != null && surface != null) {
            renderer.setValidRect(preview.width(), preview.height(),
                    surface.left - preview.left, surface.top - preview.top, surface.width(), surface.height());
        }
    }

    /**
     * Reloads so effect data is rebuilt for the current camera facing.
     */
    @Override
    protected void onCameraSwitched(MTCamera camera) {
        super.onCameraSwitched(camera);
        reloadEffects("SWITCH_CAMERA");
    }

    @Override
    protected void onAspectRatioChanged(MTCamera.AspectRatio ratio) {
        // Stored before reloading because the queued reload reads aspectRatio when it builds the
        // data.
        aspectRatio = ratio;
        reloadEffects("CHANGE_RATIO");
    }

    /**
     * The renderer reports whether the loaded effects need human-action or gender detection; these
     * syncs switch the detectors to match.
     */
    private void syncHumanActionDetector() {
        previewManager.setHumanActionDetectEnabled(renderer.isNeedHumanActionDetector());
    }

    private void syncGenderDetector() {
        if (faceDetectComponent != null) {
            faceDetectComponent.setGenderDetectEnabled(renderer.isNeedRtGenderDetector());
        }
    }

    /**
     * Called by the renderer after an effect load. It restarts the segmentation detector that the
     * load work stopped and re-syncs detectors before telling the listener on the main thread.
     */
    @Override
    public void arRendererReadyCallback(final Object makeupObject, final boolean isArReady) {
        startSegmentDetector();
        syncHumanActionDetector();
        syncGenderDetector();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (arReadyListener != null) {
                    arReadyListener.onArReady(makeupObject, isArReady);
                }
            }
        });
    }

    /**
     * Both callbacks are reposted to the main thread, and a listener that is null at run time is
     * skipped.
     */
    @Override
    public void currentEffectTriggerCallback(final Object currentObject) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentEffectListener != null) {
                    currentEffectListener.onEffectTriggered(currentObject);
                }
            }
        });
    }

    @Override
    public void inputInfoKeyCallback(final Object o, final String[] strings) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inputInfoListener != null) {
                    inputInfoListener.onInputInfoKey(o, strings);
                }
            }
        });
    }

    /**
     * 创建一个特效组合
     *
     * @return 特效组合对象
     */
    public EffectBatch createBatch() {
        return new EffectBatch();
    }

    /**
     * 设置是否显示描边
     */
    public void setStrokeVisible(boolean strokeEnabled) {
        renderer.setStrokeEffectVisible(strokeEnabled);
        settings.putBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", strokeEnabled);
    }

    /**
     * 设置是否启用音效
     */
    public void setSoundEnabled(boolean soundEnable) {
        renderer.setSoundEnable(soundEnable);
        settings.putBoolean("MTAugmentedReality-SOUND_ENABLE", soundEnable);
    }

    /**
     * 设置美容美型参数
     */
    public void setFaceLift(MakeupRealTimeRenderer.FaceLiftType faceLiftType, float param) {
        renderer.setFaceLiftParam(faceLiftType, param);
        faceLiftParams.put(faceLiftType, param);
    }

    /**
     * 按顺序切换每张脸的特效
     */
    public void rotateFaceEffects() {
        renderer.changeEachFaceEffectByOrder();
    }

    public boolean isNeedTouchListener() {
        return renderer.isNeedTouchListener();
    }

    /**
     * 设置是否启用 AR。
     */
    public void setEnabled(boolean enabled) {
        if (previewManager != null) {
            if (this.enabled != enabled) {
                previewManager.requestRender();
            }
        }
        this.enabled = enabled;
        settings.putBoolean("MTAugmentedReality-ENABLE", enabled);
    }

    /**
     * 设置是否处理触屏事件。
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        settings.putBoolean("MTAugmentedReality-TOUCH_ENABLE", touchEnabled);
    }

    /**
     * When touch is enabled, shifts the event into surface coordinates, forwards it to the
     * renderer, restores the offset so other handlers see the original event, and consumes it.
     * Coordinates are rounded by adding 0.5 and truncating: 100.6 becomes 101. Down and up events
     * report only the acting pointer; move reports every pointer.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            int left;
            int top;
            if (surfaceRect == null) {
                left = 0;
                top = 0;
            } else {
                left = surfaceRect.left;
                top = surfaceRect.top;
            }
            int pointer = event.getPointerCount();
            int action = event.getActionMasked();
            int index;
            int pointerId;
            int x;
            int y;
            if (left != 0 || top != 0) {
                event.offsetLocation(-left, -top);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    index = event.getActionIndex();
                    pointerId = event.getPointerId(index);
                    x = (int) (event.getX(index) + 0.5f);
                    y = (int) (event.getY(index) + 0.5f);
                    renderer.onTouchBegin(x, y, pointerId);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    index = event.getActionIndex();
                    pointerId = event.getPointerId(index);
                    x = (int) (event.getX(index) + 0.5f);
                    y = (int) (event.getY(index) + 0.5f);
                    renderer.onTouchEnd(x, y, pointerId);
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int k = 0; k < pointer; ++k) {
                        pointerId = event.getPointerId(k);
                        x = (int) (event.getX(k) + 0.5f);
                        y = (int) (event.getY(k) + 0.5f);
                        renderer.onTouchMove(x, y, pointerId);
                    }
            }
            if (left != 0 || top != 0) {
                event.offsetLocation(left, top);
            }
            return true;
        }
        return false;
    }

    /**
     * AR 特效组合。通过 {@link #apply(Object)} 方法一次性应用所选的全部特效。
     */
    public final class EffectBatch {
        private final ArrayList<ArEffect> baseEffects = new ArrayList<>();
        private final ArrayList<ArEffect> colorFilters = new ArrayList<>();
        private final ArrayList<ArEffect> backgroundFigures = new ArrayList<>();

        /**
         * Passed through to the renderer and face detector as the current effect id.
         */
        private int effectId = -1;

        private EffectBatch() {
            //no-op
        }

        /**
         * 清空已经预选的基本 AR 效果
         */
        public void clearBaseEffects() {
            baseEffects.clear();
        }

        /**
         * The default effect as the only base effect makes apply store an empty makeup list, which
         * resets base makeup.
         */
        public void setDefaultEffect() {
            clearBaseEffects();
            baseEffects.add(defaultEffect);
        }

        /**
         * Sets the effect for one face id and clears base effects, since base and per-face makeup
         * replace each other. Example: with [{1:A}], putFaceEffect(B, 2) finds no map holding 2 at
         * the last index and adds {2:B}; the grown loop then reaches that map, puts B again and
         * stops.
         */
        public void putFaceEffect(ArEffect arEffect, int faceId) {
            if (faceEffects.size() > 0) {
                for (int i = 0; i < faceEffects.size(); i++) {
                    Map<Integer, ArEffect> map = faceEffects.get(i);
                    if (map != null && map.containsKey(faceId)) {
                        map.put(faceId, arEffect);
                        break;
                    }
                    if (i == (faceEffects.size() - 1)) {
                        Map<Integer, ArEffect> newMap = new HashMap<>();
                        newMap.put(faceId, arEffect);
                        faceEffects.add(newMap);
                    }
                }
            } else {
                Map<Integer, ArEffect> map = new HashMap<>();
                map.put(faceId, arEffect);
                faceEffects.add(map);
            }
            clearBaseEffects();
        }

        /**
         * Sets every map holding faceId to the default effect; an unknown face id adds nothing.
         */
        public void resetFaceEffect(int faceId) {
            for (int i = 0; i < faceEffects.size(); i++) {
                Map<Integer, ArEffect> map = faceEffects.get(i);
                if (map != null && map.containsKey(faceId)) {
                    map.put(faceId, defaultEffect);
                }
            }
            clearBaseEffects();
        }

        /**
         * Clears the component's shared list, so other batches see the change too.
         */
        public void clearFaceEffects() {
            faceEffects.clear();
        }

        /**
         * 清空已经预选的彩妆效果
         */
        public void clearColorFilters() {
            colorFilters.clear();
        }

        /**
         * 添加一个场景效果
         */
        public void addBackgroundFigure(ArEffect arEffect) {
            backgroundFigures.add(arEffect);
        }

        /**
         * 重置已经预选的场景效果
         */
        public void resetBackgroundFigures() {
            clearBackgroundFigures();
            backgroundFigures.add(defaultEffect);
        }

        /**
         * 清空已经预选的场景效果
         */
        public void clearBackgroundFigures() {
            backgroundFigures.clear();
        }

        /**
         * 清空所有已经预选的效果
         */
        public void clearAll() {
            clearBaseEffects();
            clearFaceEffects();
            clearColorFilters();
            clearBackgroundFigures();
        }

        /**
         * Includes the shared faceEffects list, so a batch with no own selections is still
         * non-empty when per-face effects exist.
         */
        public boolean isEmpty() {
            return baseEffects.isEmpty()
                    && colorFilters.isEmpty()
                    && backgroundFigures.isEmpty()
                    && faceEffects.isEmpty();
        }

        /**
         * 应用当前做出选择的特效组合。
         *
         * @param tag 设置给渲染器回调的 tag
         */
        public void apply(Object tag) {
            if (!isEmpty()) {
                List<ArEffect> baseList = new ArrayList<>(baseEffects);
                List<ArEffect> colorList = new ArrayList<>(colorFilters);
                List<ArEffect> backgroundList = new ArrayList<>(backgroundFigures);
                if (!baseList.isEmpty()) {
                    applyEffectBatch(baseList, colorList, backgroundList, effectId, tag);
                } else {
                    int faceSize = faceEffects.size();
                    List<Map<Integer, ArEffect>> faceList = new ArrayList<>(faceSize);
                    for (int i = 0; i < faceSize; i++) {
                        Map<Integer, ArEffect> effectMap = faceEffects.get(i);
                        if (effectMap != null) {
                            faceList.add(new HashMap<>(effectMap));
                        }
                    }
                    applyFaceEffectBatch(faceList, colorList, backgroundList, effectId, tag);
                }
            }
        }

        /**
         * 应用当前做出选择的特效组合，但无回调 tag。
         */
        public void applyWithoutTag() {
            apply(null);
        }
    }

    /**
     * Loads each non-empty category on the GL thread when the renderer is ready; otherwise records
     * the lists, tag and effect id under the lock so reloadEffects applies them after GL init.
     * Empty categories keep whatever was applied before.
     */
    private void applyEffectBatch(final List<ArEffect> baseList,
                                  final List<ArEffect> colorList,
                                  final List<ArEffect> backgroundList,
                                  final int effectId,
                                  final Object tag) {
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                // Stopped before loading; arRendererReadyCallback starts it again once the
                // renderer has finished.
                stopSegmentDetector();
                if (!baseList.isEmpty()) {
                    renderer.loadMakeupEffect(toMakeupData(baseList));
                    copyEffectList(makeupEffects, baseList);
                    // Applying base makeup drops stored per-face effects so a later reload does
                    // not bring them back.
                    pendingFaceEffects.clear();
                }
                if (!colorList.isEmpty()) {
                    renderer.loadMakeupColorFilter(toMakeupData(colorList));
                    copyEffectList(colorFilterEffects, colorList);
                }
                if (!backgroundList.isEmpty()) {
                    renderer.loadBackGroundFigure(toMakeupData(backgroundList));
                    copyEffectList(backgroundEffects, backgroundList);
                }
                renderer.setRendererCallBackTag(tag, false);

                hasActiveEffects.set(!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty()
                        || !backgroundEffects.isEmpty());

                ArComponent.this.currentEffectId = effectId;
                if (faceDetectComponent != null) {
                    faceDetectComponent.setEffectId(effectId);
                }
                syncGenderDetector();
            }
        };

        if (rendererReady.get()) {
            previewManager.queueEvent(work);
        } else {
            synchronized (this.rendererReady) {
                this.pendingFlag = true;
                this.pendingTag = tag;

                if (!baseList.isEmpty()) {
                    copyEffectList(makeupEffects, baseList);
                    pendingFaceEffects.clear();
                }
                if (!colorList.isEmpty()) {
                    copyEffectList(colorFilterEffects, colorList);
                }
                if (!backgroundList.isEmpty()) {
                    copyEffectList(backgroundEffects, backgroundList);
                }

                hasActiveEffects.set(!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty()
                        || !backgroundEffects.isEmpty());
                this.currentEffectId = effectId;
            }
        }
    }

    /**
     * Same flow as applyEffectBatch, but loads one effect per face id and stores the maps in
     * pendingFaceEffects; stored base makeup is left as is.
     */
    private void applyFaceEffectBatch(final List<Map<Integer, ArEffect>> faceList,
                                      final List<ArEffect> colorList,
                                      final List<ArEffect> backgroundList,
                                      final int effectId,
                                      final Object tag) {
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                stopSegmentDetector();
                if (!faceList.isEmpty()) {
                    for (Map<Integer, ArEffect> effect : faceList) {
                        if (effect != null) {
                            for (Map.Entry<Integer, ArEffect> m : effect.entrySet()) {
                                int faceId = m.getKey();
                                ArEffect arEffect = m.getValue();
                                // Local single-item list that hides the faceEffects field;
                                // toMakeupData of one item always returns one element, so get(0)
                                // is valid.
                                List<ArEffect> faceEffects = new ArrayList<>();
                                faceEffects.add(arEffect);
                                renderer.loadMakeupEffect(toMakeupData(faceEffects).get(0), faceId);
                            }
                        }
                    }
                    copyFaceEffectList(pendingFaceEffects, faceList);
                }
                if (!colorList.isEmpty()) {
                    renderer.loadMakeupColorFilter(toMakeupData(colorList));
                    copyEffectList(colorFilterEffects, colorList);
                }
                if (!backgroundList.isEmpty()) {
                    renderer.loadBackGroundFigure(toMakeupData(backgroundList));
                    copyEffectList(backgroundEffects, backgroundList);
                }
                renderer.setRendererCallBackTag(tag, false);

                hasActiveEffects.set(!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty()
                        || !backgroundEffects.isEmpty());

                ArComponent.this.currentEffectId = effectId;
                if (faceDetectComponent != null) {
                    faceDetectComponent.setEffectId(effectId);
                }
                syncGenderDetector();
            }
        };

        if (rendererReady.get()) {
            previewManager.queueEvent(work);
        } else {
            synchronized (this.rendererReady) {
                this.pendingFlag = true;
                this.pendingTag = tag;

                if (!faceList.isEmpty()) {
                    copyFaceEffectList(pendingFaceEffects, faceList);
                }
                if (!colorList.isEmpty()) {
                    copyEffectList(colorFilterEffects, colorList);
                }
                if (!backgroundList.isEmpty()) {
                    copyEffectList(backgroundEffects, backgroundList);
                }

                hasActiveEffects.set(!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty() || !backgroundEffects.isEmpty());

                this.currentEffectId = effectId;
            }
        }
    }

    private void startSegmentDetector() {
        if (segmentDetector != null) {
            segmentDetector.start();
        }
    }

    private void stopSegmentDetector() {
        if (segmentDetector != null) {
            segmentDetector.stop();
        }
    }

    /**
     * Replays all stored effects on the GL thread; does nothing unless the renderer is ready and
     * at least one stored list is non-empty. Holding the lock keeps the ready check in step with
     * applies that store pending state.
     */
    private void reloadEffects(final String reason) {
        synchronized (rendererReady) {
            if (rendererReady.get()) {
                if (!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty()
                        || !backgroundEffects.isEmpty() || !pendingFaceEffects.isEmpty()) {
                    previewManager.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            stopSegmentDetector();
                            if (!makeupEffects.isEmpty()) {
                                renderer.loadMakeupEffect(toMakeupData(makeupEffects));
                            }
                            if (!pendingFaceEffects.isEmpty()) {
                                for (Map<Integer, ArEffect> effect : pendingFaceEffects) {
                                    if (effect != null) {
                                        for (Map.Entry<Integer, ArEffect> m : effect.entrySet()) {
                                            int faceId = m.getKey();
                                            ArEffect arEffect = m.getValue();
                                            List<ArEffect> faceEffects = new ArrayList<>();
                                            faceEffects.add(arEffect);
                                            renderer.loadMakeupEffect(toMakeupData(faceEffects).get(0), faceId);
                                        }
                                    }
                                }
                            }
                            if (!colorFilterEffects.isEmpty()) {
                                renderer.loadMakeupColorFilter(toMakeupData(colorFilterEffects));
                            }
                            if (!backgroundEffects.isEmpty()) {
                                renderer.loadBackGroundFigure(toMakeupData(backgroundEffects));
                            }

                            // Passes the tag of effects staged before GL init, and false for the
                            // second argument when such effects exist, matching the direct apply
                            // paths; both pending fields are then reset.
                            renderer.setRendererCallBackTag(pendingTag, !pendingFlag);

                            hasActiveEffects.set(!makeupEffects.isEmpty() || !colorFilterEffects.isEmpty()
                                    || !backgroundEffects.isEmpty());

                            if (faceDetectComponent != null) {
                                faceDetectComponent.setEffectId(ArComponent.this.currentEffectId);
                            }
                            pendingFlag = false;
                            pendingTag = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null for null or empty input. Unavailable or null effects are skipped, and if none
     * remain a single EmptyMakeupData is returned so the renderer still gets a load: [unavailable]
     * gives [empty]. Data is built for the current facing and aspect ratio.
     */
    private List<MakeupData> toMakeupData(List<ArEffect> effects) {
        List<MakeupData> result = null;
        if (effects != null && !effects.isEmpty()) {
            int size = effects.size();
            result = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                ArEffect item = effects.get(i);
                if (item != null && item.isAvailable()) {
                    result.add(item.createMakeupData(facing, aspectRatio));
                }
            }
            if (result.isEmpty()) {
                result.add(EmptyMakeupData.create());
            }
        }
        return result;
    }

    /**
     * AR 渲染器准备完成的回调监听器。
     */
    public interface ArReadyListener {
        void onArReady(Object arObjects, boolean isReady);
    }

    /**
     * AR 特效触发的回调监听器。
     */
    public interface EffectTriggerListener {
        void onEffectTriggered(Object object);
    }

    /**
     * 美妆表情输入信息回调的监听器
     */
    public interface InputInfoKeyListener {
        void onInputInfoKey(Object tag, String[] data);
    }

    /**
     * Turns rotation-vector readings into the quaternion passed on orientation changes, only while
     * effects are active.
     */
    private class GyroscopeListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;

            if (values == null || !hasActiveEffects.get()) {
                return;
            }

            float[] quaternion = new float[4];

            // A conversion failure drops the reading and keeps the previous quaternion.
            try {
                SensorManager.getQuaternionFromVector(quaternion, values);
            } catch (Exception e) {
                return;
            }

            float t = quaternion[0];
            quaternion[0] = quaternion[1];
            quaternion[1] = quaternion[2];
            quaternion[2] = quaternion[3];
            // 由安卓的 w x y z 顺序转换为 x y z w 顺序。
            quaternion[3] = t;

            // A quaternion the renderer rejects clears the stored value, so
            // onDeviceOrientationChanged sends no gyroscope data until a valid reading arrives.
            if (MakeupRealTimeRenderer.isQuaternionCorrect(quaternion)) {
                gyroscopeQuaternion.set(quaternion);
            } else {
                gyroscopeQuaternion.set(null);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
