/*
 * Holds sticker text state for sticker views: a static list of TextEntity objects whose last
 * element counts as the current one, a per-view cache of weakly held bitmaps, and a lock with
 * named conditions exposed to callers. computeEntityKey folds an entity's editable settings into
 * an int. getSecureContextForUI hands out the host Activity only while it is still usable.
 * clearAll recycles and drops every entity and empties this view's bitmap cache.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.uxkit.util.codingUtil.EssenceDigest;
import com.renvozo.library.uxkit.util.codingUtil.FieldAccessor;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class StickerBaseView extends DragImageView {
    /**
     * Static, so every sticker view in the process reads and changes the same list; the entity
     * added last becomes the current one.
     */
    protected static ArrayList<TextEntity> textEntities = new ArrayList<TextEntity>();

    /**
     * 条件接口对象锁
     */
    protected final Lock conditionLock = new ReentrantLock();
    /**
     * 条件接口对象池
     */
    protected final HashMap<String, Condition> conditionMap = new HashMap<String, Condition>();
    /**
     * {@link #nativeBitmap}的materialType
     */
    protected int materialType = 1001;
    /**
     * Weak references let cached bitmaps be garbage collected, so a lookup can find a cleared
     * reference.
     */
    protected final Map<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();
    protected NativeBitmap nativeBitmap;
    protected Matrix matrix = null;

    public StickerBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerBaseView(Context context) {
        super(context);
    }

    @EssenceDigest(field = "content")
    public int getContentEssenceDigest() {
        // Reads the superclass field named content by reflection and hashes its string form; a
        // null content still hashes, as the string null.
        Object basicObject = FieldAccessor.of(DragImageView.class, "content").
                get(this, false);
        return ("" + basicObject).hashCode();
    }

    /**
     * 获取条件接口对象锁
     */
    public Lock getConditionCoordinateLock() {
        return conditionLock;
    }

    protected Activity getSecureContextForUI() {
        // The cast throws ClassCastException if the view was built with a non-Activity context.
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        Activity activity = (Activity) getContext();
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                activity = null;
            }
        } else {
            activity = null;
        }
        return activity;
    }

    public void setNativeBitmap(NativeBitmap nativeBitmap) {
        this.nativeBitmap = nativeBitmap;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    /**
     * 为{@link TextEntity}实例对象计算映射key
     */
    protected int computeEntityKey(TextEntity entity) {
        if (entity == null) {
            return -1;
        }

        // Example: material id 7, no editable pieces, pinyin false, flip true gives _7_false_true,
        // and its String hashCode is returned. A null or empty piece list adds nothing, and
        // different keys can still share a hash.
        String key = "_" + entity.getMaterialId();

        if (entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() != 0) {
            for (StickerEntity.InnerPiece piece : entity.userOptEditableTextPieces) {
                key = key + "_" + piece.hashCode();
            }
        }

        key = key + "_" + entity.isUserOptShowPinyin; // 是否需要显示拼音
        key = key + "_" + entity.isUserOptHorizontalFlip; // 水平翻转

        return key.hashCode();
    }

    public TextEntity getCurrentTextEntity() {
        return (textEntities != null && textEntities.size() > 0) ? textEntities.get
                (textEntities.size() - 1) : null;
    }

    /**
     * 返回全部的 TextEntity 对象
     */
    public ArrayList<TextEntity> getTextEntities() {
        return textEntities;
    }

    /**
     * 清除内存中全部的TextEntity对象
     */
    public void clearAll() {
        // Each entity is recycled before the shared list is emptied. Only this view's bitmap cache
        // is cleared, not those of other instances.
        if (textEntities != null) {
            for (TextEntity entity : textEntities) {
                entity.recycleUserOptTempParams();
            }
            textEntities.clear();
        }
        bitmapCache.clear();
    }

}
