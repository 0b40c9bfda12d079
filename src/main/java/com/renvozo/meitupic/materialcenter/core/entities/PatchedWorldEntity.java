/*
 * Base for materials described by a PatchedWorld that is parsed lazily from a config file in the
 * content directory. Subclasses name the file through getConfigFileName and fill patchedWorld in
 * parsePatchedWorld. initExtraFieldsIfNeed chooses file or assets input and absorbs failures, and
 * isFullyInitialized simply reports whether a world exists. With the base class's null file name,
 * no parsing happens, so the world can only come from setPatchedWorld.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以 {@link PatchedWorld} 描述的素材（边框、海报、拼图），世界由素材目录中的配置文件解析
 */
@MaterialType(version = 28, tableName = "PATCHED_WORLD", alias = "PW")
@Keep
public class PatchedWorldEntity extends MaterialEntity {

    @ColumnInfo(name = "MATERIAL_ID", jsonKey = "material_id", primaryKey = true)
    public Long id3;

    /**
     * Transient, so it is not part of serialized state: after deserialization it is null until it
     * is parsed again or set.
     */
    protected transient PatchedWorld patchedWorld;

    public PatchedWorld getPatchedWorld() {
        return patchedWorld;
    }

    public void setPatchedWorld(PatchedWorld patchedWorld) {
        this.patchedWorld = patchedWorld;
    }

    /**
     * 素材目录中的配置文件名，没有配置文件时为 null
     */
    protected String getConfigFileName() {
        return null;
    }

    /**
     * 由配置文件解析世界，子类实现
     */
    protected void parsePatchedWorld(InputStream inputStream) throws IOException, XmlPullParserException {
    }

    /**
     * 内置或已下载的素材在首次使用时解析配置文件：在线素材从素材目录读取，内置素材从 assets 读取
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        // Parses only while no world exists. Online materials wait until they are downloaded, and
        // an empty content directory skips parsing entirely.
        if (patchedWorld == null && getConfigFileName() != null && (!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
                && !TextUtils.isEmpty(getContentDir())) {
            // The content directory is joined directly to the file name, so it must end with a
            // separator.
            String path = getContentDir() + getConfigFileName();
            try {
                // A path starting with the separator is an absolute file path; any other path is
                // opened from assets.
                InputStream inputStream = path.startsWith(File.separator) ? new FileInputStream(path)
                        : BaseApplication.getApplication().getAssets().open(path);
                parsePatchedWorld(inputStream);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return isFullyInitialized();
    }

    @Override
    public boolean isFullyInitialized() {
        return patchedWorld != null;
    }

    /**
     * 去掉超出照片数量的照片位
     */
    public void filterInvalidVisualPatch(int photoAmount) {
        if (patchedWorld != null) {
            patchedWorld.removePhotoPatchesBeyond(photoAmount);
        }
    }
}
