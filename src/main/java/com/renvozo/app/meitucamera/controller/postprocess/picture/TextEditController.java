/*
 * Manages one text sticker laid over a picture: it builds a StickerTextView, fills each applied
 * TextEntity with the user's last color, text and font, opens an external text editor and writes
 * its result back, and exports the placed text as a bitmap, as geometry scaled to a frame, or as
 * compose JSON. Touch callbacks from the view flip a clear-screen mode that toggles the menus and
 * locks the sticker's matrix, run a long-press preview through PicturePreviewController, and feed
 * the sticker's corners to a SafeRegionManager during drags. mCurrentTextEntity is set only by
 * applyTextEntity, and the editing methods do nothing until it is. setInitialTextInfo must come
 * before applyTextEntity for saved JSON to be restored.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.app.meitucamera.widget.SafeRegion.SafeRegionManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.bridge.ActivityLauncherBridge;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;

@EssenceEvaluable(value = {"content"})
public class TextEditController extends AbsUIController {

    public static final String TAG = TextEditController.class.getSimpleName();

    @EssenceField(value = {"content"})
    private StickerTextView mComposeView;

    @EssenceField(value = {"content"})
    private TextEntity mCurrentTextEntity;

    /** 记录用户编辑的数据 */
    private int mUserEditedColor;
    // These four are set by finishTextEditing (color and text also by the JSON restore) and copied
    // by applyTextEntity into the first piece of each newly applied entity, so edits carry over
    // when the text material changes.
    private String mUserEditedText;
    private String mUserEditedFontPath;
    private String mUserEditedFontName;

    /** true表示处在清屏的模式 */
    private boolean mIsInClearScreenMode;

    private PicturePreviewController mPreviewController;

    private PostProcessMenuController mPostProcessMenus;

    // Compose JSON from an earlier save; when it is non-empty and a target size is set,
    // applyTextEntity parses it against the laid-out compose view and takes color and text from
    // it.
    private String mInitialTextInfo;
    // Frame size that the saved JSON is read against; null until one of the setInitialTextInfo
    // overloads runs, which keeps applyTextEntity off the restore path.
    private int[] mTextComposeTargetSize = null;

    /** 是否来自图库选取的图片 */
    private boolean mImageSourceIsFromAlbum = false;

    // Created in initSafeRegionMonitorIfNeed; receives corner points while the sticker is dragged
    // and a state reset on release, both only outside clear-screen mode.
    private SafeRegionManager mSafeRegionMonitor;

    public TextEditController(Activity activity, UiWrapper rootViewWrapper, boolean isFromAlbum) {
        super(activity, rootViewWrapper);
        mImageSourceIsFromAlbum = isFromAlbum;
        // initViews runs inside the constructor, so the compose view and the safe-region monitor
        // exist before any setter or touch callback can run.
        initViews(activity);
    }

    public void setInitialTextInfo(String textInfo) {
        mInitialTextInfo = textInfo;
        // Without a caller size, {-1, -1} is stored; it is non-null, so a non-empty textInfo still
        // takes the restore path and these values reach parseComposeJson as they are.
        mTextComposeTargetSize = new int[]{-1, -1};
    }
    
    public void setInitialTextInfo(String textInfo, int[] targetSize) {
        mInitialTextInfo = textInfo;
        mTextComposeTargetSize = targetSize;
    }

    private void initViews(final Activity activity) {
        mComposeView = new StickerTextView(activity);
        mComposeView.setBorderVisible(false);
        mComposeView.setWidthScale(0.9f);
        mComposeView.setOnDragViewTouchListener(new DragImageView.EmptyDragImageListener() {

            // The four points are reused across move events and overwritten each time instead of
            // being allocated per event.
            PointF cornerA = new PointF();
            PointF cornerB = new PointF();
            PointF cornerC = new PointF();
            PointF cornerD = new PointF();

            @Override
            public void onControlClick() {
                Debug.d(TAG, "onHideMaterialSelector");
            }

            @Override
            public void onBlankAreaTouched() {
                Debug.d(TAG, "onTouchBegan");
            }

            @Override
            public void onEntityTapped(int index) {
                Debug.d(TAG, "onDragViewChange position: " + index);
                // Only index -1 acts: it toggles the menus and clear-screen mode together so both
                // stay in step; any other index is only logged.
                if (index == -1) {
                    if (mPostProcessMenus != null) {
                        mPostProcessMenus.toggleMenus();
                    }
                    toggleComposeViewVisibility();
                }
            }

            @Override
            public void onEditBorderTapped(int index) {
                Debug.d(TAG, "onClickDragView: " + index);
                // In clear-screen mode a border tap leaves that mode instead of opening the
                // editor.
                if (mIsInClearScreenMode) {
                    if (mPostProcessMenus != null) {
                        mPostProcessMenus.toggleMenus();
                    }
                    toggleComposeViewVisibility();
                } else {
                    StickerTextView composeView = mComposeView;
                    TextEntity entity = composeView.getTextEntity();
                    String defaultTextContent = null;
                    // Only the first editable piece decides: if it holds text the editor opens for
                    // the tapped index, while no entity, no pieces or an empty first piece toggles
                    // clear-screen mode instead.
                    if (entity != null && entity.userOptEditableTextPieces != null && !entity.userOptEditableTextPieces.isEmpty()) {
                        StickerEntity.InnerPiece piece = entity.userOptEditableTextPieces.get(0);
                        if (piece != null) {
                            defaultTextContent = piece.text;
                        }
                    }
                    if (!TextUtils.isEmpty(defaultTextContent)) {
                        startTextEditing(index);
                    } else {
                        if (mPostProcessMenus != null) {
                            mPostProcessMenus.toggleMenus();
                        }
                        toggleComposeViewVisibility();
                    }
                }
            }

            @Override
            public void onLongPress() {
                Debug.d(TAG, "onLongPressedDown");
                // Holding the sticker turns on the preview controller's preview and hides the
                // sticker with GONE; the release callback below reverses both.
                if (mPreviewController != null) {
                    mPreviewController.setPreviewEnabled(true);
                }
                hideComposeView();
            }

            @Override
            public void onLongPressReleased() {
                Debug.d(TAG, "onLongPressedUp");
                if (mPreviewController != null) {
                    mPreviewController.setPreviewEnabled(false);
                }
                showComposeView();
            }

            @Override
            public void onBorderTouchDown(float[] matrixValues) {
                Debug.d(TAG, "onDown");
            }

            @Override
            public void onBorderMoved(float[] matrixValues) {
                // Region detection is skipped in clear-screen mode, where
                // toggleComposeViewVisibility has locked the matrix.
                if (mSafeRegionMonitor != null) {
                    if (!mIsInClearScreenMode) {
                        // The eight matrix values are read as pairs (4,5), (6,7), (2,3) and (0,1)
                        // and passed as corners A to D in that order.
                        cornerA.x = matrixValues[4];
                        cornerA.y = matrixValues[5];
                        cornerB.x = matrixValues[6];
                        cornerB.y = matrixValues[7];
                        cornerC.x = matrixValues[2];
                        cornerC.y = matrixValues[3];
                        cornerD.x = matrixValues[0];
                        cornerD.y = matrixValues[1];

                        mSafeRegionMonitor.detectDangerousRegion(2, cornerA, cornerB, cornerC, cornerD);
                    }
                }
            }

            @Override
            public void onBorderReleased(float[] matrixValues) {
                Debug.d(TAG, "onUp");
                if (mSafeRegionMonitor != null) {
                    if (!mIsInClearScreenMode) {
                        mSafeRegionMonitor.setState(1, 1);
                    }
                }
                // After a drag outside clear-screen mode the host is told the picture changed: the
                // post-process activity through notifyProcessDone, any other activity through the
                // bridge's refreshSaveIcon.
                if (!mIsInClearScreenMode) {
                    Activity activity = getActivity();
                    if (activity instanceof ActivityPicturePostProcess) {
                        ((ActivityPicturePostProcess) activity).notifyProcessDone();
                    } else {
                        ActivityLauncherBridge.refreshSaveIcon(activity);
                    }
                }
            }
        });
        // The sticker starts centred with only the zoom/rotate control shown and is kept in
        // selected mode, so border taps and drags always reach the listener above.
        mComposeView.setInitialCenterOffset(0.5f, 0.5f);
        mComposeView.setNeedHorizontalFlipControlImage(false);
        mComposeView.setNeedTopRightControlImage(false);
        mComposeView.setNeedZoomRotateControlImage(true);
        mComposeView.setShowEditableFrameHint(false);
        mComposeView.setIsAlwaysInSelectedMode(true);
        mComposeView.setMaterialType(1001);
        // The matrix starts locked; finishTextEditing unlocks it once non-empty text is set, and
        // toggleComposeViewVisibility flips it with clear-screen mode.
        mComposeView.setNonChangeMatrix();

        initSafeRegionMonitorIfNeed(activity);
    }

    public StickerTextView getComposeView() {
        return mComposeView;
    }

    // Returns a bitmap of the text only when a drag entity exists, the entity is not all default
    // text, and the first editable piece has non-blank text; for example a first piece of three
    // spaces trims to empty and gives null.
    public Bitmap getTextBitmap() {
        if (mComposeView != null) {
            TextEntity entity = mComposeView.getTextEntity();

            if (mComposeView.getFirstDragImageEntity() != null && entity != null && !entity.isAllTextContentDefault()) {
                String firstTextPiece = null;
                if (entity.userOptEditableTextPieces != null && !entity.userOptEditableTextPieces.isEmpty()) {
                    StickerEntity.InnerPiece piece = entity.userOptEditableTextPieces.get(0);
                    if (piece != null) {
                        firstTextPiece = piece.text;
                    }
                }
                if (firstTextPiece != null && !TextUtils.isEmpty(firstTextPiece.trim())) {
                    return mComposeView.getEntityBitmap(entity, false);
                }
            }
        }
        return null;
    }

    // Maps the sticker's centre from the view's image rect into a frameWidth x frameHeight frame:
    // with rect left 100 and width 800, centre x 500 and frameWidth 1600 give offsetX (500 - 100)
    // * 1600 / 800 = 800. Returns null when there is no entity, all text is default, or the centre
    // or rect is missing.
    public TextBitmapInfo getTextBitmapInfo(int frameWidth, int frameHeight) {
        if (mComposeView != null) {
            DragImageView.DragImageEntity imageEntity = mComposeView.getFirstDragImageEntity();
            TextEntity entity = mComposeView.getTextEntity();

            if (imageEntity != null && entity != null && !entity.isAllTextContentDefault()) {

                if (imageEntity.mDragImageCenterPoint != null && mComposeView.srcImageRect != null) {
                    float offsetX = (imageEntity.mDragImageCenterPoint.x - mComposeView.srcImageRect.left) * frameWidth / mComposeView.srcImageRect.width();
                    float offsetY = (imageEntity.mDragImageCenterPoint.y - mComposeView.srcImageRect.top) * frameHeight / mComposeView.srcImageRect.height();
                    float scaledWidth = frameWidth * imageEntity.mEntityToContainerWidthRatio;
                    // Height follows from the width and the entity's width-to-height ratio: a
                    // scaled width of 400 with ratio 2 gives 200.
                    float scaledHeight = scaledWidth / imageEntity.mEntityW2HRatio;
                    float rotation = imageEntity.mDragImageDegree;
                    TextBitmapInfo bitmapInfo = new TextBitmapInfo();
                    bitmapInfo.setOffsetX(offsetX);
                    bitmapInfo.setOffsetY(offsetY);
                    bitmapInfo.setScaledWidth(scaledWidth);
                    bitmapInfo.setScaledHeight(scaledHeight);
                    bitmapInfo.setRotation(rotation);

                    return bitmapInfo;
                }

            }
        }
        return null;
    }

    // Uses the compose view's own size as the target frame, so offsets stay in view pixels.
    // Default text is not ignored here, yet the localized default string is still dropped inside
    // getFormalizedTextInfo. With no compose view the null size is never read, because that method
    // returns null before using it.
    public String saveTextInfo() {
        int[] composeSize = null;
        if (mComposeView != null) {
            composeSize = new int[2];
            composeSize[0] = mComposeView.getWidth();
            composeSize[1] = mComposeView.getHeight();
        }

        return getFormalizedTextInfo(composeSize, false);
    }

    // Builds compose JSON from the first editable piece, the sticker's centre and size mapped into
    // targetFrameSize, its rotation and mUserEditedColor. Returns null with no entity, with
    // ignoreDefaultText set and all text default, with a missing centre or rect, or when the first
    // piece is empty or equals the localized default bubble text. targetFrameSize must have two
    // entries once those checks pass.
    public String getFormalizedTextInfo(int[] targetFrameSize, boolean ignoreDefaultText) {
        String textInfo = null;
        if (mComposeView != null) {
            DragImageView.DragImageEntity imageEntity = mComposeView.getFirstDragImageEntity();
            TextEntity entity = mComposeView.getTextEntity();

            if (imageEntity != null && entity != null && (!ignoreDefaultText || !entity.isAllTextContentDefault())) {

                String firstTextPiece = null;
                if (entity.userOptEditableTextPieces != null && !entity.userOptEditableTextPieces.isEmpty()) {
                    StickerEntity.InnerPiece piece = entity.userOptEditableTextPieces.get(0);
                    if (piece != null) {
                        firstTextPiece = piece.text;
                    }
                }

                if (imageEntity.mDragImageCenterPoint != null && mComposeView.srcImageRect != null) {
                    float offsetX = (imageEntity.mDragImageCenterPoint.x - mComposeView.srcImageRect.left) * targetFrameSize[0] / mComposeView.srcImageRect.width();
                    float offsetY = (imageEntity.mDragImageCenterPoint.y - mComposeView.srcImageRect.top) * targetFrameSize[1] / mComposeView.srcImageRect.height();
                    float scaledWidth = targetFrameSize[0] * imageEntity.mEntityToContainerWidthRatio;
                    float scaledHeight = scaledWidth / imageEntity.mEntityW2HRatio;
                    // The normalized offsets in this log divide by the view size, not the image
                    // rect, so they can differ from the offsets written to the JSON.
                    Debug.d(TAG, " compose text: " + firstTextPiece + ", width: " 
                            + targetFrameSize[0] + " width fill ratio: " + imageEntity.mEntityToContainerWidthRatio
                            + " normalized offset x: " + (imageEntity.mDragImageCenterPoint.x / mComposeView.getWidth())
                            + " normalized offset y: " + (imageEntity.mDragImageCenterPoint.y / mComposeView.getHeight()));

                    float rotation = imageEntity.mDragImageDegree;
                    // Text equal to the localized default bubble string counts as unedited, so no
                    // JSON is built for it.
                    if (!TextUtils.isEmpty(firstTextPiece) && !firstTextPiece.equals(BaseApplication.getApplication().getString(R.string.meitu_camera__text_bubble_default_text))) {
                        textInfo = StickerTextView.ComposeJsonCodec.buildComposeJson(firstTextPiece, offsetX, offsetY, scaledWidth,
                                scaledHeight, rotation, mUserEditedColor);
                    }
                }

            }
        }

        return textInfo;
    }

    // Holds getTextBitmapInfo's result: centre offsets and size in frame pixels, plus the rotation
    // copied from mDragImageDegree.
    public class TextBitmapInfo {

        /** 居中坐标 */
        private float offsetX;
        private float offsetY;

        private float scaledWidth;
        private float scaledHeight;

        private float rotation;

        public TextBitmapInfo() {
        }

        public float getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(final float offsetX) {
            this.offsetX = offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(final float offsetY) {
            this.offsetY = offsetY;
        }

        public float getScaledWidth() {
            return scaledWidth;
        }

        public void setScaledWidth(final float scaledWidth) {
            this.scaledWidth = scaledWidth;
        }

        public float getScaledHeight() {
            return scaledHeight;
        }

        public void setScaledHeight(final float scaledHeight) {
            this.scaledHeight = scaledHeight;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(final float rotation) {
            this.rotation = rotation;
        }
    }

    // Flips only clear-screen mode and the matrix lock; the view's visibility is not changed here.
    // Callers pair it with toggleMenus so the menus and the mode switch together.
    private void toggleComposeViewVisibility() {
        mIsInClearScreenMode = !mIsInClearScreenMode;
        if (mComposeView != null){
            if (mIsInClearScreenMode){
                mComposeView.setNonChangeMatrix();
            } else {
                mComposeView.setCanChangeMatrix();
            }
        }
    }

    // Attaches the monitor to the activity's content view; if that view is missing the monitor
    // still exists unattached and the drag callbacks still call it.
    private void initSafeRegionMonitorIfNeed(Activity activity){
        mSafeRegionMonitor = new SafeRegionManager(activity);

        // 安全区显示的位置
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        if (container != null) {
            mSafeRegionMonitor.attachTo(container);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mComposeView != null) {
            mComposeView.clearAll();
        }
    }

    // Writes the editor's result into the piece chosen by startTextEditing
    // (lastEditingTextPieceIndex, a negative value read as 0), remembers it for later entities,
    // redraws, fades the view in and reapplies immersive mode. Does nothing until applyTextEntity
    // has set mCurrentTextEntity.
    public void finishTextEditing(final int textColor, final String text, final String fontPath, final String fontName) {
        if (mComposeView != null && mCurrentTextEntity != null) {
            int index = mCurrentTextEntity.lastEditingTextPieceIndex < 0 ? 0 : mCurrentTextEntity.lastEditingTextPieceIndex;
            StickerEntity.InnerPiece piece = mCurrentTextEntity.userOptEditableTextPieces.get(index);
            if (piece != null) {
                piece.textColor = textColor;
                piece.text = text;
                piece.fontPath = fontPath;
                piece.fontName = fontName;
                
                mUserEditedColor = textColor;
                mUserEditedText = text;
                mUserEditedFontPath = fontPath;
                mUserEditedFontName = fontName;

                mComposeView.postTextEntity(mCurrentTextEntity, false, true, false);
            }
            toggleComposeView(true);
            Activity activity = getSecureContextForUI();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).applyImmersiveMode();
            }
            // Uses the remembered text, which keeps its earlier value when the piece was null, to
            // lock the matrix for empty text and unlock it otherwise.
            if (TextUtils.isEmpty(mUserEditedText)) {
                mComposeView.setNonChangeMatrix();
            } else {
                mComposeView.setCanChangeMatrix();
            }
        }
    }
    
    /**
     * 现在只存在一个TextEntity里面的时候一次只能编辑一段文字
     * @param textPieceAtIndex 要编辑的文字段落，小于0时编辑第一段
     */
    public void startTextEditing(final int textPieceAtIndex) {
        // Entities without pieces and indices at or past the piece count are ignored. Example:
        // with 2 pieces, -1 edits piece 0, 1 edits piece 1 and 2 does nothing. The chosen index is
        // stored so finishTextEditing writes back to the same piece.
        if (mCurrentTextEntity != null && mCurrentTextEntity.userOptEditableTextPieces != null 
                && mCurrentTextEntity.userOptEditableTextPieces.size() > 0 
                && textPieceAtIndex < mCurrentTextEntity.userOptEditableTextPieces.size()) {
            
            int index = textPieceAtIndex < 0 ? 0 : textPieceAtIndex;

            mCurrentTextEntity.lastEditingTextPieceIndex = index;
            
            StickerEntity.InnerPiece piece = mCurrentTextEntity.userOptEditableTextPieces.get(index);

            // The editor opens with the piece's text, else its default show text, else null.
            String defaultShowText = piece == null ? "" : piece.getDefaultShowText();
            String editingText = null;
            if (piece != null) {
                if (!TextUtils.isEmpty(piece.text)) {
                    editingText = piece.text;
                } else if (!TextUtils.isEmpty(defaultShowText)) {
                    editingText = defaultShowText;
                }
            }
            // Color falls back to opaque white only when the piece is null; the font passed is the
            // system no-serif name whatever font the piece has.
            int textColor = piece != null ? piece.textColor : 0xffffffff;
            String fontName = "SystemFontNoSerif";
            String fontPath = "SystemFontNoSerif";

            ActivityLauncherBridge.showTextEditor(getActivity(), textColor, fontPath, fontName, editingText);
        }
    }

    public void toggleComposeView(boolean visible) {
        if (mComposeView != null) {
            // Changes only alpha over 200 ms, so a faded-out view still takes part in layout and
            // touches, unlike hideComposeView, which uses GONE.
            mComposeView.animate().setDuration(200).setInterpolator(new DecelerateInterpolator()).alpha(visible ? 1.0f : 0.0f).start();
        }
    }

    public void setPostProcessMenus(PostProcessMenuController menus) {
        mPostProcessMenus = menus;
    }

    public void setPreviewController(PicturePreviewController controller) {
        mPreviewController = controller;
    }

    public void hideComposeView() {
        if (mComposeView != null) {
            mComposeView.setVisibility(View.GONE);
        }
    }

    public void showComposeView() {
        if (mComposeView != null) {
            mComposeView.setVisibility(View.VISIBLE);
        }
    }

    public TextEntity getCurrentTextStickerEntity() {
        return mCurrentTextEntity;
    }

    // Prepares the first editable piece from the remembered edits, then hands the entity to the
    // compose view, either directly or after restoring the saved JSON.
    public void applyTextEntity(final TextEntity textEntity) {
        if (textEntity != null) {
            // 用用户编辑过的颜色、文字和字体覆盖第一段文字
            if (textEntity.editableTextPieces != null && !textEntity.editableTextPieces.isEmpty()) {
                StickerEntity.InnerPiece piece = textEntity.editableTextPieces.get(0);
                if (piece != null) {
                    String defaultLocalText = BaseApplication.getApplication().getString(R.string.meitu_camera__text_bubble_default_text);
                    // A remembered color of 0 counts as unset, so the entity keeps its own color,
                    // which is then remembered for the next entity.
                    if (mUserEditedColor != 0) {
                        piece.textColor = mUserEditedColor;
                    }
                    mUserEditedColor = piece.textColor;
                    
                    // Empty remembered text becomes the localized default string, which is also
                    // set as the piece's default show text.
                    String showText = TextUtils.isEmpty(mUserEditedText) ? defaultLocalText : mUserEditedText;
                    piece.setDefaultShowText(defaultLocalText);
                    piece.text = showText;
                    
                    if (!TextUtils.isEmpty(mUserEditedFontName)) {
                        piece.fontName = mUserEditedFontName;
                    }
                    if (!TextUtils.isEmpty(mUserEditedFontPath)) {
                        piece.fontPath = mUserEditedFontPath;
                    }
                }
            }

            if (mComposeView != null) {
                textEntity.resetUserOptTempParams();

                if (!TextUtils.isEmpty(mInitialTextInfo) && mTextComposeTargetSize != null) {
                    /* 有 mInitialTextInfo 时，设置完 TextEntity 后需要从 mInitialTextInfo 中把用户设置过的 Text 字体、样式等信息取出来*/
                    mComposeView.setVisibility(View.INVISIBLE);
                    // The restore runs in a posted runnable so the view is laid out before
                    // parseComposeJson reads it, and the view stays INVISIBLE here meanwhile.
                    // mCurrentTextEntity changes only when the runnable runs, so editing calls
                    // made before then still see the previous entity. mInitialTextInfo is kept, so
                    // every later call takes this path again.
                    mComposeView.post(new Runnable() {
                        @Override
                        public void run() {
                            mComposeView.applyTextEntity(textEntity, true, true, false);

                            StickerTextView.ComposeJsonCodec.ComposeParams params = new StickerTextView.ComposeJsonCodec.ComposeParams();
                            StickerTextView.ComposeJsonCodec.parseComposeJson(mInitialTextInfo, mComposeView, mTextComposeTargetSize, params);
                            
                            mUserEditedColor = params.color;
                            mUserEditedText = params.text;
                            mCurrentTextEntity = textEntity;

                        }
                    });
                } else {
                    // Without saved JSON the entity is posted straight to the view and becomes
                    // current at once.
                    mComposeView.postTextEntity(textEntity, true, true, false);
                    mCurrentTextEntity = textEntity;
                }
            }
        }
    }

    public void updateStickerPaddingValues(int left, int top, int right, int bottom) {
        // Assumes the compose view exists; the draw rect is recomputed after the padding change.
        mComposeView.setPadding(left, top, right, bottom);
        mComposeView.updateDrawImageRect();
    }

    public int getUserEditedColor() {
        return mUserEditedColor;
    }

    public String getUserEditedText() {
        return mUserEditedText;
    }

    public String getUserEditedFontPath() {
        return mUserEditedFontPath;
    }

    public String getUserEditedFontName() {
        return mUserEditedFontName;
    }
}
