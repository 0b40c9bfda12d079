/*
 * Concrete sticker view that adds one TextEntity chosen for editing, kept apart from the shared
 * list, plus a static count of that list. Restoring instance state is overridden to do nothing.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;

import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

import java.util.ArrayList;

public class StickerImageView extends StickerBaseView {

    private TextEntity processedTextEntity;    // 参与编辑的TextEntity
    private ArrayList<PointF> pointList = null;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextEntity getProcessedTextEntity() {
        return processedTextEntity;
    }

    @Override
    public ArrayList<TextEntity> getTextEntities() {
        return super.getTextEntities();
    }

    @Override
    public TextEntity getCurrentTextEntity() {
        return super.getCurrentTextEntity();
    }

    /**
     * Static because the list is static, so every instance reports the same count.
     */
    public static int getTextEntityNum() {
        return textEntities != null ? textEntities.size() : 0;
    }

    /**
     * 设定参与编辑的TextEntity
     */
    public void setTextEntity(TextEntity entity) {
        // Only records the entity and does not add it to the shared list, so getCurrentTextEntity
        // can return a different one.
        this.processedTextEntity = entity;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
    }
}
