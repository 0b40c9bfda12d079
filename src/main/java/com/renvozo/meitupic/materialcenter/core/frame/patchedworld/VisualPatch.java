/*
 * Models one rectangular block of a larger world canvas: its boundary, top-left position,
 * intrinsic size, padding, margins, background settings, layered drawables and two content
 * matrices. A patch is built by VisualPatchBuilder, restored from a Parcel, or copied from another
 * patch, and the builder and copy paths start boundary as position plus intrinsic size. Editing
 * methods such as extendOrCutOn*, clipIntrinsicBound, recuperativeInset, moveToPosition and
 * resolvePositionByAnchorOrMargins keep boundary, position and size consistent with one another,
 * whereas setIntrinsicWidth and setIntrinsicHeight change only the size field. Display mapping
 * converts between world coordinates and an on-screen space using a scroll rectangle and a display
 * scale. Background bitmaps are loaded from a file path or from assets and freed by
 * releaseManagedBitmapAndDrawables, which spares the delegated image.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.codingUtil.EssenceConstants;
import com.renvozo.library.uxkit.util.codingUtil.EssenceDigest;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;
import com.renvozo.library.uxkit.util.codingUtil.TransformTarget;
import com.renvozo.library.uxkit.util.codingUtil.WorldMatchUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @title <p>类说明</p>
 * 1. 基础视觉单元，即所谓的“块”<br>
 * 2. 大地图由这样的“块”拼接而成<br>
 * 3. 目前主要面对图片或色块拼接而成的“画框”<br>
 * <p/>
 */

@EssenceEvaluable(
    categories = {"image_hue", "content"},
    primaryCategory = "content")
public class VisualPatch implements Parcelable, Cloneable {
    // Log tag passed to every Debug call in this class, including from the static closeQuietly.
    public static final String TAG = "VisualPatch";

    // Only POSITION_TYPE_RELATIVE makes resolvePositionByAnchorOrMargins do any work; any other
    // value makes it return at once.
    public static final int POSITION_TYPE_ABSOLUTE = 0;//绝对位置，即由指定的x,y值确定
    public static final int POSITION_TYPE_RELATIVE = 1;//相对位置，由锚点或边缘距离确定

    // Each corner constant selects the anchor-patch corner to which anchorOffsetX and
    // anchorOffsetY are added in resolvePositionByAnchorOrMargins.
    public static final int ANCHOR_LEFT_TOP = 0;
    public static final int ANCHOR_RIGHT_TOP = 1;
    public static final int ANCHOR_LEFT_BOTTOM = 2;
    public static final int ANCHOR_RIGHT_BOTTOM = 3;
    // With ANCHOR_MARGINS the patch is placed below the anchor's boundary, using the anchor's
    // bottom margin plus its own top margin, instead of an offset from a corner.
    public static final int ANCHOR_MARGINS = 4;


    // The patch field defaults to TYPE_BACKGROUND_COLOR, but VisualPatchBuilder defaults to
    // TYPE_BACKGROUND_IMAGE, so built patches report IMAGE unless the builder is told otherwise.
    public static final int TYPE_BACKGROUND_COLOR = 0;
    public static final int TYPE_BACKGROUND_IMAGE = 1;
    public static final int TYPE_BACKGROUND_PHOTO = 2;
    // Sentinel for marginLeft: in the non-JSON ANCHOR_MARGINS branch it makes the patch
    // right-align using marginRight.
    private static final int ALIGN_OPPOSITE = -1;

    /**
     * 当patch内容入侵到其他patch内容范围内时显示的指引色
     */
    private static final int INVADED_INDICATE_COLOR = Color.rgb(255, 53, 120);
    /** 委托图片，回收时不会被本patch回收 **/
    private transient WeakReference<Bitmap> delegatedImageRef;
    /**
     * 非背景图层，按添加顺序依次叠加绘制
     */
    private final transient List<BasePatchDrawable> nonBackgroundPatchDrawables;
    /**
     * patch 在所属世界中的内部序号
     */
    protected int patchIndex;
    // The EssenceField categories here must be ones listed in the class-level EssenceEvaluable
    // annotation ("content" or "image_hue").
    @EssenceField(category = "content")
    private int backgroundType = TYPE_BACKGROUND_COLOR;
    @EssenceField(category = "content")
    private int backgroundColor;
    @EssenceField(category = "content")
    private String backgroundTexturePath;
    //启用gauss blur效果的源图表和增益图素材的配置文件保存路径（filepath).
    @EssenceField(category = "image_hue")
    private String backgroundGaussBlurConfigPath;
    // -1 is the default both here and in the builder; the value is written to and read from the
    // Parcel as a long.
    @EssenceField(category = "image_hue")
    private long backgroundFilterMaterialId = -1;
    @EssenceField(category = "content")
    private boolean isBackgroundTiledRepeatXY = false;
    // Parcelled as getPolicyInt() and restored through LayerPolicy.enumOf, so both must map each
    // policy to the same int.
    private LayerPolicy layerPolicy = LayerPolicy.FOLLOW_SEQUENCE;
    /** 拼接到世界坐标系后的位置 */
    public Point position = new Point(0, 0);
    // Replaced by the builder's or source patch's Point in those constructors, so this initial
    // copy only matters to the Parcel path before its own read.
    protected Point suggestedPosition = new Point(position);
    // Scratch rectangle handed out by resolveBoundInOtherWorld; it is overwritten on every call,
    // so callers that keep the result must copy it.
    private transient Rect reusableBoundaryInOther = new Rect();
    /**
     * 包含内容后的块原本宽度和高度
     */
    protected int intrinsicWidth = 0;
    // Width and height of the whole patch, padding included; getContentWidth and getContentHeight
    // subtract the padding from these.
    protected int intrinsicHeight = 0;
    /**
     * patch 属性相关
     */
    protected boolean hasIndent = false;
    // Indices 0 to 3 mean a neighbour on the left, top, right and bottom; recuperativeInset halves
    // the inset on sides marked true.
    protected boolean[] neighborDistribution = new boolean[4];
    /**
     * 原始的边界信息
     */
    protected final Rect boundary;
    // The inset each edge received on the last recuperativeInset call; the next call undoes these
    // before applying new ones.
    protected int lastInsetLeft;
    protected int lastInsetTop;
    protected int lastInsetRight;
    protected int lastInsetBottom;
    /** 用于限制patch边界的范围 */
    protected final Rect limitedBoundaryRange;
    /**
     * patch 内部填充
     */
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * patch 外边距
     */
    protected int marginLeft, marginTop, marginRight, marginBottom;
    private boolean movable = false;
    private boolean saveAccordingToQuality = false;
    // When false, extendOrCutOnStart/End, clipIntrinsicBound and recuperativeInset leave the
    // boundary untouched.
    private boolean boundaryAlterable = true;
    private boolean delegateTouchEventOutsideContent = false;
    private boolean contentTransformableOnlyWhenSelected = false;
    private boolean contentTranslatable = false;
    private boolean contentScalable = false;
    private boolean contentRotatable = false;
    private boolean autoMagnetizePatchToSuggestedPosition = false;
    private boolean activated = false;
    /** patch 边框 */
    private transient BorderDrawable patchOutlineDrawable = null;
    private transient BorderDrawable patchInvadedDrawable = null;
    private boolean drawOutlineWhenSelected = true;
    /** patch 内容背景 */
    private transient BackgroundPatchDrawable backgroundPatchDrawable = new BackgroundPatchDrawable(this);
    private transient AlterableSidesIndicatorDrawable alterableSidesIndicatorDrawable;
    private transient BitmapDrawable backgroundBitmapDrawable;
    protected transient Bitmap backgroundPhoto;
    /** 块的动态属性 */
    private boolean delegateOutlineDraw = false;
    /** 内容绘制的matrix */
    private transient Matrix intrinsicContentMatrix = new Matrix(), contentMatrixOnScreen = new Matrix();
    private boolean hasInitialContentTransform = false;
    private boolean keepViewportFilled = false;
    /** 相对锚类 */
    private int anchorPatchAddress = Integer.MIN_VALUE;//相对父patch表；基准锚patch地址（索引）
    // Set only through setAnchorBottom; it is neither parcelled nor copied by the copy
    // constructor.
    private boolean anchorBottom;
    private int initialContentRotate;
    private float initialContentScale;
    private float initialContentTranslationBiasX;
    private float initialContentTranslationBiasY;
    /**
     * 所属世界的宽高
     */
    private final int worldWidth, worldHeight;
    private final boolean representWithViewWhenVisualize;
    private int positionType = POSITION_TYPE_ABSOLUTE;
    private int anchorType;
    private int anchorOffsetX;
    // Transient UI state; not parcelled or copied, so a restored or copied patch starts unselected
    // and not dragging.
    private transient boolean mIsSelected = false; //是否被选中标志
    private transient boolean mIsDragging = false; //是否正在拖动标志
    private int anchorOffsetY;

