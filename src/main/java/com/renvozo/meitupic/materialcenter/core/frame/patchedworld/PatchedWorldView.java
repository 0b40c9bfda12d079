/*
 * Shows a PatchedWorld as a scrollable canvas. onDraw paints the world drawable, and layoutWorld
 * rebuilds a scaled FrameLayout layer with one PatchView for each patch that is shown as a view;
 * each view's layout rect is kept in patchRects under the same position key as in patchViews.
 * Every touch first passes through dispatchTouchEvent, which records drag coordinates before the
 * ScrollView and the child views see it. In a fixed world, dragging one photo onto another swaps
 * their contents on release. In a vertically scrollable world, a long press shrinks the layer to
 * half scale and enters zoom mode, where a dragged photo trades places with another and the view
 * auto-scrolls near its edges; one checked photo id is tracked, reported and saved across instance
 * state.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.renvozo.res.R;
import com.renvozo.library.uxkit.util.codingUtil.TranslateGesture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the PatchAwareComponent of photo and boundary patch views (see attachPatchView): it
 * decides which PatchView owns a touch, finds other touch targets and relays their relayout and
 * bring-to-front requests.
 */
public class PatchedWorldView extends ScrollView implements PatchAwareComponent {

    /**
     * Told of every check change made through checkPatch or PatchCheckListener, but not of the
     * silent reset that setPatchedWorld performs.
     */
    private OnPatchCheckedListener checkedListener;
    /**
     * PosterPhoto PatchView的选中状态监听器
     */
    private PatchView.CheckedChangeListener checkedChangeListener;
    /**
     * Container for all patch views, the drag ghost and the optional mask; it is recreated by
     * every rebuildPatchViews, and a null value means the view has not been laid out yet, which
     * dispatchTouchEvent uses to skip its own handling.
     */
    private FrameLayout worldLayer;
    private WorldAwareComponent worldAwareComponent;
    /**
     * Holds restored state until layoutWorld has built the patch views, because the saved checked
     * id can only be applied once a view with that id exists.
     */
    private SavedState pendingState;
    /**
     * Half-transparent copy of the dragged photo's bitmap that follows the finger; created lazily
     * by showDragImage and removed by endDrag, restoreAfterScroll or resetDrag.
     */
    private ImageView dragImage;
    private PatchView draggedView;
    private PatchView dropTargetView;
    /**
     * Position in patchViews and patchRects of the photo under the finger at ACTION_DOWN, or -1
     * when the touch began outside every photo.
     */
    private int dragSourceIndex;
    private int dropTargetIndex;
    private boolean zoomMode;
    /**
     * Touch position in world-layer units: the screen y plus the scroll offset, divided by
     * viewScale. For example a touch at y=300 with scrollY=500 and viewScale=0.5 gives
     * worldY=1600.
     */
    private float worldY;
    private float touchY;
    /**
     * Y of the previous touch event; ACTION_MOVE uses it to compute the per-event delta that
     * advances worldY and dragTop.
     */
    private float lastTouchY;
    private float worldX;
    private float touchX;
    /**
     * The four scroll bands below are set by enterZoomMode from the view height and are read by
     * autoScrollRunnable to pick the scroll direction and step.
     */
    private int scrollUpThreshold;
    private int scrollDownThreshold;
    private int scrollUpLimit;
    private int scrollDownLimit;
    /**
     * Top-left position of the drag ghost in world-layer coordinates; it starts at the source
     * rect's corner and moves with the finger (vertical moves divided by viewScale).
     */
    private float dragLeft;
    private float dragTop;
    private float releaseY;      //缩小时手指抬起的y坐标
    private AnimatorSet shrinkAnimator;
    private AnimatorSet expandAnimator;
    private GestureDetector gestureDetector;
    /**
     * Largest scroll offset the auto-scroll may reach, computed at ACTION_DOWN as worldLayer
     * height minus view height.
     */
    private int maxScrollY;
    /**
     * Indexed by patchViews position; layoutPatchView fills it for non-photo views only, and
     * swapLists rewrites the entries when two photos trade places.
     */
    private int[] anchorIndexes; //每个非photo的PatchView对应的anchor地址
    /**
     * Maps an anchor address to the patchViews positions of the non-photo views anchored there;
     * swapLists exchanges the two lists when their photos swap.
     */
    private final SparseArray<List<Integer>> anchorGroups = new SparseArray<List<Integer>>();
    /**
     * Id of the checked PatchView, or -1 (View.NO_ID) when none is checked; photo views get their
     * patch index as id in buildLayers, so findViewById can resolve it.
     */
    private int checkedId = -1;
    /**
     * Re-entry guard for PatchCheckListener while it unchecks the previous view.
     */
    private boolean inCheckChange = false;
    /**
     * PatchView granted the current touch by requestTouch; cleared on every ACTION_UP or
     * ACTION_CANCEL, and used to forward content touches to worldAwareComponent.
     */
    private PatchView touchOwner = null;
    /**
     * Tap target set from outside through setTouchOriginalOwner; consumed by the next single tap
     * in scrollable mode.
     */
    private PatchView touchOriginalOwner = null;
    /**
     * 专门用于处理编辑某些特殊文本patch
     */
    TextPatch.TextPatchPredicate textEditListener;
    /**
     * Dashed overlay views placed over editable text patches; filled by layoutPatchView and
     * replayed by animateTextEdits.
     */
    public final List<ImageView> textEditViews = new ArrayList<ImageView>();

    /**
     * 以Patch在世界中的层级位置为key的PatchView
     */
    private final SparseArray<PatchView> patchViews = new SparseArray<PatchView>();
    /**
     * Layout rect of each patch view in world-layer pixels, stored under the same key as
     * patchViews so that valueAt(i) in both arrays refers to the same patch; drag and swap code
     * moves these rects rather than the patches.
     */
    private SparseArray<RectF> patchRects = new SparseArray<RectF>();
    /**
     * 拖动图像的中心点位置
     */
    private final PointF dragCenter = new PointF();
    /**
     * Height of the world layer captured at ACTION_DOWN; -1 until the first down event.
     */
    private float worldHeight = -1f;

    //点击手势的监听器
    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        // In scrollable mode a tap goes to the externally set original owner once and then clears
        // it; with no owner, or in fixed mode, the tap unchecks the current photo.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //优先给touch目标发tap事件，没有则取消选中
            if (worldScrollable) {
                if (touchOriginalOwner != null) {
                    touchOriginalOwner.onSingleTap(e);
                    touchOriginalOwner = null;
                } else {
                    checkPatch(-1);
                }
            } else {
                //主动取消掉选中的元素
                checkPatch(-1);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
    };

    private boolean animating = false;
    //控制是否支持Photo间的互相交换
    private boolean supportSwapPhoto = true;
    /**
     * -1 means the amount has not been set; this class only stores and returns it.
     */
    private int expressionAmount = -1;
    /**
     * Selects between the two drag models: false gives drag-and-drop content swapping, true gives
     * scrolling with long-press zoom and position swapping.
     */
    private boolean worldScrollable = false;
    private boolean photoPatchConfined = true;  //photoPatch是否限于本识别区域，true代表会限制，反之不会

