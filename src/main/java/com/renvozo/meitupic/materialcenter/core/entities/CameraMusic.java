/*
 * Describes a camera music material whose only extra setup is resolving its audio file name as the
 * material ID plus ".mp3". initExtraFieldsIfNeed sets that name once the material is local or
 * fully downloaded, and a volatile flag that isFullyInitialized reports records that this has
 * happened. getMaterialFileUrl builds a local path from the content dir and the file name, and
 * falls back to the package URL otherwise. NONE_MUSIC is a shared instance whose flag is preset,
 * so it never resolves a file.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.io.File;

@MaterialType(version = 28, tableName = "CAMERA_MUSIC", tableAlias = "CM")
@Keep
public class CameraMusic extends MaterialEntity {

    public final static long MATERIAL_ID_MUSIC_NONE = 20039000L; // 无音乐 的素材ID
    public static final String MUSIC_MATERIAL_SUFFIX = ".mp3"; // 音乐素材 文件后缀

    private static final String TAG = CameraMusic.class.getSimpleName();

    public static final String COLUMN_MUSIC_TYPE = "MUSIC_TYPE";
    @ColumnInfo(version = 44, columnName = COLUMN_MUSIC_TYPE, jsonKey = "music")
    private String mMusicType; // 音乐类型

    /**
     * Built before the static block below runs; that block gives it its ID and marks it
     * initialized.
     */
    public static final CameraMusic NONE_MUSIC = new CameraMusic(); // 无音乐 素材
    @ColumnInfo(columnName = "MATERIAL_ID", jsonKey = "material_id", primaryKey = true)
    public Long materialIdField;
    
    /**
     * Volatile so that a value written on one thread is seen by others. Because it is transient, a
     * deserialized copy starts uninitialized.
     */
    private transient volatile boolean isExtraMaterialParamInited = false;

    // music 属性标记
    public static final String COLUMN_ATTRIBUTE = "ATTRIBUTE";
    public static final int ATTRIBUTE_ALL = 0; // 在所有地方均可使用的音乐
    public static final int ATTRIBUTE_TOOL_CAMERA_ONLY = 1; // 只在工具页相机使用的音乐
    public static final int ATTRIBUTE_COMMUNITY_CAMERA_ONLY = 2; // 只在社区相机使用音乐
    @ColumnInfo(columnName = COLUMN_ATTRIBUTE, jsonKey = "attribute")
    private Integer attribute; // 音乐 工具相机可以使用 还是 社区相机 可以使用

    static {
        NONE_MUSIC.setMaterialId(MATERIAL_ID_MUSIC_NONE);
        // Because the flag is preset, initExtraFieldsIfNeed returns true at once for this instance
        // and never sets a file name.
        NONE_MUSIC.isExtraMaterialParamInited = true;
    }

    @Override
    public boolean initExtraFieldsIfNeed() {
        if (isExtraMaterialParamInited) {
            return true;
        }
        // 在线素材未下载完成时不初始化
        if ((!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
                && getContentDir() != null && getMaterialId() != 0L) {
            // Built-in music gets its file name without a file check, and the no-music ID gets
            // null instead.
            if (!isOnline()) {
                if (getMaterialId() != MATERIAL_ID_MUSIC_NONE) {
                    setMaterialFileName(getMaterialId() + MUSIC_MATERIAL_SUFFIX);
                } else {
                    setMaterialFileName(null);
                }
                isExtraMaterialParamInited = true;
                return true;
            } else {
                try {
                    // Online music succeeds only if the file exists, for example ID 123 at content
                    // dir + "123.mp3". Otherwise the method returns false and a later call tries
                    // again.
                    File materialFile = new File(getContentDir() + getMaterialId() + MUSIC_MATERIAL_SUFFIX);
                    if (materialFile.exists()) {
                        setMaterialFileName(getMaterialId() + MUSIC_MATERIAL_SUFFIX);
                        isExtraMaterialParamInited = true;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isFullyInitialized() {
        return isExtraMaterialParamInited; // 音乐素材只需要 文件名的初始化。
    }

    @Override
    public String getThumbnailPath() {
        // Online music uses its preview URL as the thumbnail.
        return isOnline() ? super.getPreviewUrl() : super.getThumbnailPath();
    }

    // 设定 音乐素材的 文件路径
    private transient String materialFileName;

    private void setMaterialFileName(String fileName) {
        materialFileName = fileName;
    }
    
    public String getMaterialFileName() {
        return materialFileName;
    }

    public String getMaterialFileUrl() {
        // An online item that is not downloaded uses the package URL. Otherwise the method returns
        // content dir plus file name when both are known, and the package URL when either is
        // missing, such as before initialization.
        return (isOnline() && getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD) ? getPackageUrl() :
                ((getContentDir() != null && getMaterialFileName() != null) ? getContentDir() + getMaterialFileName() : getPackageUrl());
    }

    public int getAttribute() {
        // An attribute that was never set reads as ATTRIBUTE_ALL.
        return attribute != null ? attribute : 0;
    }

    public String getMusicType(){
        return mMusicType;
    }

}
