/*
 * Renders text stickers into bitmaps, shows the current one as a draggable preview, and composites
 * every placed text onto a target image. Entities arrive through postTextEntity or
 * applyTextEntity, which clone them, let the shared TextStickerRenderer prepare them, store them
 * in the inherited textEntities list and refresh the preview through applyPreviewDragImage.
 * Preview bitmaps are kept in the inherited bitmapCache as weak references keyed by
 * computeEntityKey. At save time the compose methods walk the drag image entities by index and
 * render the text entity at the same index at the final scale and angle. ComposeJsonCodec writes
 * and reads a JSON record of one text's center, size, angle, text and color, and applies a decoded
 * record to the first drag entity.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.resources.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerTextView extends StickerBaseView {

    /**
     * Clone of the entity last passed to applyTextEntity; getProcessedTextEntity also resets it to
     * the last element of textEntities, so the two normally point at the same object.
     */
    private TextEntity currentEntity = null;

    /**
     * Flag restored from the saved bundle under key_has_pinyin.
     */
    private boolean hasPinyin = false;

    /**
     * Text typed by the user, handed to the renderer when an entity is prepared; cleared whenever
     * no text entity exists yet, so a first sticker never inherits earlier input.
     */
    private String userInput = "";

    /**
     * 是否为可编辑文字填充默认文字
     */
    private boolean useDefaultText = true;

    /**
     * 是否带贴纸文字
     */
    private boolean stickerText = false;

    public StickerTextView(Context context) {
        super(context);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始处理文字贴纸、文字实体对象，同时更新预览View
     *
     * @param entity 文字实体对象
     */
    public void postTextEntity(final TextEntity entity, final boolean needReloadFont, final boolean innerPinyinToBitmap, final boolean alwaysSnap) {
        // Defers applyTextEntity to the view's message queue, so it runs on the UI thread after
        // pending work; the entity is not cloned until then, so changes made to it before the
        // runnable runs are picked up.
        final TextEntity worker = entity;
        post(new Runnable() {
            @Override
            public void run() {
                applyTextEntity(worker, needReloadFont, innerPinyinToBitmap, alwaysSnap);
            }
        });
    }

    public void applyTextEntity(final TextEntity entity, final boolean needReloadFont, final boolean innerPinyinToBitmap, final boolean alwaysSnap) {
        // Unless the view is in sticker-text mode, the first editable piece gets its placeholder:
        // the localized default bubble text when useDefaultText is set, or an empty string
        // otherwise. This mutates the caller's entity before the clone below.
        if (!stickerText && entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() > 0) {
            if (useDefaultText) {
                entity.userOptEditableTextPieces.get(0).defaultText = BaseApplication.getApplication().getString(R.string.meitu_camera__text_bubble_default_text);
            } else {
                entity.userOptEditableTextPieces.get(0).defaultText = "";
            }
        }
        // Work on a clone so later edits to the caller's object do not alter the stored entity.
        currentEntity = (TextEntity) entity.clone();

        // An empty list means this is the first text entity, so stale user input is discarded and
        // the renderer is told it is preparing a fresh entity.
        final boolean isEmpty = textEntities.size() <= 0;

        if (isEmpty) {
            userInput = "";
        }
        TextStickerRenderer.getInstance().prepareEntity(currentEntity, userInput, mIsCopy, isEmpty);

        // In copy mode, or when the list is empty, the entity is appended; otherwise it replaces
        // the last entry, so repeated edits of one sticker keep the list length unchanged.
        if (mIsCopy || textEntities.size() < 1) {
            textEntities.add(currentEntity);
        } else {
            textEntities.set(textEntities.size() - 1, currentEntity);
        }

        // Rebuilds the preview without snapping to bounds; needReloadFont only decides whether
        // frames are force-updated.
        applyPreviewDragImage(false, needReloadFont);

        if (alwaysSnap) {
            setVisibility(VISIBLE);
        }
    }

    public void setUseDefaultText(boolean useDefaultText) {
        this.useDefaultText = useDefaultText;
    }

    public void setmIsStickerText(boolean stickerText) {
        this.stickerText = stickerText;
    }

    /**
     * 通过input text+entity 获取呈现对应图片效果的Bitmap
     *
     * @param reflush 是否使用并写入缓存
     */
    public Bitmap getEntityBitmap(TextEntity entity, boolean reflush) {

        // Returns null for a missing entity or one with neither a background bitmap nor any text
        // piece; && binds tighter than ||, so the three emptiness checks form one group.
        if (entity == null || entity.backgroundBitmap == null
                && (entity.userOptEditableTextPieces == null || entity.userOptEditableTextPieces.size() <= 0)
                && (entity.userOptUneditableTextPieces == null || entity.userOptUneditableTextPieces.size() <= 0)) {
            return null;
        }

        int id = -1;
        Bitmap textBitmap = null;
        // With reflush the cache is consulted first, keyed by computeEntityKey; a cleared or
        // recycled weak entry falls through to a fresh render. Without reflush, id stays -1 and
        // nothing is stored.
        if (reflush) {
            id = computeEntityKey(entity);
            WeakReference<Bitmap> bitmap_wref = bitmapCache.get(id);
            if (bitmap_wref != null && bitmap_wref.get() != null && !bitmap_wref.get().isRecycled()) {
                return bitmap_wref.get();
            }
        }

        if (entity.backgroundBitmap == null) {
            TextEntity.AreaTextEntity textPiece;
            // Without a background only one piece is drawn: the first editable one, or the first
            // uneditable one if there are no editable pieces.
            if (entity.userOptEditableTextPieces.size() > 0) {
                textPiece = entity.userOptEditableTextPieces.get(0).copy();
            } else {
                textPiece = entity.userOptUneditableTextPieces.get(0).copy();
            }
            if (textPiece == null || textPiece.contentFrame == null) {
                return null;
            }
            // The copy is moved to the origin so the bitmap is exactly the frame's size and
            // drawing starts at (0, 0); the entity's own piece keeps its position. Sizes are
            // truncated to int, so a 120.7 by 40.2 frame gives a 120 by 40 bitmap, and a frame
            // under one pixel makes createBitmap throw.
            textPiece.contentFrame.offsetTo(0, 0);
            textBitmap = Bitmap.createBitmap((int) textPiece.contentFrame.width(), (int) textPiece.contentFrame.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Pinyin pieces use the pinyin layout instead of the normal text drawing.
            if (textPiece.mIsNeedShowPinyin) {
                TextStickerRenderer.getInstance().drawPinyin(canvas, textPiece);
            } else {
                TextStickerRenderer.getInstance().drawTextPiece(canvas, entity, textPiece);
            }
        } else {
            // With a background the renderer draws the whole entity at its own width and height.
            textBitmap = Bitmap.createBitmap((int) entity.width, (int) entity.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            TextStickerRenderer.getInstance().drawScaled(entity, canvas, (int) entity.width, (int) entity.height);
        }

        // The cache holds only a weak reference, so the bitmap can be collected once nothing else
        // keeps it.
        if (reflush) {
            bitmapCache.put(id, new WeakReference<>(textBitmap));
        }
        return textBitmap;
    }

    public TextEntity getProcessedTextEntity() {

        // Side effect: currentEntity is replaced by the newest stored entity, so callers see the
        // last element of textEntities whenever the list is non-empty.
        if (textEntities.size() > 0) {
            currentEntity = textEntities.get(textEntities.size() - 1);
        }
        return currentEntity;


    }

    /**
     * 将所有拖拽文字的渲染Bitmap绘制到底图上
     *
     * @param itemBitmap 底图
     * @return boolean 是否保存成功
     */
    public boolean composeOntoNativeBitmap(NativeBitmap itemBitmap) {
        // Draws each placed text onto a NativeBitmap at the final image resolution and returns
        // true only if every one rendered.
        boolean result = false;
        // Drag image entities and textEntities are matched by index: the entity at i on screen is
        // rendered from textEntities at i.
        ArrayList<DragImageView.DragImageEntity> entities = getDragImageEntities();
        if (BitmapHelper.isAvailable(itemBitmap)) {
            int compose_width = itemBitmap.getWidth();
            int compose_height = itemBitmap.getHeight();
            for (int i = 0; i < entities.size(); i++) {
                DragImageView.DragImageEntity entity = entities.get(i);
                // Scale and angle are derived from the on-screen drag entity relative to the
                // output width, so the text keeps its on-screen proportion in the full-size image.
                float scale = getScale(entity, compose_width);

                float finalDegree = getDegree(entity);

                Bitmap textBitmap = renderDragEntityBitmap(i, scale, finalDegree);

                if (textBitmap != null) {

                    Debug.d("StickerTextView", " compose width: " + compose_width +
                            "## width fill ratio: " + textBitmap.getWidth() * 1.0f / compose_width +
                            " height fill ratio: " + textBitmap.getHeight() * 1.0f / compose_height +
                            " normalized offset x: " + (getCenterX(entity, compose_width) * 1.0f / compose_width) +
                            " normalized offset y： " + (getCenterY(entity, compose_height) * 1.0f / compose_height));

                    // The rendered text is blended onto the target at its center scaled to output
                    // size, then recycled at once to limit memory use while saving several texts.
                    MteDrawTextProcessor.drawTextWithMultiply(itemBitmap, textBitmap, getCenterX(entity, compose_width), getCenterY(entity, compose_height), 1f, 0f);
                    textBitmap.recycle();
                } else {
                    Debug.d("StickerTextView", "saveDragText method return null Bitmap , return false");
                    // A failed render stops the loop and returns false, but texts already drawn
                    // stay on the target image.
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Same compositing as composeOntoNativeBitmap for a plain Bitmap; it also stops with false on
     * a null drag entity.
     */
    public boolean composeOntoBitmap(Bitmap itemBitmap) {
        boolean result = false;
        ArrayList<DragImageView.DragImageEntity> entities = getDragImageEntities();
        if (BitmapUtils.isAvailable(itemBitmap)) {
            int compose_width = itemBitmap.getWidth();
            int compose_height = itemBitmap.getHeight();
            for (int i = 0; i < entities.size(); i++) {
                DragImageView.DragImageEntity entity = entities.get(i);
                if (entity == null) {
                    return result;
                }

                float scale = getScale(entity, compose_width);
                float finalDegree = getDegree(entity);

                Bitmap textBitmap = renderDragEntityBitmap(i, scale, finalDegree);
                if (textBitmap != null) {
                    MteDrawTextProcessor.drawTextWithMultiply(itemBitmap, textBitmap, getCenterX(entity, compose_width), getCenterY(entity, compose_height), 1f, 0f);
                    textBitmap.recycle();
                } else {
                    Debug.d("StickerTextView", "saveDragText method return null Bitmap , return false");
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 按照入参绘制Render Bitmap，文字不含表情时使用
     */
    public Bitmap renderEntityBitmap(final float scale, final float degree, TextEntity entity) {
        // Renders text directly at the target scale and angle instead of transforming a preview.
        // createBitmap with a matrix yields a bitmap sized to the bounds of the scaled, rotated
        // source, so rotation enlarges it to fit the corners.
        Bitmap textBitmap;
        Matrix renderMatrix = new Matrix();
        renderMatrix.postScale(scale, scale);
        renderMatrix.postRotate(degree);
        // This branch takes the first editable piece without checks; renderDragEntityBitmap only
        // calls here when a background exists or editable pieces are present.
        if (entity.backgroundBitmap == null) {
            TextEntity.AreaTextEntity textPiece;
            textPiece = entity.userOptEditableTextPieces.get(0).copy();
            //绘制文字渲染Bitmap
            textPiece.contentFrame.offsetTo(0, 0);
            // This blank bitmap only supplies the source size for the transformed bitmap below.
            Bitmap itemBitmap = Bitmap.createBitmap((int) textPiece.contentFrame.width(), (int) textPiece.contentFrame.height(), Bitmap.Config.ARGB_8888);
            textBitmap = Bitmap.createBitmap(itemBitmap, 0, 0, itemBitmap.getWidth(), itemBitmap.getHeight(), renderMatrix, true);
            Canvas offsetCanvas = new Canvas(textBitmap);
            renderMatrix.reset();
            // The canvas matrix centers the unscaled frame in the larger bitmap, then scales and
            // rotates about the bitmap center. Example: a 100 by 40 frame at scale 2 and angle 0
            // gives a 200 by 80 bitmap; the translate is (50, 20), and scaling by 2 about (100,
            // 40) maps corner (50, 20) to (0, 0), filling the bitmap. Half sizes of the output use
            // integer division.
            renderMatrix.postTranslate(textBitmap.getWidth() / 2 - itemBitmap.getWidth() / 2f, textBitmap.getHeight()
                    / 2 - itemBitmap.getHeight() / 2f);
            renderMatrix.postScale(scale, scale, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
            renderMatrix.postRotate(degree, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
            offsetCanvas.setMatrix(renderMatrix);

            offsetCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (!entity.isEditableContentEmpty()) {
                if (textPiece.mIsNeedShowPinyin) {
                    TextStickerRenderer.getInstance().drawPinyin(offsetCanvas, textPiece);
                } else {
                    TextStickerRenderer.getInstance().drawTextPiece(offsetCanvas, entity, textPiece);
                }
            }
        } else {
            // A horizontal flip is prepended so the background is mirrored before scaling and
            // rotation.
            if (entity.isUserOptHorizontalFlip) {
                renderMatrix.preScale(-1, 1);
                renderMatrix.preTranslate(entity.backgroundBitmap.getWidth(), 0);
            }
            textBitmap = Bitmap.createBitmap(entity.backgroundBitmap, 0, 0, entity.backgroundBitmap.getWidth(),
                    entity.backgroundBitmap.getHeight(), renderMatrix, true);
            // A Canvas needs a mutable bitmap, so an immutable result is copied first.
            if (!textBitmap.isMutable()) {
                textBitmap = textBitmap.copy(textBitmap.getConfig(), true);
            }
            final Canvas offsetCanvas = new Canvas(textBitmap);
            renderMatrix.reset();
            renderMatrix.postTranslate(textBitmap.getWidth() / 2 - entity.backgroundBitmap.getWidth() / 2f, textBitmap.getHeight()
                    / 2 - entity.backgroundBitmap.getHeight() / 2f);
            renderMatrix.postScale(scale, scale, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
            renderMatrix.postRotate(degree, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
            offsetCanvas.setMatrix(renderMatrix);

            offsetCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Here the background pixels themselves are transformed, and the renderer then draws
            // the entity's content over them through the centering matrix.
            TextStickerRenderer.getInstance().drawContent(entity, offsetCanvas);
        }
        return textBitmap;
    }

    /**
     * 根据指定下标以及缩放、旋转参数生成对应的Render Bitmap
     */
    public Bitmap renderDragEntityBitmap(int key, final float scale, final float degree) {
        // Chooses one of two render paths for textEntities at the given index: text containing
        // emoji is rendered at preview size and transformed as an image, other text is redrawn at
        // the target size. The index must be valid for textEntities.
        Bitmap textBitmap = null;
        TextEntity entity = textEntities.get(key);
        boolean hasEmoji = false;

        if (entity != null && (entity.backgroundBitmap != null
                || (entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() > 0))) {
            // Uneditable pieces are scanned first and editable ones only if none matched; each
            // piece checks both its default shown text and its entered text, and the scan stops at
            // the first hit.
            if (entity.userOptUneditableTextPieces != null) {
                for (TextEntity.AreaTextEntity textPiece : entity.userOptUneditableTextPieces) {
                    hasEmoji = (containsEmoji(textPiece.getDefaultShowText()) | containsEmoji(textPiece.text));
                    if (hasEmoji) {
                        break;
                    }
                }
            }
            if (!hasEmoji && entity.userOptEditableTextPieces != null) {
                for (TextEntity.AreaTextEntity textPiece : entity.userOptEditableTextPieces) {
                    hasEmoji = (containsEmoji(textPiece.getDefaultShowText()) | containsEmoji(textPiece.text));
                    if (hasEmoji) {
                        break;
                    }
                }
            }
            Debug.d("gwtest", "scale:" + scale);
            try {
                if (hasEmoji) {
                    //含表情，直接借用之前渲染好的entity进行仿射形变即可
                    Bitmap itemBitmap = getEntityBitmap(entity, false);
                    if (itemBitmap == null) {
                        Debug.d("StickerTextView", "getPreviewImage Bitmap null return null");
                        return null;
                    }
                    // The uncached preview is scaled and rotated as a whole, so emoji drawn in the
                    // preview are kept, at the cost of resampling.
                    Matrix renderMatrix = new Matrix();
                    renderMatrix.postScale(scale, scale);
                    renderMatrix.postRotate(degree);
                    //将预览图缩放到目标尺寸的底片上
                    textBitmap = Bitmap.createBitmap(itemBitmap, 0, 0, itemBitmap.getWidth(),
                            itemBitmap.getHeight(), renderMatrix, true);

                } else {
                    textBitmap = renderEntityBitmap(scale, degree, entity);
                }
                return textBitmap;
            } catch (OutOfMemoryError err) {
                // Out-of-memory and any other failure are logged and turned into a null result,
                // which the compose methods treat as a failed save.
                Debug.e("StickerTextView", "内存已满");
                Debug.e("StickerTextView", err);
            } catch (Exception e) {
                Debug.e("StickerTextView", "异常");
                Debug.e("StickerTextView", e);
            }
            return null;
        } else {
            return null;
        }
    }

    private boolean containsEmoji(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        // String.matches must match the whole string, so each alternative is wrapped in .* and
        // (?s) lets the dot cross line breaks in multi-line text. The first two classes are ranges
        // of supplementary characters written as surrogate pairs; the last covers U+2600 to
        // U+27FF.
        String emojiReg = "(?s).*[\uD83C\uDC00-\uD83C\uDFFF].*|.*[\uD83D\uDC00-\uD83D\uDFFF].*|.*[\u2600-\u27ff].*";
        return source.matches(emojiReg);
    }

    public Bitmap getPreviewBitmap(boolean reflush) {
        // Same rendering as getEntityBitmap for currentEntity, sharing its cache keys, but
        // out-of-memory and other exceptions are caught and give null.
        if (currentEntity == null || currentEntity.backgroundBitmap == null
                && (currentEntity.userOptEditableTextPieces == null || currentEntity.userOptEditableTextPieces.size() <= 0)
                && (currentEntity.userOptUneditableTextPieces == null || currentEntity.userOptUneditableTextPieces.size() <= 0)) {
            return null;
        }

        int id = -1;
        Bitmap textBitmap = null;
        if (reflush) {
            id = computeEntityKey(currentEntity);
            WeakReference<Bitmap> bitmap_wref = bitmapCache.get(id);
            if (bitmap_wref != null && bitmap_wref.get() != null && !bitmap_wref.get().isRecycled()) {
                return bitmap_wref.get();
            }
        }
        try {
            if (currentEntity.backgroundBitmap == null) {
                TextEntity.AreaTextEntity textPiece;
                if (currentEntity.userOptEditableTextPieces.size() > 0) {
                    textPiece = currentEntity.userOptEditableTextPieces.get(0).copy();
                } else {
                    textPiece = currentEntity.userOptUneditableTextPieces.get(0).copy();
                }
                textPiece.contentFrame.offsetTo(0, 0);
                textBitmap = Bitmap.createBitmap((int) textPiece.contentFrame.width(), (int) textPiece.contentFrame.height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(textBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                if (textPiece.mIsNeedShowPinyin) {
                    TextStickerRenderer.getInstance().drawPinyin(canvas, textPiece);
                } else {
                    TextStickerRenderer.getInstance().drawTextPiece(canvas, currentEntity, textPiece);
                }
            } else {
                textBitmap = Bitmap.createBitmap((int) currentEntity.width, (int) currentEntity.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                TextStickerRenderer.getInstance().drawScaled(currentEntity, canvas, (int) currentEntity.width, (int) currentEntity.height);
            }
            if (reflush) {
                bitmapCache.put(id, new WeakReference<>(textBitmap));
            }
            return textBitmap;
        } catch (OutOfMemoryError err) {
            Debug.e("StickerTextView", "内存已满");
            Debug.e("StickerTextView", err);
        } catch (Exception e) {
            Debug.e("StickerTextView", "异常");
            Debug.e("StickerTextView", e);
        }
        return null;
    }

    /**
     * 获取当前渲染的文字图片，并应用到界面上以及生成DragImageEntity实体
     *
     * @return 是否设置成功
     */
    public boolean applyPreviewDragImage(final boolean needsSnap4Bounds, final boolean forceUpdateFrames) {
        // Fetches or renders the cached preview for currentEntity and hands it to setDragImage
        // with its touch frames; when no preview can be built it returns false without calling
        // setDragImage.
        boolean result = false;
        Bitmap previewImage = getEntityBitmap(currentEntity, true);

        if (previewImage == null) {
            Debug.d("StickerTextView", "getPreviewImage Bitmap null return false");
        } else {
            RectF[] frames = null;
            TextEntity entity = getProcessedTextEntity();
            if (entity != null) {
                // Plain editable text gets one frame covering the whole preview; entities with a
                // background or only uneditable pieces get frames computed by the renderer for the
                // preview size.
                if (entity.backgroundBitmap == null && entity.userOptEditableTextPieces.size() > 0) {
                    frames = new RectF[1];
                    frames[0] = new RectF(0, 0, previewImage.getWidth(), previewImage.getHeight());
                } else {
                    frames = TextStickerRenderer.getInstance().computeRects(currentEntity, previewImage.getWidth(), previewImage.getHeight());
                }
            }
            setDragImage(needsSnap4Bounds, previewImage, null, frames, forceUpdateFrames);
            result = true;
        }
        return result;
    }

    @Override
    public TextEntity getCurrentTextEntity() {
        return getProcessedTextEntity();
    }

    public TextEntity getTextEntity() {
        return currentEntity;
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Restores the typed text; hasPinyin is restored only for language types 1 and 2,
            // otherwise it keeps its current value.
            userInput = bundle.getString("key_user_input");
            int languageType = LanguageUtil.getLanguageType();
            if (languageType == 1 || languageType == 2) {
                hasPinyin = bundle.getBoolean("key_has_pinyin");
            }
        }
    }

    /**
     * 更新最近编辑的文字块的颜色、文字和字体，然后重新处理文字实体
     */
    public void updatePieceText(TextEntity entity, int textColor, String text, String fontPath, String fontName) {
        if (entity != null) {
            int lastEditingTextPieceIndex = entity.lastEditingTextPieceIndex;
            // A negative index falls back to piece 0; a non-negative index must lie inside the
            // editable list.
            int pieceIndex = lastEditingTextPieceIndex < 0 ? 0 : lastEditingTextPieceIndex;
            StickerEntity.InnerPiece piece = entity.userOptEditableTextPieces.get(pieceIndex);
            if (piece != null) {
                piece.textColor = textColor;
                piece.text = text;
                // A null font path or name leaves the piece's current font in place.
                if (fontPath != null) {
                    piece.fontPath = fontPath;
                }
                if (fontName != null) {
                    piece.fontName = fontName;
                }
                // The edited entity is re-applied asynchronously without font reload and made
                // visible; applyTextEntity clones it then, so the edit lands in a new stored
                // entity.
                postTextEntity(entity, false, true, true);
            }
        }
    }

    @Override
    public void clearAll() {
        super.clearAll();
        if (currentEntity != null) {
            // Releases the entity's temporary user options before dropping it, then resets the
            // shared renderer so no state from this view carries into the next use.
            currentEntity.recycleUserOptTempParams();
            currentEntity = null;
        }
        TextStickerRenderer.getInstance().reset();
    }

    /**
     * Converts one text's placement to and from a JSON string whose center, size and color are
     * brace-wrapped comma lists stored as string values.
     */
    public static class ComposeJsonCodec {
        /**
         * Decoded values: center and width as fractions of the reference size, angle in degrees,
         * color as an ARGB int.
         */
        public static class ComposeParams {
            //归一化后的中心点、宽度，角度(度)、文字以及颜色
            public float normalizedX;
            public float normalizedY;
            public float normalizedSize;
            public float angle;
            public String text;
            public int color;
        }

        /**
         * 将文字、中心点、尺寸、角度和颜色编码为Json，角度以弧度保存
         */
        public static String buildComposeJson(String text, float cx, float cy, float width, float height, float angle, int color) {
            // Returns null only if a JSONException occurs.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("text", text);
                // Center uses a comma plus space and size a bare comma; parseComposeJson accepts
                // both because Float.parseFloat ignores surrounding whitespace.
                jsonObject.put("center", "{" + cx + ", " + cy + "}");
                jsonObject.put("size", "{" + width + "," + height + "}");
                jsonObject.put("angle", Math.toRadians(angle));
                // Color channels are stored as fractions of 255 in red, green, blue, alpha order;
                // for example 0xFF336699 becomes roughly {0.2, 0.4, 0.6, 1.0}.
                jsonObject.put("color", "{" + Color.red(color) / 255f + ", " + Color.green(color) / 255f + ", " + Color.blue(color) / 255f + ", " + Color.alpha(color) / 255f + "}");
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * @param composeJson
         * @param view
         * @param originSize 图片原始分辨率
         */
        public static void parseComposeJson(String composeJson, StickerTextView view, int[] originSize, ComposeParams params) {
            // Decodes a string written by buildComposeJson, normalizes it against the image size,
            // applies it to the view's first drag entity and optionally copies the values into
            // params. Every failure, including a null originSize or a malformed field, is caught
            // and logged.
            boolean hasCompose = !TextUtils.isEmpty(composeJson);

            try {
                if (hasCompose && view != null) {
                    // A non-positive original dimension falls back to the view's own size.
                    int textWidth = originSize[0] > 0 ? originSize[0] : view.getWidth();
                    int textHeight = originSize[1] > 0 ? originSize[1] : view.getHeight();

                    JSONObject jsonObject = new JSONObject(composeJson);
                    String decodeCenter = jsonObject.getString("center");
                    decodeCenter = decodeCenter.replace("{", "").replace("}", "");
                    String[] separate = decodeCenter.split(",");
                    float centerX = Float.parseFloat(separate[0]);
                    float centerY = Float.parseFloat(separate[1]);
                    // Pixel centers become fractions; for example a center of {540.0, 960.0} with
                    // an origin size of 1080 by 1920 gives 0.5 and 0.5.
                    centerX = centerX / textWidth;
                    centerY = centerY / textHeight;

                    String decodeSize = jsonObject.getString("size");
                    decodeSize = decodeSize.replace("{", "").replace("}", "");
                    separate = decodeSize.split(",");
                    float width = Float.parseFloat(separate[0]);
                    // Only width is read from size; the height value is ignored and width is
                    // normalized by the reference width.
                    width = width / textWidth;

                    float angle = (float) Math.toDegrees(jsonObject.getDouble("angle"));

                    String decodeColor = jsonObject.getString("color");
                    decodeColor = decodeColor.replace("{", "").replace("}", "");
                    separate = decodeColor.split(",");
                    // Component 3 is alpha and 0 to 2 are red, green and blue, matching
                    // buildComposeJson; each fraction is multiplied by 255 and truncated rather
                    // than rounded.
                    int colorValue = Color.argb((int) (Float.parseFloat(separate[3]) * 255), (int) (Float.parseFloat(separate[0]) * 255),
                            (int) (Float.parseFloat(separate[1]) * 255), (int) (Float.parseFloat(separate[2]) * 255));

                    Debug.d("StickerTextView", "## Decoded compose: width: " + textWidth + " normalized offset x： " + centerX);
                    // All parsing is done before this point, so a malformed string throws before
                    // any view state changes. Only the first drag entity is updated; with none,
                    // nothing is applied and params is left untouched.
                    DragImageView.DragImageEntity entity = view.getFirstDragImageEntity();
                    if (entity != null) {
                        view.updateDragInfo(entity, centerX, centerY, width, angle);
                        String userText = "";
                        // A missing text key is logged and treated as empty, keeping the placement
                        // update already made.
                        try {
                            userText = jsonObject.getString("text");
                        } catch (Exception e) {
                            Debug.e("StickerTextView", e);
                        }
                        // Color is applied only together with non-empty text, because
                        // updatePieceText sets both.
                        if (!TextUtils.isEmpty(userText)) {
                            view.updatePieceText(view.getCurrentTextEntity(), colorValue, userText, null, null);
                        }

                        if (params != null) {
                            params.normalizedX = centerX;
                            params.normalizedY = centerY;
                            params.normalizedSize = width;
                            params.angle = angle;
                            params.text = userText;
                            params.color = colorValue;
                        }
                    }
                }
            } catch (Exception e) {
                Debug.e("StickerTextView", e);
                e.printStackTrace();
            }
        }
    }

}
