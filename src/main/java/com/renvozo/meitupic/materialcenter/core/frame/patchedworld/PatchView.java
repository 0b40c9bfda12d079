/*
 * Shows one VisualPatch as a RelativeLayout and turns touches into either a transform of the
 * patch's content or a drag of the whole view. bindPatch wraps the patch's on-screen and intrinsic
 * content matrices in two TransformTargets and builds a gesture chain that writes to both.
 * onTouchEvent hit-tests polygons mapped through the on-screen matrix, asks the
 * PatchAwareComponent for permission, and then drives the chain, hands the touch to another
 * PatchView, or lets it fall through. PatchTouchListener drags movable patches inside limitRect;
 * boundary patches are first limited between their neighbours and then push them as they move.
 * Selection is mirrored into the patch and reported to two listeners, and text patches can be
 * edited in a dialog and sent for translation.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.app.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;
import com.renvozo.library.uxkit.util.codingUtil.RotateGesture;
import com.renvozo.library.uxkit.util.codingUtil.ScaleGesture;
import com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker;
import com.renvozo.library.uxkit.util.codingUtil.TransformTarget;
import com.renvozo.library.uxkit.util.codingUtil.TranslateGesture;
import com.renvozo.library.uxkit.util.geometry.Polygon;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.p.GoogleTranslator;
import com.renvozo.library.uxkit.util.weather.WeatherManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Patch content is painted in onDraw, which is skipped for BoundaryPatch views, and all per-touch
 * state lives in the fields below, so one instance serves one touch session at a time.
 */
public class PatchView extends RelativeLayout {

    private final static String TAG = PatchView.class.getSimpleName();

    /**
     * Bound patch. Most methods treat null as "nothing to do", but bindPatch, onSizeChanged and
     * indicateInvaded dereference it, so it must be non-null once the view is built.
     */
    private VisualPatch patch;

    /**
     * Both listeners are called by setCheckedInternal, this one first; the widget one can only be
     * set from inside the package.
     */
    private CheckedChangeListener checkedListener;
    private CheckedChangeListener checkedWidgetListener;

    /**
     * Local copy of the selection, read at bind time from the patch and changed by
     * setCheckedInternal; onDraw and the drag-start test read this copy, while isSelected() asks
     * the patch.
     */
    private boolean selected;
    /**
     * Re-entrancy guard: a listener that calls setChecked during its callback changes the state
     * but triggers neither another notification nor an invalidate.
     */
    private boolean notifying;

    /**
     * Coordinator that approves touches, finds delegate targets, collects neighbour views and
     * relayouts them. It may be null for plain touches, but limitBoundHorizontally calls it
     * without a check, so boundary patches need it set before a drag.
     */
    private PatchAwareComponent patchAwareComponent;

    /**
     * Root of the gesture chain built in bindPatch; null when the patch content is not
     * transformable.
     */
    private BaseTransformGesture touchTranslator;
    /**
     * Created only for PosterPhotoPatch, so single taps toggle selection only for those patches.
     */
    private GestureDetector gestureDetector;
    /**
     * Area in parent coordinates that drags are clamped to and that bound mapping uses; all zero
     * when setViewportScaleAndLimit received null.
     */
    private Rect limitRect = new Rect(0, 0, 0, 0);
    /**
     * Passed to bound mapping and inverted in fitMatrixToRect, so it must be non-zero.
     */
    private float viewportScale = 1;
    private boolean clipToBounds = true;
    /**
     * Scratch matrix for isWithinViewport, reset on every call.
     */
    private Matrix viewMatrix = new Matrix();
    /**
     * Clip used by onDraw; set to the full size in onSizeChanged and rewritten by isWithinViewport
     * on each drag step when clipping is on.
     */
    private RectF clipRectF = new RectF();
    /**
     * Full local rect of the view, the target of the rect-to-rect mapping in isWithinViewport.
     */
    private RectF viewRectF = new RectF();
    /**
     * Full local rect of the view, used as the fit target when the content matrices are rebuilt.
     */
    private Rect boundRect = new Rect();
    /**
     * Scratch objects that are refilled and returned by reference, so a caller must copy a result
     * before the next call overwrites it.
     */
    private final Rect visualBoundRect = new Rect();
    private final Rect tempRect = new Rect();
    private final PointF downPoint = new PointF();
    private final RectF visualBoundRectF = new RectF();
    /**
     * Gap between the view position and the raw touch point at ACTION_DOWN; adding it to later raw
     * coordinates keeps the grabbed point under the finger.
     */
    private float offsetX, offsetY;

    private final Rect drawingRect = new Rect();
    /**
     * Four corners of the content area in view coordinates, clockwise from top-left as x,y pairs;
     * the OnScreen array holds them after mapping through the on-screen matrix.
     */
    private final float[] touchPolygon = new float[8];
    private final float[] touchPolygonOnScreen = new float[8];
    /**
     * True when the patch has a corner or icon drawable; without one hitTestSelection always
     * reports a miss.
     */
    private boolean hasOutlineDrawable = false;
    private Polygon hitTestShape = null;

    private final Rect selectionRect = new Rect();
    /**
     * Same corner layout as touchPolygon, built from the enlarged selection rect.
     */
    private final float[] selectionPolygon = new float[8];
    private final float[] selectionPolygonOnScreen = new float[8];
    private Polygon selectionHitShape = null;

    /**
     * Result of the content hit test at ACTION_DOWN; kept for the whole session.
     */
    private boolean contentHit = false;
    /**
     * Decided at ACTION_DOWN and reused for every later event of the session.
     */
    private boolean interceptTouch = true;
    /**
     * Set while an intercepted session runs and cleared at UP or CANCEL; if it is still set at a
     * new DOWN, that session is intercepted without further checks.
     */
    private boolean touchingContent = false;
    /**
     * Set on this view by another PatchView that hands it a touch: a locked view only intercepts a
     * DOWN from that pointer id, never starts a content drag and skips its gesture detector.
     */
    private int pointerId = -1;
    private boolean pointerLocked = false;
    /**
     * True while events are being forwarded to delegatedView; it is reset on every event and false
     * once the session ends.
     */
    private boolean outsideDelegated = false;
    /**
     * Found once per session when a touch misses this content, then receives the remaining events
     * of that session.
     */
    private PatchView delegatedView = null;
    /**
     * Whether the gesture tracker has seen movement in the current session.
     */
    private boolean contentTouched = false;
    /**
     * When false at session end on a hit, a locked view selects itself; it is also cleared
     * whenever the tracker reports no movement.
     */
    private boolean touchInteracting = false;

    /**
     * True when the DOWN landed in the enlarged selection area of a selected, unlocked view; the
     * tracker then follows pointer 0 and the gesture chain gets it as both direction flags.
     */
    private boolean contentDragStarted = false;

    /**
     * Latched at each DOWN by PatchTouchListener; moving keeps an ongoing drag going even if the
     * coordinator later refuses.
     */
    private boolean movable = true;
    private boolean moving = false;
    private boolean dragging = false;

    private PatchClickListener clickListener = null;

    /**
     * Lists reused by limitBoundHorizontally and pushNeighbours and cleared before and after each
     * use.
     */
    private List<PatchView> horizontalLeftViews = new ArrayList<>();
    private List<PatchView> horizontalRightViews = new ArrayList<>();
    private List<PatchView> endViews = new ArrayList<>();
    private List<PatchView> startViews = new ArrayList<>();
    private List<PatchView> movedViews = new ArrayList<>();