    // Reads fields in exactly the order writeToParcel writes them; any change to one must be
    // mirrored in the other. Margins, anchorBottom and drawOutlineWhenSelected are not in the
    // stream and keep their defaults.
    protected VisualPatch(Parcel parcel) {
        nonBackgroundPatchDrawables = new ArrayList<>();

        patchIndex = parcel.readInt();
        backgroundTexturePath = parcel.readString();
        isBackgroundTiledRepeatXY = parcel.readByte() != 0;
        backgroundColor = parcel.readInt();
        backgroundType = parcel.readInt();
        backgroundFilterMaterialId = parcel.readLong();
        backgroundGaussBlurConfigPath = parcel.readString();

        // position and boundary are read as separate objects rather than boundary being rebuilt
        // from position, so they come back exactly as written.
        position = parcel.readParcelable(Point.class.getClassLoader());
        suggestedPosition = parcel.readParcelable(Point.class.getClassLoader());
        boundary = parcel.readParcelable(Rect.class.getClassLoader());
        limitedBoundaryRange = parcel.readParcelable(Rect.class.getClassLoader());

        intrinsicWidth = parcel.readInt();
        intrinsicHeight = parcel.readInt();

        hasIndent = parcel.readByte() != 0;

        // createBooleanArray allocates an array whose length is whatever writeBooleanArray
        // recorded.
        neighborDistribution = parcel.createBooleanArray();

        lastInsetLeft = parcel.readInt();
        lastInsetTop = parcel.readInt();
        lastInsetRight = parcel.readInt();
        lastInsetBottom = parcel.readInt();

        paddingLeft = parcel.readInt();
        paddingTop = parcel.readInt();
        paddingRight = parcel.readInt();
        paddingBottom = parcel.readInt();

        worldWidth = parcel.readInt();
        worldHeight = parcel.readInt();
        representWithViewWhenVisualize = parcel.readByte() != 0;
        movable = parcel.readByte() != 0;
        saveAccordingToQuality = parcel.readByte() != 0;
        boundaryAlterable = parcel.readByte() != 0;
        delegateTouchEventOutsideContent = parcel.readByte() != 0;
        contentTransformableOnlyWhenSelected = parcel.readByte() != 0;
        contentTranslatable = parcel.readByte() != 0;
        contentScalable = parcel.readByte() != 0;
        contentRotatable = parcel.readByte() != 0;

        initialContentRotate = parcel.readInt();
        initialContentScale = parcel.readFloat();
        initialContentTranslationBiasX = parcel.readFloat();
        initialContentTranslationBiasY = parcel.readFloat();
        hasInitialContentTransform = parcel.readByte() != 0;
        autoMagnetizePatchToSuggestedPosition = parcel.readByte() != 0;
        activated = parcel.readByte() != 0;

        anchorPatchAddress = parcel.readInt();
        anchorType = parcel.readInt();
        positionType = parcel.readInt();
        anchorOffsetX = parcel.readInt();
        anchorOffsetY = parcel.readInt();
        keepViewportFilled = parcel.readByte() != 0;
        // Last field in the stream; it must stay last because writeToParcel writes the policy int
        // at the end.
        layerPolicy = LayerPolicy.enumOf(parcel.readInt());
    }

    // Copies every builder setting; transient drawables, bitmaps other than
    // backgroundBitmapDrawable, and the matrices start fresh.
    public VisualPatch(VisualPatchBuilder patchBuilder) {
        nonBackgroundPatchDrawables = new ArrayList<>();

        patchIndex = patchBuilder.patchIndex;
        /** 0. 初始化边界和内部元素尺寸信息 */
        worldWidth = patchBuilder.worldWidth;
        worldHeight = patchBuilder.worldHeight;
        intrinsicWidth = patchBuilder.intrinsicWidth;
        intrinsicHeight = patchBuilder.intrinsicHeight;
        paddingLeft = patchBuilder.paddingLeft;
        paddingTop = patchBuilder.paddingTop;
        paddingRight = patchBuilder.paddingRight;
        paddingBottom = patchBuilder.paddingBottom;

        marginLeft = patchBuilder.marginLeft;
        marginTop = patchBuilder.marginTop;
        marginRight = patchBuilder.marginRight;
        marginBottom = patchBuilder.marginBottom;

        // position, suggestedPosition and neighborDistribution are taken by reference, so a
        // builder reused for several build() calls hands the same Point and array objects to each
        // patch.
        position = patchBuilder.position;
        suggestedPosition = patchBuilder.suggestedPosition;

        representWithViewWhenVisualize = patchBuilder.representWithViewWhenVisualize;
        movable = patchBuilder.movable;
        saveAccordingToQuality = patchBuilder.saveAccordingToQuality;
        boundaryAlterable = patchBuilder.boundaryAlterable;
        delegateTouchEventOutsideContent = patchBuilder.delegateTouchEventOutsideContent;
        contentTransformableOnlyWhenSelected = patchBuilder.contentTransformableOnlyWhenSelected;
        contentTranslatable = patchBuilder.contentTranslatable;
        contentScalable = patchBuilder.contentScalable;
        contentRotatable = patchBuilder.contentRotatable;
        initialContentRotate = patchBuilder.initialContentRotate;
        initialContentScale = patchBuilder.initialContentScale;
        initialContentTranslationBiasX = patchBuilder.initialContentTranslationBiasX;
        initialContentTranslationBiasY = patchBuilder.initialContentTranslationBiasY;
        hasInitialContentTransform = patchBuilder.hasInitialContentTransform;
        keepViewportFilled = patchBuilder.keepViewportFilled;
        autoMagnetizePatchToSuggestedPosition = patchBuilder.autoMagnetizePatchToSuggestedPosition;
        layerPolicy = patchBuilder.layerPolicy;

        backgroundTexturePath = patchBuilder.backgroundTexturePath;
        isBackgroundTiledRepeatXY = patchBuilder.isBackgroundTiledRepeatXY;
        backgroundType = patchBuilder.backgroundType;
        backgroundFilterMaterialId = patchBuilder.backgroundFilterMaterialId;
        backgroundGaussBlurConfigPath = patchBuilder.backgroundGaussBlurConfigPath;
        backgroundColor = patchBuilder.backgroundColor;
        backgroundBitmapDrawable = patchBuilder.backgroundBitmapDrawable;

        hasIndent = patchBuilder.hasIndent;
        neighborDistribution = patchBuilder.neighborDistribution;

        anchorPatchAddress = patchBuilder.anchorPatchAddress;
        anchorType = patchBuilder.anchorType;
        positionType = patchBuilder.positionType;
        anchorOffsetX = patchBuilder.anchorOffsetX;
        anchorOffsetY = patchBuilder.anchorOffsetY;
        /** 初始化边界信息 */
        boundary = new Rect(position.x, position.y, position.x + intrinsicWidth, position.y + intrinsicHeight);
        // The limit range starts equal to the initial boundary until limitBoundaryInRange replaces
        // it.
        limitedBoundaryRange = new Rect(boundary);
    }


    // Hashes together this.hashCode() and the hash codes of the short-string forms of
    // intrinsicContentMatrix and boundary, concatenated as text, so the digest changes when the
    // content matrix or boundary changes.
    @EssenceDigest(category = "content")
    public int getContentEssenceDigest() {
        StringBuilder contentDigestBuilder = new StringBuilder().append(this.hashCode());
        contentDigestBuilder.append((null != intrinsicContentMatrix) ? intrinsicContentMatrix.toShortString().hashCode()
                : EssenceConstants.NULL_HASH);
        contentDigestBuilder.append((null != boundary) ? boundary.toShortString().hashCode()
                : EssenceConstants.NULL_HASH);
        return contentDigestBuilder.toString().hashCode();
    }

    /**
     * 顺时针旋转到最近的90度的倍数角度。
     *
     * @param matrixState        提供intrinsicContentMatrix的旋转中心
     * @param displayMatrixState 提供contentMatrixOnScreen的旋转中心
     */
    public void rotateToRightAngleOnMatrix(boolean saveIntrinsicContentChanged, TransformTarget.MatrixState matrixState, TransformTarget.MatrixState displayMatrixState) {
        // The same rotation step is applied to both matrices, each around the pivot of its own
        // MatrixState.
        rotateToRightAngleOnMatrix(saveIntrinsicContentChanged, matrixState, intrinsicContentMatrix);
        rotateToRightAngleOnMatrix(saveIntrinsicContentChanged, displayMatrixState, contentMatrixOnScreen);
    }

