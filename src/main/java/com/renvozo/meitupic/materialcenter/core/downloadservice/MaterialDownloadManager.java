/*
 * Downloads material packages in the queue hooks, reports status and progress, and tracks when
 * whole groups of materials have finished. Started items go into pendingEntities, and entityCounts
 * is raised once for each category, subcategory, special topic and topic-module key they belong
 * to. For an item with a module flag, shouldRun first fetches modules, and process then downloads,
 * unzips or moves the package. The download stores its request on the entity so a cancel can reach
 * it. Each finished or cancelled item lowers its counts. When a count reaches zero, a
 * MaterialSetCompleteEvent goes out on the default EventBus and fully settled items leave
 * pendingEntities.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.FileNameUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.meitupic.materialcenter.core.common.StatKeys;
import com.renvozo.meitupic.materialcenter.module.ModuleGroups;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.materialcenter.module.listener.ModuleDownloadListener;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class  MaterialDownloadManager extends AbstractDownloadQueue<MaterialEntity> {

	/**
	 * volatile is required for the double-checked locking in getInstance() to publish a fully built
	 * instance.
	 */
	private static volatile MaterialDownloadManager instance = null;

	/**
	 * Items that are queued or whose group has not yet fully settled. Its lock also guards
	 * entityCounts.
	 */
	private final List<MaterialEntity> pendingEntities = new LinkedList<MaterialEntity>();
	/**
	 * One map holds counters from several id spaces: category, subcategory and special topic ids,
	 * plus subModuleId offset by the special-topic category id.
	 */
	private final LongSparseArray<Integer> entityCounts = new LongSparseArray<Integer>();

	/**
	 * 按顺序优先下载的素材数，0 表示不限制（加入队列的素材按倒序下载）
	 */
	private int limitSize = 0;

	/**
	 * 初始化单例
	 */
	public static MaterialDownloadManager getInstance() {
		if (instance == null) {
			synchronized (MaterialDownloadManager.class) {
				if (instance == null) {
					instance = new MaterialDownloadManager();
				}
			}
		}
		return instance;
	}

	@Override
	protected void onItemsStarted(List<MaterialEntity> entities) {
		synchronized (pendingEntities) {
			// The Wi-Fi state is captured once for the whole batch, and process later rechecks it
			// for items marked as Wi-Fi.
			final boolean isWifiConnected = NetworkUtils.isWifi(BaseApplication.getApplication());
			for (MaterialEntity entity : entities) {
				 // Only the list insertion skips duplicates; countEntity below still adds one per
				 // call, so starting the same entity twice raises its counts twice.
				 if (pendingEntities.contains(entity) == false)
	                pendingEntities.add(entity);
				entity.setWifi(isWifiConnected);
				entity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING);
				countEntity(entity);
			}

			// Every item in the batch is persisted and posted together with its downloading
			// status.
			publishEntities(entities.toArray(new MaterialEntity[entities.size()]));

			if (entities.size() > 0) {
			    Debug.debug("MaterialCenter","[" + entities.get(0).getMaterialId() + "-" + entities.get(entities.size() - 1).getMaterialId()+ "]" + entities.size() + "个素材加入到下载队列");
			}

		}
	}

	@Override
	protected void onItemsCancelled(List<MaterialEntity> entities) {
		for (MaterialEntity entity : entities) {
			// The PAUSE status is set before cancelling, so the HTTP callbacks and the module
			// listener see it and do not overwrite it with progress or status 3.
			entity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_PAUSE);
			if (entity.getHttpRequest() != null) {
			    Debug.debug("MaterialCenter","调用httpRequest.cancel()取消下载 " + entity.getMaterialId());
				entity.getHttpRequest().cancel();
			}

			if (entity.getModuleDownloadListener() != null) {
				// The listener stored in shouldRun is the handle that lets ModuleManager stop the
				// module fetch for this entity.
				ModuleManager.getInstance().cancelDownloads(entity.getModuleDownloadListener());
			}

		}

		// Cancelling lowers the group counts exactly as finishing does, so a cancelled item still
		// counts toward its group completing.
		removeCompletedSets(entities.toArray(new MaterialEntity[entities.size()]));
		publishEntities(entities.toArray(new MaterialEntity[entities.size()]));
	}

	@Override
	protected void onItemFinished(MaterialEntity currentEntity) {
		removeCompletedSets(currentEntity);
	}

	/**
	 * Fixed pool with core and max both equal to threads. The PriorityBlockingQueue orders waiting
	 * tasks by their natural ordering, so queued Runnables must be Comparable.
	 */
	@Override
	public ThreadPoolExecutor obtainExecutor(int threads) {
		return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<Runnable>(11));
	}

	/** 下载模块 **/
	@Override
	protected boolean shouldRun(MaterialEntity entity) {
		// Items without a module flag always run. Flagged items run only if ModuleManager.download
		// returns true, and otherwise get status 0.
		boolean hasActiveRequest = true;
		if (ModuleGroups.hasFlag(entity.getMaterialFeature())) {
			ModuleDownloadListener moduleDownloadListener = new ModuleDownloadListener() {
				@Override
				public void onProgressUpdate(int progress) {
					// Takes the same monitor as updateStatusAndProgress so the pause check and the
					// update cannot interleave with a status change. For example, module progress
					// 80 is shown as 40, because modules fill the first half of the bar.
					synchronized (MaterialDownloadManager.this) {
						if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
							// 模块占下载总体进度的50%
							int realProgress = progress / 2;
							updateStatusAndProgress(entity, 1, realProgress);
						}
					}
				}
			};
			// Stored on the entity before the download starts, so onItemsCancelled can find it.
			entity.setModuleDownloadListener(moduleDownloadListener);
			hasActiveRequest = ModuleManager.getInstance().download(
				moduleDownloadListener,
				ModuleGroups.getModulesForFlag(entity.getMaterialFeature()));
			if (!hasActiveRequest) {
				updateStatus(entity, 0);
			}
		}
		return hasActiveRequest;
	}

	@Override
	protected void process(final MaterialEntity entity) {

		// Each rejection below sets status 0 and starts no request: a Wi-Fi item with no Wi-Fi
		// now, an empty package URL, no external cache dir, or an empty file name taken from the
		// URL.
		if (entity.isWifi() && !NetworkUtils.isWifi(BaseApplication.getApplication())) {
			// 仅wifi情况下检查一遍wifi是否连接
			updateStatus(entity, 0);
		} else if (TextUtils.isEmpty(entity.getPackageUrl())) {
			// 下载链接为空
			updateStatus(entity, 0);
		} else {
			final File filePath = BaseApplication.getApplication().getExternalCacheDir();
			if (filePath == null) {
				updateStatus(entity, 0);
				return;
			}
			final String downloadFilename = FileNameUtils.fromUrl(entity.getPackageUrl());
			final String suffix = FileUtils.getExtension(entity.getPackageUrl());
			Debug.debug("MaterialCenter",entity + ":download fileName: " + downloadFilename);
			if (TextUtils.isEmpty(downloadFilename)) {
				updateStatus(entity, 0);
				return;
			}
			final String localFilename = downloadFilename + "." + suffix;

            // Files recorded in the database for this entity are removed before the new package is
            // fetched.
            List<String> filePaths = new ArrayList<String>();
            filePaths.addAll(MaterialCenterDatabase.getInstance().queryFilePaths(entity));
            if(filePaths.size()>0){
                MaterialCenterDatabase.getInstance().removeFiles(filePaths.toArray(new String[filePaths.size()]));
            }
			Debug.debug("MaterialCenter",entity + ":filePath: " + filePath.getAbsoluteFile());
			final File localFile = new File(filePath, localFilename);
			// 这部分代码主要为了保证下载开始后 获得http request 可以随时取消
			final String localFilePath = localFile.getAbsolutePath();
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setUrl(entity.getPackageUrl());
			// The request is attached to the entity before execute is called, so a cancel during
			// the transfer can call cancel on it.
			entity.setHttpRequest(httpRequest);

			// 获取httpClient的单例，传入请求以及回调，启动下载。
			HttpClient.getInstance().execute(httpRequest,
				new HttpCallback(localFilePath) {
					@Override
					public void onException(HttpRequest req, int errorCode, Exception e) {
						Debug.debug("MaterialCentergrace_error", errorCode + "  " + e.toString());
						// A paused entity keeps its PAUSE status instead of being marked with
						// status 3.
						if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
							updateStatus(entity, 3);
						}
					}

					@Override
					public void onSpeedChanged(long speed, long progress) {
					}

					@Override
					public void onWriteProgress(long totalSize, long readedDataSize, long addedDataSize) {
						// For example, totalSize 200, readedDataSize 150 and addedDataSize 10 give
						// (200-150+10)/200 = 0.3, which is 30 percent.
						float progress = (float) (totalSize - readedDataSize + addedDataSize) / totalSize;
						int relativeProgress = (int) (progress * 100);
						synchronized (MaterialDownloadManager.this) {
							if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
								// Module items already used 0–50 for the module fetch, so the file
								// maps into 50–100; 30 becomes 65.
								if (ModuleGroups.hasFlag(entity.getMaterialFeature())) {
									relativeProgress = relativeProgress / 2 + 50;
								}
								updateStatusAndProgress(entity, 1, relativeProgress);
							}
						}
					}

					@Override
					public void onWriteFinish(long steps1, long steps2, long steps3) {
						// Success requires the temporary file to exist and then to be unzipped or
						// moved. Any exception leaves downloadSucceed false, and the finally block
						// decides the status.
						if (localFile.exists()) {
							boolean downloadSucceed = false;
							try {
                                // A zip is unpacked into the entity's relative path and the
                                // archive is then deleted, even if the unzip returned false.
                                if ("zip".equals(suffix)) {
                                    downloadSucceed =  MaterialCenterHelper.unzipMaterialByPath(entity.getRelativeFilePath(), localFilePath);
                                    //删除下载的压缩包文件
                                    boolean isDeleted = localFile.delete();
                                    if (isDeleted == false) {
                                        Debug.error("MaterialCenter", "remove material package file failure");
                                    }
                                }else {
                                    // Any other file is moved to the material dir plus the
                                    // relative path plus materialId plus its extension. If the
                                    // parent dir cannot be created, the move is not tried and the
                                    // download counts as failed.
                                    File file = new File(MaterialCenterHelper.getMaterialDir(BaseApplication.getApplication()) + entity.getRelativeFilePath()+entity.getMaterialId()+"."+suffix);
                                    File parent = file.getParentFile();
                                    if(parent!=null&&!parent.exists()){
                                        if(parent.mkdirs()){
                                            downloadSucceed = localFile.renameTo(file);
                                        }
                                    }else {
                                        downloadSucceed = localFile.renameTo(file);
                                    }
                                }
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								// On success the status is set to 2 with progress 100 without
								// checking for PAUSE, and a download stat is reported with the
								// category and material ids.
								if (downloadSucceed) {
									entity.setDownloadedTime(System.currentTimeMillis());
									updateStatusAndProgress(entity, 2, 100);
									EventReporter.reportEventWithParam(StatKeys.sourceDownload, entity.getCategoryId() + "", entity.getMaterialId() + "");
								} else {
									if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
										updateStatus(entity, 3);
									}
								}
							}
						} else {
							if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
								updateStatus(entity, 3);
							}
						}
					}
				}
			);
		}
	}

	/**
	 * Progress -1 keeps the entity's current progress and only changes the status.
	 */
	private void updateStatus(final MaterialEntity entity, final int status) {
		updateStatusAndProgress(entity, status, -1);
	}

	private synchronized void updateStatusAndProgress(
		final MaterialEntity entity,
		final int status,
		final int progress) {
		entity.setDownloadStatus(status);
		// A progress of 0 is also skipped, so a progress bar never goes back to zero here.
		if (progress > 0) {
			entity.setDownloadProgress(progress);
		}
		publishEntities(entity);
	}

	/**
	 * 发布实体对象变化
	 */
    private synchronized void publishEntities(final MaterialEntity... entities) {
		// The change is first persisted through MaterialCenterHelper, then each entity is posted
		// on its own on the default EventBus.
		MaterialCenterHelper.updateDownloadStatus(entities);
		for (MaterialEntity entity : entities) {
			EventBus.getDefault().post(entity);
		}
	}

	public boolean isLimitEnabled() {
		return limitSize > 0;
	}

	public int getLimitSize() {
		return limitSize;
	}

	/**
	 * Returns 0 for any id that was never counted.
	 */
	public int getPendingCount(long collectionId) {
		synchronized (pendingEntities) {
			Integer value = entityCounts.get(collectionId);
			return value == null ? 0 : value;
		}
	}

	/**
	 * Does no locking of its own, while every other access to entityCounts holds the
	 * pendingEntities lock. For example, categoryId 5, subCategoryId 0 and specialTopicId 0 raise
	 * only key 5, because ids of 0 or below are skipped.
	 */
	public void countEntity(MaterialEntity entity) {
		if (entity.getSpecialTopicId() > 0) {
			final int specialTopicCount = entityCounts.get(entity.getSpecialTopicId(), 0);
			entityCounts.put(entity.getSpecialTopicId(), specialTopicCount + 1);
			final long subModuleId = entity.getSubModuleId();
			// The topic-module counter is keyed by subModuleId plus the special-topic category id.
			final long uniqueModuleId = subModuleId + Category.SPECIAL_TOPIC.getCategoryId();
			final int specialTopicModuleCount = entityCounts.get(uniqueModuleId, 0);
			entityCounts.put(uniqueModuleId, specialTopicModuleCount + 1);
		}
		if (entity.getCategoryId() > 0) {
			final int count = entityCounts.get(entity.getCategoryId(), 0);
			entityCounts.put(entity.getCategoryId(), count + 1);
		}
		if (entity.getSubCategoryId() > 0) {
			final int count = entityCounts.get(entity.getSubCategoryId(), 0);
			entityCounts.put(entity.getSubCategoryId(), count + 1);
		}
	}

	/**
	 * Each entity lowers every counter it raised in countEntity.
	 */
	private void removeCompletedSets(final MaterialEntity... entities) {
		synchronized (pendingEntities) {
			for (final MaterialEntity entity : entities) {
				// Each tag becomes true only while that group still has queued items, so an id of
				// 0 counts as finished.
				boolean categoryTag = false;
				boolean subCategoryTag = false;
				boolean specialTopicTag = false;
				boolean subModuleTag = false;
				if (entity.getCategoryId() > 0) {
					categoryTag = releaseCollection(entity.getCategoryId(), CategoryMatcher.create(entity));
				}
				if (entity.getSubCategoryId() > 0) {
					subCategoryTag = releaseCollection(entity.getSubCategoryId(), SubCategoryMatcher.create(entity));
				}
				if (entity.getSpecialTopicId() > 0) {
					specialTopicTag = releaseCollection(entity.getSpecialTopicId(), SpecialTopicMatcher.create(entity));
					final long uniqueModuleId = entity.getSubModuleId() + Category.SPECIAL_TOPIC.getCategoryId();
					subModuleTag = releaseCollection(uniqueModuleId, SpecialTopicModuleMatcher.create(entity));
				}
				// Pruning runs only when every group of this entity has hit zero. It then removes
				// pending items that share a category, subcategory or special topic with it and
				// whose own groups are all at zero.
				if (!specialTopicTag && !categoryTag && !subModuleTag && !subCategoryTag) {
					final int start = pendingEntities.size();
					// 从队列中移除
				    Iterator<MaterialEntity> iterator = pendingEntities.iterator();
				    while(iterator.hasNext()) {
				        MaterialEntity next = iterator.next();
				    	if ((entity.getCategoryId() > 0 && next.getCategoryId() == entity.getCategoryId()
								|| entity.getSubCategoryId() > 0 && next.getSubCategoryId() == entity.getSubCategoryId()
								|| entity.getSpecialTopicId() > 0 && next.getSpecialTopicId() == entity.getSpecialTopicId())
								&& isSettled(next)) {
				    		iterator.remove();
						}
					}

					Debug.debug("MaterialCenter","被观察素材" + entity.getMaterialId() + "所属集合均已下载完毕[" + start + "->" + pendingEntities.size() + "]");
				}
			}
		}
	}

	/**
	 * True when none of the item's collections still has items queued. Caller holds the
	 * pendingEntities lock.
	 */
	private boolean isSettled(MaterialEntity item) {
		// Mirrors countEntity's keys, including the topic-module key, so an item stays pending
		// while any of its groups is still counted.
		if (item.getCategoryId() > 0 && entityCounts.get(item.getCategoryId(), 0) > 0) {
			return false;
		}
		if (item.getSubCategoryId() > 0 && entityCounts.get(item.getSubCategoryId(), 0) > 0) {
			return false;
		}
		if (item.getSpecialTopicId() > 0 && (entityCounts.get(item.getSpecialTopicId(), 0) > 0
			|| entityCounts.get(item.getSubModuleId() + Category.SPECIAL_TOPIC.getCategoryId(), 0) > 0)) {
			return false;
		}
		return true;
	}

	private boolean releaseCollection(long collectionId, EntityMatcher matcher) {
		int count = entityCounts.get(collectionId, 0);
		// The new value is stored even below zero, so every further release at or below zero posts
		// the event again.
		entityCounts.put(collectionId, --count);
		// For example, a count of 2 becomes 1 and returns true. The next call makes it 0, posts
		// the event with the matching pending items, and returns false.
		if (count <= 0) {
			final MaterialSetCompleteEvent event = new MaterialSetCompleteEvent();
			event.collectionId = collectionId;
			for (MaterialEntity item : pendingEntities) {
				if (matcher.matches(item)) {
					event.entities.add(item);
				}
			}
			final String msg = event.entities.size() > 0 ?
				"[" + event.entities.get(0).getMaterialId() + "-" + event.entities.get(event.entities.size() - 1).getMaterialId() + "]" + event.entities.size() + "个素材" : "";
			EventBus.getDefault().post(event);
			Debug.debug("MaterialCenter","素材集合[" + collectionId + ":" + msg + "]已下载完毕,准备向外通知");
			return false;
		} else {
			return true;
		}
	}

	public static interface EntityMatcher {

		boolean matches(MaterialEntity item);
	}

	/**
	 * Posted once a group's count reaches zero. collectionId is the key that ran out, and entities
	 * holds the pending items that matched at that moment.
	 */
	public static class MaterialSetCompleteEvent {

		public long collectionId;
		public final List<MaterialEntity> entities = new LinkedList<MaterialEntity>();
	}
}
