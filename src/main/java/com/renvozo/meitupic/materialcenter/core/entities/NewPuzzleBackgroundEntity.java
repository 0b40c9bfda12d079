/*
 * Background material for free puzzle layouts whose pixel size is read lazily.
 * initExtraFieldsIfNeed decodes only the bounds of the image at getSourcePath and stores width and
 * height. The source is either an explicitly set path or the background file in the material's
 * content directory.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.BitmapFactory;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自由拼图的背景图：素材目录中的 background 图片，或用户选择的图片
 */
public class NewPuzzleBackgroundEntity extends MaterialEntity {
    private static final String BACKGROUND_NAME = "background";

    private int width;
    private int height;
    private String sourcePath;
    /**
     * Set once the sizes are read, or through setFullyInited, which marks the entity ready without
     * decoding anything.
     */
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
        // The content directory is joined directly to the name, so it must end with a separator.
        return sourcePath != null ? sourcePath : getContentDir() + BACKGROUND_NAME;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setFullyInited() {
        fullyInited = true;
    }

    /**
     * 内置或已下载的背景在首次使用时读取背景图尺寸：在线素材从素材目录读取，内置素材从 assets 读取
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        // Online materials are skipped until downloaded, while built-in ones are read at once. A
        // path starting with the separator is read from the file system; any other path is opened
        // from assets.
        if (!fullyInited && (!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
            String path = getSourcePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (path.startsWith(File.separator)) {
                BitmapFactory.decodeFile(path, options);
            } else {
                try (InputStream in = BaseApplication.getApplication().getAssets().open(path)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If the bounds could not be read, width and height keep their old values and
            // fullyInited stays false, so a later call retries.
            if (options.outWidth > 0 && options.outHeight > 0) {
                width = options.outWidth;
                height = options.outHeight;
                fullyInited = true;
            }
        }
        return fullyInited;
    }

    @Override
    public boolean isFullyInitialized() {
        return fullyInited;
    }
}
