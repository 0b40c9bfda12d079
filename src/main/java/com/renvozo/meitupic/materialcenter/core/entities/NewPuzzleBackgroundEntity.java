package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 自由拼图的背景图：素材目录中的 background 图片，或用户选择的图片
 */
public class NewPuzzleBackgroundEntity extends MaterialEntity {
    private static final String BACKGROUND_NAME = "background";

    private int width;
    private int height;
    private String sourcePath;
    private boolean fullyInited;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 背景图路径，未指定时为素材目录中的背景图
     */
    public String getSourcePath() {
        return sourcePath != null ? sourcePath : getContentDir() + BACKGROUND_NAME;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setFullyInited() {
        fullyInited = true;
    }

    @Override
    public boolean isFullyInitialized() {
        return fullyInited;
    }
}
