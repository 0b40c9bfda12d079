/*
 * Holds one sticker material's layout data (face position, background image, flip and pinyin
 * flags, and three lists of image, fixed-text and editable-text pieces) and moves it between
 * Parcels, Bundles and copies. StickerXmlParser fills the piece lists through
 * initExtraParamsIfNeed, but only when the material is not online or is already downloaded; the
 * result sets the flag that isFullyInitialized reports. Edit detection rests on hashCode, which
 * folds each editable piece's hash and the pinyin flag into one string hash. A static base hash
 * stored by recordSingleCompareBaseHash is later compared with that value, so the record call must
 * come first. The nested InnerPiece carries per-piece text, font and style with its own Parcel
 * layout, and StickerEntity's Parcel layout embeds it as typed lists.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontListLoader;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerXmlParser;
import com.renvozo.meitupic.materialcenter.core.utils.PieceListCopier;
import com.renvozo.meitupic.materialcenter.core.utils.TextPieceFormatter;
import com.renvozo.resources.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 素材中心中的以"贴纸"方式呈现和使用的素材实体类
 */
@SuppressWarnings("unused")
public class StickerEntity extends MaterialEntity implements Parcelable, Cloneable
{
    private static final String TAG = StickerEntity.class.getSimpleName();

    /**
     * 无效位置
     */
    public static final int STICKER_POS_DEFAULT = 0;

    /**
     * 额头
     */
    public static final int STICKER_POS_FOREHEAD = 1;

    /**
     * 眉毛
     */
    public static final int STICKER_POS_EYEBROW = 2;

    /**
     * 眼睛
     */
    public static final int STICKER_POS_EYES = 3;

    /**
     * 耳朵
     */
    public static final int STICKER_POS_EARS = 4;

    /**
     * 鼻子
     */
    public static final int STICKER_POS_NOSE = 5;

    /**
     * 脸颊
     */
    public static final int STICKER_POS_CHEEK = 6;

    /**
     * 嘴巴
     */
    public static final int STICKER_POS_MOUTH = 7;

    /**
     * 腮
     */
    public static final int STICKER_POS_CHIN = 8;

    /**
     * 脸部从上到下数第一1/3
     */
    public static final int STICKER_POS_VERTICAL_TOP = 9;

    /**
     * 脸部从上到下数第二1/3
     */
    public static final int STICKER_POS_VERTICAL_CENTER = 10;

    /**
     * 脸部从上到下数第三1/3
     */
    public static final int STICKER_POS_VERTICAL_BOTTOM = 11;

    /**
     * 头部
     */
    public static final int STICKER_POS_HEAD = 12;

    /**
     * 脖子
     */
    public static final int STICKER_POS_NECK = 13;

    /**
     * 脸部
     */
    public static final int STICKER_POS_FACE = 14;

    /**
     * 耳垂
     */
    public static final int STICKER_POS_EARLOBE = 15;

    /**
     * 脸部元素显示在左边还是右边，默认都显示
     */
    public static final int STICKER_POS_LR_BOTH = 0;
    /**
     * Values for stickLeftOrRight; BOTH is 0, so a new entity and a Bundle missing the key both
     * fall back to showing on both sides.
     */
    public static final int STICKER_POS_LR_LEFT = 1;
    public static final int STICKER_POS_LR_RIGHT = 2;

    /**
     * 默认的阴影颜色
     */
    public static final int DEFAULT_SHADOW_COLOR = 0x00000000;

    /**
     * 默认的阴影不透明度
     */
    public static final int DEFAULT_SHADOW_ALPHA = 143;

    /**
     * 资源类型:assets
     */
    public static final int RES_TYPE_ASSETS = 0X01;

    /**
     * 资源类型: sdcard
     */
    public static final int RES_TYPE_SDCARD = 0X02;

    /**
     * 类型：简单贴纸
     */
    public static final int STICKER_TYPE_SIMPLE = 0X01;

    /**
     * 类型：带样式的文本贴纸
     */
    public static final int STICKER_TYPE_STYLED_TEXT = 0X02;

    /**
     * Bundle keys read back only by restoreInstanceState; renaming one stops restoring Bundles
     * written with the old key.
     */
    private static final String KEY_EXTRA_BACKGROUND_IMAGE = "extra_background_image";  //字段：底图路径

    private static final String KEY_EXTRA_STICK_POS = "extra_stick_position";   //字段：贴纸位置

    private static final String KEY_EXTRA_STICK_LR = "extra_stick_left_or_right";   //字段：左右脸位置

    private static final String KEY_EXTRA_IMAGE_PIECES = "extra_image_pieces";   //字段：图片素材块列表

    private static final String KEY_EXTRA_UNEDITABLE_TEXT_PIECES = "extra_uneditable_text_pieces"; //字段：不可编辑文本素材块