    /**
     * Current scale of the world layer: 1 normally and 0.5 after the shrink animation ends. Touch
     * deltas are divided by it to convert screen pixels to layer pixels.
     */
    private float viewScale = 1.0f;
    //长按监听器
    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        // Installed only on photo views in scrollable worlds with more than one photo. It returns
        // false only when the press did not start on a photo (no draggedView), so the long press
        // stays unconsumed. At half scale it goes straight to zoom mode; otherwise it starts the
        // shrink animation, which enters zoom mode when it starts.
        @Override
        public boolean onLongClick(View v) {
            boolean recognized = true;
            if (photoAmount > 1) {  //有多个photo的时候，才响应长按事件
                if (draggedView == null) {
                    recognized = false;
                } else {
                    if (viewScale == 0.5f) {  //当处于缩小后的状态的时候长按，进入到拖动模式
                        enterZoomMode();
                    } else {
                        toggleZoom(true);
                    }
                }
            }
            return recognized;
        }
    };
    /**
     * -1 until set; buildLayers reads it to decide whether photo views get a long-press listener
     * (more than one) or are only made clickable (exactly one).
     */
    private int photoAmount = -1;
    /**
     * 是否使用WorldMaskView
     */
    private boolean useWorldMask = false;
    protected WorldMaskView worldMaskView = null;

    public PatchedWorldView(Context context) {
        super(context);
        initView();
    }

    public PatchedWorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PatchedWorldView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initView();
    }

    /**
     * willNotDraw is switched off because a ScrollView normally skips onDraw, and onDraw here
     * paints the world drawable behind the patch views.
     */
    private void initView() {
        setWillNotDraw(false);
        checkedChangeListener = new PatchCheckListener();
        gestureDetector = new GestureDetector(getContext(), tapListener);
    }

    public void setWorldAwareComponent(WorldAwareComponent component) {
        worldAwareComponent = component;
    }

    /**
     * 设置表情贴图的数量
     *
     * @param amount 表情数量
     */
    public void setExpressionAmount(int amount) {
        expressionAmount = amount;
    }

    public int getExpressionAmount() {
        return expressionAmount;
    }

    public int getPhotoAmount() {
        return photoAmount;
    }

    public void setPhotoAmount(int photoAmount) {
        this.photoAmount = photoAmount;
    }

    /**
     * Also invalidates the mask view, since it lives inside worldLayer and would not otherwise
     * redraw when this view does.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (worldMaskView != null) {
            worldMaskView.invalidate();
        }
    }


    /**
     * 设置是否使用WorldMaskView
     *
     * @param useWorldMask true使用worldmaskview
     */
    public void setUseWorldMaskView(boolean useWorldMask) {
        this.useWorldMask = useWorldMask;
    }

    /**
     * 设置新的世界
     *
     * @param newWorld 新的世界地图
     * @return 交换的世界地图
     */
    public PatchedWorld setPatchedWorld(PatchedWorld newWorld) {
        // newDrawable stays null, so clearing the world also clears the drawable.
        PatchedWorld swapped = null;
        PatchedWorldDrawable newDrawable = null;
        // Passing the current world again is a no-op and returns null; otherwise the previous
        // world is returned.
        if (world != newWorld) {
            swapped = world;
            world = newWorld;

            if (world != null) {
                // TextPatch等Patch资源的加载
                world.loadAndChildPatchManagedBitmapAndDrawables(getContext());
            }
            setPatchedWorldDrawable((world != null) ? new PatchedWorldDrawable(newWorld) : newDrawable);
            // Drops the checked id without notifying checkedListener, because ids from the old
            // world no longer apply. The patch views are not rebuilt here; that happens on the
            // next layoutWorld or refresh.
            storeCheckedId(-1, false);
        }
        return swapped;
    }

    public PatchedWorld getPatchedWorld() {
        return world;
    }

    /**
     * Called at the start of every layoutWorld so that a rebuild never inherits a half-finished
     * drag, and so that viewScale returns to 1 before rebuildPatchViews sets it.
     */
    private void resetDragState() {
        dropTargetView = null;
        draggedView = null;
        dropTargetIndex = -1;
        dragSourceIndex = -1;
        lastTouchY = 0.0f;
        touchX = 0.0f;
        worldY = 0.0f;
        worldX = 0.0f;
        animating = false;
        viewScale = 1.0f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            // A change from 0x0 is the first layout, which scrolls to the top; later size changes
            // keep the scroll position.
            boolean init = (oldw == 0) && (oldh == 0);
            refresh(init);
        }
    }

    protected PatchedWorld world;
    protected float worldScale;
    protected final Rect worldBounds = new Rect();
    protected PatchedWorldDrawable drawable;

    /**
     * 计算整体世界的缩放大小
     * 重新计算worldBounds
     */
    public void computeWorldScale() {
        // For fixed and free worlds the scale and bounds come from fitting the root patch into the
        // view size. For vertical worlds they come from the root's intrinsic width, the view width
        // and the bottom patch. Any other mode leaves worldScale and worldBounds unchanged.
        if (world != null) {
            VisualPatch rootPatch = world.getRootPatch();
            switch(world.getWorldExtendMode()) {
            case PatchedWorld.EXTEND_MODE_FIXED:
            case PatchedWorld.EXTEND_MODE_FREE:
                worldScale = rootPatch.centeredMatchInTargetWorld(getWidth(), getHeight(), worldBounds);
                break;
            case PatchedWorld.EXTEND_MODE_VERTICAL:
                worldScale = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(rootPatch.getIntrinsicWidth(), getWidth(), world.getWorldBottomPatch(), worldBounds);
                break;
            }
        }
    }

    /**
     * 根据当前的新设置{@link #world} 重新计算{@link #worldScale}, {@link #worldBounds}
     *
     * @param scrollToTop true滚动到顶部
     */
    public void refresh(boolean scrollToTop) {
        layoutWorld(1.0f, scrollToTop);
    }

    /**
     * 重新布局PatchView and layout viewport.
     *
     * @param worldScaleX 该viewport中世界地图的缩放比例
     * @param scrollToTop 缩放比例为1时是否滚动到顶部
     */
    public void layoutWorld(float worldScaleX, boolean scrollToTop) {
        // No point in processing stuff if view hasn't been measured yet.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before measurement both sizes are 0; onSizeChanged calls refresh again once a real size
        // arrives.
        if ((viewWidth == 0) || (viewHeight == 0)) {
            return;
        }

        // Order matters: drag state is cleared first, then the scale and bounds are recomputed,
        // because rebuildPatchViews lays out every view from worldBounds and worldScale.
        resetDragState();
        computeWorldScale();
        rebuildPatchViews(worldScaleX);

        if (worldScaleX == 1.0f) {
            //根据是否初始化进行不同的scroll处理
            if (scrollToTop) {
                scrollTo(0, 0);
            }
        }

        // A restored checked id is applied once and then dropped, so later rebuilds keep whatever
        // was checked since.
        if (pendingState != null && pendingState.savedCheckedId >= 0) {
            checkPatch(pendingState.savedCheckedId);
            pendingState = null;
        }
    }

    protected void attachPatchView(PatchView patchView) {
        VisualPatch visualPatch = patchView.getPatch();
        // Only photo and boundary patches receive this view as their PatchAwareComponent, so only
        // they can request touches or ask for relayout.
        if (visualPatch instanceof PosterPhotoPatch || visualPatch instanceof BoundaryPatch) {
            patchView.setPatchAwareComponent(this);
        }
    }

    protected PatchView createPatchView(VisualPatch patch, boolean tileViewBitmap) {
        return new PatchView(getContext(), patch, tileViewBitmap);
    }

    /**
     * 对通过过滤器且带有缩进的Patch恢复缩进，并重新布局其PatchView
     *
     * @param scaling 世界宽度的缩放比例
     * @param filter  过滤器，为null时不过滤
     */
    public void recuperatePatches(float scaling, PatchFilter filter) {
        if (world != null) {
            // All indented patches get the same width. For example a world width of 1000 with
            // scaling 0.8 passes 800 as both arguments.
            int viewWidth = (int) (world.getWorldWidth() * scaling);
            for (int viewID = 0; viewID < patchViews.size(); viewID++) {
                PatchView view = patchViews.valueAt(viewID);
                if (view != null) {
                    VisualPatch patch = view.getPatch();
                    // With no filter every patch passes.
                    boolean checked = true;
                    if (filter != null) {
                        checked = filter.accept(patch);
                    }
                    if (checked && patch != null) {
                        if (patch.hasIndent()) {
                            //所有的镂空需要使用同一个宽度
                            patch.recuperativeInset(viewWidth, viewWidth);
                            layoutPatchView(view);
                        }
                    }
                }
            }
        }
    }

    public SparseArray<PatchView> getPatchViews() {
        return patchViews;
    }

    /**
     * Resolved through findViewById, so it returns null when the checked id does not belong to a
     * PatchView in this hierarchy.
     */
    public PatchView getCheckedPatchView() {
        if (checkedId != View.NO_ID) {
            View checkedPatch = findViewById(checkedId);
            return (checkedPatch instanceof PatchView) ? (PatchView) checkedPatch : null;
        } else {
            return null;
        }
    }

    public int getCheckedId() {
        return checkedId;
    }

    /**
     * removeAllViewsInLayout avoids requesting a layout pass for each removed child. The animators
     * are dropped because they target the old worldLayer and must be rebuilt for the next one.
     */
    protected final void clearViews() {
        removeAllViewsInLayout();
        //移除后，也要释放变量
        worldLayer = null;
        shrinkAnimator = null;
        expandAnimator = null;
        textEditViews.clear();
        patchViews.clear();
        patchRects.clear();
        anchorGroups.clear();
    }

    public void setTextEditOnClickListener(TextPatch.TextPatchPredicate listener) {
        textEditListener = listener;
    }

    /**
     * A fresh animation is loaded for each overlay; fill-after keeps each overlay at the
     * animation's end state.
     */
    public void animateTextEdits() {
        for (ImageView textEditView : textEditViews) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_in);
            animation.setFillAfter(true);
            textEditView.startAnimation(animation);
        }
    }

    /**
     * Maps the patch bounds into view pixels with worldBounds and worldScale and stores the result
     * in patchRects. The view must already be in patchViews and anchorIndexes must be allocated,
     * because the view's position in patchViews indexes both arrays. Returns null and changes
     * nothing when the view has no patch.
     */
    private ViewGroup.MarginLayoutParams layoutPatchView(PatchView view) {
        VisualPatch patch = view.getPatch();

        ViewGroup.MarginLayoutParams m = null;
        if (patch != null) {
            Rect viewBounds = new Rect();
            patch.mapBoundInOtherWorld(worldBounds, worldScale, viewBounds);
            int width = viewBounds.width();
            int height = viewBounds.height();
            m = new FrameLayout.LayoutParams(width, height);
            m.leftMargin = viewBounds.left;
            m.topMargin = viewBounds.top;
            int index = patchViews.indexOfValue(view);
            RectF patchRect = patchRects.valueAt(index);
            patchRect.set(m.leftMargin, m.topMargin,
                          m.leftMargin + m.width, m.topMargin + m.height);
            if (patch instanceof PosterPhotoPatch) {
                // Photos get the patch's bottom margin; every other patch is registered under its
                // anchor address, which swapLists later reads to move anchored views together with
                // their photo.
                m.bottomMargin = patch.getMarginBottom();
            } else {
                int anchorIndex = patch.getAnchorPatchAddress();
                anchorIndexes[index] = anchorIndex;
                List<Integer> anchor = anchorGroups.get(anchorIndex);
                if (anchor == null) {
                    anchor = new ArrayList<Integer>();
                    anchorGroups.put(anchorIndex, anchor);
                }
                anchor.add(index);
            }
            //如果是可编辑文本patch
            if (patch instanceof TextPatch && ((TextPatch) patch).isEditable()) {
                final TextPatch tp = (TextPatch) patch;
                View tagged = view.findViewWithTag("textEditable");
                // The overlay is found by its tag so that a relayout reuses it instead of stacking
                // a second one over the text.
                ImageView textEdit = (tagged instanceof ImageView) ? (ImageView) tagged : new ImageView(getContext());
                textEdit.setOnClickListener(v -> onTextEditClicked(tp, v));
                textEdit.setBackgroundResource(R.drawable.dash_rect);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_in);
                animation.setFillAfter(true);
                textEdit.setAnimation(animation);

                // Vertical text gets an overlay as tall as the patch view; horizontal text gets
                // half the mapped height, centred. For a 200 px tall view that is a 100 px band.
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                             (tp.isVertical()) ? RelativeLayout.LayoutParams.MATCH_PARENT : (viewBounds.height() / 2));
                textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (!textEditViews.contains(textEdit)) {
                    textEditViews.add(textEdit);
                }
                //避免重复添加编辑框
                if (view.findViewWithTag("textEditable") == null){
                    view.addView(textEdit, textViewParams);
                    textEdit.setTag("textEditable");
                } else {
                    textEdit.setLayoutParams(textViewParams);
                }
            }
            // Viewport scale and limits are set before the layout params, so the view knows the
            // world mapping when it is next laid out.
            view.setViewportScaleAndLimit(worldScale, worldBounds);
            view.setLayoutParams(m);
        }
        return m;
    }

    /**
     * The external predicate goes first; only when it is absent or returns false does the
     * PatchView that holds the overlay start editing.
     */
    private void onTextEditClicked(TextPatch patch, View clicked) {
        //外部监听未处理时，交由所属的PatchView处理
        if (textEditListener == null || !textEditListener.test(patch)) {
            ViewParent parent = clicked.getParent();
            if (parent instanceof PatchView) {
                ((PatchView) parent).editText();
            }
        }
    }

    private void rebuildPatchViews(float gestureScale) {
        // Clearing resets every index-based structure, so positions in patchViews, patchRects and
        // anchorIndexes all start from the same build.
        clearViews();
        worldMaskView = null;
        viewScale = gestureScale;
        if (null != world) {
            // The layered list is locked while positions are read, so that a concurrent reorder
            // cannot shift them between the loop and indexOf.
            synchronized (world.getLayeredPatches()) {
                LinkedList<VisualPatch> patches = world.getLayeredPatches();
                for (VisualPatch patch : patches) {
                    // Keys are positions in the layered list, so patches without a view leave gaps
                    // in the keys. Views tile their bitmap only in vertically extending worlds.
                    if (patch.representWithViewWhenVisualize()) {
                        int position = patches.indexOf(patch);
                        PatchView view = createPatchView(patch, world.getWorldExtendMode() == PatchedWorld.EXTEND_MODE_VERTICAL);
                        patchViews.put(position, view);
                        patchRects.put(position, new RectF());
                    }
                }
            }
            buildLayers(gestureScale);
            // The layout request is posted rather than made directly, so it runs after the current
            // traversal that may have triggered this rebuild.
            post(RequestLayoutRunnable.create(this));

            if (worldScrollable) {
                postDelayed(RefreshRunnable.create(this), 50L);
            }
        }
    }

    private void buildLayers(float scale) {

        worldLayer = new FrameLayout(getContext());//workspace
        // The pivot is the horizontal centre and the last drag centre, so a rebuild at a gesture
        // scale shrinks around the spot the user was dragging.
        worldLayer.setPivotX(getWidth() / 2);
        worldLayer.setPivotY(dragCenter.y);
        worldLayer.setScaleX(scale);
        worldLayer.setScaleY(scale);
        addView(worldLayer);

        // Sized by the number of patch views, which is fewer than the largest key whenever some
        // patches have no view; it is indexed by position, not by key.
        anchorIndexes = new int[patchViews.size()];
        for (int viewID = 0; viewID < patchViews.size(); viewID++) {
            PatchView view = patchViews.valueAt(viewID);
            if (view != null) {
                if (view.getPatch() instanceof PosterPhotoPatch) {
                    // Only scrollable worlds react to long presses: several photos can be
                    // reordered this way, while a lone photo is just clickable.
                    if (worldScrollable) {
                        if (photoAmount > 1) {
                            view.setOnLongClickListener(longClickListener);
                        } else if (photoAmount == 1) {
                            view.setClickable(true);
                        }
                    }
                }

                // Views are added in patchViews order, so a view's child index in worldLayer
                // equals its position in patchViews until the drag ghost or mask is added after
                // them.
                ViewGroup.MarginLayoutParams m = layoutPatchView(view);
                if (m != null) {
                    worldLayer.addView(view, m);
                } else {
                    worldLayer.addView(view);
                }
                if (view.getPatch() instanceof PosterPhotoPatch) {
                    // An id set earlier is kept; otherwise the patch index becomes the id that
                    // checkPatch and the saved state refer to.
                    if (view.getId() == View.NO_ID) {
                        view.setId(view.getPatch().getPatchIndex());
                    }
                    view.setOnCheckedChangeWidgetListener(checkedChangeListener);
                }
                attachPatchView(view);
            }
        }
        //如果使用带有MaskView的模式
        if (useWorldMask) {
            worldMaskView = new WorldMaskView(getContext());
            worldMaskView.setPatchedWorld(world);
            worldMaskView.setPatchedWorldMaskDrawable(new WorldMaskDrawable(world));
            // The mask covers exactly the world bounds and is added last, so it draws above every
            // patch view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(worldBounds.width(), worldBounds.height());
            params.leftMargin = worldBounds.left;
            params.topMargin = worldBounds.top;
            worldLayer.addView(worldMaskView, params);
        }
    }

    /**
     * Both render methods return null when no drawable has been set.
     */
    public Bitmap renderBitmap(float scale) {
        Bitmap bitmap = null;

        if (drawable != null) {
            bitmap = drawable.renderScaledBitmap(scale);
        }

        return bitmap;
    }

    public Bitmap renderBitmapSized(int desiredWidth, int desiredHeight) {
        Bitmap bitmap = null;

        if (drawable != null) {
            bitmap = drawable.renderBitmap(desiredWidth, desiredHeight);
        }

        return bitmap;
    }


    public void setPatchedWorldDrawable(PatchedWorldDrawable patchedWorldDrawable) {
        if (drawable != patchedWorldDrawable) {
            drawable = patchedWorldDrawable;
        }
    }

    public PatchedWorldDrawable getPatchedWorldDrawable() {
        return drawable;
    }

    /**
     * The world drawable is painted after the ScrollView's own drawing and before the children, so
     * the patch views appear on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawable != null) {
            drawable.drawWorld(canvas, false);
        }
    }

    /**
     * 遍历自身的PatchView，拿到正在交互的那个
     */
    private PatchView getPatchViewConsumingTouch() {
        PatchView patchView = null;
        for (int i = 0; i < patchViews.size(); ++i) {
            PatchView v = patchViews.valueAt(i);
            if (v.isInteracting()) {
                patchView = v;
                break;
            }
        }
        return patchView;
    }

    /**
     * 查找可以处理该平移手势的PatchView
     *
     * @param e 触摸事件
     */
    private PatchView findPatchViewAt(MotionEvent e) {
        PatchView focusedPatch = null;
        for (int i = 0; i < patchViews.size(); ++i) {
            final PatchView v = patchViews.valueAt(i);
            if (v != null && v.dispatchGesture(e, TranslateGesture.class)) {
                focusedPatch = v;
                break;
            }
        }
        return focusedPatch;
    }

    /**
     * 检查是否存在有选中了的Photo，有则该View的onInterceptTouchEvent()不拦截事件
     *
     * @return 是否存在选中的Photo
     */
    public boolean hasSelectedPhoto() {
        boolean hasSelectedPhoto = false;
        for (int i = 0; i < patchViews.size(); i++) {
            final PatchView v = patchViews.valueAt(i);
            if (v.getPatch() instanceof PosterPhotoPatch && v.isSelected()) {
                hasSelectedPhoto = true;
                break;
            }
        }
        return hasSelectedPhoto;
    }

    //PatchAwareComponent Begins------------------------------------------------
    /**
     * 维护{@link #touchOwner} 合法性：已有其他PatchView正在交互时拒绝
     */
    @Override
    public synchronized boolean requestTouch(PatchView me, MotionEvent event) {
        final PatchView currentOwner = getPatchViewConsumingTouch();
        boolean agreed = false;
        if (currentOwner != null && currentOwner != me) {
            agreed = false;
        } else {
            touchOwner = me;
            agreed = true;
        }
        return agreed;
    }

    /**
     * 查找除me外，事件落在其内容上的PosterPhoto PatchView
     */
    @Override
    public synchronized PatchView findOtherTouchTarget(PatchView me, MotionEvent e) {
        PatchView anotherToBeFocused = null;
        for (int i = 0; i < patchViews.size(); ++i) {
            PatchView v = patchViews.valueAt(i);
            if (v.getPatch() instanceof PosterPhotoPatch && (v != me)
                    && !v.isTouchOutside() && v.hitTestContent(e)) {
                anotherToBeFocused = v;
                break;
            }
        }
        return anotherToBeFocused;
    }

    @Override
    public void bringPatchToFront(PatchView currentPatchView) {
        if (world != null) {
            world.bringLayeredPatchToFront(currentPatchView.getPatch());
        }
    }

    @Override
    public boolean collectPatchViews(List<PatchView> patchViews, PatchFilter... filters) {
        boolean hasPatch = false;
        for (int i = 0; i < this.patchViews.size(); ++i) {
            PatchView view = this.patchViews.valueAt(i);
            VisualPatch patch = view.getPatch();
            boolean ok = true;
            for (PatchFilter patchFilter : filters) {
                if (!patchFilter.accept(patch)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                patchViews.add(view);
                hasPatch = true;
            }
        }
        return hasPatch;
    }

    @Override
    public void relayoutPatchViews(PatchView... patchViews) {
        if (patchViews != null) {
            for (PatchView patchView : patchViews) {
                layoutPatchView(patchView);
            }
        }
        invalidate();
    }
    //PatchAwareComponent Ends--------------------------------------------------

    /**
     * 查找(x, y)处最上层的Photo
     *
     * @param x
     * @param y
     * @return 该Photo在worldLayer中的索引，没有则返回-1
     */
    private int findDropIndex(float x, float y) {
        int frontChildIndex = -1;
        int candidateIndex = -1;
        if (worldLayer == null || patchViews.size() == 0) {
            return frontChildIndex;
        }

        for (int i = 0; i < patchViews.size(); i++) {
            if (patchViews.valueAt(i).getPatch() instanceof PosterPhotoPatch) {
                RectF rf = patchRects.valueAt(i);
                boolean pass = false;
                //首先比较点是否位于patch范围内
                if (worldScrollable) {
                    //可滚动时只比较y轴
                    if (y > rf.top && y < rf.bottom) {
                        pass = true;
                    }
                } else {
                    if (x > rf.left && x < rf.right && y > rf.top && y < rf.bottom) {
                        pass = true;
                    }
                }
                if (pass) {
                    //取最上层的PatchView
                    int index = worldLayer.indexOfChild(patchViews.valueAt(i));
                    if (candidateIndex == -1) {
                        frontChildIndex = index;
                        candidateIndex = i;
                    } else if (frontChildIndex < index) {
                        frontChildIndex = index;
                        candidateIndex = i;
                    }
                }
            }
        }
        return frontChildIndex;
    }

    /**
     * Treats index as a position in patchViews; -1 gives null.
     */
    public PatchView getPatchView(int index) {
        if (index == -1) {
            return null;
        } else {
            final int patchViewId = patchViews.keyAt(index);
            return patchViews.get(patchViewId);
        }
    }

    /**
     * patchIndex是PatchView对应的Patch的ID标识
     *
     * @param patchIndex 当前Patch的id标识值
     * @return 对应的PatchView，没有则返回null
     */
    public PatchView findPatchViewByIndex(int patchIndex) {
        PatchView photo = null;
        for (int i = 0; i < patchViews.size(); ++i) {
            PatchView patchView = patchViews.valueAt(i);
            VisualPatch patch = patchView.getPatch();
            if ((patch instanceof PosterPhotoPatch)
                    && ((PosterPhotoPatch) patch).getPatchIndex() == patchIndex) {
                photo = patchView;
                break;
            }
        }
        return photo;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isDispatched = false;
        // Before the first layout there is no layer, so events go straight to the ScrollView.
        if (worldLayer == null) {
            isDispatched = super.dispatchTouchEvent(event);
        } else {
            boolean isDown = (event.getActionMasked() == MotionEvent.ACTION_DOWN);
            boolean isFocused = (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getActionMasked() == MotionEvent.ACTION_UP);
            // Touch ownership ends with every gesture. In scrollable mode this also re-enables
            // both scroll directions, starts the expand animation and posts a ViewUpdater after 50
            // ms.
            if (isFocused) {
                touchOwner = null;
                //释放之后重置滚动的标志位
                if (worldScrollable) {
                    scrollUpAllowed = true;
                    scrollDownAllowed = true;

                    //恢复缩放
                    exitZoomMode();
                    postDelayed(ViewUpdater.create(this), 50L);
                }
            }
            // Down events are always tracked so that a drag can start; later events are tracked
            // only when the world scrolls or when swapping is on and some photo view accepts the
            // event as a translate gesture.
            final boolean supportTouchEvents = (isDown || worldScrollable || (supportSwapPhoto && findPatchViewAt(event) != null));
            //需要拖动修改位置或者可滚动
            // supportSwapPhoto 过滤出真正需要进行水平方向拖动的事件，findPatchViewAt()过滤出是否触点位于PhotoPatch内
            if (supportTouchEvents) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    //因为我们是通过增减world layer里面的图片实现的，所以这里我们做个验证，避免崩溃
                    if (worldLayer.getChildCount() != 0) {
                        touchX = event.getX();
                        lastTouchY = event.getY();
                        worldX = touchX;
                        // Converts the screen y to layer pixels, and captures the layer height and
                        // the largest scroll offset for the auto-scroll.
                        worldY = (lastTouchY + getScrollY()) / viewScale;
                        worldHeight = worldLayer.getHeight();
                        maxScrollY = (int) (worldHeight - getHeight());
                        //检索正在拖动的这个view dragImage的初始位置
                        if (photoPatchConfined) {
                            dragSourceIndex = findDropIndex(worldX, worldY);
                            if (dragSourceIndex != -1) {
                                draggedView = getPatchView(dragSourceIndex);
                                RectF dragRect = patchRects.valueAt(dragSourceIndex);
                                if (dragRect != null) {
                                    dragLeft = dragRect.left;
                                    dragTop = dragRect.top;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing while the shrink animation still runs cancels it and leaves zoom
                    // mode at once.
                    if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
                        shrinkAnimator.cancel();
                        exitZoomMode();
                        endTouchGesture();
                    }
                    // In fixed mode a release completes the drag: swap the contents if the finger
                    // is over another photo, clear the highlight, then remove the ghost.
                    if (!worldScrollable && photoPatchConfined) {
                        onDragEnd();
                        if (dropTargetView != null) {
                            dropTargetView.indicateInvaded(false);
                        }
                        cancelDrag();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getX();
                    touchY = event.getY();
                    // Horizontal moves are not scaled because the fixed-mode drag runs at
                    // viewScale 1, while vertical moves are divided by viewScale to stay in layer
                    // pixels.
                    float diffX = newX - touchX; //dx
                    float diffY = touchY - lastTouchY; //dy
                    touchX = newX;
                    lastTouchY = touchY;
                    worldX += diffX;
                    worldY += diffY / viewScale;
                    dragLeft += diffX;
                    dragTop += diffY / viewScale;
                    // The ghost is created invisible and only shown by updateDropTarget once the
                    // finger leaves the source photo.
                    if (!worldScrollable && photoPatchConfined && (draggedView != null)) {
                        showDragImage(false);
                        updateDragImagePosition();
                        updateDropTarget();
                    }
                    break;
                }
            } else {
                //暂时不支持拖动 全部取消掉
                if (dropTargetView != null) {
                    dropTargetView.indicateInvaded(false);
                }
                if (dragImage != null) {
                    cancelDrag();
                }
            }

            // Touches on a view's content are reported to the outer component before the children
            // get the event.
            if (worldAwareComponent != null && touchOwner != null && touchOwner.isContentTouched()) {
                worldAwareComponent.onPatchTouched(touchOwner, event);
            }
            isDispatched = super.dispatchTouchEvent(event);
        }
        return isDispatched;
    }

    /**
     * 有选中的Photo或者不可滚动时不拦截；
     * 可以滚动时，处于zoomMode则拦截，否则交由ScrollView判断
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!hasSelectedPhoto() && worldScrollable) {
            return (zoomMode || super.onInterceptTouchEvent(event));
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        if (gestureDetector != null) {
            // The detector sees every event, including those that reach this method after
            // interception in zoom mode, so taps are detected in both modes.
            gestureDetector.onTouchEvent(event);
        }
        if (zoomMode) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release y is recorded first, because endTouchGesture uses it to choose the
                // new scroll position.
                releaseY = event.getY();
                endTouchGesture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomMode) {
                    onDragUpdate();
                }
                break;
            }
        } else {
            //初始化交互失败之后，反初始化本次事件
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
                // When zoom mode was never entered, the drag state started by the down event is
                // dropped on release.
                resetDrag();
            }
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * showAtOnce is true when zoom mode begins and false during fixed-mode moves, where
     * updateDropTarget reveals the ghost only after it leaves the source photo. The dragged view
     * must be a photo, since its patch is cast to ImagePatch for the bitmap.
     */
    private void showDragImage(boolean showAtOnce) {
        if (dragImage == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(draggedView.getWidth(), draggedView.getHeight());
            dragImage = new ImageView(getContext());

            worldLayer.addView(dragImage, params);
            dragImage.setVisibility(showAtOnce ? View.VISIBLE : View.INVISIBLE);
        }
        dragImage.setAlpha(0.5f);
        dragImage.setImageBitmap(((ImagePatch) (draggedView.getPatch())).getImage());
        dragImage.setX(dragLeft);
        dragImage.setY(dragTop);
        // dragCenter becomes the layer pivot on the next rebuild.
        dragCenter.set(dragImage.getX() + dragImage.getWidth() / 2,
                dragImage.getY() + dragImage.getHeight() / 2);
    }

    private void updateDragImagePosition() {
        if (dragImage != null) {
            dragImage.setX(dragLeft);
            dragImage.setY(dragTop);

            dragCenter.set(dragImage.getX() + dragImage.getWidth() / 2,
                    dragImage.getY() + dragImage.getHeight() / 2);

        }
    }

    /**
     * A target different from the source, including no photo at all (-1), hides the real view,
     * shows the ghost and highlights the new target while clearing the old highlight. Hovering
     * back over the source clears the previous highlight.
     */
    private void updateDropTarget() {
        final PatchView lastPatch = dropTargetView;
        dropTargetIndex = findDropIndex(worldX, worldY);
        if (dropTargetIndex != dragSourceIndex) {
            dragImage.setVisibility(VISIBLE);
            draggedView.setVisibility(INVISIBLE);
            draggedView.setDragging(true);
            dropTargetView = getPatchView(dropTargetIndex);
            if (null != dropTargetView) {
                dropTargetView.indicateInvaded(true); //indicate difference view
            }
            //取消上一个view的标志位
            if (lastPatch != dropTargetView && lastPatch != null) {
                lastPatch.indicateInvaded(false);
            }
            if (null != worldMaskView) {
                worldMaskView.invalidate();
            }
        } else {
            if (lastPatch != null) {
                lastPatch.indicateInvaded(false);
                if (null != worldMaskView) {
                    worldMaskView.invalidate();
                }
            }
        }
    }

    /**
     * Runs on each move in zoom mode and on each auto-scroll tick; the 15 ms repost keeps the
     * auto-scroll loop running for as long as the finger stays in an edge band.
     */
    private void onDragUpdate() {
        updateDragImagePosition();
        swapDraggedViews();
        if (worldScrollable) {
            handler.postDelayed(autoScrollRunnable, 15L);
        }
    }

    private void onDragEnd() {
        updateDragImagePosition();
        swapPatches();
    }

    /**
     * Contents are swapped only when both the source and the target are photos and they differ.
     * After the swap both views drop their transforms and the check is cleared, because the
     * checked view now shows another image.
     */
    private void swapPatches() {
        //交换两个Photo的内容
        dropTargetIndex = findDropIndex(worldX, worldY);
        if (dropTargetIndex != dragSourceIndex && dragSourceIndex != -1 && dropTargetIndex != -1
                && draggedView != null) {
            PatchView dropPatch = getPatchView(dropTargetIndex);
            if (dropPatch != null) {
                PosterPhotoPatch draggedPatch = (PosterPhotoPatch) draggedView.getPatch();
                PosterPhotoPatch dropTargetPatch = (PosterPhotoPatch) dropPatch.getPatch();
                draggedPatch.swapExchangeable(dropTargetPatch);

                draggedView.resetInitialTransform();
                dropPatch.resetInitialTransform();
                clearChecked();
                invalidate();
            }
        } else {
            // When nothing is swapped, a highlight left on the photo under the finger is cleared.
            PatchView dropPatch = getPatchView(dropTargetIndex);
            if (dropPatch != null) {
                dropPatch.indicateInvaded(false);
                dropPatch.invalidate();
            }
        }
    }

    /**
     * Cancel the drag actions.
     */
    private void cancelDrag() {
        endDrag();
    }

    /**
     * 交互结束时重置滚动与拖动状态
     */
    final void endTouchGesture() {
        scrollUpAllowed = true;
        scrollDownAllowed = true;
        handler.removeCallbacks(autoScrollRunnable);
        restoreAfterScroll();
        zoomMode = false;
    }

    /**
     * Nothing happens without a dragged photo. For a 1200 px tall view the bands are: large upward
     * steps above y=240, small upward steps above y=400, small downward steps below y=800 and
     * large downward steps below y=960.
     */
    private void enterZoomMode() {
        if (draggedView != null) {
            zoomMode = true;
            int height = getHeight();
            scrollUpThreshold = height / 3;
            scrollDownThreshold = height / 3 * 2;
            scrollUpLimit = height / 5;
            scrollDownLimit = height / 5 * 4;
            // Swap drawing content.
            draggedView.setVisibility(INVISIBLE);
            showDragImage(true);
        }
    }

    private void toggleZoom(boolean zoomDirectly) {
        // Zooming only begins with a shrink animation when the layer is not yet at half scale or
        // an animation is running; at a settled 0.5 it can only enter zoom mode directly.
        boolean toZoom = (viewScale != 0.5f || animating);
        if (!toZoom) {
            //是否立刻zoom
            if (zoomDirectly) {
                enterZoomMode();
            }
            return;
        }

        // The shrink pivots on the touch position in layer pixels, so the point under the finger
        // stays close to it while shrinking.
        worldLayer.setPivotX(getWidth() / 2);
        worldLayer.setPivotY(worldY);
        if (!zoomDirectly) {
            // Without an immediate zoom, the view first scrolls down by a quarter of its height
            // before shrinking.
            scrollTo(0, getHeight() / 4);
        }
        // The animator is built once per worldLayer; clearViews drops it, so a new layer gets a
        // new animator, and the zoomDirectly captured by its listener is the one from that first
        // call.
        if (shrinkAnimator == null) {
            shrinkAnimator = new AnimatorSet();
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.5f).setDuration(500);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(worldLayer, "scaleY", 0.5f).setDuration(500);
            shrinkAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (zoomDirectly) {
                        enterZoomMode();
                    }
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // viewScale reaches 0.5 only when the animation ends, so touch deltas are
                    // converted at the old scale while it runs.
                    viewScale = 0.5f;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            shrinkAnimator.playTogether(xAnimator, yAnimator);
        }
        shrinkAnimator.start();

        if (worldAwareComponent != null) {
            worldAwareComponent.onPatchedWorldTouched(this);
        }
    }

    private boolean scrollUpAllowed = true;
    private boolean scrollDownAllowed = true;
    private final Handler handler = new Handler();
    /**
     * Each tick picks a step from touchY: 40 px inside the outer edge bands, 10 px between the
     * bands, 0 in the middle, and scrolls by it while shifting worldY and dragTop by
     * step/viewScale. At scale 0.5 a 40 px scroll moves the drag point by 80 layer pixels. It ends
     * when the step is 0, because onDragUpdate does not post again.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        int smallStep = 10;
        int largeStep = 40;
        int delta = 0;

        @Override
        public void run() {
            // Removing pending ticks first keeps at most one tick queued, since onDragUpdate posts
            // another.
            handler.removeCallbacks(autoScrollRunnable);
            //当前世界的高度
            if (worldY < 0) {
                scrollUpAllowed = false;
            } else if (worldY > worldHeight) {
                scrollDownAllowed = false;
            }
            if (touchY < scrollUpThreshold && worldY > 0 && scrollUpAllowed && getScrollY()>0) {
                scrollDownAllowed = true;
                if (touchY < scrollUpLimit) {
                    delta = -largeStep;
                } else {
                    delta = -smallStep;
                }
            } else if (touchY > scrollDownThreshold && worldY < worldHeight && scrollDownAllowed && getScrollY()<maxScrollY) {
                scrollUpAllowed = true;
                if (touchY > scrollDownLimit) {
                    delta = largeStep;
                } else {
                    delta = smallStep;
                }
            } else {
                delta = 0;
                handler.removeCallbacks(autoScrollRunnable);
            }
            worldY += delta / viewScale;
            dragTop += delta / viewScale;
            smoothScrollBy(0, delta);
            onDragUpdate();
        }
    };

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        //缩小状态下,不允许超过总高度一半高度的滚动
        if (viewScale != 1f) {
            if (worldLayer == null || (scrollY <= worldLayer.getHeight() / 2)) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * 退出被缩小状态时的动画与逻辑处理
     */
    final void exitZoomMode() {
        // Runs when scaled down or while an animation is running, and reports the click to the
        // outer component each time it starts the expansion.
        if (viewScale != 1f || animating) {
            if (expandAnimator == null) {
                expandAnimator = new AnimatorSet();
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f).setDuration(500);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(worldLayer, "scaleY", 1.0f).setDuration(500);
                expandAnimator.playTogether(xAnimator, yAnimator);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    int expectedHash = -1;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                        //记录当前的worldLayer，结束时只对同一个worldLayer生效
                        expectedHash = worldLayer.hashCode();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if ((worldLayer != null) && (worldLayer.hashCode() == expectedHash)) {
                            viewScale = 1.0f;
                        }
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
            expandAnimator.start();
            if (worldAwareComponent != null) {
                worldAwareComponent.onPatchedWorldClicked(this);
            }
        }
    }

    /**
     * Puts the dragged view back at its source rect, removes the ghost and forgets the drag; it
     * assumes worldLayer exists.
     */
    private void endDrag() {
        if (draggedView != null) {
            draggedView.setVisibility(VISIBLE);
            draggedView.setDragging(false);
            if (dragSourceIndex != -1) {
                draggedView.setX(patchRects.valueAt(dragSourceIndex).left);
                draggedView.setY(patchRects.valueAt(dragSourceIndex).top);
            }
        }
        worldLayer.removeView(dragImage);
        dragImage = null;
        draggedView = null;
        dropTargetView = null;

        //重绘对应的MaskView
        if (null != worldMaskView) {
            worldMaskView.invalidate();
        }
    }

    /**
     * 恢复{@link #draggedView},{@link #dragSourceIndex}等对象状态，zoomMode下恢复滚动位置
     */
    private void restoreAfterScroll() {
        if (draggedView != null) {
            draggedView.setVisibility(VISIBLE);
            draggedView.setDragging(false);
            if (dragSourceIndex != -1) {
                draggedView.setX(patchRects.valueAt(dragSourceIndex).left);
                draggedView.setY(patchRects.valueAt(dragSourceIndex).top);
                draggedView.updateBound();
            }
        }
        worldLayer.removeView(dragImage);
        dragImage = null;
        draggedView = null;
        dropTargetView = null;
        if (zoomMode) {
            worldLayer.setPivotX(getWidth() / 2);
            worldLayer.setPivotY(worldY);
            scrollTo(0, (int) (worldY - releaseY));
        }
    }

    /**
     * Used when a gesture ends without zoom mode; the dragged view stays where it is and is only
     * made visible again.
     */
    private void resetDrag() {
        if (draggedView != null) {
            draggedView.setVisibility(VISIBLE);
            draggedView.setDragging(false);
        }
        worldLayer.removeView(dragImage);
        dragImage = null;
        draggedView = null;
        dropTargetView = null;
    }

    /**
     * 拖动过程中交换被拖动Photo与目标Photo的位置，并变更对应anchor元素的位置。
     * <p>通过{@link #findDropIndex(float, float)}返回的Index检测目标</p>
     */
    private void swapDraggedViews() {
        //位置值的更新
        int result = findDropIndex(worldX, worldY);
        if (result != -1) {
            dropTargetIndex = result;
        }
        if (dropTargetIndex != dragSourceIndex) {
            if (dragSourceIndex == -1 || dropTargetIndex == -1) {
                return;
            }
            PatchView targetView = getPatchView(dropTargetIndex);
            int fromId = dragSourceIndex;
            int toId = dropTargetIndex;
            RectF fromRect = patchRects.valueAt(fromId);
            RectF toRect = patchRects.valueAt(toId);

            if (fromRect == null || toRect == null) {
                return;
            }

            // True when the source starts above the target. The swap happens only once the finger
            // passes the target's height below the source's top (or above the target's top by the
            // source's height), which keeps the pair from flipping back and forth. For a source at
            // top 0 and a 100 px target below it, worldY must reach 100.
            boolean swapDirection = fromRect.top < toRect.top;

            if (swapDirection && worldY < fromRect.top + toRect.height()) {
                return; //do nothing
            }
            if (!swapDirection && worldY > toRect.top + fromRect.height()) {
                return; //do nothing
            }
            // The rects are swapped first, then the anchored views are moved, and only then are
            // both photo views animated to their new rects over 400 ms.
            swapRects(fromId, toId, swapDirection ? 1 : 0);
            swapLists(fromId, toId, swapDirection);

            if (null != targetView) {
                targetView.animate().x(patchRects.valueAt(toId).left).y(patchRects.valueAt(toId).top).setDuration(400);
                dropTargetView = getPatchView(dropTargetIndex);
            }
            if (draggedView != null) {
                draggedView.animate().x(patchRects.valueAt(fromId).left).y(patchRects.valueAt(fromId).top).setDuration(400);
            }

        }
    }

    public void setSupportSwapPatchPhoto(boolean supportSwapPhoto) {
        this.supportSwapPhoto = supportSwapPhoto;
    }

    public void setWorldScrollableOnYAxis(boolean worldScrollable) {
        this.worldScrollable = worldScrollable;
    }

    public boolean isWorldScrollable() {
        return worldScrollable;
    }

    public void setTouchOriginalOwner(PatchView touchOriginalOwner) {
        if (worldLayer != null && worldLayer.indexOfChild(touchOriginalOwner) != -1) {
            this.touchOriginalOwner = touchOriginalOwner;
        }
    }

    public void setPhotoPatchConfined(boolean photoPatchConfined) {
        this.photoPatchConfined = photoPatchConfined;
    }

    /**
     * @param fromId
     * @param toId
     * @param direction 0: 目标在下方；1: 目标在上方；2、3: 水平方向的交换
     */
    private void swapRects(int fromId, int toId, int direction) {
        //位置更新
        RectF fromRect = patchRects.valueAt(fromId);
        RectF toRect = patchRects.valueAt(toId);
        float fromLeft = fromRect.left;
        float fromTop = fromRect.top;
        float fromRight = fromRect.right;
        float fromBottom = fromRect.bottom;
        float toLeft = toRect.left;
        float toTop = toRect.top;
        float toRight = toRect.right;
        float toBottom = toRect.bottom;

        switch (direction) {
        case 0:
            fromRect.set(toLeft, toTop,
                         toLeft + fromRect.width(), toTop + fromRect.height());
            toRect.set(fromLeft, fromBottom - toRect.height(),
                       fromLeft + toRect.width(), fromBottom);
            break;
        case 1:
            fromRect.set(toLeft, toBottom - fromRect.height(),
                         toLeft + fromRect.width(), toBottom);
            toRect.set(fromLeft, fromTop,
                       fromLeft + toRect.width(), fromTop + toRect.height());
            break;
        case 2:
            fromRect.set(toLeft, toTop,
                         toLeft + fromRect.width(), toTop + fromRect.height());
            toRect.set(fromRight - toRect.width(), fromTop,
                       fromRight, fromTop + toRect.height());
            break;
        case 3:
            fromRect.set(toRight - fromRect.width(), toTop,
                         toRight, toTop + fromRect.height());
            toRect.set(fromLeft, fromTop,
                       fromLeft + toRect.width(), fromTop + toRect.height());
            break;
        }

    }

    /**
     * 重排交换的两个元素所关联的anchor元素的位置
     *
     * @param fromId
     * @param toId
     * @param swapDirection
     */
    private void swapLists(int fromId, int toId, boolean swapDirection) {

        PatchView patchView;
        RectF fromRect = patchRects.valueAt(fromId);
        RectF toRect = patchRects.valueAt(toId);
        // For a 200 px source and a 100 px target the gap is 100; when the source starts above the
        // target both gaps are negated, so it becomes -100.
        float heightGap = fromRect.height() - toRect.height();
        float widthWGap = fromRect.width() - toRect.width();
        List<Integer> fromList = anchorGroups.get(fromId);
        List<Integer> toList = anchorGroups.get(toId);
        List<Integer> listLeft, listRight;
        if (fromList != null) {
            for (Integer index : fromList) {
                anchorIndexes[index] = toId;
            }
        }
        if (toList != null) {
            for (Integer index : toList) {
                anchorIndexes[index] = fromId;
            }
        }
        //listLeft同时在y轴上偏移，listRight只在x轴上偏移
        if (swapDirection) {
            widthWGap = -widthWGap;
            listRight = fromList;
            heightGap = -heightGap;
            listLeft = toList;
        } else {
            listRight = toList;
            listLeft = fromList;
        }

        if (listLeft != null) {
            for (Integer index : listLeft) {
                patchView = patchViews.valueAt(index);
                VisualPatch patch = patchView.getPatch();
                if (patch instanceof ImagePatch && ((ImagePatch) patch).isHeadOrFooting()) {
                    continue;
                }
                boolean horizontalAnchor = patch.getAnchorType() == 1 || patch.getAnchorType() == 3;
                RectF rect = patchRects.valueAt(index);
                rect.offset(horizontalAnchor ? widthWGap : 0.0f, heightGap);
                patchView.animate().x(rect.left).y(rect.top).setDuration(400);
            }
        }

        if (listRight != null) {
            for (Integer index : listRight) {
                patchView = patchViews.valueAt(index);
                VisualPatch patch = patchView.getPatch();
                if (patch instanceof ImagePatch && ((ImagePatch) patch).isHeadOrFooting()) {
                    continue;
                }
                boolean horizontalAnchor = patch.getAnchorType() == 1 || patch.getAnchorType() == 3;
                RectF rect = patchRects.valueAt(index);
                rect.offset(horizontalAnchor ? widthWGap : 0.0f, 0.0f);
                patchView.animate().x(rect.left).y(rect.top).setDuration(400);
            }
        }

        anchorGroups.put(fromId, toList);
        anchorGroups.put(toId, fromList);
    }

    /**
     * Only the checked id is saved; the drag and zoom state is rebuilt from scratch on the next
     * layout.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.savedCheckedId = checkedId;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        // The restored id is applied later by layoutWorld, once patch views with matching ids
        // exist.
        pendingState = state;
    }

    public interface OnPatchCheckedListener {
        void onPatchChecked(PatchedWorldView view, int patchID);
    }

    public void checkPatch(int id) {
        checkPatchInternal(id, true);
    }

    /**
     * Unchecking with NO_ID always runs and notifies the listener, even when nothing was checked;
     * checking the id that is already checked does nothing.
     */
    private void checkPatchInternal(int id, boolean fromUser) {
        if (id == View.NO_ID || id != checkedId) {
            if (checkedId != View.NO_ID) {
                setViewChecked(checkedId, false);
            }
            if (id != View.NO_ID) {
                setViewChecked(id, true);
            }
            storeCheckedId(id, fromUser);
            postInvalidateMask();
        }
    }

    private void setCheckedId(int id) {
        storeCheckedId(id, true);
    }

    /**
     * Every change is stored, but the listener hears only about changes marked as coming from the
     * user.
     */
    private void storeCheckedId(int id, boolean fromUser) {
        checkedId = id;
        if (fromUser) {
            if (checkedListener != null) {
                checkedListener.onPatchChecked(this, checkedId);
            }
        }
    }

    /**
     * Ids not found, or found on views that are not PatchViews, are ignored.
     */
    private void setViewChecked(int id, boolean checked) {
        View patchView = findViewById(id);
        if (null != patchView && patchView instanceof PatchView) {
            ((PatchView) patchView).setChecked(checked);
        }
    }

    /**
     * Posted, so it can be called from any thread and the mask redraws on the next frame.
     */
    protected void postInvalidateMask() {
        if (worldMaskView != null) {
            worldMaskView.postInvalidate();
        }
    }

    public void clearChecked() {
        checkPatch(View.NO_ID);
    }

    /**
     * Keeps at most one photo checked: a view reporting a change unchecks the previous one, and
     * its own id becomes checkedId, or NO_ID when it was unchecked. The guard skips callbacks that
     * arrive while the previous view is being unchecked, in case setChecked reports back through
     * this listener.
     */
    private class PatchCheckListener implements PatchView.CheckedChangeListener {
        @Override
        public void onCheckedChanged(PatchView buttonView, boolean isChecked) {
            if (!inCheckChange) {
                inCheckChange = true;
                //默认的UnCheck策略，只允许一个Check存在
                if (checkedId != View.NO_ID) {
                    setViewChecked(checkedId, false);
                }
                inCheckChange = false;
                int patchIndex = buttonView.getId();
                if (!isChecked) {
                    patchIndex = View.NO_ID;
                }
                setCheckedId(patchIndex);
                postInvalidateMask();
            }
        }
    }

    public void setOnCheckedChangeListener(OnPatchCheckedListener listener) {
        checkedListener = listener;
    }

    private static class SavedState extends BaseSavedState {
        int savedCheckedId;

        SavedState(Parcelable savedState) {
            super(savedState);
        }

        SavedState(Parcel in) {
            super(in);
            savedCheckedId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedCheckedId);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
