/*
 * Downloads sub-category material packages through the shared queue and keeps their status in step
 * in the database and on EventBus. Starting marks each sub-category as downloading, and process
 * checks the package URL, cache directory and file name before fetching the archive into the
 * external cache dir. When the write finishes, the archive is unzipped and deleted, and the
 * sub-category's materials are marked downloaded in one SQL batch. A download stat is then queued
 * on AnalyticsArtist and the sub-category is marked downloaded; any failure marks it paused. Every
 * status change is persisted and posted through saveEntities.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.FileNameUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubCategoryDownloader extends AbstractDownloadQueue<SubCategoryEntity> {

    private static volatile SubCategoryDownloader instance = null;

    /**
     * Returns the shared instance, creating it on the first call with double-checked locking; no
     * state is cleared.
     */
    public static SubCategoryDownloader reset() {
        if (instance == null) {
            synchronized (SubCategoryDownloader.class) {
                if (instance == null) {
                    instance = new SubCategoryDownloader();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onItemsStarted(List<SubCategoryEntity> params) {
        // The statements for all started items run in one execSql call, before the
        // entities are saved and posted.
        List<String> todoMaterialIds = new ArrayList<>();
        // The status is changed before buildSubCategoryStatements reads the entity.
        for (SubCategoryEntity subCategory : params) {
            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING);
            todoMaterialIds.addAll(MaterialCenterDatabase.getInstance().buildSubCategoryStatements(subCategory));
        }
        MaterialCenterDatabase.getInstance().execSql(todoMaterialIds.toArray(new String[todoMaterialIds.size()]));

        saveEntities(params.toArray(new SubCategoryEntity[params.size()]));

        // The log shows the first and last sub-category ids of this batch.
        if (params.size() > 0) {
            Debug.log("MaterialCenter", "[" + params.get(0).getSubCategoryId() + "-" + params.get(params.size() - 1).getSubCategoryId() + "]" + params.size() + "个专辑加入到下载队列");
        }
    }

    @Override
    protected void onItemsCancelled(List<SubCategoryEntity> params) {
        // Runs from cancel while the queue's pending lock is held.
        for (SubCategoryEntity subCategory : params) {
            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_PAUSE);
            // A request exists only after process has reached this item; later callbacks for it
            // see PAUSE and do not save again.
            if (subCategory.getHttpRequest() != null) {
                Debug.log("MaterialCenter", "调用httpRequest.cancel()取消下载 " + subCategory.getSubCategoryId());
                subCategory.getHttpRequest().cancel();
            }
        }
        saveEntities(params.toArray(new SubCategoryEntity[params.size()]));
    }

    @Override
    protected void onItemFinished(SubCategoryEntity subCategoryEntity) {
        // nothing to do
    }

    @Override
    protected boolean shouldRun(SubCategoryEntity o) {
        return true;
    }

    @Override
    protected void process(final SubCategoryEntity subCategory) {
        // Each of these early exits sets UN_DOWNLOAD rather than PAUSE, saves, and starts no
        // request.
        if (TextUtils.isEmpty(subCategory.getPackageUrl())) {
            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
            saveEntities(subCategory);
            return;
        }
        final File cacheDir = BaseApplication.getApplication().getExternalCacheDir();
        if (cacheDir == null) {
            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
            saveEntities(subCategory);
            return;
        }
        String fileName = FileNameUtils.fromUrl(subCategory.getPackageUrl());
        final String ext = FileUtils.getExtension(subCategory.getPackageUrl());
        Debug.log("MaterialCenter", "" + subCategory + ":download fileName: " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
            saveEntities(subCategory);
            return;
        }
        // The archive name is the URL's file name plus its extension, placed directly in the
        // external cache dir.
        final String name = fileName + "." + ext;
        Debug.log("MaterialCenter", "" + subCategory + ":" + "filePath: " + cacheDir.getAbsoluteFile());
        final File targetFile = new File(cacheDir, name);
        final String filePath = targetFile.getAbsolutePath();
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(subCategory.getPackageUrl());
        // Stored on the entity so that onItemsCancelled can cancel it, which only happens while
        // the item is still in pending; process returns right after handing the request to
        // HttpClient.
        subCategory.setHttpRequest(httpRequest);
        HttpClient.getInstance().requestAsync(httpRequest, new HttpCallback(filePath) {

            @Override
            public void onWriteFinish(long totalLength, long downloadedLength, long percent) {
                if (targetFile.exists()) {
                    boolean hasSaved = false;
                    try {
                        hasSaved = MaterialCenterHelper.unzipMaterialByPath(subCategory.getRelativeFilePath(), filePath);
                        // The archive is deleted whether or not unzipping succeeded, unless
                        // unzipMaterialByPath threw.
                        boolean hasDeleted = targetFile.delete();
                        if (!hasDeleted) {
                            Debug.logError("MaterialCenter", "remove material package file failure");
                        }
                        if (hasSaved) {
                            subCategory.setDownloadedTime(System.currentTimeMillis());
                            List<String> todoMaterialIds = new ArrayList<>();
                            // Every source material gets the sub-category's downloaded time,
                            // DOWNLOADED status and progress 100, and materials with
                            // singleRecommend 1 are also posted on EventBus.
                            for (MaterialEntity material : subCategory.getSourceMaterials()) {
                                material.setDownloadedTime(subCategory.getDownloadedTime());
                                material.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
                                material.setDownloadProgress(100);
                                if (material.getSingleRecommend().intValue() == 1) {
                                    EventBus.getDefault().post(material);
                                }
                                todoMaterialIds.addAll(MaterialCenterDatabase.getInstance().buildMaterialStatements(material));
                            }
                            // Success needs at least one statement and a true execSql result, so a
                            // sub-category with no source materials ends up paused, not
                            // downloaded.
                            if(todoMaterialIds.size() > 0 && MaterialCenterDatabase.getInstance().execSql(todoMaterialIds.toArray(new String[todoMaterialIds.size()]))) {
                                hasSaved = true;
                            } else {
                                hasSaved = false;
                            }
                        }
                    } catch (Exception ex) {
                        hasSaved = false;
                        ex.printStackTrace();
                    } finally {
                        // A download stat is queued and DOWNLOADED saved only on success; on
                        // failure PAUSE is saved once, and the save is skipped when cancel already
                        // set PAUSE.
                        if (hasSaved) {
                            AnalyticsArtist.getInstance().add(AnalyticsArtist.Param.parseDownload(subCategory.getSubCategoryId()));
                            subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
                            saveEntities(subCategory);
                        } else {
                            if (subCategory.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
                                subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_PAUSE);
                                saveEntities(subCategory);
                            }
                        }
                    }
                } else {
                    // A missing file after the write counts as a failed download and follows the
                    // same pause rule.
                    if (subCategory.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
                        subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_PAUSE);
                        saveEntities(subCategory);
                    }
                }
            }

            @Override
            public void onWriteStart(long totalLength, long downloadedLength) {
                // nothing
            }

            @Override
            public void onException(HttpRequest request, int result, Exception exception) {
                Debug.log("MaterialCentergrace_error", result + "  " + exception.toString());
                // Same pause rule as a failed unzip, so a cancelled item is not saved twice.
                if (subCategory.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
                    subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_PAUSE);
                    saveEntities(subCategory);
                }
            }

            @Override
            public void onWriteProgress(long totalLength, long downloadedLength, long percent) {
                // nothing
            }
        });
    }

    /**
     * Synchronized on the instance because pool threads and HTTP callbacks both save; the entities
     * are written through updateSubCategoryDownload first, then each is posted so listeners see
     * the new status.
     */
    private synchronized void saveEntities(SubCategoryEntity... entities) {
        MaterialCenterHelper.updateSubCategoryDownload(entities);
        for (SubCategoryEntity subCategoryEntity : entities) {
            EventBus.getDefault().post(subCategoryEntity);
        }
    }

    /**
     * Turns DOWNLOADING entries not found in pending back to UN_DOWNLOAD in memory only, without
     * saving or posting. Items leave pending when process returns, so one whose request was
     * already handed to HttpClient is reset too.
     */
    public void resetUnqueuedStatus(List<SubCategoryEntity> list) {
        synchronized (pending) {
            for (SubCategoryEntity subCategory : list) {
                if (subCategory.getDownloadStatus().intValue() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                    if (!pending.contains(subCategory)) {
                        subCategory.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
                    }
                }
            }
        }
    }
}