    private static final String KEY_EXTRA_EDITABLE_TEXT_PIECES = "extra_editable_text_pieces";   //字段：可编辑文本素材块列表

    private static final String KEY_EXTRA_STATISTICS_ID = "extra_statistics_id"; //字段：统计ID

    private static final String KEY_EXTRA_LAST_EDITING_TEXT_PIECE_INDEX = "extra_last_editing_text_piece_index"; //字段：最后编辑文本字段位置

    /**
     * Shared by every StickerEntity in the process; it stays -1 until recordSingleCompareBaseHash
     * runs, so a comparison made before that counts nearly any entity as changed.
     */
    private static int sSingleCompareBaseHash = -1; //单图对比模式记录的基准hash值

    /**
     * Marked transient, yet the Parcel layout and the copy constructor still carry it, since
     * transient affects only Java serialization; onSaveInstanceState does not save it.
     */
    public transient int type = STICKER_TYPE_SIMPLE; //类型

    /**
     * Set from the loader result in initExtraParamsIfNeed and returned by isFullyInitialized; it
     * is not parceled, saved to a Bundle or taken by the copy constructor, so such copies start
     * with it false.
     */
    protected boolean isExtraMaterialParamInit = false;

    /**
     * 贴纸缩略图SDCARD地址
     */
    public String thumbnailPath = null;

    /**
     * 贴纸在脸部的位置
     */
    public int stickPosition = STICKER_POS_DEFAULT;

    /**
     * 左右脸位置
     */
    public int stickLeftOrRight = STICKER_POS_LR_BOTH;

    /**
     * 贴纸底图路径
     */
    public String backgroundImagePath;

    /**
     * 统计ID
     */
    public String mStatisticsId;

    /**
     * 贴纸是否水平镜像翻转标记
     */
    public boolean isHorizontalFlip = false;

    /**
     * 是否文字显示拼音标记
     */
    public boolean showPinyin = false;

    public int srcWidth = 0;

    public int srcHeight = 0;

    /**
     * Material identity: copyDefaultUserPrefFieldsFrom refuses to copy between different values,
     * and toString prints it first.
     */
    public long resID = 0;

    public int version = 1;

    /**
     * 从历史记录中直接使用的历史记录序号
     */
    public int fromRecentPosition = -1;

    /**
     * 从Xml中解析出来的贴纸素材块列表(图片、文本各种混合的内容块)
     */
    public ArrayList<InnerPiece> imagePieces;  //图片元素列表

    /**
     * May be null; isAllTextContentDefault scans it for default altitude and speed texts.
     */
    public ArrayList<InnerPiece> uneditableTextPieces; //从xml中解析得到的不可编辑文字元素列表

    /**
     * Drives hashCode, the edit checks and the user text copy; may be null when no editable text
     * exists, which the methods below treat as having no editable text.
     */
    public ArrayList<InnerPiece> editableTextPieces; //从xml中解析得到的可编辑文字元素列表

    /**
     * 最后编辑的文本Piece索引位置
     */
    public int lastEditingTextPieceIndex = 0;

    /**
     * 对于带有可编辑文本piece的素材，将所有piece的hash值及拼音标记拼接成字符串，并对此字符串求hash值
     */
    @Override
    public int hashCode() {
        String hashRet = "";

        // With no editable pieces the superclass hash is used, so only stickers with editable text
        // get a content-based hash.
        if (editableTextPieces == null || editableTextPieces.size() == 0) return super.hashCode();

        for (StickerEntity.InnerPiece editPiece : editableTextPieces) {
            hashRet += "_" + editPiece.hashCode();
        }

        // Example: pieces hashing to 12 and -7 with showPinyin false build "_12_-7_false", whose
        // String hash is returned; reordering the list changes the result.
        hashRet += "_" + showPinyin;

        return hashRet.hashCode();
    }

    /**
     * 记录单图对比模式下的基准hash值
     */
    public static void recordSingleCompareBaseHash(int hashCode) {
        // Overwrites the single shared base; a later record replaces an earlier one for all
        // entities.
        sSingleCompareBaseHash = hashCode;
    }

    /**
     * 在单图对比模式下，返回true表明曾发生过编辑操作
     */
    public static boolean hasChangedFromSingleCompareBase(StickerEntity entity) {
        // A null entity counts as unchanged.
        if (entity == null) return false;

        boolean hasChanged = false;

        //带可编辑文本时，若有文字使用了已下载的非系统字体，视为已改变
        if (entity.editableTextPieces != null) {
            for (InnerPiece piece : entity.editableTextPieces) {
                // A piece counts as changed when its font is not the built-in "SystemFont" and the
                // font list from FontDownloadManager reports that font downloaded; the first such
                // piece ends the loop.
                if (!piece.fontName.equals("SystemFont") && FontListLoader.isFontDownloaded(FontDownloadManager.getInstance().getFontList(), piece.fontName)) {
                    hasChanged = true;
                    break;
                }
            }
        }

        //hash不等于基准hash也代表出现了编辑操作
        return hasChanged || entity.hashCode() != sSingleCompareBaseHash;
    }

