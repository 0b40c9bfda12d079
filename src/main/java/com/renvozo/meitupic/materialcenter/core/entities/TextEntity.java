/*
 * Models a text sticker whose material data lives in StickerEntity piece lists, plus a working
 * copy that user edits act on. initExtraParamsIfNeed runs the superclass initialization and then
 * resetUserOptTempParams. That method loads the background bitmap through BackgroundBitmapCache,
 * copies both text-piece lists into the userOpt lists, and copies image pieces while decoding
 * their bitmaps. setUserPreFieldsToDefault writes flip, pinyin and editable text back to the
 * material fields. isContentChange, isAllTextContentDefault and isEditableContentEmpty inspect the
 * working copies. recycleUserOptTempParams and releaseReferenceUserOptTempParams empty them again.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.meitupic.materialcenter.core.utils.BackgroundBitmapCache;
import com.renvozo.meitupic.materialcenter.core.utils.PieceListCopier;
import com.renvozo.meitupic.materialcenter.core.utils.TextPieceFormatter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@EssenceEvaluable(value = {"content"})
public class TextEntity extends StickerEntity implements Cloneable {
    public static final long ID_OF_CAMERA_TEXT_BUBBLE_NONE = 2006000000L;
    public static final long ID_OF_WATERMARK_NONE = 2004100000L;
    public static final long ID_OF_TEXT_ENTITY_NONE = 10139000L;

    public boolean isUserOptHorizontalFlip = false; //用户选择是否要翻转
    public boolean isUserOptShowPinyin = false; //用户选择是否显示拼音

    // 用户可编辑的以下内容不会被json化
    @EssenceField(value = "content")
    public transient Bitmap backgroundBitmap; // 文字气泡的背景
    // width and height are copied from the background bitmap in initBackgroundImage and keep their
    // old values when there is no background path.
    @EssenceField(value = "content")
    public transient float width; // 背景宽度
    @EssenceField(value = "content")
    public transient float height; // 背景高度
    // The three userOpt lists start null, are created on the first reset and are then reused by
    // clearing, so anyone holding a list sees it emptied and refilled.
    public transient List<AreaStickerEntity> userOptImagePieces = null; // 除文字外的其他的贴纸信息
    public transient List<AreaTextEntity> userOptUneditableTextPieces = null; // 不可编辑文字信息
    public transient List<AreaTextEntity> userOptEditableTextPieces = null; // 可编辑文字信息

    private static final String TAG = "TextEntity";

    public TextEntity() {
    }

    //================ inner entity classes ================//

    /**
     * Get the first text type of uneditable texts which will be used for identify which watermark is it.
     *
     * @return text type. return -1 if watermark ID is {@link #ID_OF_WATERMARK_NONE}, return 0 if uneditableTextPieces is null
     */
    public int getFirstUneditableTextType() {
        // The first uneditable piece takes precedence; the watermark-none check applies only when
        // there are no uneditable pieces.
        int firstUneditableTextType = 0;
        if (uneditableTextPieces != null && uneditableTextPieces.size() > 0) {
            firstUneditableTextType = uneditableTextPieces.get(0).contentType;
        } else if (getMaterialId() == ID_OF_WATERMARK_NONE) {
            // 当前水印为：无，则认为是从未设置过水印，返回默认值-1用于标志位
            firstUneditableTextType = -1;
        }
        return firstUneditableTextType;
    }

    // stickerBitmap is not part of the parcel data, so a parcelled copy has it null until
    // initExtraSticker decodes it.
    public static class AreaStickerEntity extends StickerEntity.InnerPiece {
        public Bitmap stickerBitmap;

        public AreaStickerEntity(Parcel in) {
            super(in);
        }

        /* Parcelable implements start */
        public static final Parcelable.Creator<AreaStickerEntity> CREATOR = new Parcelable.Creator<AreaStickerEntity>() {
            @Override
            public AreaStickerEntity createFromParcel(Parcel in) {
                return new AreaStickerEntity(in);
            }

            @Override
            public AreaStickerEntity[] newArray(int size) {
                return new AreaStickerEntity[size];
            }
        };
        /* Parcelable implements end */

    }

    public static class AreaTextEntity extends StickerEntity.InnerPiece {

        public static int DEFAULT_TEXT_SHADOW_COLOR = 0x8F000000;

        public TextPaint mTextPaint;//用于换行的画笔
        public boolean mIsNeedShowPinyin = false;
        public List<String> mDrawTextList = new ArrayList<String>();//缓存换行后的显示文本
        public int mMaxTextLine; //可以绘制的最大行数
        public float mTextBaseLine;
        public float mTextHeight;

        /**
         * The instance initializer below runs after super(in) and before the rest of the
         * constructor body. These fields therefore snapshot whatever style values the superclass
         * constructor set, and isContentChange compares the current values against them.
         */
        public int DEFAULT_TEXT_COLOR;
        public int DEFAULT_TEXT_ALPHA;
        public String DEFAULT_FONT_NAME;
        public boolean DEFAULT_SHOW_SHADOW;
        public boolean DEFAULT_IS_BOLD;

        /**
         * Reads its three extra values after the superclass data, in the same order writeToParcel
         * writes them; the two must stay in step.
         */
        public AreaTextEntity(Parcel in) {
            super(in);
            mIsNeedShowPinyin = in.readInt() == 1 ? true : false;
            mTextHeight = in.readFloat();
            mTextBaseLine = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mIsNeedShowPinyin ? 1 : 0);
            dest.writeFloat(mTextHeight);
            dest.writeFloat(mTextBaseLine);
        }

        /**
         * The copy gets its own TextPaint (a copy of this one, or a new default paint) but holds
         * the same mDrawTextList object as this piece.
         */
        public AreaTextEntity copy() {
            AreaTextEntity areaTextEntity = PieceListCopier.copyPiece(this);
            if (mTextPaint != null) {
                areaTextEntity.mTextPaint = new TextPaint(mTextPaint);
            } else {
                areaTextEntity.mTextPaint = new TextPaint();
            }
            areaTextEntity.mDrawTextList = mDrawTextList;
            return areaTextEntity;
        }

        {// init default text areas
            DEFAULT_TEXT_COLOR = textColor;
            DEFAULT_TEXT_ALPHA = textAlpha;
            DEFAULT_FONT_NAME = fontName;
            DEFAULT_SHOW_SHADOW = showShadow;
            DEFAULT_IS_BOLD = isBold;
        }

        /* Parcelable implements start */
        public static final Parcelable.Creator<AreaTextEntity> CREATOR = new Parcelable.Creator<AreaTextEntity>() {
            @Override
            public AreaTextEntity createFromParcel(Parcel in) {
                return new AreaTextEntity(in);
            }

            @Override
            public AreaTextEntity[] newArray(int size) {
                return new AreaTextEntity[size];
            }
        };

        /* Parcelable implements end */
    }

    //==================== base and interfaces override =====================//

    @Override
    public void setUserPreFieldsToDefault() {
        // Applies the user's flip and pinyin choices and copies editable text pieces back onto the
        // material; uneditable and image pieces are not copied back.
        super.setUserPreFieldsToDefault();
        // 应用用户选择的翻转和拼音参数
        isHorizontalFlip = isUserOptHorizontalFlip;
        showPinyin = isUserOptShowPinyin;
        PieceListCopier.copy(userOptEditableTextPieces, editableTextPieces, StickerEntity.InnerPiece.CREATOR);
    }

    @Override
    public boolean initExtraParamsIfNeed() {
        boolean result = true;
        // Once isExtraMaterialParamInit is true this returns true without doing any work.
        if (!isExtraMaterialParamInit) {
            // 如果是在线的素材，则只有额外参数初始化成功后才设置为成功
            if (!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                // The working copies are rebuilt only after the superclass succeeds; a false
                // result, or an online material not yet downloaded, leaves them untouched.
                if (!super.initExtraParamsIfNeed()) {
                    result = false;
                } else {
                    result = true;
                    // 对额外参数进行初始化
                    resetUserOptTempParams();
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean initExtraFieldsIfNeed() {
        // The AR sticker sub-category's reprocessing calls initExtraFieldsIfNeed on each material,
        // which for text entities ends up here.
        return initExtraParamsIfNeed();
    }

    @Override
    public boolean isFullyInitialized() {
        return isExtraMaterialParamInit;
    }

    private void initExtraSticker() {
        if (userOptImagePieces == null) {
            userOptImagePieces = new ArrayList<>();
        } else {
            userOptImagePieces.clear();
        }

        // With no imagePieces the working list is left empty.
        if (imagePieces != null) {
            PieceListCopier.copy(imagePieces, userOptImagePieces, AreaStickerEntity.CREATOR);
            // A piece with contentType 1 gets a generated weather icon in its weatherIconColor and
            // skips the file load.
            for (AreaStickerEntity areaStickerEntity : userOptImagePieces) {
                // 添加天气图标Bitmap
                if (areaStickerEntity.contentType == 1) {
                    areaStickerEntity.stickerBitmap = TextPieceFormatter.getInstance().createWeatherIconBitmap(areaStickerEntity.weatherIconColor);
                    continue;
                }
                if (!TextUtils.isEmpty(areaStickerEntity.imagePath)) {
                    // Online materials load from a file path and offline ones from the application
                    // assets. A failed decode or asset open leaves stickerBitmap null, and the
                    // asset exception is only printed.
                    if (isOnline()) {
                        areaStickerEntity.stickerBitmap = BitmapFactory.decodeFile(areaStickerEntity.imagePath);
                    } else {
                        AssetManager mngr = BaseApplication.getApplication().getAssets();
                        try (InputStream is = mngr.open(areaStickerEntity.imagePath)) {
                            areaStickerEntity.stickerBitmap = BitmapFactory.decodeStream(is);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private boolean initBackgroundImage() {
        // A null path returns true and leaves width and height unchanged.
        if (backgroundImagePath != null) {
            // Lookup order: the bitmap already held if not recycled, then BackgroundBitmapCache,
            // then a fresh decode, which is cached only if BitmapUtils.isAvailable accepts it.
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                backgroundBitmap = BackgroundBitmapCache.getInstance().get(backgroundImagePath);
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    if (isOnline()) {
                        backgroundBitmap = BitmapFactory.decodeFile(backgroundImagePath);
                    } else {
                        AssetManager mngr = BaseApplication.getApplication().getAssets();
                        try (InputStream is = mngr.open(backgroundImagePath)) {
                            backgroundBitmap = BitmapFactory.decodeStream(is);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (BitmapUtils.isAvailable(backgroundBitmap)) {
                        BackgroundBitmapCache.getInstance().put(backgroundBitmap, backgroundImagePath);
                    }
                }
                // Returns false only when no bitmap could be obtained; resetUserOptTempParams
                // ignores the result.
                if (backgroundBitmap == null) {
                    return false;
                }
            }
            width = backgroundBitmap.getWidth();
            height = backgroundBitmap.getHeight();
        }
        return true;
    }

    private void initTextArea() {
        // Both working text lists are filled through AreaTextEntity.CREATOR, so their pieces are
        // AreaTextEntity instances with their own default snapshots.
        if (userOptUneditableTextPieces == null) {
            userOptUneditableTextPieces = new ArrayList<>();
        } else {
            userOptUneditableTextPieces.clear();
        }
        PieceListCopier.copy(uneditableTextPieces, userOptUneditableTextPieces, AreaTextEntity.CREATOR);

        if (userOptEditableTextPieces == null) {
            userOptEditableTextPieces = new ArrayList<>();
        } else {
            userOptEditableTextPieces.clear();
        }
        PieceListCopier.copy(editableTextPieces, userOptEditableTextPieces, AreaTextEntity.CREATOR);
    }

    /**
     * 对TextEntity实体，进行一次重置以及重新解析
     * 解析image和读写背景Bitmap
     */
    public void resetUserOptTempParams() {
        // Discards any user edits: flip and pinyin are taken back from the material fields and
        // every working list is rebuilt from the material pieces.
        isUserOptHorizontalFlip = isHorizontalFlip;
        isUserOptShowPinyin = showPinyin;
        initBackgroundImage();
        initTextArea();
        initExtraSticker();
    }

    public boolean isContentChange() {
        if (userOptEditableTextPieces != null) {
            for (AreaTextEntity areaTextEntity : userOptEditableTextPieces) {
                if (areaTextEntity != null) {
                    String textContent;
                    // A null text or font falls back to the piece's default, so an untouched piece
                    // compares equal. Example: text null and defaultText "Hi" give textContent
                    // "Hi", so there is no change, while text "Hey" differs and returns true.
                    if (areaTextEntity.text == null) {
                        textContent = areaTextEntity.defaultText;
                    } else {
                        textContent = areaTextEntity.text;
                    }

                    String fontName;
                    if (areaTextEntity.fontName == null) {
                        fontName = areaTextEntity.DEFAULT_FONT_NAME;
                    } else {
                        fontName = areaTextEntity.fontName;
                    }

                    int curTextColor = areaTextEntity.textColor;
                    int curTextAlpha = areaTextEntity.textAlpha;
                    boolean curBold = areaTextEntity.isBold;
                    boolean curShowShadow = areaTextEntity.showShadow;

                    // One differing attribute on one piece is enough; a null list, an empty list
                    // or no differing piece gives false.
                    if ((textContent != null && !textContent.equals(areaTextEntity.defaultText))
                            || (fontName != null && !fontName.equals(areaTextEntity.DEFAULT_FONT_NAME))
                            || curBold != areaTextEntity.DEFAULT_IS_BOLD
                            || curShowShadow != areaTextEntity.DEFAULT_SHOW_SHADOW
                            || curTextAlpha != areaTextEntity.DEFAULT_TEXT_ALPHA
                            || curTextColor != areaTextEntity.DEFAULT_TEXT_COLOR) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 拷贝额外字段
     *
     * @param textEntity
     */
    public void copyUserOptPrefFieldsFrom(TextEntity textEntity) {
        // Only entities with the same resID exchange preferences; otherwise nothing, not even flip
        // or pinyin, is copied.
        if (textEntity == null || this.resID != textEntity.resID) {
            return;
        }
        isUserOptShowPinyin = textEntity.isUserOptShowPinyin;
        isUserOptHorizontalFlip = textEntity.isUserOptHorizontalFlip;
        if (userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces != null) {
            // Pieces are copied by index only when the source has at least as many. A target with
            // 2 and a source with 3 copies both; a target with 3 and a source with 2 copies none,
            // though flip and pinyin are still taken.
            if (textEntity.userOptEditableTextPieces.size() >= userOptEditableTextPieces.size()) {
                for (int i = 0; i < userOptEditableTextPieces.size(); i++) {
                    userOptEditableTextPieces.get(i).copyUserPrefFieldsFrom(textEntity.userOptEditableTextPieces.get(i));
                }
            }
        }
    }

    /**
     * 释放对外部的引用，但不会回收被持有对象的内部资源
     * <p>比如相对 {@link #recycleUserOptTempParams} 它单纯的释放引用以确保GC可以回收外部对象
     */
    public void releaseReferenceUserOptTempParams() {
        // Clears the path and the working lists but keeps backgroundBitmap, isUserOptShowPinyin,
        // width and height as they are.
        backgroundImagePath = null;
        isUserOptHorizontalFlip = false;
        if (userOptImagePieces != null) {
            userOptImagePieces.clear();
        }
        if (userOptUneditableTextPieces != null) {
            userOptUneditableTextPieces.clear();
        }
        if (userOptEditableTextPieces != null) {
            userOptEditableTextPieces.clear();
        }
    }

    /**
     * 回收文字资源，并释放资源对外部的引用
     */
    public void recycleUserOptTempParams() {
        // The cache entry is removed by path only when a bitmap is held. Any exception is
        // swallowed, and the field is nulled in the finally block either way.
        try {
            if (backgroundBitmap != null) {
                BackgroundBitmapCache.getInstance().remove(backgroundImagePath);
            }
        } catch (Exception e) {
        } finally {
            backgroundBitmap = null;
        }
        isUserOptHorizontalFlip = false;
        if (userOptImagePieces != null) {
            userOptImagePieces.clear();
        }
        if (userOptUneditableTextPieces != null) {
            userOptUneditableTextPieces.clear();
        }
        if (userOptEditableTextPieces != null) {
            userOptEditableTextPieces.clear();
        }
    }


    @Override
    public Object clone() {
        // super.clone copies fields shallowly, so fresh lists are created and filled with piece
        // copies, keeping the clone's working pieces apart from this entity's.
        TextEntity textEntity = (TextEntity) super.clone();
        textEntity.userOptImagePieces = new ArrayList<>();
        textEntity.userOptEditableTextPieces = new ArrayList<>();
        textEntity.userOptUneditableTextPieces = new ArrayList<>();
        PieceListCopier.copy(this.userOptImagePieces, textEntity.userOptImagePieces, AreaStickerEntity.CREATOR);
        PieceListCopier.copy(this.userOptEditableTextPieces, textEntity.userOptEditableTextPieces, AreaTextEntity.CREATOR);
        PieceListCopier.copy(this.userOptUneditableTextPieces, textEntity.userOptUneditableTextPieces, AreaTextEntity.CREATOR);
        return textEntity;
    }

    /**
     * @return true: 表示可编辑文字均为默认文案
     */
    @Override
    public boolean isAllTextContentDefault() {
        if (userOptEditableTextPieces != null) {
            // Compares each non-null piece's trimmed text, with null read as empty, against the
            // shared DEFAULT_TEXT_BUBBLE_TEXT rather than the piece's own defaultText. A null or
            // empty list counts as default.
            for (AreaTextEntity piece : userOptEditableTextPieces) {
                if (piece != null) {
                    // 如果存在其中一个可编辑的文字与默认值不一致，就返回false
                    String text = (piece.text != null ? piece.text : "").trim();
                    String defafultText = InnerPiece.DEFAULT_TEXT_BUBBLE_TEXT.trim();
                    if (!defafultText.equals(text)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * @return true 表示可编辑内容为空
     */
    @Override
    public boolean isEditableContentEmpty() {
        if (userOptEditableTextPieces != null) {
            // TextUtils.isEmpty does not trim, so a piece holding only spaces counts as content;
            // null lists and null pieces count as empty.
            for (AreaTextEntity piece : userOptEditableTextPieces) {
                if (piece != null) {
                    // 如果存在其中一个可编辑的文字不为空，就返回false
                    if (!TextUtils.isEmpty(piece.text)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /* Parcelable implements start */
    public static final Parcelable.Creator<TextEntity> CREATOR = new Parcelable.Creator<TextEntity>() {
        @Override
        public TextEntity createFromParcel(Parcel in) {
            return new TextEntity(in);
        }

        @Override
        public TextEntity[] newArray(int size) {
            return new TextEntity[size];
        }
    };

    // Adds nothing to the parcel beyond the superclass data, so on the receiving side the userOpt
    // lists, user options and bitmap start at their field defaults until resetUserOptTempParams
    // runs.
    protected TextEntity(Parcel in) {
        super(in);
    }
    /* Parcelable implements end */
}