    private void rotateToRightAngleOnMatrix(boolean saveIntrinsicContentChanged, TransformTarget.MatrixState matrixState, Matrix targetMatrix) {
        // The current angle comes from MatrixUtils; near-zero angles (under 1 degree either way)
        // get a full 90-degree turn.
        float angle = MatrixUtils.getRotationAngle(targetMatrix);
        if (Math.abs(angle) < 1)
            targetMatrix.postRotate(90, matrixState.getPivotX(), matrixState.getPivotY());
        else {
            // Otherwise the remainder from getRightAngleRemainder decides the step to add.
            float remender = MatrixUtils.getRightAngleRemainder(angle);

            float derivedAngle = (Math.abs(remender - 2) < 0) ? 90 : remender;
            // A non-positive remainder is shifted by 90, e.g. a remainder of -30 becomes a
            // 60-degree turn.
            derivedAngle = (derivedAngle > 0 ? derivedAngle : (90 + derivedAngle));
            // Any step still under 1 degree becomes a full 90-degree turn, so each call turns by
            // at least 1 degree.
            derivedAngle = (derivedAngle < 1 ? 90 : derivedAngle);
            // postRotate applies the turn after the existing transform, around the pivot supplied
            // by the MatrixState.
            targetMatrix.postRotate(derivedAngle, matrixState.getPivotX(), matrixState.getPivotY());
        }
    }

    // Sets boundary, then moves position to its top-left corner and resets intrinsic size to its
    // width and height; e.g. (5, 5, 45, 25) gives position (5, 5) and size 40x20. The guards only
    // skip writes whose values already match.
    protected void setBoundaryWithLinkedFieldsCorrected(int left, int top, int right, int bottom) {
        boundary.set(left, top, right, bottom);
        if (position.x != left || position.y != top)
            position.set(left, top);
        if (intrinsicWidth != boundary.width() || intrinsicHeight != boundary.height()) {
            intrinsicWidth = boundary.width();
            intrinsicHeight = boundary.height();
        }
    }

    // Returns the live rectangle; changing it changes what checkIfBoundInsideLimitedRange accepts.
    public Rect getLimitedBoundaryRange() {
        return limitedBoundaryRange;
    }

    // Copies the values in, so later changes to the argument do not affect this patch.
    public void limitBoundaryInRange(Rect boundaryLimited) {
        limitedBoundaryRange.set(boundaryLimited);
    }

    // Adds under the list's own lock, the same lock drawAsPatch and
    // releaseManagedBitmapAndDrawables take, so an add during drawing waits for the draw to
    // finish.
    public VisualPatch addNonBackgroundPatchDrawable(BasePatchDrawable nonBackgroundPatchDrawable) {
        synchronized (nonBackgroundPatchDrawables) {
            nonBackgroundPatchDrawables.add(nonBackgroundPatchDrawable);
        }
        return this;
    }

    // Returns the live list without copying; callers that iterate it should synchronize on it as
    // the other methods here do.
    public List<BasePatchDrawable> getNonBackgroundPatchDrawables() {
        return nonBackgroundPatchDrawables;
    }

    public VisualPatch setAlterableSidesIndicatorDrawable(AlterableSidesIndicatorDrawable alterableSidesIndicatorDrawable) {
        this.alterableSidesIndicatorDrawable = alterableSidesIndicatorDrawable;
        return this;
    }

    public AlterableSidesIndicatorDrawable getAlterableSidesIndicatorDrawable() {
        return alterableSidesIndicatorDrawable;
    }

    public void setPatchOutlineDrawable(BorderDrawable patchOutlineDrawable) {
        this.patchOutlineDrawable = patchOutlineDrawable;
    }

    public BorderDrawable getPatchOutlineDrawable() {
        return patchOutlineDrawable;
    }

    public VisualPatch setDrawOutlineWhenSelected(boolean drawOutlineWhenSelected) {
        this.drawOutlineWhenSelected = drawOutlineWhenSelected;
        return this;
    }

    public boolean willDrawOutlineWhenSelected() {
        return drawOutlineWhenSelected;
    }

    public void setPatchInvadedDrawable(BorderDrawable patchInvadedDrawable) {
        this.patchInvadedDrawable = patchInvadedDrawable;
    }

    public BorderDrawable getPatchInvadedDrawable() {
        return patchInvadedDrawable;
    }

    // Does nothing until a patch-invaded drawable has been set.
    public void indicateInvadedOrNot(boolean indicator) {
        if (null != patchInvadedDrawable)
            patchInvadedDrawable.setVisible(indicator, true);
    }

    // Recycles the background photo, the loaded background bitmap and every layer's bitmaps,
    // skipping the delegated image. backgroundBitmapDrawable is set to null, so the next
    // loadManagedBitmapAndDrawables call reloads it even without forceReload.
    public void releaseManagedBitmapAndDrawables() {
        recycleManagedBitmap(backgroundPhoto);
        if (backgroundBitmapDrawable != null) {
            recycleManagedBitmap(backgroundBitmapDrawable.getBitmap());
            backgroundBitmapDrawable = null;
        }
        if (null != backgroundPatchDrawable)
            backgroundPatchDrawable.recycleBitmaps();

        synchronized (nonBackgroundPatchDrawables) {
            for (BasePatchDrawable nonBackgroundPatchDrawable : nonBackgroundPatchDrawables)
                nonBackgroundPatchDrawable.recycleBitmaps();
            // The layer list is emptied, so layers must be added again before this patch draws
            // them.
            nonBackgroundPatchDrawables.clear();
        }
    }

    public VisualPatch setBackgroundTiledRepeatXY(boolean backgroundTiledRepeatXY) {
        isBackgroundTiledRepeatXY = backgroundTiledRepeatXY;
        return this;
    }

    public boolean isBackgroundTiledRepeatXY() {
        return isBackgroundTiledRepeatXY;
    }