    /**
     * 判断两个StickerEntity是否完全相同（包括画面翻转信息）
     */
    public boolean allEquals(StickerEntity obj) {
        // Appends the flip flag to each hash and compares the string hashes, e.g. hash 5 with flip
        // true gives "5_true"; obj must not be null. Entities without editable text compare
        // through the superclass hash.
        return (obj.hashCode() + "_" + obj.isHorizontalFlip).hashCode() == (hashCode() + "_" + isHorizontalFlip).hashCode();
    }

    /**
     * Leaves every field at its initializer; restoreInstanceState starts from this.
     */
    public StickerEntity() {
    }

    @SuppressWarnings("ConstantConditions")
    public StickerEntity(Parcel dest) {
        // Reads fields in exactly the order writeToParcel writes them; a field added to one must
        // be added at the same position in the other. fromRecentPosition and the init flag are
        // outside the layout and keep their initial -1 and false.
        this.type = dest.readInt();
        this.backgroundImagePath = dest.readString();
        this.thumbnailPath = dest.readString();
        this.stickPosition = dest.readInt();
        this.stickLeftOrRight = dest.readInt();
        this.mStatisticsId = dest.readString();
        this.isHorizontalFlip = dest.readByte() != 0;
        this.showPinyin = dest.readByte() != 0;
        this.srcWidth = dest.readInt();
        this.srcHeight = dest.readInt();
        this.resID = dest.readLong();
        this.version = dest.readInt();
        // createTypedArrayList pairs with writeTypedList, so a list written as null comes back as
        // null rather than empty.
        this.imagePieces = dest.createTypedArrayList(InnerPiece.CREATOR);
        this.uneditableTextPieces = dest.createTypedArrayList(InnerPiece.CREATOR);
        this.editableTextPieces = dest.createTypedArrayList(InnerPiece.CREATOR);
        this.lastEditingTextPieceIndex = dest.readInt();
    }

    /**
     * Copies scalar fields one by one; the init flag is not copied and starts false.
     */
    public StickerEntity(StickerEntity other) {
        super();
        this.type = other.type;
        this.backgroundImagePath = other.backgroundImagePath;
        this.thumbnailPath = other.thumbnailPath;
        this.stickPosition = other.stickPosition;
        this.stickLeftOrRight = other.stickLeftOrRight;
        this.mStatisticsId = other.mStatisticsId;
        this.isHorizontalFlip = other.isHorizontalFlip;
        this.showPinyin = other.showPinyin;
        this.srcWidth = other.srcWidth;
        this.srcHeight = other.srcHeight;
        this.resID = other.resID;
        this.version = other.version;

        // The three piece lists are assigned by reference, so both entities share the same list
        // and piece objects; editing a piece through one shows in the other. clone gives separate
        // lists.
        this.imagePieces = other.imagePieces;
        this.uneditableTextPieces = other.uneditableTextPieces;
        this.editableTextPieces = other.editableTextPieces;
        this.lastEditingTextPieceIndex = other.lastEditingTextPieceIndex;
        this.fromRecentPosition = other.fromRecentPosition;
    }

