/*
 * Holds a material's download state in the DOWNLOAD_STATUS table, keyed by material id: package
 * version, status code, progress and completion time. The getters turn null boxed columns into 0,
 * so an unloaded row reads as not downloaded with no progress. A transient HTTP request handle can
 * be attached for an active download.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;

import java.io.Serializable;

@MaterialType(tableName = "DOWNLOAD_STATUS", alias = "D")
@Keep
public class DownloadEntity implements Serializable, Cloneable {
    public static final String COLUMN_PACKAGE_VERSION = "PACKAGE_VERSION";
    /**
     * The column carries version = 29, unlike the other download columns, and defaults to "0".
     */
    @ColumnInfo(name = COLUMN_PACKAGE_VERSION, version = 29, defaultValue = "0")
    private Integer packageVersion;
    public static final String COLUMN_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    public static final String COLUMN_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String COLUMN_DOWNLOAD_TIME = "DOWNLOAD_TIME";
    @ColumnInfo(name = COLUMN_DOWNLOAD_STATUS)
    private Integer downloadStatus;
    @ColumnInfo(name = COLUMN_DOWNLOAD_PROGRESS)
    private Integer downloadProgress;
    @ColumnInfo(name = COLUMN_DOWNLOAD_TIME)
    private Long downloadedTime;
    /**
     * Public primary key stored in the MATERIAL_ID column.
     */
    @ColumnInfo(name = "MATERIAL_ID", primaryKey = true)
    public Long id2;
    //下载状态定义
    //未下载
    public static final int DOWNLOAD_STATUS_UN_DOWNLOAD = 0;
    //下载中
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    //已下载
    public static final int DOWNLOAD_STATUS_DOWNLOADED = 2;
    //暂停
    public static final int DOWNLOAD_STATUS_PAUSE = 3;
    //已删除
    public static final int DOWNLOAD_STATUS_DELETED = -1;
    //下载请求
    protected transient HttpRequest httpRequest;

    /**
     * A null status returns 0, the same value as DOWNLOAD_STATUS_UN_DOWNLOAD.
     */
    public int getDownloadStatus() {
        return downloadStatus != null ? downloadStatus : 0;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress != null ? downloadProgress : 0;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Returns a boxed Long, but never null: a missing time is returned as 0.
     */
    public Long getDownloadedTime() {
        return downloadedTime != null ? downloadedTime : 0;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    /**
     * The request field is transient, so Java serialization does not write it, and a deserialized
     * entity has no request until setHttpRequest is called.
     */
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }
}