    public String getBackgroundTexturePath() {
        return backgroundTexturePath;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public VisualPatch setBackgroundFilterMaterialId(long backgroundFilterMaterialId) {
        this.backgroundFilterMaterialId = backgroundFilterMaterialId;
        return this;
    }

    public long getBackgroundFilterMaterialId() {
        return backgroundFilterMaterialId;
    }

    public VisualPatch setBackgroundGaussBlurConfigPath(String backgroundGaussBlurConfigPath) {
        this.backgroundGaussBlurConfigPath = backgroundGaussBlurConfigPath;
        return this;
    }

    public String getBackgroundGaussBlurConfigPath() {
        return backgroundGaussBlurConfigPath;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getBackgroundPhoto() {
        return backgroundPhoto;
    }

    public void setBackgroundImage(Bitmap backgroundPhoto) {
        this.backgroundPhoto = backgroundPhoto;
    }

    // Returns true only when it actually recycled the bitmap; a bitmap that is the delegated
    // image, or that fails BitmapUtils.isAvailable, is left alone.
    protected final boolean recycleManagedBitmap(Bitmap bitmapToBeRecycled) {
        // Identity comparison; if the weak reference has been cleared, get() yields null and only
        // a null argument would count as delegated.
        boolean delegatedBitmap = (null != delegatedImageRef && (bitmapToBeRecycled == delegatedImageRef.get()));
        if (BitmapUtils.isAvailable(bitmapToBeRecycled) && !delegatedBitmap) {
            bitmapToBeRecycled.recycle();
            return true;
        }
        return false;
    }

    // A null argument is ignored and any earlier delegated image stays registered; the weak
    // reference does not keep the bitmap alive.
    public void setDelegatedImage(Bitmap delegatedImage) {
        if (null != delegatedImage)
            delegatedImageRef = new WeakReference<>(delegatedImage);
    }

    public WeakReference<Bitmap> getDelegatedImageRef() {
        return delegatedImageRef;
    }

    protected void setDelegatedImageRef(WeakReference<Bitmap> delegatedImageRef) {
        this.delegatedImageRef = delegatedImageRef;
    }

    public VisualPatch setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
        return this;
    }

    public VisualPatch setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public VisualPatch setBackgroundTexturePath(String backgroundTexturePath) {
        this.backgroundTexturePath = backgroundTexturePath;
        return this;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public boolean isAutoMagnetizePatchToSuggestedPosition() {
        return autoMagnetizePatchToSuggestedPosition;
    }

    public VisualPatch setAutoMagnetizePatchToSuggestedPosition(boolean autoMagnetizePatchToSuggestedPosition) {
        this.autoMagnetizePatchToSuggestedPosition = autoMagnetizePatchToSuggestedPosition;
        return this;
    }

    /**
     * 角度，缩放，位移
     */
    public boolean isContentTransformableOnlyWhenSelected() {
        return contentTransformableOnlyWhenSelected;
    }

    // True when any one of translation, scaling or rotation is enabled.
    public boolean isContentTransformable() {
        return contentTranslatable || contentScalable || contentRotatable;
    }

    public boolean isContentTranslatable() {
        return contentTranslatable;
    }

    public boolean isContentScalable() {
        return contentScalable;
    }

    public boolean isContentRotatable() {
        return contentRotatable;
    }

    public int getInitialContentRotate() {
        return initialContentRotate;
    }

    public float getInitialContentScale() {
        return initialContentScale;
    }

    public float getInitialContentTranslationBiasX() {
        return initialContentTranslationBiasX;
    }

    public float getInitialContentTranslationBiasY() {
        return initialContentTranslationBiasY;
    }

    public boolean hasInitialContentTransform() {
        return hasInitialContentTransform;
    }

    public boolean shouldKeepViewportFilled() {
        return keepViewportFilled;
    }

    // Mutates the existing Point in place, which can be shared with a builder or a copied patch.
    public VisualPatch setSuggestedPosition(int x, int y) {
        this.suggestedPosition.set(x, y);
        return this;
    }

    public VisualPatch setLayerPolicy(LayerPolicy layerPolicy) {
        this.layerPolicy = layerPolicy;
        return this;
    }

    public LayerPolicy getLayerPolicy() {
        return layerPolicy;
    }

    public VisualPatch setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setSaveAccordingToQuality(boolean saveAccordingToQuality) {
        this.saveAccordingToQuality = saveAccordingToQuality;
    }

    public boolean isSaveAccordingToQuality() {
        return saveAccordingToQuality;
    }

    public boolean isBoundaryAlterable() {
        return boundaryAlterable;
    }

    public boolean isTouchEventOutsideContentDelegated() {
        return delegateTouchEventOutsideContent;
    }

    public VisualPatch setActivated(boolean activated) {
        this.activated = activated;
        return this;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the same order the Parcel constructor reads. Transient members (drawables,
        // bitmaps, matrices, delegated image, selection flags), the margins, anchorBottom and
        // drawOutlineWhenSelected are not written.
        dest.writeInt(patchIndex);
        dest.writeString(backgroundTexturePath);
        dest.writeByte((byte) (isBackgroundTiledRepeatXY ? 1 : 0));
        dest.writeInt(backgroundColor);
        dest.writeInt(backgroundType);
        dest.writeLong(backgroundFilterMaterialId);
        dest.writeString(backgroundGaussBlurConfigPath);
        // Point and Rect are written as Parcelables, which is why the reading side passes their
        // class loaders.
        dest.writeParcelable(position, 0);
        dest.writeParcelable(suggestedPosition, 0);
        dest.writeParcelable(boundary, 0);
        dest.writeParcelable(limitedBoundaryRange, 0);
        dest.writeInt(intrinsicWidth);
        dest.writeInt(intrinsicHeight);
        dest.writeByte((byte) (hasIndent ? 1 : 0));//如果hasIndent，则代表true
        dest.writeBooleanArray(neighborDistribution);
        dest.writeInt(lastInsetLeft);
        dest.writeInt(lastInsetTop);
        dest.writeInt(lastInsetRight);
        dest.writeInt(lastInsetBottom);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
        dest.writeInt(worldWidth);
        dest.writeInt(worldHeight);
        dest.writeByte((byte) (representWithViewWhenVisualize ? 1 : 0));
        dest.writeByte((byte) (movable ? 1 : 0));//如果movable，则代表true
        dest.writeByte((byte) (saveAccordingToQuality ? 1 : 0));//如果saveAccordingToQuality，则代表true
        dest.writeByte((byte) (boundaryAlterable ? 1 : 0));//如果boundaryAlterable，则代表true
        dest.writeByte((byte) (delegateTouchEventOutsideContent ? 1 : 0));
        dest.writeByte((byte) (contentTransformableOnlyWhenSelected ? 1 : 0));
        dest.writeByte((byte) (contentTranslatable ? 1 : 0));//如果contentTranslatable，则代表true
        dest.writeByte((byte) (contentScalable ? 1 : 0));//如果contentScalable，则代表true
        dest.writeByte((byte) (contentRotatable ? 1 : 0));//如果contentRotatable，则代表true
        dest.writeInt(initialContentRotate);
        dest.writeFloat(initialContentScale);
        dest.writeFloat(initialContentTranslationBiasX);
        dest.writeFloat(initialContentTranslationBiasY);
        dest.writeByte((byte) (hasInitialContentTransform ? 1 : 0));//如果hasInitialContentTransform，则代表true
        dest.writeByte((byte) (autoMagnetizePatchToSuggestedPosition ? 1 : 0));
        dest.writeByte((byte) (activated ? 1 : 0));
        dest.writeInt(anchorPatchAddress);
        dest.writeInt(anchorType);
        dest.writeInt(positionType);
        dest.writeInt(anchorOffsetX);
        dest.writeInt(anchorOffsetY);
        dest.writeByte((byte) (keepViewportFilled ? 1 : 0));//如果keepViewportFilled，则代表true
        dest.writeInt(layerPolicy.getPolicyInt());
    }

    // Collects patch settings with defaults, then build() creates the patch. It has no setter for
    // suggestedPosition, backgroundColor, backgroundBitmapDrawable, filter id, gauss-blur path or
    // saveAccordingToQuality, so those keep the defaults below unless set on the patch afterwards.
    public static class VisualPatchBuilder {
        /**
         * patch at world 中的内部序号
         */
        protected int patchIndex = -1;
        private boolean isBackgroundTiledRepeatXY = false;
        private String backgroundTexturePath;
        /**
         * Differs from the patch field default (TYPE_BACKGROUND_COLOR); built patches are
         * image-backed unless setBackgroundType is called.
         */
        private int backgroundType = TYPE_BACKGROUND_IMAGE;
        private String backgroundGaussBlurConfigPath;
        private long backgroundFilterMaterialId = -1;
        private int backgroundColor = 0;

        /**
         * 所属世界的宽高
         */
        private int worldWidth, worldHeight;
        private LayerPolicy layerPolicy = LayerPolicy.FOLLOW_SEQUENCE;
        /** 内容元素的尺寸信息 */
        private int intrinsicWidth, intrinsicHeight;
        /** 块内填充 */
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        /** 块外 */
        private int marginLeft, marginTop, marginRight, marginBottom;
        /** 建议默认的页面上的起始位置 */
        private Point position = new Point(0, 0);
        /**
         * Copied from position once, at builder creation, so it stays (0, 0); setPosition does not
         * update it.
         */
        private Point suggestedPosition = new Point(position);
        private boolean representWithViewWhenVisualize = false;
        private boolean movable = false;
        private boolean saveAccordingToQuality = false;
        private boolean boundaryAlterable = true;
        private boolean delegateTouchEventOutsideContent = false;
        private boolean contentTransformableOnlyWhenSelected = false;
        private boolean contentTranslatable = false;
        private boolean contentScalable = false;
        private boolean contentRotatable = false;

        private int initialContentRotate = 0;
        private float initialContentScale = 1.0f,
                initialContentTranslationBiasX = 0.0f,
                initialContentTranslationBiasY = 0.0f;
        private boolean hasInitialContentTransform = false;
        private boolean keepViewportFilled = false;

        private boolean autoMagnetizePatchToSuggestedPosition = false;

        private boolean[] neighborDistribution = new boolean[4];
        /**
         * 内容背景
         */
        private BitmapDrawable backgroundBitmapDrawable = null;
        /**
         * 相对锚类
         */
        private int anchorPatchAddress = Integer.MIN_VALUE;//相对父patch表基准锚（索引address）
        /**
         * 位置类型,默认为绝对位置
         */
        private int positionType = POSITION_TYPE_ABSOLUTE;
        private int anchorType;
        private int anchorOffsetX;
        private int anchorOffsetY;
        /**
         * patch 属性相关
         */
        private boolean hasIndent = false;

        /**
         * Leaves world width, height and intrinsic size at 0, which makes centring and scaled
         * loading work against a zero-sized world.
         */
        public VisualPatchBuilder() {
        }

        public VisualPatchBuilder(int worldWidth, int worldHeight) {
            this.worldWidth = worldWidth;
            this.worldHeight = worldHeight;
        }

        /**
         * The default content size becomes the intrinsic size, and with the position it fixes the
         * initial boundary in build().
         */
        public VisualPatchBuilder(int worldWidth, int worldHeight, int defaultContentWidth, int defaultContentHeight) {
            this.worldWidth = worldWidth;
            this.worldHeight = worldHeight;
            this.intrinsicWidth = defaultContentWidth;
            this.intrinsicHeight = defaultContentHeight;
        }

        public int getWorldWidth() {
            return worldWidth;
        }

        public int getWorldHeight() {
            return worldHeight;
        }

        public VisualPatchBuilder setIntrinsicWidth(int intrinsicWidth) {
            this.intrinsicWidth = intrinsicWidth;
            return this;
        }

        public VisualPatchBuilder setIntrinsicHeight(int intrinsicHeight) {
            this.intrinsicHeight = intrinsicHeight;
            return this;
        }

        public VisualPatchBuilder setHasIndent(boolean hasIndent) {
            this.hasIndent = hasIndent;
            return this;
        }

        /**
         * Fills indices 0 to 3 in left, top, right, bottom order, the order recuperativeInset
         * reads.
         */
        public VisualPatchBuilder setNeighborDistribution(boolean neighborOnLeft, boolean neighborOnTop,
                                                          boolean neighborOnRight, boolean neighborOnBottom) {
            this.neighborDistribution[0] = neighborOnLeft;
            this.neighborDistribution[1] = neighborOnTop;
            this.neighborDistribution[2] = neighborOnRight;
            this.neighborDistribution[3] = neighborOnBottom;
            return this;
        }

        public VisualPatchBuilder setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            return this;
        }

        public VisualPatchBuilder setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
            return this;
        }

        public VisualPatchBuilder setPosition(int x, int y) {
            // Mutates the builder's Point in place; the patch later takes this same object.
            this.position.set(x, y);
            return this;
        }

        public VisualPatchBuilder setRepresentWithViewWhenVisualize(boolean representWithViewWhenVisualize) {
            this.representWithViewWhenVisualize = representWithViewWhenVisualize;
            return this;
        }

        public VisualPatchBuilder setMovable(boolean movable) {
            this.movable = movable;
            return this;
        }

        public VisualPatchBuilder setBoundaryAlterable(boolean boundaryAlterable) {
            this.boundaryAlterable = boundaryAlterable;
            return this;
        }

        public VisualPatchBuilder setDelegateTouchEventOutsideContent(boolean delegateTouchEventOutsideContent) {
            this.delegateTouchEventOutsideContent = delegateTouchEventOutsideContent;
            return this;
        }

        public VisualPatchBuilder setContentTransformableOnlyWhenSelected(boolean contentTransformableOnlyWhenSelected) {
            this.contentTransformableOnlyWhenSelected = contentTransformableOnlyWhenSelected;
            return this;
        }

        public VisualPatchBuilder setContentTranslatable(boolean contentTranslatable) {
            this.contentTranslatable = contentTranslatable;
            return this;
        }

        public VisualPatchBuilder setContentScalable(boolean contentScalable) {
            this.contentScalable = contentScalable;
            return this;
        }

        public VisualPatchBuilder setContentRotatable(boolean contentRotatable) {
            this.contentRotatable = contentRotatable;
            return this;
        }

        public VisualPatchBuilder setInitialContentRotate(int initialContentRotate) {
            this.initialContentRotate = initialContentRotate;
            return this;
        }

        public VisualPatchBuilder setInitialContentScale(float initialContentScale) {
            this.initialContentScale = initialContentScale;
            return this;
        }

        public VisualPatchBuilder setInitialContentTranslationBiasX(float initialContentTranslationBiasX) {
            this.initialContentTranslationBiasX = initialContentTranslationBiasX;
            return this;
        }

        public VisualPatchBuilder setInitialContentTranslationBiasY(float initialContentTranslationBiasY) {
            this.initialContentTranslationBiasY = initialContentTranslationBiasY;
            return this;
        }

        public VisualPatchBuilder setHasInitialContentTransform(boolean hasInitialContentTransform) {
            this.hasInitialContentTransform = hasInitialContentTransform;
            return this;
        }

        public VisualPatchBuilder setKeepViewportFilled(boolean keepViewportFilled) {
            this.keepViewportFilled = keepViewportFilled;
            return this;
        }

        public VisualPatchBuilder setLayerPolicy(LayerPolicy layerPolicy) {
            this.layerPolicy = layerPolicy;
            return this;
        }

        public VisualPatchBuilder setBackgroundType(int type) {
            this.backgroundType = type;
            return this;
        }

        public VisualPatchBuilder setBackgroundTexturePath(String backgroundTexturePath) {
            this.backgroundTexturePath = backgroundTexturePath;
            return this;
        }

        public VisualPatchBuilder setAnchorPatchAddress(int referPatchAddress) {
            this.anchorPatchAddress = referPatchAddress;
            return this;
        }

        public VisualPatchBuilder setAnchorType(int anchorType) {
            this.anchorType = anchorType;
            return this;
        }

        public VisualPatchBuilder setPositionType(int positionType) {
            this.positionType = positionType;
            return this;
        }

        public VisualPatchBuilder setAnchorOffsetX(int anchorOffsetX) {
            this.anchorOffsetX = anchorOffsetX;
            return this;
        }

        public VisualPatchBuilder setAnchorOffsetY(int anchorOffsetY) {
            this.anchorOffsetY = anchorOffsetY;
            return this;
        }

        public VisualPatchBuilder setPatchIndex(int patchIndex) {
            this.patchIndex = patchIndex;
            return this;
        }

        /**
         * Each call creates a new patch, but the position, suggestedPosition and
         * neighborDistribution objects are shared among all patches built from this builder.
         */
        public VisualPatch build() {
            return new VisualPatch(this);
        }
    }

    // Parcelable creator; both overridden methods delegate to helpers, so instances are created in
    // one place.
    public static final Creator<VisualPatch> CREATOR = new Creator<VisualPatch>() {
        @Override
        public VisualPatch createFromParcel(Parcel source) {
            return createPatch(source);
        }

        @Override
        public VisualPatch[] newArray(int size) {
            return createPatchArray(size);
        }

        public VisualPatch createPatch(Parcel source) {
            return new VisualPatch(source);
        }

        public VisualPatch[] createPatchArray(int size) {
            return new VisualPatch[size];
        }
    };

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the clone shares boundary, position, matrices, the layer list
        // and all drawables with the original.
        return super.clone();
    }