    @Override
    public boolean isFullyInitialized() {
        // Reports only the flag set by initExtraParamsIfNeed.
        return this.isExtraMaterialParamInit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor field by field; each boolean goes as one byte, 1 or 0.
        dest.writeInt(this.type);
        dest.writeString(this.backgroundImagePath);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.stickPosition);
        dest.writeInt(this.stickLeftOrRight);
        dest.writeString(this.mStatisticsId);
        dest.writeByte((byte) (this.isHorizontalFlip ? 1 : 0));
        dest.writeByte((byte) (this.showPinyin ? 1 : 0));
        dest.writeInt(this.srcWidth);
        dest.writeInt(this.srcHeight);
        dest.writeLong(this.resID);
        dest.writeInt(this.version);
        // Null lists are allowed here and come back as null on reading.
        dest.writeTypedList(this.imagePieces);
        dest.writeTypedList(this.uneditableTextPieces);
        dest.writeTypedList(this.editableTextPieces);
        dest.writeInt(this.lastEditingTextPieceIndex);
    }

    /**
     * 保存图层状态至Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty path is stored. type, thumbnailPath, resID, version, sizes and the flip
        // and pinyin flags are never saved, so a restored entity keeps their defaults.
        if (!TextUtils.isEmpty(this.backgroundImagePath)) {
            outState.putString(KEY_EXTRA_BACKGROUND_IMAGE, this.backgroundImagePath);
        }
        // These ints are always written, even when restoreInstanceState will later ignore the
        // Bundle.
        outState.putInt(KEY_EXTRA_STICK_POS, this.stickPosition);
        outState.putInt(KEY_EXTRA_STICK_LR, this.stickLeftOrRight);
        outState.putInt(KEY_EXTRA_LAST_EDITING_TEXT_PIECE_INDEX, this.lastEditingTextPieceIndex);

        if (this.imagePieces != null) {
            outState.putParcelableArrayList(KEY_EXTRA_IMAGE_PIECES, this.imagePieces);
        }

        if (this.uneditableTextPieces != null) {
            outState.putParcelableArrayList(KEY_EXTRA_UNEDITABLE_TEXT_PIECES, this.uneditableTextPieces);
        }

        if (this.editableTextPieces != null) {
            outState.putParcelableArrayList(KEY_EXTRA_EDITABLE_TEXT_PIECES, this.editableTextPieces);
        }

        if (this.mStatisticsId != null) {
            outState.putString(KEY_EXTRA_STATISTICS_ID, this.mStatisticsId);
        }
    }

    /**
     * 从Bundle中恢复图层信息.
     */
    public static StickerEntity restoreInstanceState(Bundle inState) {
        // A null Bundle gives null.
        if (inState == null) {
            return null;
        }

        String backgroundImage = inState.getString(KEY_EXTRA_BACKGROUND_IMAGE);
        ArrayList<InnerPiece> imagePieces = inState.getParcelableArrayList(KEY_EXTRA_IMAGE_PIECES);
        ArrayList<InnerPiece> uneditableTextPieces = inState.getParcelableArrayList(KEY_EXTRA_UNEDITABLE_TEXT_PIECES);
        ArrayList<InnerPiece> editableTextPieces = inState.getParcelableArrayList(KEY_EXTRA_EDITABLE_TEXT_PIECES);

        StickerEntity layer = null;
        // An entity is built only when a background path or at least one piece list was saved; a
        // Bundle holding only the ints yields null.
        if (backgroundImage != null || imagePieces != null || uneditableTextPieces != null || editableTextPieces != null) {
            layer = new StickerEntity();
            layer.backgroundImagePath = backgroundImage;
            // A missing int key reads as 0, matching STICKER_POS_DEFAULT, STICKER_POS_LR_BOTH and
            // the first text piece.
            layer.stickPosition = inState.getInt(KEY_EXTRA_STICK_POS);
            layer.stickLeftOrRight = inState.getInt(KEY_EXTRA_STICK_LR);
            layer.imagePieces = imagePieces;
            layer.uneditableTextPieces = uneditableTextPieces;
            layer.editableTextPieces = editableTextPieces;
            layer.mStatisticsId = inState.getString(KEY_EXTRA_STATISTICS_ID);
            layer.lastEditingTextPieceIndex = inState.getInt(KEY_EXTRA_LAST_EDITING_TEXT_PIECE_INDEX);
        }
        return layer;
    }

    /**
     * 重写toString
     **/
    @Override
    public String toString() {
        // Starts with resID and appends one line per editable piece, e.g. "42 edit piece[0]:
        // hashCode: ...".
        String toStr = String.valueOf(this.resID);
        if (this.editableTextPieces != null) {
            for (int i = 0; i < this.editableTextPieces.size(); i++) {
                toStr = toStr + " edit piece[" + i + "]: " + this.editableTextPieces.get(i).toString() + "\n";
            }
        }

        return toStr;
    }

    public void setUserPreFieldsToDefault() {

    }

    /**
     * 从同一素材的另一实例中拷贝用户编辑信息（几乎都是文字信息） 注：仅当被拷贝对象的可编辑文本数量不少于当前实例时才拷贝文本信息
     *
     * @param orignEntity 被拷贝的StickerEntity实例
     */
    public void copyDefaultUserPrefFieldsFrom(StickerEntity orignEntity) {
        // Does nothing for a null source or a different resID.
        if (orignEntity == null || this.resID != orignEntity.resID)
            return;

        // The flip and pinyin flags are taken even when the text copy below is skipped.
        this.showPinyin = orignEntity.showPinyin;

        this.isHorizontalFlip = orignEntity.isHorizontalFlip;

        // Text is copied by index only when the source has at least as many editable pieces: this
        // with 2 and source with 3 copies indexes 0 and 1; this with 3 and source with 2 copies
        // none.
        if (this.editableTextPieces == null || orignEntity.editableTextPieces == null
                || orignEntity.editableTextPieces.size() < this.editableTextPieces.size()) {
            return;
        }

        for (int i = 0; i < this.editableTextPieces.size(); i++) {
            this.editableTextPieces.get(i).copyUserPrefFieldsFrom(orignEntity.editableTextPieces.get(i));
        }
    }

    /**
     * 判断待输入文本内容是否为空
     */
    public boolean isEditableContentEmpty() {
        // Having no editable list counts as empty.
        if (this.editableTextPieces == null) {
            return true;
        }

        for (InnerPiece piece : uneditableTextPieces != null ? uneditableTextPieces : new ArrayList<InnerPiece>()) {
        }

        for (InnerPiece piece : this.editableTextPieces) {
            if (piece == null) {
                continue;
            }

            // A piece counts as entered only when its text is non-empty, its defaultShowText field
            // is set and the two differ. For example, default "Hello" with text "Hello" still
            // counts as empty, while text "Hi" makes the result false. The field is read directly,
            // so a value not yet computed by getDefaultShowText is null and the piece is skipped.
            if (!TextUtils.isEmpty(piece.text)) {
                //没有默认显示文字，或文字与默认显示文字相同时，不算作已输入内容
                if (piece.defaultShowText == null || piece.defaultShowText.equals(piece.text)) {
                    continue;
                }
                return false;
            }
        }

        return true;
    }

    /**
     * 判断整个素材是否全是默认的文字内容
     */
    public boolean isAllTextContentDefault() {
        // Both lists null counts as all default.
        if (this.editableTextPieces == null && this.uneditableTextPieces == null) {
            return true;
        }

        // Returns true as soon as any fixed piece shows DEFAULT_ALTITUDE_TEXT or
        // DEFAULT_SPEED_TEXT; other pieces do not change the result.
        if (uneditableTextPieces != null && uneditableTextPieces.size() > 0) {
            for (InnerPiece piece : uneditableTextPieces) {
                if (piece == null) continue;

                // The getter may compute and cache the display text through TextPieceFormatter.
                String defaultShowText = piece.getDefaultShowText();
                if ("50".equals(defaultShowText) || "0".equals(defaultShowText)) {
                    return true;
                }
            }
        }

        // Editable pieces also match DEFAULT_LOCATION; lists that are empty or lack these texts
        // fall through to false.
        if (this.editableTextPieces != null && this.editableTextPieces.size() > 0) {
            for (InnerPiece piece : this.editableTextPieces) {
                if (piece == null) continue;

                String defaultShowText = piece.getDefaultShowText();
                if ("50".equals(defaultShowText) || "0".equals(defaultShowText) || "The Earth".equals(defaultShowText)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 对于空的输入文本字段用默认显示文字（defaultShowText）作为用户最终填写字段
     */
    public void setUserInputTextFromDefaultIfEmpty() {
        // editableTextPieces must be non-null here. An empty text takes the defaultShowText field
        // as is, which stays null if neither setDefaultShowText nor getDefaultShowText has filled
        // it.
        for (InnerPiece piece : this.editableTextPieces) {
            if (piece == null) continue;
            if (TextUtils.isEmpty(piece.text)) {
                piece.text = piece.defaultShowText;
            }
        }
    }

    /**
     * 按需初始化扩展字段
     *
     * @return 成功填充扩展字段返回true，否则返回false
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        // Delegates to initExtraParamsIfNeed, which returns the same result.
        return this.initExtraParamsIfNeed();
    }

    public boolean initExtraParamsIfNeed() {
        // Loading happens only for a material that is not online or whose download status is
        // downloaded; otherwise the result is false and the flag is untouched.
        if (!isOnline() || (getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
            if (getCategoryId() != Category.CAMERA_WATERMARK.getCategoryId() && !isExtraMaterialParamInit) {
                // First load of an ordinary sticker: the loader result is stored in the flag and
                // returned.
                isExtraMaterialParamInit = StickerXmlParser.getInstance().loadSticker(this);
                return isExtraMaterialParamInit;
            } else { //水印类型的素材及已初始化过的素材，每次都重新加载
                // Watermark materials and stickers whose flag is already set clear the flag and
                // reload, returning the loader result without storing it. isFullyInitialized
                // therefore reports false after this branch.
                isExtraMaterialParamInit = false;
                return StickerXmlParser.getInstance().loadSticker(this);
            }
        }
        return false;
    }

    /**
     * 重写clone，实现深拷贝
     */
    @Override
    public Object clone() {
        // super.clone copies the fields first. The three lists are then replaced by new lists
        // filled by PieceListCopier with InnerPiece.CREATOR, so the clone never shares list
        // objects with this entity, unlike the copy constructor.
        StickerEntity stickerEntity = (StickerEntity) super.clone();

        stickerEntity.imagePieces = new ArrayList<>();
        stickerEntity.editableTextPieces = new ArrayList<>();
        stickerEntity.uneditableTextPieces = new ArrayList<>();

        PieceListCopier.copy(this.imagePieces, stickerEntity.imagePieces, InnerPiece.CREATOR);
        PieceListCopier.copy(this.editableTextPieces, stickerEntity.editableTextPieces, InnerPiece.CREATOR);
        PieceListCopier.copy(this.uneditableTextPieces, stickerEntity.uneditableTextPieces, InnerPiece.CREATOR);

        return stickerEntity;
    }

    /**
     * Parcelable接口实现
     */
    public static final Parcelable.Creator<StickerEntity> CREATOR = new Parcelable.Creator<StickerEntity>() {
        // Builds through the Parcel constructor, so it depends on the same field order.
        public StickerEntity readStickerEntity(Parcel in) {
            return new StickerEntity(in);
        }

        public StickerEntity[] newStickerEntityArray(int size) {
            return new StickerEntity[size];
        }

        @Override
        public StickerEntity createFromParcel(Parcel source) {
            return readStickerEntity(source);
        }

        @Override
        public StickerEntity[] newArray(int size) {
            return newStickerEntityArray(size);
        }
    };

    /**
     * 贴纸素材块：文字或图片的元素
     */
    public static class InnerPiece implements Parcelable {

        /**
         * Stored in pieceType to tell image pieces from text pieces.
         */
        public static final int PIECE_TYPE_IMAGE = 10;  //素材类型：图片

        public static final int PIECE_TYPE_TEXT = 20;   //素材类型：文字

        public static final int HORIZONTAL_LEFT = 0;   //素材中图片素材水平左对齐

        public static final int HORIZONTAL_CENTER = 1; //素材中图片素材水平居中对齐

        public static final int HORIZONTAL_RIGHT = 2;  //素材中图片素材水平右对齐

        public static final int VERTICAL_TOP = 0;    //素材中图片素材垂直顶端对齐

        public static final int VERTICAL_CENTER = 1;  //素材中图片素材垂直居中对齐

        public static final int VERTICAL_BOTTOM = 2; //素材中图片素材垂直底部对齐

        public static final int PIECE_CONTENT_TYPE_NONE = -1;    //文字内容类型：无效类型

        public static final int PIECE_CONTENT_TYPE_TEXT__COMMON = 0;    //文字内容类型：文字

        public static final int PIECE_CONTENT_TYPE_TEXT__DATE = 1;      //文字内容类型：日期

        public static final int PIECE_CONTENT_TYPE_TEXT__LOCATION = 2;  //文字内容类型：位置

        public static final int PIECE_CONTENT_TYPE_TEXT__WEATHER = 3;   //文字内容类型：天气描述

        public static final int PIECE_CONTENT_TYPE_TEXT__TEMPERATURE = 4;   //文字内容类型：温度

        public static final int PIECE_CONTENT_TYPE_TEXT__STEPS = 5;  //文字内容类型：步数

        public static final int PIECE_CONTENT_TYPE_TEXT__ALTITUDE = 6;    //文字内容类型：高度

        public static final int PIECE_CONTENT_TYPE_TEXT__SPEED = 7;   //文字内容类型：速度

        /**
         * Image content types reuse the numbers of text content types (both common types are 0),
         * so contentType has meaning only together with pieceType.
         */
        public static final int PIECE_CONTENT_TYPE_IMAGE__COMMON = 0;

        public static final int PIECE_CONTENT_TYPE_IMAGE__WEATHER_ICON = 1;

        /**
         * Resolved once when InnerPiece is first loaded, so BaseApplication.getApplication() must
         * already return the running application by then.
         */
        public static final String DEFAULT_TEXT_BUBBLE_TEXT = BaseApplication.getApplication().getString(R.string.meitu_camera__text_bubble_default_text);

        /**
         * These three strings are matched by isAllTextContentDefault.
         */
        public static final String DEFAULT_LOCATION = "The Earth";

        public static final String DEFAULT_ALTITUDE_TEXT = "50";

        public static final String DEFAULT_SPEED_TEXT = "0";

        public int pieceType;  //素材类型：10:图片素材, 20:文字素材

        public int contentType = PIECE_CONTENT_TYPE_TEXT__COMMON; //内容类型

        public String imagePath; //xml中的原始定义的图片路径

        public int weatherIconColor; //天气图标颜色，若不是天气图标则忽略此字段

        public String defaultText = ""; //xml中的原始定义的文字
        /**
         * Cached display text, filled lazily by getDefaultShowText or set directly; it is not
         * parceled, so unparceled pieces compute it again.
         */
        private String defaultShowText; //xml中原始定义综合处理后待显示的文字

        public String text; //经过用户编辑后最终显示的文字内容

        public boolean editable;  //是否可编辑标记：true：可编辑， false ：不可编辑

        public String format; //经解析后-格式化类型（天气-度数单位类型, 日期-显示格式类型 ...）的子类型

        public String language; //经解析后-显示语言

        public int align;  //水平对齐：0:左对齐 HORIZONTAL_LEFT，1:中间对齐 HORIZONTAL_CENTER, 2:右对齐 HORIZONTAL_RIGHT

        public int textCase; //字母大小写类型

        /**
         * The "SystemFont" default counts as the built-in font both in hashCode and in the edit
         * check of hasChangedFromSingleCompareBase.
         */
        public String fontName = "SystemFont"; //字体名称

        public String fontDisplayName = "SystemFont";

        public String fontPath = null; //下载的字体资源路径

        public int textColor; //文本颜色

        public int textAlpha = 100; //文字不透明度

        public boolean isBold; //是否粗体

        public boolean showShadow;  //是否有阴影

        public int shadowColor; //阴影颜色

        /**
         * Neither parceled nor taken by copyUserPrefFieldsFrom, so it is null after unparceling.
         */
        public PointF shadowOffset;

        public RectF contentFrame; //文字内容框大小

        public boolean isVerticalText = false;  //(预留参数，默认false)是否为竖版文字

        public boolean isOrientationRTL = true; //(预留参数，默认true)文字是否从右至左排列

        public int verticalAlign = VERTICAL_CENTER;    //(预留参数，默认VERTICAL_CENTER)文字的垂直方向对齐方式

        public float maxTextHeight;   //(预留参数)文字可以占用的最大高度（竖版专用）

        public float minTextHeight;   //(预留参数)文字可以占用的最小高度（竖版专用）

        public String mPinyinWords;     //拼音字段

        public InnerPiece(int pieceType) {
            this.pieceType = pieceType;
        }

        /**
         * Reads in the same order writeToParcel writes; shadowOffset and defaultShowText are
         * outside the layout.
         */
        public InnerPiece(Parcel in) {
            this.pieceType = in.readInt();
            this.contentType = in.readInt();
            this.imagePath = in.readString();
            this.weatherIconColor = in.readInt();
            this.defaultText = in.readString();
            this.text = in.readString();
            this.editable = in.readByte() != 0;
            this.format = in.readString();
            this.language = in.readString();
            this.align = in.readInt();
            this.textCase = in.readInt();
            this.fontName = in.readString();
            this.fontDisplayName = in.readString();
            this.fontPath = in.readString();
            this.textColor = in.readInt();
            this.textAlpha = in.readInt();
            this.isBold = in.readByte() != 0;
            this.showShadow = in.readByte() != 0;
            this.shadowColor = in.readInt();
            // The class loader lets RectF be rebuilt; a null frame written by writeToParcel reads
            // back as null.
            this.contentFrame = in.readParcelable(RectF.class.getClassLoader());

            this.isVerticalText = in.readByte() != 0;   //保留参数（竖版文字的标记）
            this.isOrientationRTL = in.readByte() != 0; //保留参数（是否由右至左排列文字的标记）
            this.verticalAlign = in.readInt();          //保留参数（文本垂直对齐方式）
            this.maxTextHeight = in.readFloat();        //保留参数（最大文本高度）
            this.minTextHeight = in.readFloat();        //保留参数（最小文本高度）
            this.mPinyinWords = in.readString();
        }

        @Override
        public int hashCode() {
            String hashStr;
            // Uses text, or the defaultShowText field when text is empty, plus colour, alpha,
            // bold, shadow and font, with an empty font taken as "SystemFont". Example: text "Hi",
            // colour -1, alpha 100, not bold, shadow on and an empty font give
            // "Hi_-1_100_false_true_SystemFont".
            if (TextUtils.isEmpty(this.text)) {
                hashStr = this.defaultShowText + "_" + this.textColor + "_" + this.textAlpha + "_" + this.isBold + "_" + this.showShadow + "_" + (TextUtils.isEmpty(this.fontName) ? "SystemFont" : this.fontName);
            } else {
                hashStr = this.text + "_" + this.textColor + "_" + this.textAlpha + "_" + this.isBold + "_" + this.showShadow + "_" + (TextUtils.isEmpty(this.fontName) ? "SystemFont" : this.fontName);
            }
            return hashStr.hashCode();
        }

        /**
         * 从translatorSrc参数中拷贝用户可以编辑的文本字段属性，及文字框rect属性
         *
         * @param translatorSrc 拷贝源
         */
        public void copyUserPrefFieldsFrom(InnerPiece translatorSrc) {
            // A null source leaves this piece unchanged.
            if (translatorSrc == null) {
                return;
            }

            this.text = translatorSrc.text;
            this.textAlpha = translatorSrc.textAlpha;
            this.textColor = translatorSrc.textColor;
            this.showShadow = translatorSrc.showShadow;
            this.isBold = translatorSrc.isBold;
            this.fontName = translatorSrc.fontName;
            this.fontDisplayName = translatorSrc.fontDisplayName;
            this.fontPath = translatorSrc.fontPath;

            // The RectF object is shared with the source, not duplicated; shadowColor, format,
            // language and alignment keep the values this piece already had.
            this.contentFrame = translatorSrc.contentFrame;
            this.mPinyinWords = translatorSrc.mPinyinWords;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor exactly; booleans are written as one byte
            // each.
            dest.writeInt(this.pieceType);
            dest.writeInt(this.contentType);
            dest.writeString(this.imagePath);
            dest.writeInt(this.weatherIconColor);
            dest.writeString(this.defaultText);
            dest.writeString(this.text);
            dest.writeByte((byte) (this.editable ? 1 : 0));
            dest.writeString(this.format);
            dest.writeString(this.language);
            dest.writeInt(this.align);
            dest.writeInt(this.textCase);
            dest.writeString(this.fontName);
            dest.writeString(this.fontDisplayName);
            dest.writeString(this.fontPath);
            dest.writeInt(this.textColor);
            dest.writeInt(this.textAlpha);
            dest.writeByte((byte) (this.isBold ? 1 : 0));
            dest.writeByte((byte) (this.showShadow ? 1 : 0));
            dest.writeInt(this.shadowColor);
            // writeParcelable accepts a null frame.
            dest.writeParcelable(this.contentFrame, 0);
            dest.writeByte((byte) (this.isVerticalText ? 1 : 0));   //保留参数（竖版文字的标记）
            dest.writeByte((byte) (this.isOrientationRTL ? 1 : 0)); //保留参数（是否由右至左排列文字的标记）
            dest.writeInt(this.verticalAlign);                      //保留参数（文本垂直对齐方式）
            dest.writeFloat(this.maxTextHeight);                    //保留参数（最大文本高度）
            dest.writeFloat(this.minTextHeight);                    //保留参数（最小文本高度）
            dest.writeString(this.mPinyinWords);                    //拼音字段
        }

        /**
         * 是否相同标记：文本内容、字体、颜色、透明度、是否加粗、阴影信息都相同,看为相同
         */
        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            // Compares only alpha, colour, shadow, bold, font and text, so pieces that differ in
            // type or image path can still be equal; an empty or null value on both sides counts
            // as equal.
            try {
                if (o == null) {
                    return false;
                }

                // An argument that is not an InnerPiece throws ClassCastException here, which the
                // catch turns into false.
                InnerPiece innerPiece = (InnerPiece) o;

                final boolean textFormatEquals = this.textAlpha == innerPiece.textAlpha && this.textColor == innerPiece.textColor && this.showShadow == innerPiece.showShadow && this.isBold == innerPiece.isBold;

                final boolean fontNameEquals = TextUtils.isEmpty(this.fontName) && TextUtils.isEmpty(innerPiece.fontName) || this.fontName.equals(innerPiece.fontName);

                final boolean textEquals = TextUtils.isEmpty(this.text) && TextUtils.isEmpty(innerPiece.text) || this.text.equals(innerPiece.text);

                return textFormatEquals && fontNameEquals && textEquals;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * 重写toString
         **/
        @Override
        public String toString() {
            // Starts with the piece hash, so the output changes whenever any hashed field changes.
            String startText = String.format("hashCode: %d, ", this.hashCode());
            return startText + "\ttext: " + this.text + " textColor: " + this.textColor
                    + " textAlpha: " + this.textAlpha + "\n"
                    + "\tisBold: " + this.isBold
                    + " showShadow: " + this.showShadow
                    + " fontName: " + this.fontName + "\n";
        }

        /**
         * 设置文字默认待显示文字内容
         *
         * @param defaultShowText 默认待显示文字
         */
        public void setDefaultShowText(String defaultShowText) {
            // Setting null or an empty string makes the next getDefaultShowText call compute it
            // again.
            this.defaultShowText = defaultShowText;
        }

        /**
         * 获得文字默认待显示文字内容
         */
        public String getDefaultShowText() {
            // Only when the cache is empty, formats from contentType, defaultText, format,
            // language and textCase through TextPieceFormatter and keeps the result for later
            // calls.
            if (TextUtils.isEmpty(this.defaultShowText)) {
                this.defaultShowText = TextPieceFormatter.getInstance().format(this.contentType, this.defaultText, this.format, this.language, this.textCase);
            }
            return this.defaultShowText;
        }

        /**
         * Parcelable接口实现
         */
        @SuppressWarnings("ConstantConditions")
        public static final Parcelable.Creator<InnerPiece> CREATOR = new Parcelable.Creator<InnerPiece>() {
            // Builds through the InnerPiece Parcel constructor; used by the typed list reads in
            // StickerEntity.
            public InnerPiece readInnerPiece(Parcel in) {
                return new InnerPiece(in);
            }

            public InnerPiece[] newInnerPieceArray(int size) {
                return new InnerPiece[size];
            }

            @Override
            public InnerPiece createFromParcel(Parcel source) {
                return readInnerPiece(source);
            }

            @Override
            public InnerPiece[] newArray(int size) {
                return newInnerPieceArray(size);
            }
        };
    }

    /**
     * Callback with one method taking an untyped factory object and a TextEntity and returning a
     * boolean.
     */
    public interface StickerFactoryUser {
        boolean useStickerFactory(Object stickerFactory, TextEntity textEntity);
    }
}
