/*
 * Adds the path of the selected-state thumbnail, kept in the same content directory as the other
 * material files.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

/**
 * 模板拼图，选中状态使用另一张缩略图
 */
public class NewPuzzleTemplateEntity extends PosterEntity {
    private static final String SELECTED_THUMBNAIL_NAME = "thumbnail_selected";

    public String getSelectedThumbNailPath() {
        return getContentDir() + SELECTED_THUMBNAIL_NAME;
    }
}