    // Copies settings field by field; the layer list starts empty, the matrices start as identity,
    // and boundary is rebuilt from position and size.
    public VisualPatch(VisualPatch anotherPatch) {
        nonBackgroundPatchDrawables = new ArrayList<>();
        patchIndex = anotherPatch.getPatchIndex();

        worldWidth = anotherPatch.worldWidth;
        worldHeight = anotherPatch.worldHeight;

        intrinsicWidth = anotherPatch.intrinsicWidth;
        intrinsicHeight = anotherPatch.intrinsicHeight;

        paddingLeft = anotherPatch.paddingLeft;
        paddingTop = anotherPatch.paddingTop;
        paddingRight = anotherPatch.paddingRight;
        paddingBottom = anotherPatch.paddingBottom;

        marginLeft = anotherPatch.marginLeft;
        marginTop = anotherPatch.marginTop;
        marginRight = anotherPatch.marginRight;
        marginBottom = anotherPatch.marginBottom;

        // position, suggestedPosition and neighborDistribution are shared with the source patch,
        // so moving one patch moves the Point the other also holds.
        position = anotherPatch.position;
        suggestedPosition = anotherPatch.suggestedPosition;

        representWithViewWhenVisualize = anotherPatch.representWithViewWhenVisualize;
        movable = anotherPatch.movable;
        boundaryAlterable = anotherPatch.boundaryAlterable;
        delegateTouchEventOutsideContent = anotherPatch.delegateTouchEventOutsideContent;
        contentTransformableOnlyWhenSelected = anotherPatch.contentTransformableOnlyWhenSelected;
        contentTranslatable = anotherPatch.contentTranslatable;
        contentScalable = anotherPatch.contentScalable;
        contentRotatable = anotherPatch.contentRotatable;

        initialContentRotate = anotherPatch.initialContentRotate;
        initialContentScale = anotherPatch.initialContentScale;
        initialContentTranslationBiasX = anotherPatch.initialContentTranslationBiasX;
        initialContentTranslationBiasY = anotherPatch.initialContentTranslationBiasY;
        hasInitialContentTransform = anotherPatch.hasInitialContentTransform;
        keepViewportFilled = anotherPatch.keepViewportFilled;

        autoMagnetizePatchToSuggestedPosition = anotherPatch.autoMagnetizePatchToSuggestedPosition;
        activated = anotherPatch.activated;
        saveAccordingToQuality = anotherPatch.saveAccordingToQuality;

        layerPolicy = anotherPatch.layerPolicy;

        backgroundTexturePath = anotherPatch.backgroundTexturePath;
        isBackgroundTiledRepeatXY = anotherPatch.isBackgroundTiledRepeatXY;
        backgroundType = anotherPatch.backgroundType;
        backgroundFilterMaterialId = anotherPatch.backgroundFilterMaterialId;
        backgroundGaussBlurConfigPath = anotherPatch.backgroundGaussBlurConfigPath;
        backgroundColor = anotherPatch.backgroundColor;
        // The background photo and bitmap drawable are shared, not copied; releasing either patch
        // may recycle bitmaps the other still draws, unless the bitmap is the delegated image.
        backgroundPhoto = anotherPatch.backgroundPhoto;
        backgroundBitmapDrawable = anotherPatch.backgroundBitmapDrawable;

        hasIndent = anotherPatch.hasIndent;
        neighborDistribution = anotherPatch.neighborDistribution;

        drawOutlineWhenSelected = anotherPatch.drawOutlineWhenSelected;

        anchorPatchAddress = anotherPatch.anchorPatchAddress;
        anchorType = anotherPatch.anchorType;
        positionType = anotherPatch.positionType;
        anchorOffsetX = anotherPatch.anchorOffsetX;
        anchorOffsetY = anotherPatch.anchorOffsetY;
        /**
         * 初始化相关块位姿参数
         */
        boundary = new Rect(position.x, position.y, position.x + intrinsicWidth, position.y + intrinsicHeight);
        limitedBoundaryRange = new Rect(boundary);
    }