    /**
     * Accepts another BoundaryPatch whose index is in this patch's left boundary indices; any
     * non-boundary pair is rejected.
     */
    private PatchFilter leftFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            boolean isLeft = false;
            if (patch instanceof BoundaryPatch && visualPatch instanceof BoundaryPatch) {
                List<Integer> leftIndices = ((BoundaryPatch) patch).getLeftBoundaryIndices();
                isLeft = visualPatch != patch && (leftIndices.size() > 0) && leftIndices.contains(visualPatch.getPatchIndex());
            }
            return isLeft;
        }
    };

    /**
     * Same test as leftFilter, against the right boundary indices.
     */
    private PatchFilter rightFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            boolean isRight = false;
            if (patch instanceof BoundaryPatch && visualPatch instanceof BoundaryPatch) {
                List<Integer> rightIndices = ((BoundaryPatch) patch).getRightBoundaryIndices();
                isRight = visualPatch != patch && (rightIndices.size() > 0) && rightIndices.contains(visualPatch.getPatchIndex());
            }
            return isRight;
        }
    };

    /**
     * Unlike the left and right filters, accepts any patch type, as long as its index is among
     * this BoundaryPatch's boundary indices.
     */
    private PatchFilter neighbourFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            boolean isNeighbour = false;
            if (patch instanceof BoundaryPatch) {
                BoundaryPatch bp = (BoundaryPatch) patch;
                isNeighbour = visualPatch != null && visualPatch != patch && bp.getBoundaryIndices().contains(visualPatch.getPatchIndex());
            }
            return isNeighbour;
        }
    };

    /**
     * Accepts patches whose left edge plus half this patch's width plus 2 reaches the centre
     * stored before the move. Example: width 100, other left 240, centre x 290: 240 + 50 + 2 = 292
     * ≥ 290, accepted. Width uses integer division.
     */
    private PatchFilter startXFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            return (patch != null && visualPatch != null && visualPatch != patch) && ((visualPatch.getIntrinsicBound().left + patch.getIntrinsicWidth() / 2 + 2) >= centerPoint.x);
        }
    };

    /**
     * Mirror of startXFilter on the right edge. Example: width 100, other right 330, centre x 290:
     * 330 − 50 − 2 = 278 ≤ 290, accepted.
     */
    private PatchFilter endXFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            return (patch != null && visualPatch != null && visualPatch != patch) && ((visualPatch.getIntrinsicBound().right - patch.getIntrinsicWidth() / 2 - 2) <= centerPoint.x);
        }
    };

    /**
     * Vertical form of startXFilter, using top edges, heights and centerPoint.y.
     */
    private PatchFilter startYFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            return (patch != null && visualPatch != null && visualPatch != patch) && ((visualPatch.getIntrinsicBound().top + patch.getIntrinsicHeight() / 2 + 2) >= centerPoint.y);
        }
    };

    /**
     * Vertical form of endXFilter, using bottom edges, heights and centerPoint.y.
     */
    private PatchFilter endYFilter = new PatchFilter() {
        @Override
        public boolean accept(VisualPatch visualPatch) {
            return (patch != null && visualPatch != null && visualPatch != patch) && ((visualPatch.getIntrinsicBound().bottom - patch.getIntrinsicHeight() / 2 - 2) <= centerPoint.y);
        }
    };

    /**
     * Wrappers around the patch's intrinsic and on-screen content matrices; both stay null unless
     * the content is transformable.
     */
    private TransformTarget intrinsicTransform = null;
    private TransformTarget onScreenTransform = null;

    /**
     * Turns raw events into the TouchState the gesture chain consumes; created together with
     * touchTranslator.
     */
    private TouchGestureTracker touchTracker;
    /**
     * Any single tap with a bound patch toggles selection; onSingleTap calls this directly for
     * taps routed from outside.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (patch != null) {
                toggleChecked();
                return true;
            }
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Clips drawing to the view bounds by default.
     */
    public PatchView(final Context context, final VisualPatch patch, boolean supportHardwareAcceleration) {
        this(context, patch, true, supportHardwareAcceleration);
    }

    public PatchView(final Context context, final VisualPatch patch, boolean clipToBounds, boolean supportHardwareAcceleration) {
        super(context);
        // The patch is bound before clipToBounds is stored; bindPatch does not read clipToBounds,
        // so this order has no effect on it. Transformable patches switch the layer type again on
        // each touch session.
        setPatch(patch);
        this.clipToBounds = clipToBounds;

        setLayerType(supportHardwareAcceleration ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public TransformTarget getPatchIntrinsicContentTransform() {
        return intrinsicTransform;
    }

    public TransformTarget getPatchOnScreenContentTransform() {
        return onScreenTransform;
    }

    public void setPatchAwareComponent(PatchAwareComponent component) {
        patchAwareComponent = component;
    }

    public BaseTransformGesture getTouchEventToMatrixTranslator() {
        return touchTranslator;
    }


    /**
     * Copies the values of limitRange rather than keeping the reference; null clears the limit to
     * an empty rect.
     */
    public void setViewportScaleAndLimit(float scale, Rect limitRange) {
        viewportScale = scale;
        if (limitRange != null) {
            limitRect.set(limitRange);
        } else {
            limitRect.set(0, 0, 0, 0);
        }
    }

    public VisualPatch getPatch() {
        return patch;
    }

    public void setPatch(final VisualPatch patch) {
        bindPatch(patch, null);
    }

    /**
     * Can be called again to rebind; the flags and the outline state are recomputed from the new
     * patch each time.
     */
    public void bindPatch(final VisualPatch patch, BorderDrawable drawable) {
        this.patch = patch;

        // With willNotDraw set, Android skips onDraw, so BoundaryPatch views paint nothing of
        // their own.
        if (!(patch instanceof BoundaryPatch)){
            setWillNotDraw(false);
        }else {
            setWillNotDraw(true);
        }
        selected = patch.isSelected();
        hasOutlineDrawable = false;
        // Locks the drawable list while scanning it, the same lock onDraw and buildTouchPolygon
        // take.
        synchronized (this.patch.getNonBackgroundPatchDrawables()) {
            for (BasePatchDrawable pd : this.patch.getNonBackgroundPatchDrawables()) {
                if (pd != null) {
                    if (pd instanceof CornerDrawablePatch || pd instanceof PatchIconDrawable) {
                        hasOutlineDrawable = true;
                    }
                }
            }
        }

        if (patch instanceof PosterPhotoPatch) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }

        if (patch.isContentTransformable()) {
            // Installs the wrapping click listener only once; setting a click listener also makes
            // the view clickable.
            if(clickListener == null){
                this.setOnClickListener(new PatchClickListener(null));
            }
            // The "Intrinsic" and "OnScreen" strings are only labels; the on-screen target is the
            // one fitted to the view size in fitMatrixToRect.
            intrinsicTransform = new TransformTarget(new TransformTarget.MatrixState().setOnScreen(false).setKeepViewportFilled(patch.shouldKeepViewportFilled()), patch.getIntrinsicContentMatrix(), "Intrinsic");
            onScreenTransform = new TransformTarget(new TransformTarget.MatrixState().setOnScreen(true).setKeepViewportFilled(patch.shouldKeepViewportFilled()), patch.getContentMatrixOnScreen(), "OnScreen");

            // Chain choice: translate at the root with optional scale and snapping rotate
            // children; otherwise scale at the root with an optional rotate child; otherwise
            // rotate alone. Only the first branch sets a snap angle explicitly.
            if (patch.isContentTranslatable()) {
                touchTranslator = new TranslateGesture(this);
                if (patch.isContentScalable()) {
                    touchTranslator.addChild(new ScaleGesture(0.005f));
                }
                if (patch.isContentRotatable()) {
                    touchTranslator.addChild(new RotateGesture().setSnapEnabled(true).setSnapAngle(4.0f));
                }
            } else if (patch.isContentScalable()) {
                touchTranslator = new ScaleGesture(this);
                if (patch.isContentRotatable()) {
                    touchTranslator.addChild(new RotateGesture().setSnapEnabled(true));
                }
            } else {
                touchTranslator = new RotateGesture(this).setSnapEnabled(true);
            }
            // Every gesture step is applied to both targets in the order they were added.
            touchTranslator.addTarget(onScreenTransform).addTarget(intrinsicTransform); // 矩阵的修改目标 (同时修改 “OnScreen”, “Intrinsic” 矩阵)
            touchTracker = new TouchGestureTracker(true, 4);
        }

        if (patch.isMovable()) {
            // Passing null still installs a PatchTouchListener through the override below, and
            // that listener carries out the whole-view drag.
            this.setOnTouchListener(null);
        }

        // 边框选择 Drawable
        if (drawable != null) {
            drawable.setVisible(false, true);
            this.patch.setPatchOutlineDrawable(drawable);
        } else if (patch instanceof PosterPhotoPatch && !patch.hasInitialContentTransform()) {
            BorderDrawable borderDrawable = new BorderDrawable();
            borderDrawable.setVisible(false, true);
            this.patch.setPatchOutlineDrawable(borderDrawable);
        }

        // 指示侵占使用的边框 Drawable
        if (patch instanceof PosterPhotoPatch && !patch.hasInitialContentTransform()) {
            BorderDrawable invadedDrawable = new BorderDrawable();
            invadedDrawable.setVisible(false, true);
            this.patch.setPatchInvadedDrawable(invadedDrawable);
        }
    }

    /**
     * setX/setY in the drag handler are stored as translation, so clearing it keeps the new layout
     * position from being offset by an old drag or animation.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        this.setTranslationX(0);
        this.setTranslationY(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending translation is cancelled when the view leaves the window.
        if (translateTask != null) {
            translateTask.cancel();
        }
    }

    /**
     * Returns null unless the hosting Context implements CentralController.
     */
    public CentralController getContextAsCentralController() {
        Context context = getContext();
        return context instanceof CentralController ? (CentralController) context : null;
    }

    /**
     * Does nothing when there is no controller to show the status.
     */
    private void showTranslating(boolean show, String message) {
        CentralController centralController = getContextAsCentralController();
        if (centralController != null) {
            centralController.notifyStatus(show, message);
        }
    }

    /**
     * Created lazily by translateText and reused for later translations; its listener is
     * registered only once.
     */
    private GoogleTranslator translateTask;

    /**
     * The result is not written to this patch but to the first TRANSLATED_TEXT patch in the world,
     * which is then redrawn through its own view.
     */
    private void translateText(String sourceText) {
        if (null == translateTask) {
            translateTask = new GoogleTranslator();
            translateTask.setListener(new GoogleTranslator.TranslateCallback() {
                @Override
                public void onTranslateStart() {
                    Resources res = BaseApplication.getApplication().getResources();
                    String translatingMessage = res.getString(R.string.meitu_embellish__translating);
                    showTranslating(true, translatingMessage);
                }

                @Override
                public void onTranslateResult(boolean success, String result) {
                    // On success the translated patch, if any, gets the result; on failure a
                    // network toast is shown. Both paths then hide the status.
                    if (success) {
                        TextPatch translatedPatch = getTranslatedTextPatch();
                        if (null != translatedPatch) {
                            translatedPatch.setText(result);
                            PatchView translatedPatchView = getTranslatedTextPatchView();
                            if (null != translatedPatchView) {
                                translatedPatchView.invalidate();
                            }
                        }
                    } else {
                        ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.meitu_embellish__bad_network));
                    }
                    showTranslating(false, null);
                }

                @Override
                public void onTranslateCancel() {
                    Debug.d(TAG, "onCancel");
                    showTranslating(false, null);
                }
            });
        }
        translateTask.setSourceText(sourceText);
        translateTask.translate();
    }

    public boolean isTranslating() {
        return translateTask != null && translateTask.isTranslating();
    }

    /**
     * Releases the task but keeps the field, so isTranslating still asks the released instance.
     */
    public void cancelTranslation() {
        if (translateTask != null) {
            translateTask.release();
        }
    }

    /**
     * Assumes this view sits two levels below a PatchedWorldView; it needs a parent, since
     * getParent() is dereferenced.
     */
    private PatchedWorld getPatchedWorld() {
        return getParent().getParent() instanceof PatchedWorldView ? ((PatchedWorldView) getParent().getParent()).world : null;
    }

    /**
     * Returns the first TRANSLATED_TEXT patch in layer order, or null when there is no world or no
     * such patch.
     */
    private TextPatch getTranslatedTextPatch() {
        PatchedWorld worldView = getPatchedWorld();
        if (null != worldView) {
            LinkedList<VisualPatch> visualPatches = worldView.getLayeredPatches();
            if (visualPatches != null && !visualPatches.isEmpty()) {
                for (VisualPatch p : visualPatches) {
                    if (p instanceof TextPatch && ((TextPatch) p).getTextType() == TextPatch.TextType.TRANSLATED_TEXT) {
                        return (TextPatch) p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the world's view array in key order and returns the first view whose patch is
     * translated text.
     */
    private PatchView getTranslatedTextPatchView() {
        if (getParent().getParent() instanceof PatchedWorldView) {
            PatchedWorldView worldView = (PatchedWorldView) getParent().getParent();
            SparseArray<PatchView> patchViews = worldView.getPatchViews();
            if (patchViews != null) {
                for (int i = 0; i < patchViews.size(); i++) {
                    PatchView child = patchViews.valueAt(i);
                    VisualPatch p = child.getPatch();
                    if (p instanceof TextPatch && ((TextPatch) p).getTextType() == TextPatch.TextType.TRANSLATED_TEXT) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The parent must be a FrameLayout, since the dialog is attached to it through a cast.
     */
    public void editText() {
        if (!(this.patch instanceof TextPatch)) {
            return;
        }

        final TextPatch textPatch = (TextPatch) this.patch;
        final String text = textPatch.getText();

        final TextEditorDialog dialog = new TextEditorDialog(this.getContext(), text, textPatch.getTextMaxCount());
        dialog.setParentLayout((FrameLayout) this.getParent());
        // 文字为空时，若可能包含位置信息，则根据天气信息以及模板文字自动给出补丁文字
        if (TextUtils.isEmpty(text)) {
            if (textPatch.isTextMayContainsLocationInfo()) {
                WeatherManager manager = new WeatherManager();
                String autoText = textPatch.parseLocationInfoToText(getContext(), manager.getWeather(getContext()));
                if (!TextUtils.isEmpty(autoText)) {
                    dialog.setText(textPatch.getCaseStringIfNeed(autoText));
                } else {
                    dialog.setText(textPatch.getOriginalText());
                }
            } else {
                dialog.setText(textPatch.getOriginalText());
            }
        }

        dialog.show(new TextEditorDialog.EditDialogListener() {
            @Override
            public void onTextConfirmed(String text) {
                Debug.d(TAG, "onFinish");
                // For a translation source, translation starts with the confirmed text before that
                // text is stored on this patch.
                if (textPatch.getTextType() == TextPatch.TextType.TRANSLATE_ORI) {
                    translateText(text);
                }
                textPatch.setText(text);
                PatchView.this.setBackgroundColor(Color.TRANSPARENT);
                // Only non-empty confirmed text marks the patch as edited.
                if (!TextUtils.isEmpty(text)) {
                    textPatch.setHasEdit(true);
                }
                PatchView.this.postInvalidate();
            }

            @Override
            public void onClearClicked() {
                Debug.d(TAG, "onCancel");
                PatchView.this.setBackgroundColor(Color.TRANSPARENT);
                // Clearing empties only the dialog field; the patch keeps its text until it is
                // confirmed or cancelled.
                dialog.setText("");
                PatchView.this.postInvalidate();
            }

            @Override
            public void onTextChanged(String text) {
                Debug.d(TAG, "onTextChange");
                // Other text types show edits live; a translation source changes only on confirm,
                // so no translation starts for each keystroke.
                if (textPatch.getTextType() != TextPatch.TextType.TRANSLATE_ORI) {
                    textPatch.setText(text);
                    PatchView.this.postInvalidate();
                }
            }

            @Override
            public void onCancelled() {
                Debug.d(TAG, "onDismiss");
                PatchView.this.setBackgroundColor(Color.TRANSPARENT);
                // Cancelling puts back the text the dialog opened with, which undoes the live
                // previews.
                textPatch.setText(dialog.getInitialText());
                PatchView.this.postInvalidate();
            }
        });
    }

    /**
     * Keeps the patch's dragging flag in step with the view.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (patch != null) {
            patch.setDragging(dragging);
        }
    }

    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    void setOnCheckedChangeWidgetListener(final CheckedChangeListener listener) {
        this.checkedWidgetListener = listener;
    }

    public void setTouchInteractingIntentionAware(boolean interact) {
        touchInteracting = interact;
    }

    /**
     * Always notifies listeners, through setChecked.
     */
    public void toggleChecked() {
        setChecked(!this.selected);
    }

    public void setChecked(boolean checked) {
        setCheckedInternal(checked, true);
    }

    /**
     * Does nothing when the state is unchanged. With notifyChange false the patch and drawable
     * state still update and the view is invalidated, but no listener is called.
     */
    public void setCheckedInternal(boolean checked, boolean notifyChange) {
        if (this.selected != checked) {
            this.selected = checked;
            if (patch != null) {
                patch.setSelected(selected);
            }
            refreshDrawableState();
            if (!notifying) {
                notifying = true;
                if (notifyChange) {
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(this, this.selected);
                    }
                    if (checkedWidgetListener != null) {
                        checkedWidgetListener.onCheckedChanged(this, this.selected);
                    }
                }
                notifying = false;
                invalidate();
            }
        }
    }

    /**
     * Rebuilds the hit polygon from the current drawables and on-screen matrix on every call; the
     * event coordinates are taken in this view's space.
     */
    public boolean hitTestContent(MotionEvent event) {
        if (patch == null) {
            return false;
        } else {
            buildHitShape();
            return hitTestShape.contains(new PointF(event.getX(), event.getY()));
        }
    }

    /**
     * Misses whenever the patch has no corner or icon drawable to select by.
     */
    public boolean hitTestSelection(MotionEvent event) {
        if (patch == null || !hasOutlineDrawable) {
            return false;
        } else {
            buildSelectionHitShape();
            return selectionHitShape.contains(new PointF(event.getX(), event.getY()));
        }
    }

    /**
     * True during a content gesture or a whole-view drag.
     */
    public boolean isInteracting() {
        return touchingContent || moving;
    }

    /**
     * Called on a delegate view with locked=true and the first pointer id while forwarding, and
     * with false, -1 at session end.
     */
    public void setTouchPointer(boolean locked, int pointerId) {
        this.pointerLocked = locked;
        this.pointerId = pointerId;
    }

    public boolean isTouchOutside() {
        return outsideDelegated;
    }

    /**
     * A null type only reports whether a content session is running; otherwise the event goes to
     * the gesture of that class in the chain, and the result is false when there is no session or
     * no chain.
     */
    public boolean dispatchGesture(MotionEvent event, Class<? extends BaseTransformGesture> type) {
        return type == null ? touchingContent : (touchingContent && touchTranslator != null && touchTracker != null && touchTranslator.dispatchToType(event, touchTracker.getState(), type));
    }

    public boolean isContentTouched() {
        return contentTouched;
    }

    /**
     * The coordinator is told too, so its own ordering can follow the view order.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        if (patchAwareComponent != null) {
            patchAwareComponent.bringPatchToFront(this);
        }
    }

    private void handleContentTouch(MotionEvent event) {
        // During a content drag the tracker follows pointer 0; otherwise it keeps following the
        // pointer it already tracks.
        TouchGestureTracker.TouchState state = touchTracker.handleEvent(event, contentDragStarted ? 0 : touchTracker.getState().getPointerId());
        if (touchTranslator != null && state != null) {
            contentTouched = state.hasMoves();
            // No movement yet means the user is not interacting, which lets the tap-to-select path
            // in onTouchEvent fire at session end.
            if (!contentTouched) {
                touchInteracting = false;
            }
            touchTranslator.setDirections(contentDragStarted, contentDragStarted);
            touchTranslator.handleTouch(event, state);
            invalidate();
        }
    }


    /**
     * Entry for taps detected elsewhere; it toggles selection the same way the detector does.
     */
    public void onSingleTap(MotionEvent event) {
        gestureListener.onSingleTapUp(event);
    }

    /**
     * Transformable content that is not limited to the selected state, or that is selected, takes
     * the gesture path; everything else goes to the detector and the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        if (patch != null && patch.isContentTransformable() &&
                (!patch.isContentTransformableOnlyWhenSelected() || patch.isSelected())) { // 内容可变换
            boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN;
            boolean end = event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            boolean touchEventOutsideContentDelegated = patch.isTouchEventOutsideContentDelegated();
            boolean approveTouch;
            if (down) { // 新的触摸会话开始（进行当前 Event会话 的初始化）
                // A hardware layer is used for the length of a session and software is restored at
                // UP or CANCEL, whatever the constructor chose.
                setLayerType(LAYER_TYPE_HARDWARE, null);

                delegatedView = null;
                // Each session starts with no delegate and a fresh hit test.
                contentHit = hitTestContent(event); // 是否命中当前 控制View

                // 只有被选中且命中选择框时才开始拖动内容
                contentDragStarted = !pointerLocked && hitTestSelection(event) && selected;
                if (contentDragStarted) {
                    // Gestures of a drag pivot around the current on-screen translation.
                    touchTracker.setPivot(onScreenTransform.state.getTranslateX(), onScreenTransform.state.getTranslateY());
                }
                // With no coordinator every touch is approved.
                approveTouch = patchAwareComponent == null || (patchAwareComponent.requestTouch(this, event)); // 询问总控制器是否允许触摸
                // An earlier session still running always intercepts. Otherwise, an approved touch
                // intercepts when it hits the content, starts a drag, or the patch does not
                // delegate outside touches. Example: an approved miss on a delegating patch gives
                // false, so the miss is offered to another view below.
                interceptTouch = touchingContent || (approveTouch && (contentHit || contentDragStarted || !touchEventOutsideContentDelegated));
                if (pointerLocked) { // 锁定手指的触摸状态
                    // A locked view intercepts only a DOWN from the pointer it was handed, or from
                    // any pointer when no id was given.
                    interceptTouch = interceptTouch && (pointerId < 0 || pointerId == event.getPointerId(0));
                }

            } else {
                if (end) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                }
                // Later events need no new approval; interception was settled at DOWN.
                approveTouch = true;
            }
            outsideDelegated = false;
            if (interceptTouch) // 事件被当前视图拦截
            {
                // A delegated tap that hit this content without moving it selects the view at
                // session end.
                if (!touchInteracting && contentHit)
                {
                    if (pointerLocked && end)
                    {
                        setChecked(true);
                    }
                }
                if (gestureDetector != null && !pointerLocked) {
                    gestureDetector.onTouchEvent(event);
                }
                touchingContent = true;
                handleContentTouch(event);
                // touchingContent stays set through handleContentTouch so the chain sees an active
                // session, and is cleared after the last event.
                if (end) {
                    touchingContent = false;
                }
            } else {
                touchingContent = false;
                // Delegation needs an unlocked view, a coordinator, an approved touch and a patch
                // that delegates outside touches.
                if (!pointerLocked && patchAwareComponent != null && approveTouch && touchEventOutsideContentDelegated) {
                    if (delegatedView == null) {
                        // The coordinator is asked only once per session; a found view is raised
                        // so it draws above this one.
                        delegatedView = patchAwareComponent.findOtherTouchTarget(this, event);
                        if (delegatedView != null) {
                            delegatedView.bringToFront();
                        }
                    }
                    if (delegatedView != null) {
                        // While forwarding, the delegate is locked to the first pointer. At UP or
                        // CANCEL it gets the final event, is unlocked and forgotten, and the event
                        // counts as consumed.
                        outsideDelegated = !end;
                        if (end) {
                            delegatedView.dispatchTouchEvent(event);
                            delegatedView.setTouchPointer(false, -1);
                            delegatedView = null;
                        } else {
                            delegatedView.setTouchPointer(true, event.getPointerId(0));
                            delegatedView.dispatchTouchEvent(event);
                        }
                        return consumed;
                    }
                }
                // A DOWN that neither hits nor finds a delegate deselects this view and is left
                // unconsumed for views below.
                if (down) {
                    setChecked(false);
                }
                consumed = false;
            }
        } else { // 内容不可变换
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            if (getParent().getParent() instanceof PatchedWorldView) {
                PatchedWorldView patchedWorldView = (PatchedWorldView) getParent().getParent();
                // In a scrollable world with a selected photo this view is recorded as the touch's
                // owner and returns false, so the event goes back to the parent.
                if (patchedWorldView.isWorldScrollable() && patchedWorldView.hasSelectedPhoto()) {
                    patchedWorldView.setTouchOriginalOwner(this);
                    consumed = false;
                } else {
                    consumed = super.onTouchEvent(event);
                }
            } else {
                consumed = super.onTouchEvent(event);
            }
        }

        return consumed;
    }

    /**
     * Each call replaces the wrapper, and the wrapper is what the framework calls; bindPatch
     * installs one that forwards to nothing.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        clickListener = new PatchClickListener(l);
        super.setOnClickListener(clickListener);
    }

    /**
     * Always installs a PatchTouchListener, even for null, so whole-view dragging cannot be turned
     * off this way.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        super.setOnTouchListener(new PatchTouchListener(l));
    }

    /**
     * Sets a listener on the view's shared animator, so any listener set earlier is replaced; the
     * patch bound is updated when an animation ends.
     */
    @Override
    public ViewPropertyAnimator animate() {
        ViewPropertyAnimator animator = super.animate();
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateBound();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    /**
     * Maps the view's current rect in parent coordinates back into the patch world using limitRect
     * and viewportScale.
     */
    public void updateBound() {
        if (patch != null) {
            patch.updateBoundByMappedBoundInOtherWorld(getVisualBound(), limitRect, viewportScale);
        }
    }

    /**
     * Intersects the view rect with limitRect, maps the overlap into local coordinates and stores
     * it in clipRectF. Example: view (100,100,300,200) and limit (0,0,250,500) overlap in
     * (100,100,250,200), which maps to clip (0,0,150,100); that differs from (0,0,200,100), so the
     * result is false.
     */
    private boolean isWithinViewport() {
        viewMatrix.reset();
        RectF visualRect = getVisualBoundF();
        RectF limitedRect = new RectF();
        limitedRect.setIntersect(visualRect, new RectF(limitRect));
        viewMatrix.setRectToRect(visualRect, viewRectF, Matrix.ScaleToFit.FILL);
        viewMatrix.mapRect(clipRectF, limitedRect);
        return viewRectF.equals(clipRectF);
    }

    private Rect getVisualBound() {
        // getX/getY include translation, so this is the drawn position, with the fractional part
        // cut off.
        visualBoundRect.set((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
        return visualBoundRect;
    }

    private final Rect hitRect = new Rect();

    /**
     * Rect the view would take at x, y with its current size; it reuses hitRect, so each call
     * overwrites the last result.
     */
    private Rect computeRectAt(float x, float y) {
        hitRect.set((int) x, (int) y, (int) x + getWidth(), (int) y + getHeight());
        return hitRect;
    }

    private RectF getVisualBoundF() {
        visualBoundRectF.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        return visualBoundRectF;
    }

    private float[] buildTouchPolygon() {
        // Image patches hit-test against the bounds of their first image drawable that yields
        // bounds; all other patches use the whole drawing rect.
        boolean imageDrawableMode = false;
        if (patch != null && patch instanceof ImagePatch) {
            List<BasePatchDrawable> drawables = patch.getNonBackgroundPatchDrawables();
            if (drawables.size() >= 1) {
                // The drawable count is read before the lock is taken; the loop itself runs under
                // the list lock.
                synchronized (this.patch.getNonBackgroundPatchDrawables()) {
                    for (BasePatchDrawable pd : drawables) {
                        if (!(pd instanceof ImagePatchDrawable)) {
                            continue;
                        }
                        Rect bounds = pd.computeBounds(getWidth(), getHeight());
                        if (bounds != null) {
                            imageDrawableMode = true;
                            drawingRect.set(bounds);
                            break;
                        }
                    }
                }
            }
        }

        if (!imageDrawableMode) // 还原默认提取视图区域的包络形状
        {
            getDrawingRect(drawingRect); // 获取绘制区域的边界
        }

        touchPolygon[0] = drawingRect.left;
        touchPolygon[1] = drawingRect.top;
        touchPolygon[2] = drawingRect.right;
        touchPolygon[3] = drawingRect.top;
        touchPolygon[4] = drawingRect.right;
        touchPolygon[5] = drawingRect.bottom;
        touchPolygon[6] = drawingRect.left;
        touchPolygon[7] = drawingRect.bottom;

        return touchPolygon;
    }

    /**
     * Uses the first corner or icon drawable that yields bounds, grown by 50 px on each side.
     * Example: (10,10,60,60) becomes (-40,-40,110,110). When none yields bounds, the previous
     * selectionRect stays, which is empty at first.
     */
    private float[] buildSelectionPolygon() {
        List<BasePatchDrawable> drawables = patch.getNonBackgroundPatchDrawables();
        if (drawables.size() >= 1) {
            Rect bounds = null;
            for (BasePatchDrawable pd : drawables) {
                if (pd instanceof CornerDrawablePatch || pd instanceof PatchIconDrawable) {
                    bounds = pd.computeBounds(getWidth(), getHeight());
                    if (bounds != null) {
                        selectionRect.set(bounds);
                        selectionRect.inset(-50, -50);
                        break;
                    }
                }
            }
        }

        selectionPolygon[0] = selectionRect.left;
        selectionPolygon[1] = selectionRect.top;
        selectionPolygon[2] = selectionRect.right;
        selectionPolygon[3] = selectionRect.top;
        selectionPolygon[4] = selectionRect.right;
        selectionPolygon[5] = selectionRect.bottom;
        selectionPolygon[6] = selectionRect.left;
        selectionPolygon[7] = selectionRect.bottom;

        return selectionPolygon;
    }

    /**
     * Both polygon builders map the local corners through the on-screen content matrix, so hit
     * tests follow the transformed content. If that matrix is null, the last mapped corners are
     * reused.
     */
    private Polygon buildHitShape() {
        buildTouchPolygon();
        if (patch != null) {
            Matrix m = patch.getContentMatrixOnScreen();
            if (m != null) {
                m.mapPoints(touchPolygonOnScreen, touchPolygon);
            }
        }

        hitTestShape = new Polygon.Builder().addVertex(new PointF(touchPolygonOnScreen[0], touchPolygonOnScreen[1])).addVertex(new PointF(touchPolygonOnScreen[2], touchPolygonOnScreen[3]))
                .addVertex(new PointF(touchPolygonOnScreen[4], touchPolygonOnScreen[5])).addVertex(new PointF(touchPolygonOnScreen[6], touchPolygonOnScreen[7])).close().build();

        return hitTestShape;
    }

    private Polygon buildSelectionHitShape() {
        buildSelectionPolygon();

        if (patch != null) {
            Matrix m = patch.getContentMatrixOnScreen();
            if (m != null) {
                m.mapPoints(selectionPolygonOnScreen, selectionPolygon); // 使用屏幕矩阵
            }
        }

        selectionHitShape = new Polygon.Builder().addVertex(new PointF(selectionPolygonOnScreen[0], selectionPolygonOnScreen[1])).addVertex(new PointF(selectionPolygonOnScreen[2], selectionPolygonOnScreen[3]))
                .addVertex(new PointF(selectionPolygonOnScreen[4], selectionPolygonOnScreen[5])).addVertex(new PointF(selectionPolygonOnScreen[6], selectionPolygonOnScreen[7])).close().build();

        return selectionHitShape;
    }

    /**
     * Routes the invaded state to the patch's indicator drawable; the patch must be set.
     */
    public void indicateInvaded(boolean invaded) {
        patch.indicateInvadedOrNot(invaded);
        invalidate();
    }

    /**
     * Reports the patch's own flag, which is false when no patch is bound.
     */
    @Override
    public boolean isSelected() {
        return patch != null && patch.isSelected();
    }

    /**
     * Rebuilds both matrices from the full view rect, dropping any user scale and rotation.
     */
    public void resetInitialTransform() {
        updateMatrices(false, false);
    }

    public void updateMatrices(boolean preserveScale, boolean preserveRotation) {
        applyMatrices(boundRect, preserveScale, preserveRotation);
    }


    /**
     * Reads the scale and rotation to preserve, resets both content matrices, then centres and
     * fits them to the rect before applying any transform.
     */
    private void applyMatrices(Rect limitedRect, boolean preserveScale, boolean preserveRotation) {
        // Views whose content is not transformable have no transform targets and are left
        // unchanged.
        if (patch == null || onScreenTransform == null) {
            return;
        }

        Matrix screenMatrix = patch.getContentMatrixOnScreen();
        Matrix intrinsicMatrix = patch.getIntrinsicContentMatrix();
        // The current scale and rotation are read before the reset below, since the reset discards
        // them.
        float currentScreenScale = MatrixUtils.getScale(screenMatrix);
        float currentIntrinsicScale = MatrixUtils.getScale(intrinsicMatrix);
        float currentScreenRotation = MatrixUtils.getRotationAngle(screenMatrix);
        float currentIntrinsicRotation = MatrixUtils.getRotationAngle(intrinsicMatrix);
        screenMatrix.reset();
        intrinsicMatrix.reset();

        onScreenTransform.state.centerOn(limitedRect.centerX(), limitedRect.centerY());
        fitMatrixToRect(limitedRect);

        // The initial transform is given relative to the rect: a bias of 0.1 on a 400 px wide rect
        // moves the content 40 px. It is applied in order translate, scale, rotate, and the same
        // rotation goes to both matrices.
        if (patch.hasInitialContentTransform()) {
            float initialScale = patch.getInitialContentScale();
            float translateXBias = patch.getInitialContentTranslationBiasX();
            float translateYBias = patch.getInitialContentTranslationBiasY();

            float translateX = translateXBias * limitedRect.width();
            float translateY = translateYBias * limitedRect.height();
            int rotate = patch.getInitialContentRotate();
            if (translateX != 0 || translateY != 0) {
                translateContent(translateX, translateY);
            }
            if (initialScale != 1) {
                scaleContent(initialScale, initialScale);
            }
            if (rotate != 0) {
                rotateContent(rotate, rotate);
            }
        } else {
            // 尽量维护关键状态
            if (preserveScale) {
                scaleContent(currentScreenScale, currentIntrinsicScale);
            } else {
                // Without preservation the content is enlarged by 1.01.
                scaleContent(1.01f, 1.01f);
            }
            if (preserveRotation) {
                rotateContent(currentScreenRotation, currentIntrinsicRotation);
            }
        }
    }

    /**
     * Public, but it needs a bound patch and both transform targets, which exist only for
     * transformable content.
     */
    public void fitMatrixToRect(Rect target) {
        RectF targetRectF = new RectF(target);
        onScreenTransform.state.fitRect(targetRectF);
        // In fill mode both targets are first scaled by 1.01, then the fit scale is computed.
        // Example: target 400×300 and image 800×400 give max(0.5, 0.75) = 0.75, so the covered
        // size is 600×300, which fills the target.
        if (patch.shouldKeepViewportFilled()) {
            // 视口填充模式
            onScreenTransform.state.scale(1.01f);
            intrinsicTransform.state.scale(1.01f);
            float maxWidth = ((patch instanceof ImagePatch) ? ((ImagePatch) patch).getImageWidth() : patch.getIntrinsicWidth());
            float maxHeight = ((patch instanceof ImagePatch) ? ((ImagePatch) patch).getImageHeight() : patch.getIntrinsicHeight());
            float maxFill = Math.max(target.width() / maxWidth, target.height() / maxHeight);
            float diffX = maxWidth * maxFill;
            float diffY = maxFill * maxHeight;
            targetRectF.inset(-diffX / 2, -diffY / 2);
            onScreenTransform.fitViewport(new TransformTarget.ViewportFitter(target.width(), target.height(), diffX, diffY, 1.01f));
            // Stops the user from shrinking the content below the 1.01 used for filling.
            onScreenTransform.setMinScale(1.01f); // 最小缩放比例
        }

        // 对齐操作
        onScreenTransform.alignTo(intrinsicTransform, 1 / viewportScale);
    }

    /**
     * The intrinsic offset is multiplied by the intrinsic scale. Example: scale 2 and tx 40 move
     * the intrinsic matrix by 80.
     */
    private void translateContent(float tx, float ty) {
        if (onScreenTransform != null) {
            onScreenTransform.translate(tx, ty);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.translate(intrinsicTransform.state.getScale() * tx, intrinsicTransform.state.getScale() * ty);
        }
    }

    /**
     * The first argument goes to the on-screen target and the second to the intrinsic target; they
     * are not x and y factors.
     */
    private void scaleContent(float sx, float sy) {
        if (onScreenTransform != null) {
            onScreenTransform.scale(sx);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.scale(sy);
        }
    }

    /**
     * Same split as scaleContent: on-screen rotation first, intrinsic second.
     */
    private void rotateContent(float rx, float ry) {
        if (onScreenTransform != null) {
            onScreenTransform.rotate(rx);
        }
        if (intrinsicTransform != null) {
            intrinsicTransform.rotate(ry);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored. The matrices are built only on the first real size; later
        // resizes update the rects and keep the current content transform.
        if (w != oldw || h != oldh) {
            if (w != 0 && h != 0) {
                viewRectF.set(0, 0, w, h);
                boundRect.set(0, 0, w, h);
                clipRectF.set(0, 0, w, h);
                if (patch.isContentTransformable() && oldh == 0 && oldw == 0) {
                    // 首次获得尺寸时初始化内容矩阵
                    applyMatrices(boundRect, false, false);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outer save and restore undo the clip, and each drawable also gets its own save and
        // restore, so no drawable's canvas changes reach the next.
        canvas.save();

        if (clipToBounds) {
            canvas.clipRect(clipRectF);
        }

        if (patch != null) {
            // The background drawable must exist; it is drawn first, under all other drawables.
            patch.getBackgroundPatchDrawable().draw(canvas);
            synchronized (patch.getNonBackgroundPatchDrawables()) {
                for (BasePatchDrawable drawable : patch.getNonBackgroundPatchDrawables()) {
                    canvas.save();
                    // 边框-圆点选择 需要Checked状态才可以渲染出来
                    if (drawable instanceof CornerDrawablePatch) {
                        if (selected) {
                            drawable.draw(canvas);
                        }
                    } else {
                        drawable.draw(canvas);
                    }
                    canvas.restore();
                }
            }
        }
        canvas.restore();
    }

    /**
     * Poster photos are named by a fixed prefix and their patch index, formatted in the default
     * locale; any other patch uses the view's hash code.
     */
    public String getName() {
        return patch instanceof PosterPhotoPatch
                ? String.format(Locale.getDefault(), "\u7d22\u5f15 %d", Integer.valueOf(patch.getPatchIndex()))
                : "" + hashCode();
    }

    public interface CheckedChangeListener {

        /**
         * Called after the new state is stored on both the view and the patch.
         */
        void onCheckedChanged(PatchView patchView, boolean isChecked);
    }


    /**
     * Forwards clicks to the wrapped listener when there is one.
     */
    private class PatchClickListener implements OnClickListener {
        final OnClickListener wrappedClickListener;

        PatchClickListener(final OnClickListener l) {

            wrappedClickListener = l;
        }

        @Override
        public void onClick(View v) {
            if (wrappedClickListener != null) {
                wrappedClickListener.onClick(v);
            }
        }
    }

    /**
     * Shared drag scratch. centerPoint holds the patch centre before the latest updateBound and is
     * read by the position filters and pushNeighbours; limitedRange is handed to the patch.
     */
    private int[] offsetArray = new int[2];
    private Rect limitedRange = new Rect();
    private Point centerPoint = new Point();

    // 限定 BoundaryPatch 的移动范围(在相邻的边界 Patch 之间)
    private void limitBoundHorizontally() {
        // When isBoundaryEnabled is false the same steps run vertically, reusing the left/right
        // lists and filters for the neighbours above and below.
        if (patch instanceof BoundaryPatch) {
            clearHorizontalTargets();
            BoundaryPatch bp = (BoundaryPatch) patch;
            Rect bound = bp.getIntrinsicBound();
            if (bp.isBoundaryEnabled()) {
                // Each side keeps a margin of one sixth of the world size. Example: world width
                // 600 gives mini 100; with bound.left 200 and the nearest left neighbour 250 away,
                // left becomes 200 − (250 − 100) = 50.
                int mini = (int) (patch.getWorldWidth() * (1f / 6f));
                // Starts at MAX_VALUE so the first neighbour distance always wins the minimum.
                int remainLeft = Integer.MAX_VALUE;
                int remainRight = Integer.MAX_VALUE;
                boolean hasLeft = patchAwareComponent.collectPatchViews(horizontalLeftViews, leftFilter);
                boolean hasRight = patchAwareComponent.collectPatchViews(horizontalRightViews, rightFilter);
                if (hasLeft) {
                    for (PatchView neighbour : horizontalLeftViews) {
                        int d = patch.distanceX(neighbour.getPatch());
                        remainLeft = (d < remainLeft ? d : remainLeft);
                    }
                } else {
                    remainLeft = patch.distanceToWorldLeft();
                }
                if (hasRight) {
                    for (PatchView neighbour : horizontalRightViews) {
                        int d = patch.distanceX(neighbour.getPatch());
                        remainRight = (d < remainRight ? d : remainRight);
                    }
                } else {
                    remainRight = patch.distanceToWorldRight();
                }
                int left = bound.left - (remainLeft - mini);
                int right = bound.right + (remainRight - mini);
                Debug.d(TAG, "## Left-Right range before:  l: " + bound.left + " top: " + bound.top + " r: " + bound.right + " b: " + bound.bottom + " distance to world left: " + patch.distanceToWorldLeft() + " distance to world right: " + patch.distanceToWorldRight() + " remain left: " + remainLeft + " remain right: " + remainRight + " mini: " + mini + "\n limited left: " + left + " limited right: " + right);
                limitedRange.set(left, bound.top, right, bound.bottom);
                Debug.d(TAG, "## Left-Right range after: " + left + " t: " + bound.top + " r: " + right + " b: " + bound.bottom);
            } else {
                // Vertical case: the margin is a sixth of the world height, and distanceY and the
                // top and bottom world edges stand in for the horizontal values.
                int mini = (int) (patch.getWorldHeight() * (1f / 6f));
                int remainTop = Integer.MAX_VALUE;
                int remainBottom = Integer.MAX_VALUE;
                boolean hasLeft = patchAwareComponent.collectPatchViews(horizontalLeftViews, leftFilter);
                boolean hasRight = patchAwareComponent.collectPatchViews(horizontalRightViews, rightFilter);
                if (hasLeft) {
                    for (PatchView neighbour : horizontalLeftViews) {
                        int d = patch.distanceY(neighbour.getPatch());
                        remainTop = (d < remainTop ? d : remainTop);
                    }
                } else {
                    remainTop = patch.distanceToWorldTop();
                }
                if (hasRight) {
                    for (PatchView neighbour : horizontalRightViews) {
                        int d = patch.distanceY(neighbour.getPatch());
                        remainBottom = (d < remainBottom ? d : remainBottom);
                    }
                } else {
                    remainBottom = patch.distanceToWorldBottom();
                }
                int top = bound.top - (remainTop - mini);
                int bottom = bound.bottom + (remainBottom - mini);
                Debug.d(TAG, "## Top-Bottom range before:  l: " + bound.left + " top: " + bound.top + " r: " + bound.right + " b: " + bound.bottom + " distance to world top: " + patch.distanceToWorldTop() + " distance to world bottom: " + patch.distanceToWorldBottom() + " remain top: " + remainTop + " remain bottom: " + remainBottom + " mini: " + mini + "\n limited top: " + top + " limited bottom: " + bottom);
                limitedRange.set(bound.left, top, bound.right, bottom);
                Debug.d(TAG, "## Top-Bottom range after:  l: " + bound.left + " top: " + top + " r: " + bound.right + " b: " + bottom);
            }
            // The patch stores the range, and the move handler checks candidate bounds against it.
            patch.limitBoundaryInRange(limitedRange);
            clearHorizontalTargets();
        }
    }

    private void clearHorizontalTargets() {
        horizontalLeftViews.clear();
        horizontalRightViews.clear();
    }

    private void clearVerticalTargets() {
        movedViews.clear();
        endViews.clear();
        startViews.clear();
    }

    /**
     * centerPoint was taken just before updateBound, so the offset is the centre shift of this
     * drag step. Example: 300 to 312 gives 12; patches past the old centre then get
     * extendOrCutOnEnd(12, 0) and patches before it get extendOrCutOnStart(−12, 0).
     */
    private void pushNeighbours() {
        if (patch instanceof BoundaryPatch) {
            boolean horizontal = ((BoundaryPatch) patch).isBoundaryEnabled();
            clearVerticalTargets();
            if (horizontal) {
                offsetArray[0] = patch.getCenterPoint().x - centerPoint.x;
                offsetArray[1] = 0;
                // Each list is collected with a position filter together with neighbourFilter.
                boolean hasEndPatches = patchAwareComponent.collectPatchViews(endViews, endXFilter, neighbourFilter);
                boolean hasStartPatches = patchAwareComponent.collectPatchViews(startViews, startXFilter, neighbourFilter);
                if (hasEndPatches) {
                    for (PatchView pv : endViews) {
                        VisualPatch p = pv.getPatch();
                        if (p != null) {
                            p.extendOrCutOnEnd(offsetArray[0], 0);
                            movedViews.add(pv);
                        }
                    }
                }
                if (hasStartPatches) {
                    for (PatchView pv : startViews) {
                        VisualPatch p = pv.getPatch();
                        if (p != null) {
                            p.extendOrCutOnStart(-offsetArray[0], 0);
                            movedViews.add(pv);
                        }
                    }
                }
            } else {
                offsetArray[0] = 0;
                offsetArray[1] = patch.getCenterPoint().y - centerPoint.y;
                boolean hasEndPatches = patchAwareComponent.collectPatchViews(endViews, endYFilter, neighbourFilter);
                boolean hasStartPatches = patchAwareComponent.collectPatchViews(startViews, startYFilter, neighbourFilter);
                if (hasEndPatches) {
                    for (PatchView pv : endViews) {
                        VisualPatch p = pv.getPatch();
                        if (p != null) {
                            p.extendOrCutOnEnd(0, offsetArray[1]);
                            movedViews.add(pv);
                        }
                    }
                }
                if (hasStartPatches) {
                    for (PatchView pv : startViews) {
                        VisualPatch p = pv.getPatch();
                        if (p != null) {
                            p.extendOrCutOnStart(0, -offsetArray[1]);
                            movedViews.add(pv);
                        }
                    }
                }
            }

            // All changed views are relaid out in one call, and only when at least one changed.
            if (!movedViews.isEmpty()) {
                patchAwareComponent.relayoutPatchViews(movedViews.toArray(new PatchView[movedViews.size()]));
            }
            clearVerticalTargets();
        }
    }


    /**
     * Whole-view drag. Returning true consumes the event, and Android then skips onTouchEvent, so
     * the content gesture path does not run for that event.
     */
    private class PatchTouchListener implements OnTouchListener {
        final OnTouchListener wrappedTouchListener;

        PatchTouchListener(final OnTouchListener l) {
            wrappedTouchListener = l;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (patch != null && patch.isMovable()) {
                // Permission is asked at DOWN only; a drag already in progress stays allowed even
                // if the coordinator refuses.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    boolean request = patchAwareComponent == null || (patchAwareComponent.requestTouch(PatchView.this, event));
                    movable = moving || request;
                }
                if (movable) {
                    moving = true;
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            offsetX = view.getX() - event.getRawX();
                            offsetY = view.getY() - event.getRawY();
                            if (patch instanceof BoundaryPatch) {
                                // The boundary range is computed once per drag, from the
                                // neighbours' positions at DOWN.
                                limitBoundHorizontally();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float x = event.getRawX() + offsetX;
                            float y = event.getRawY() + offsetY;
                            if (getParent().getParent() instanceof PatchedWorldView) {
                                PatchedWorld world = ((PatchedWorldView) getParent().getParent()).world;
                                // 越界情况的最终修正
                                if (null != world && !world.allowPatchMoveOutsideRootPatchBound()) {
                                    // Clamps so the whole view stays inside limitRect. Example:
                                    // limit (0,0,1000,800) and width 200 allow x from 0 to 800.
                                    x = Math.min(Math.max(x, limitRect.left), limitRect.right - view.getWidth());
                                    y = Math.min(Math.max(y, limitRect.top), limitRect.bottom - view.getHeight());
                                }
                                // 判断是否开启移动补丁时的磁力吸附功能
                                if (getPatch() != null && getPatch().isAutoMagnetizePatchToSuggestedPosition()) {
                                    // If either axis is within 10 px of the layout position, both
                                    // axes snap back to it. Example: x 105 with left 100 snaps.
                                    if (Math.abs(x - view.getLeft()) <= 10 || Math.abs(y - view.getTop()) <= 10) {
                                        x = view.getLeft();
                                        y = view.getTop();
                                    }
                                }
                            }
                            // 边界补丁只沿一个方向移动，超出限定范围时不移动
                            boolean fixX = false;
                            boolean fixY = false;

                            if (patch instanceof BoundaryPatch) {
                                // A boundary with isBoundaryEnabled moves only along x, otherwise
                                // only along y. The candidate rect keeps the current position on
                                // the fixed axis, is mapped into the world and shrunk by 2 px; if
                                // it leaves the limited range, the free axis is fixed too.
                                fixY = ((BoundaryPatch) patch).isBoundaryEnabled();
                                fixX = !fixY;
                                patch.getBoundByMappedBoundInOtherWorld(computeRectAt(fixX ? getX() : x, fixY ? getY() : y), limitRect, viewportScale, tempRect);
                                tempRect.inset(2, 2);
                                if (fixY) {
                                    fixX = !patch.checkIfBoundInsideLimitedRange(tempRect);
                                } else {
                                    fixY = !patch.checkIfBoundInsideLimitedRange(tempRect);
                                }
                            }

                            // Both axes fixed means the step is blocked and nothing moves.
                            boolean blocked = false;
                            if (!fixX && !fixY) {
                                view.setX(x);
                                view.setY(y);
                            } else if (fixX && fixY) {
                                blocked = true;
                            } else if (fixX) {
                                view.setY(y);
                            } else {
                                view.setX(x);
                            }

                            // isWithinViewport rewrites clipRectF as a side effect; a redraw is
                            // asked for only when the view sticks out of the limit.
                            if (clipToBounds && !blocked && !isWithinViewport()) {
                                view.invalidate();
                            }

                            if (patch != null && !blocked) { // 有效的移动产生
                                // The old centre is stored before updateBound moves the patch,
                                // which is what pushNeighbours and the position filters compare
                                // against.
                                centerPoint.set(patch.getCenterPoint().x, patch.getCenterPoint().y);
                                updateBound();
                                // 推动关联补丁
                                if (patch instanceof BoundaryPatch && patchAwareComponent != null) {
                                    pushNeighbours();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            moving = false;
                            break;
                        default:
                            break;
                    }
                    // Every event of an allowed drag is consumed, including ones with no matching
                    // case.
                    return true;
                }
            }
            // A patch that is not movable, or a refused drag, leaves the event to onTouchEvent.
            return false;
        }
    }
}