    @Override
    public String toString() {
        return "VisualPatch size(" + intrinsicWidth + ", " + intrinsicHeight + ") boundary(" + boundary.toString() + ")";
    }

    // Returns the live matrix; changes made by callers are the patch's content transform.
    public Matrix getIntrinsicContentMatrix() {
        return intrinsicContentMatrix;
    }

    public void resetIntrinsicContentMatrix() {
        this.intrinsicContentMatrix.reset();
    }

    public Matrix getContentMatrixOnScreen() {
        return contentMatrixOnScreen;
    }

    public void resetContentMatrixOnScreen() {
        this.contentMatrixOnScreen.reset();
    }

    // Declared as BasePatchDrawable but backed by the background drawable created at field
    // initialisation.
    public BasePatchDrawable getBackgroundPatchDrawable() {
        return backgroundPatchDrawable;
    }

    public BitmapDrawable getBackgroundBitmapDrawable() {
        return backgroundBitmapDrawable;
    }

    // Loads the background texture only when the path is non-empty and either nothing is loaded or
    // forceReload is set. A path starting with the file separator is read from disk, any other
    // from assets; each retries once in ARGB_4444 after an OutOfMemoryError. On any failure it
    // returns and keeps the previous drawable.
    public void loadManagedBitmapAndDrawables(Context context, boolean forceReload) {
        Debug.debug(TAG, "当前线程： " + Thread.currentThread().getName());
        if ((null == backgroundBitmapDrawable || forceReload) && !TextUtils.isEmpty(backgroundTexturePath)) {
            Bitmap backgroundBitmap = null;
            // 绝对路径从文件加载，否则从assets加载；内存不足时降级为ARGB_4444
            if (backgroundTexturePath.startsWith(File.separator)) {
                File outerFile = new File(backgroundTexturePath);
                // A missing file returns early, leaving backgroundBitmapDrawable as it was.
                if (!outerFile.exists()) return;

                try {
                    // Scaled against the world size, so a patch from the no-argument builder has
                    // 0x0 bounds here.
                    backgroundBitmap = BitmapUtils.loadScaledBitmap(backgroundTexturePath, Bitmap.Config.ARGB_8888, getWorldWidth(), getWorldHeight());
                } catch (OutOfMemoryError oomE2) {
                    try {
                        backgroundBitmap = BitmapUtils.loadScaledBitmap(backgroundTexturePath, Bitmap.Config.ARGB_4444, getWorldWidth(), getWorldHeight());
                    } catch (Throwable e) {
                        return;
                    }
                }
            } else {
                InputStream assetStream = null;
                try {
                    assetStream = context.getAssets().open(backgroundTexturePath);
                    backgroundBitmap = BitmapFactory.decodeStream(assetStream);
                } catch (OutOfMemoryError oomE1) {
                    // The first decode consumed part of the stream, so it is closed and the asset
                    // reopened before the 4444 retry.
                    closeQuietly(assetStream);
                    assetStream = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    try {
                        assetStream = context.getAssets().open(backgroundTexturePath);
                        backgroundBitmap = BitmapFactory.decodeStream(assetStream, null, options);
                    } catch (Throwable throwable) {
                        Debug.error(TAG, throwable);
                        return;
                    }
                } catch (Throwable throwable) {
                    Debug.error(TAG, throwable);
                    return;
                } finally {
                    // Closes whichever stream is current; after the OOM path that is the reopened
                    // one, and the earlier one is already closed and nulled.
                    closeQuietly(assetStream);
                }
            }

            // A null bitmap (decoder failure without an exception) leaves the old drawable in
            // place.
            if (backgroundBitmap != null) {
                backgroundBitmapDrawable = new BitmapDrawable(context.getResources(), backgroundBitmap);
                // Tiling is set only when loading; changing isBackgroundTiledRepeatXY later does
                // not alter an already-loaded drawable.
                if (isBackgroundTiledRepeatXY())
                    backgroundBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    // Reloads whenever the path is non-empty and names an existing file; there is no
    // already-loaded check and no assets fallback, so relative asset paths load nothing.
    public void loadManagedBitmapAndDrawablesUsingNativeBitmap(Context context) {
        Debug.debug(TAG, "当前线程： " + Thread.currentThread().getName());

        if (!TextUtils.isEmpty(backgroundTexturePath)) {
            Bitmap backgroundBitmap = null;
            if (new File(backgroundTexturePath).exists()) {
                // The longer world side bounds the decoded size, e.g. a 1080x1920 world gives
                // 1920.
                int maxSize = Math.max(getWorldWidth(), getWorldHeight());
                NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(backgroundTexturePath,
                        maxSize, true, false);
                backgroundBitmap = nativeBitmap.getImage();
                // The image is taken out before the native wrapper is recycled.
                nativeBitmap.recycle();
            }

            if (backgroundBitmap != null) {
                backgroundBitmapDrawable = new BitmapDrawable(context.getResources(), backgroundBitmap);
                if (isBackgroundTiledRepeatXY())
                    backgroundBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    public void loadManagedBitmapAndDrawables(Context context) {
        // Same as the two-argument form without forcing, so an already-loaded drawable is kept.
        loadManagedBitmapAndDrawables(context, false);
    }

    // Null-tolerant close that logs, rather than rethrows, an IOException so cleanup in finally
    // blocks cannot throw.
    private static void closeQuietly(InputStream stream) {
        if (null == stream) return;
        try {
            stream.close();
        } catch (IOException e) {
            Debug.error(TAG, e);
        }
    }

    public float centeredMatchInTargetWorld(int targetWorldWidth, int targetWorldHeight, Rect targetWorldBound) {
        // The returned ratio and the filled bound come from WorldMatchUtils, fed with this patch's
        // current intrinsic size.
        return WorldMatchUtils.centeredMatch(getIntrinsicWidth(), getIntrinsicHeight(), targetWorldWidth, targetWorldHeight, targetWorldBound);
    }

    public float matchWidthInTargetWorld(int targetWorldWidth, Rect targetWorldBound) {
        return WorldMatchUtils.matchWidth(getIntrinsicWidth(), getIntrinsicHeight(), targetWorldWidth, targetWorldBound);
    }

    /**
     * 绘制内容，包括处理各个非背景层的drawable
     *
     * @param worldBounds 世界坐标系中的bounds
     */
    public void drawAsPatch(Canvas canvas, Rect worldBounds, float currentDisplayScale) {
        // The background is drawn first, then the layers in insertion order, so later layers paint
        // over earlier ones; the list lock blocks concurrent add or release during the loop.
        backgroundPatchDrawable.drawInWorld(canvas, worldBounds, currentDisplayScale);

        synchronized (nonBackgroundPatchDrawables) {
            for (BasePatchDrawable nonBackgroundPatchDrawable : nonBackgroundPatchDrawables)
                nonBackgroundPatchDrawable.drawInWorld(canvas, worldBounds, currentDisplayScale);
        }
    }

    // Inverse of mapBoundInOtherWorld: subtract the scroll origin, divide by the display scale and
    // truncate toward zero, then store through setBoundaryWithLinkedFieldsCorrected. E.g. mapped
    // left 250, scroll left 50, scale 2 gives left 100. A scale of 0 yields an infinite quotient
    // that the int cast clamps.
    public void updateBoundByMappedBoundInOtherWorld(Rect mappedBoundInOtherWorld, Rect displayScrollBound, float currentDisplayScale) {
        int left = (int) ((mappedBoundInOtherWorld.left - displayScrollBound.left) / currentDisplayScale);
        int top = (int) ((mappedBoundInOtherWorld.top - displayScrollBound.top) / currentDisplayScale);
        int right = (int) ((mappedBoundInOtherWorld.right - displayScrollBound.left) / currentDisplayScale);
        int bottom = (int) ((mappedBoundInOtherWorld.bottom - displayScrollBound.top) / currentDisplayScale);

        setBoundaryWithLinkedFieldsCorrected(left, top, right, bottom);
    }

    // Same arithmetic as updateBoundByMappedBoundInOtherWorld, but writes only into boundBeGot and
    // leaves the patch unchanged.
    public void getBoundByMappedBoundInOtherWorld(Rect mappedBoundInOtherWorld, Rect displayScrollBound, float currentDisplayScale, Rect boundBeGot) {
        int left = (int) ((mappedBoundInOtherWorld.left - displayScrollBound.left) / currentDisplayScale);
        int top = (int) ((mappedBoundInOtherWorld.top - displayScrollBound.top) / currentDisplayScale);
        int right = (int) ((mappedBoundInOtherWorld.right - displayScrollBound.left) / currentDisplayScale);
        int bottom = (int) ((mappedBoundInOtherWorld.bottom - displayScrollBound.top) / currentDisplayScale);

        boundBeGot.set(left, top, right, bottom);
    }

    // Scales each boundary edge by the display scale, truncates it and adds the scroll origin;
    // e.g. left 100, scale 1.5, scroll left 20 gives 170. Edges are truncated separately, so the
    // mapped width can differ by one from width times scale.
    public void mapBoundInOtherWorld(Rect displayScrollBound, float currentDisplayScale, Rect boundInOtherWorld) {

        int left = displayScrollBound.left + (int) (boundary.left * currentDisplayScale);
        int top = displayScrollBound.top + (int) (boundary.top * currentDisplayScale);
        int right = displayScrollBound.left + (int) (boundary.right * currentDisplayScale);
        int bottom = displayScrollBound.top + (int) (boundary.bottom * currentDisplayScale);

        boundInOtherWorld.set(left, top, right, bottom);
    }

    /**
     * 映射边界，结果保存在复用的Rect中返回
     *
     * @param displayScrollBound
     * @param currentDisplayScale
     * @return
     */
    public Rect resolveBoundInOtherWorld(Rect displayScrollBound, float currentDisplayScale) {
        // Avoids allocating a Rect per call; the same object is returned and overwritten each
        // time.
        mapBoundInOtherWorld(displayScrollBound, currentDisplayScale, reusableBoundaryInOther);
        return reusableBoundaryInOther;
    }

    // x and y are relative to the patch's top-left; e.g. boundary left 100, scroll left 0, scale 2
    // and x 10 gives 220.
    public PointF mapPointInOtherWorld(float x, float y, Rect displayScrollBound, float currentDisplayScale) {
        Rect mappedBoundInOtherWorld = new Rect();
        mapBoundInOtherWorld(displayScrollBound, currentDisplayScale, mappedBoundInOtherWorld);
        float otherX = mappedBoundInOtherWorld.left + x * currentDisplayScale;
        float otherY = mappedBoundInOtherWorld.top + y * currentDisplayScale;
        return new PointF(otherX, otherY);
    }

    // Returns the live boundary; changing it directly bypasses the syncing of position and
    // intrinsic size.
    public Rect getIntrinsicBound() {
        return boundary;
    }

    public Point getCenterPoint() {
        // A new Point each call; Rect.centerX and centerY use integer halving, so odd spans round
        // down.
        return new Point(boundary.centerX(), boundary.centerY());
    }

    public int distanceToWorldLeft() {
        // The distances measure from the centre point to each world edge, not from the patch's
        // edges.
        return Math.abs(getCenterPoint().x);
    }

    public int distanceToWorldTop() {
        return Math.abs(getCenterPoint().y);
    }

    public int distanceToWorldRight() {
        return Math.abs(getCenterPoint().x - worldWidth);
    }

    public int distanceToWorldBottom() {
        return Math.abs(getCenterPoint().y - worldHeight);
    }

    public int distanceX(VisualPatch anotherPatch) {
        return Math.abs(getCenterPoint().x - anotherPatch.getCenterPoint().x);
    }

    public int distanceY(VisualPatch anotherPatch) {
        return Math.abs(getCenterPoint().y - anotherPatch.getCenterPoint().y);
    }

    /**
     * 限制边框的范围
     */

    public void clipIntrinsicBound(Rect limitedBound) {
        // Clamps each edge into limitedBound, then syncs position and size; e.g. boundary (-10, 0,
        // 120, 80) in (0, 0, 100, 100) becomes (0, 0, 100, 80). Does nothing for a null limit or a
        // non-alterable boundary.
        if (null != limitedBound && boundaryAlterable) {
            boundary.left = boundary.left < limitedBound.left ? limitedBound.left : boundary.left;
            boundary.top = boundary.top < limitedBound.top ? limitedBound.top : boundary.top;
            boundary.right = boundary.right > limitedBound.right ? limitedBound.right : boundary.right;
            boundary.bottom = boundary.bottom > limitedBound.bottom ? limitedBound.bottom : boundary.bottom;
            position.set(boundary.left, boundary.top);
            intrinsicWidth = boundary.width();
            intrinsicHeight = boundary.height();
        }
    }

    /**
     * 判断边框是否在范围内
     */

    public boolean checkIfBoundInsideLimitedRange(Rect boundaryToChecked) {
        // Rect.contains(Rect) is true when the argument lies inside or equals the range; an empty
        // range contains nothing.
        return limitedBoundaryRange.contains(boundaryToChecked);
    }

    public boolean hasIndent() {
        return hasIndent;
    }

    // Returns the live array, which may be shared with the builder or a copied patch.
    public boolean[] getNeighborDistribution() {
        return neighborDistribution;
    }

    /**
     * 复原新变化来的尺寸
     * - 相邻: 该边只分担一半的尺寸还原部分
     * - 非相邻： 尺寸还原部分全由自己分担
     *
     * @param recuperatedDeltaW
     * @param recuperatedDeltaH
     */
    public void recuperativeInset(int recuperatedDeltaW, int recuperatedDeltaH) {
        // Rejects the call for a locked boundary, negative deltas, or deltas larger than half the
        // size the patch would have with the previous insets undone.
        if (!boundaryAlterable || recuperatedDeltaW < 0 || recuperatedDeltaH < 0
                || recuperatedDeltaW > ((intrinsicWidth + lastInsetLeft + lastInsetRight) / 2)
                || recuperatedDeltaH > ((intrinsicHeight + lastInsetTop + lastInsetBottom) / 2)) return;

        // Integer halving on sides with a neighbour, e.g. deltaW 21 gives 10 on a neighbour side
        // and 21 on a free side.
        int forwardLeftAxisValueOnRecuperated = neighborDistribution[0] ? recuperatedDeltaW / 2 : recuperatedDeltaW;
        int forwardTopAxisValueOnRecuperated = neighborDistribution[1] ? recuperatedDeltaH / 2 : recuperatedDeltaH;
        int backwardRightAxisValueOnRecuperated = neighborDistribution[2] ? recuperatedDeltaW / 2 : recuperatedDeltaW;
        int backwardBottomAxisValueOnRecuperated = neighborDistribution[3] ? recuperatedDeltaH / 2 : recuperatedDeltaH;

        // Undoes the previous insets first, so each call sets an absolute inset rather than adding
        // to the last one.
        intrinsicWidth = intrinsicWidth + lastInsetLeft + lastInsetRight;
        intrinsicHeight = intrinsicHeight + lastInsetTop + lastInsetBottom;

        boundary.left -= lastInsetLeft;
        boundary.top -= lastInsetTop;
        boundary.right += lastInsetRight;
        boundary.bottom += lastInsetBottom;
        position.set(boundary.left, boundary.top);

        // Example: width 200, no earlier insets, neighbour only on the left, deltaW 20: left moves
        // in 10, right moves in 20, width becomes 170.
        intrinsicWidth = intrinsicWidth - forwardLeftAxisValueOnRecuperated - backwardRightAxisValueOnRecuperated;
        intrinsicHeight = intrinsicHeight - forwardTopAxisValueOnRecuperated - backwardBottomAxisValueOnRecuperated;

        boundary.left += forwardLeftAxisValueOnRecuperated;
        boundary.top += forwardTopAxisValueOnRecuperated;
        boundary.right -= backwardRightAxisValueOnRecuperated;
        boundary.bottom -= backwardBottomAxisValueOnRecuperated;
        position.set(boundary.left, boundary.top);

        // Recorded so the next call can undo them; a call with both deltas 0 restores the original
        // boundary.
        lastInsetLeft = forwardLeftAxisValueOnRecuperated;
        lastInsetTop = forwardTopAxisValueOnRecuperated;
        lastInsetRight = backwardRightAxisValueOnRecuperated;
        lastInsetBottom = backwardBottomAxisValueOnRecuperated;
    }

    /**
     * 前缘（左部和前边）扩张操作函数
     *
     * @param deltaW 正值代表扩张，负值代表裁减
     */
    public boolean extendOrCutOnStart(int deltaW, int deltaH) {
        // Grows or shrinks at the left and top: position moves by minus the delta and size grows
        // by the delta, so the right and bottom edges stay put. E.g. position x 50, width 100,
        // deltaW 20 gives x 30, width 120, right still 150. Returns true only when alterable and a
        // delta is non-zero.
        boolean extendedOrCutted = false;
        if (boundaryAlterable) {
            intrinsicWidth += deltaW;
            intrinsicHeight += deltaH;

            position.offset(-deltaW, -deltaH); // negative delta value is used to change the start position.
            boundary.set(position.x, position.y, position.x + intrinsicWidth, position.y + intrinsicHeight);
            extendedOrCutted = deltaW != 0 || deltaH != 0;
        }
        return extendedOrCutted;
    }

    /**
     * 前缘（左部）横向扩张操作函数（不改变纵向尺寸）
     *
     * @param deltaW 正值代表扩张，负值代表裁减
     */
    public float extendOrCutOnLeft(int deltaW) {
        // Returns new width over old width, or 1.0 when nothing changed; e.g. 100 to 120 gives
        // 1.2. Changing from an old width of 0 gives an infinite ratio.
        float horiExtendRatio = 1.0f;
        int oldIntrinsicWidth = intrinsicWidth;
        if (extendOrCutOnStart(deltaW, 0))
            horiExtendRatio = (1.0f * intrinsicWidth) / oldIntrinsicWidth;
        return horiExtendRatio;
    }

    /**
     * 前缘（前边）纵向扩张操作函数（不改变横向尺寸）
     *
     * @param deltaH 正值代表扩张，负值代表裁减
     */
    public float extendOrCutOnTop(int deltaH) {
        // Same as extendOrCutOnLeft, but vertical: the ratio is new height over old height.
        float viticalExtendRatio = 1.0f;
        int oldIntrinsicHeight = intrinsicHeight;
        if (extendOrCutOnStart(0, deltaH))
            viticalExtendRatio = (1.0f * intrinsicHeight) / oldIntrinsicHeight;
        return viticalExtendRatio;
    }

    /**
     * 后缘（右部和后边）扩张操作函数
     *
     * @param deltaW 正值代表扩张，负值代表裁减
     */
    public boolean extendOrCutOnEnd(int deltaW, int deltaH) {
        // Keeps position fixed and moves the right and bottom edges by the deltas; returns true
        // only when alterable and a delta is non-zero.
        boolean extendedOrCutted = false;
        if (boundaryAlterable) {
            intrinsicWidth += deltaW;
            intrinsicHeight += deltaH;

            boundary.set(position.x, position.y, position.x + intrinsicWidth, position.y + intrinsicHeight);
            extendedOrCutted = deltaW != 0 || deltaH != 0;
        }
        return extendedOrCutted;
    }

    /**
     * 后缘（右部）横向扩张操作函数（不改变纵向尺寸）
     *
     * @param deltaW 正值代表扩张，负值代表裁减
     */
    public float extendOrCutOnRight(int deltaW) {
        // Ratio of widths after a right-edge change, or 1.0 when the boundary is locked or deltaW
        // is 0.
        float horiExtendRatio = 1.0f;
        int oldIntrinsicWidth = intrinsicWidth;
        if (extendOrCutOnEnd(deltaW, 0))
            horiExtendRatio = (1.0f * intrinsicWidth) / oldIntrinsicWidth;
        return horiExtendRatio;
    }

    /**
     * 后缘（后边）纵向扩张操作函数（不改变横向尺寸）
     *
     * @param deltaH 正值代表扩张，负值代表裁减
     */
    public float extendOrCutOnBottom(int deltaH) {
        // Ratio of heights after a bottom-edge change, or 1.0 when nothing changed.
        float viticalExtendRatio = 1.0f;
        int oldIntrinsicHeight = intrinsicHeight;
        if (extendOrCutOnEnd(0, deltaH))
            viticalExtendRatio = (1.0f * intrinsicHeight) / oldIntrinsicHeight;
        return viticalExtendRatio;
    }

    public void move(int dx, int dy) {
        // Relative move expressed through moveToPosition, so boundary follows position.
        moveToPosition(position.x + dx, position.y + dy);
    }

    public void moveToPosition(int x, int y) {
        // offsetTo moves boundary without changing its size; suggestedPosition is not touched.
        position.set(x, y);
        boundary.offsetTo(position.x, position.y);
    }

    public boolean representWithViewWhenVisualize() {
        return representWithViewWhenVisualize;
    }

    public final int getWorldWidth() {
        return worldWidth;
    }

    public final int getWorldHeight() {
        return worldHeight;
    }

    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    // Changes only the field; boundary and position are not updated until a method that rebuilds
    // boundary from position and size runs.
    public void setIntrinsicWidth(int intrinsicWidth) {
        this.intrinsicWidth = intrinsicWidth;
    }

    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public void setIntrinsicHeight(int intrinsicHeight) {
        this.intrinsicHeight = intrinsicHeight;
    }

    public int getContentWidth() {
        // Intrinsic size minus padding; it can be negative when padding exceeds the size.
        return intrinsicWidth - paddingLeft - paddingRight;
    }

    public int getContentHeight() {
        return intrinsicHeight - paddingTop - paddingBottom;
    }

    public int getPatchIndex() {
        return patchIndex;
    }

    public void setPatchIndex(int patchIndex) {
        this.patchIndex = patchIndex;
    }

    public void setAnchorPatchAddress(int anchorPatchAddress) {
        this.anchorPatchAddress = anchorPatchAddress;
    }

    public int getAnchorPatchAddress() {
        return anchorPatchAddress;
    }

    public void setAnchorBottom(boolean anchorBottom) {
        this.anchorBottom = anchorBottom;
    }

    public boolean isAnchorBottom() {
        return anchorBottom;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public int getPositionType() {
        return positionType;
    }

    public int getAnchorOffsetX() {
        return anchorOffsetX;
    }

    public int getAnchorOffsetY() {
        return anchorOffsetY;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setDragging(boolean dragging) {
        mIsDragging = dragging;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * 根据Anchor或margins 来定位
     *
     * @param fromJSON true时相对锚patch定位，false时水平居中或按自身margin定位
     */
    public void resolvePositionByAnchorOrMargins(VisualPatch anchorPatch, boolean fromJSON) {
        // Absolute patches keep their position. With no anchor, the patch goes to its own left and
        // top margins.
        if (getPositionType() != POSITION_TYPE_RELATIVE) return; //绝对定位则不需要进行如下计算

        if (anchorPatch == null) {
            position.x = getMarginLeft();
            position.y = getMarginTop();
        } else {
            int anchorType = getAnchorType();
            if (anchorType == ANCHOR_LEFT_TOP) {
                // For the corner anchors, fromJSON false centres horizontally in the world, e.g.
                // world width 1080 and width 600 give x 240; y always follows the anchor corner
                // plus the offset.
                position.x = !fromJSON ? ((getWorldWidth() - intrinsicWidth) / 2) : (anchorPatch.position.x + getAnchorOffsetX());
                position.y = anchorPatch.position.y + getAnchorOffsetY();
            } else if (anchorType == ANCHOR_RIGHT_TOP) {
                position.x = !fromJSON ? ((getWorldWidth() - intrinsicWidth) / 2) : (anchorPatch.position.x + anchorPatch.getIntrinsicWidth() + getAnchorOffsetX());
                position.y = anchorPatch.position.y + getAnchorOffsetY();
            } else if (anchorType == ANCHOR_LEFT_BOTTOM) {
                position.x = !fromJSON ? ((getWorldWidth() - intrinsicWidth) / 2) : (anchorPatch.position.x + getAnchorOffsetX());
                position.y = anchorPatch.position.y + anchorPatch.getIntrinsicHeight() + getAnchorOffsetY();
            } else if (anchorType == ANCHOR_RIGHT_BOTTOM) {
                position.x = !fromJSON ? ((getWorldWidth() - intrinsicWidth) / 2) : (anchorPatch.position.x + anchorPatch.getIntrinsicWidth() + getAnchorOffsetX());
                position.y = anchorPatch.position.y + anchorPatch.getIntrinsicHeight() + getAnchorOffsetY();
            } else if (anchorType == ANCHOR_MARGINS) {
                // 左边距为ALIGN_OPPOSITE时，按右边距对齐
                position.x = fromJSON ? (anchorPatch.boundary.right + anchorPatch.getMarginRight() + getMarginLeft())
                        : (getMarginLeft() != ALIGN_OPPOSITE ? getMarginLeft() : (getWorldWidth() - getMarginRight() - getIntrinsicWidth()));
                // Stacks below the anchor: its bottom edge plus its bottom margin plus this
                // patch's top margin.
                position.y = anchorPatch.boundary.bottom + anchorPatch.getMarginBottom() + getMarginTop();
            }
        }
        // Syncs boundary to the new position with unchanged size; an unrecognised anchorType
        // leaves position as it was.
        setBoundaryWithLinkedFieldsCorrected(position.x, position.y, position.x + getIntrinsicWidth(), position.y + getIntrinsicHeight());
    }
}
