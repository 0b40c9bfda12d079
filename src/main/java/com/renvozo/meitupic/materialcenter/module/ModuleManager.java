/*
 * Tracks downloadable modules, fetches and unpacks them, and reports progress and completion to
 * registered callbacks. A caller's download() registers a DownloadTask in the shared task list,
 * then doDownload requests each module's zip through HttpClient. The HTTP callbacks update
 * progressMap, check the zip's MD5 against its file name, unzip it, and then complete or fail the
 * waiting tasks. Detector objects are created lazily from a module's path, and only once that
 * module is usable. Use getInstance so that initModules fills the module list and zeroes progress.
 */
package com.renvozo.meitupic.materialcenter.module;

import android.util.Log;

import com.renvozo.core.segment.MteBodyDetectorCPU;
import com.renvozo.core.segment.MteHairDetector;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.AssetUtils;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class ModuleManager
{
	private static ModuleManager instance;
	private static final Object lock = new Object();
	/**
	 * Active requests keyed by URL so that cancelDownloads can stop them; an entry is removed when
	 * its request finishes or fails.
	 */
	private final HashMap<String, HttpRequest> downloaders;
	private static MteHairDetector hairDetector;
	private static MteBodyDetectorCPU bodyDetector;

	/**
	 * Per-module percentage from 0 to 100, averaged by getProgress.
	 */
	private HashMap<ModuleEnum, Integer> progressMap;
	private ArrayList<ModuleEnum> modules;

	private final ArrayList<DownloadTask> tasks;

	/**
	 * Synchronized so only one instance is created and initModules runs once; an instance made
	 * with new keeps an empty module list and progress map.
	 */
	public static synchronized ModuleManager getInstance()
	{
		if(instance == null)
		{
			instance = new ModuleManager();
			instance.initModules();
		}

		return instance;
	}

	public ModuleManager()
	{
		modules = new ArrayList<ModuleEnum>();
		tasks = new ArrayList<DownloadTask>();
		downloaders = new HashMap<String, HttpRequest>();
		progressMap = new HashMap<ModuleEnum, Integer>();
	}

	private void initModules()
	{
		for(ModuleEnum module : ModuleEnum.values())
		{
			module.reset();
			modules.add(module);
			progressMap.put(module, 0);
		}
	}

	/**
	 * Returns null until the hair module is usable, then caches one static detector built from its
	 * path.
	 */
	public MteHairDetector getHairDetector()
	{
		if(!ModuleEnum.MODULE_HAIR.isUsable())
		{
			return null;
		}

		if(hairDetector == null)
		{
			hairDetector = new MteHairDetector(ModuleEnum.MODULE_HAIR.getModulePath());
		}

		return hairDetector;
	}

	public MteBodyDetectorCPU getBodyDetector()
	{
		if(!ModuleEnum.MODULE_WHOLE_BODY.isUsable())
		{
			return null;
		}

		if(bodyDetector == null)
		{
			bodyDetector = new MteBodyDetectorCPU(ModuleEnum.MODULE_WHOLE_BODY.getModulePath());
		}

		return bodyDetector;
	}

	/**
	 * Checks only modules flagged for pre-download, so other modules can be missing and this still
	 * returns true.
	 */
	public boolean isAllPreDownloaded()
	{
		boolean ready = true;
		for(int i=0; i<modules.size(); ++i)
		{
			final ModuleEnum module = modules.get(i);
			if(module.needPreDownload() && !module.isUsable())
			{
				ready = false;
				break;
			}
		}

		return ready;
	}

	public boolean isGroupReady(int group)
	{
		// A flag with no group counts as ready.
		return !ModuleGroups.hasFlag(group) || allUsable(ModuleGroups.getModulesForFlag(group));
	}

	public void startDownloadAll()
	{
		for(int i=0; i<modules.size(); ++i)
		{
			final ModuleEnum module = modules.get(i);
			tryDownload(null, module);
		}
	}

	public void downloadWholeBody()
	{
		tryDownload(null, ModuleEnum.MODULE_WHOLE_BODY);
	}

	/**
	 * Downloads only when the module needs it and is marked for pre-download. A module that needs
	 * download but not pre-download is left untouched, while an up-to-date one is set to 100%.
	 */
	private void tryDownload(DownloadTask task, ModuleEnum module)
	{
		if(module.isNeedDownload())
		{
			if(module.needPreDownload())
			{
				clearModule(module);
				doDownload(task, module);
			}
		}
		else
		{
			progressMap.put(module, 100);
		}
	}

	/**
	 * Unlike tryDownload, this ignores the pre-download flag, and it returns true at once when
	 * nothing is needed.
	 */
	private boolean downloadModule(DownloadTask task, ModuleEnum module)
	{
		boolean result = true;
		if(module.isNeedDownload())
		{
			result = doDownload(task, module);
		}
		else
		{
			progressMap.put(module, 100);
		}

		return result;
	}

	private void clearModule(ModuleEnum module)
	{
		progressMap.put(module, 0);
		module.delete();
	}

	private boolean doDownload(DownloadTask task, final ModuleEnum module)
	{
		final String url = module.getUrl();
		boolean doneSuccess;
		// Locking on the enum constant serializes downloads of the same module across threads.
		synchronized(module)
		{
			final String zipName = module.getZipName();
			if(task != null)
			{
				synchronized (lock)
				{
					// Another task may have finished this module while this thread waited for the
					// lock.
					if(module.isUsable())
					{
						return true;
					}

					// A cancelled task gives up here and clears its flag, which makes download()
					// stop at this module.
					if(task != null && task.isCancelled() && task.containsModule(module))
					{
						task.setCancelled(false);
						return false;
					}
				}
			}

			// Old files are deleted and progress is reset before fetching.
			clearModule(module);

			final HttpRequest request = new HttpRequest();
			request.setUrl(url);
			// Registered by URL so that cancelDownloads can find and cancel it.
			downloaders.put(url, request);

			File file = new File(module.getModuleDicPath());
			if (!file.exists())
			{
				file.mkdirs();
			}

			final String filePath = module.getModuleDicPath() + File.separator + zipName;
			request.setContext(BaseApplication.getApplication());
			HttpClient.getInstance().download(request, new HttpCallback(filePath)
			{
				@Override
				public void onException(HttpRequest request, int errorType, Exception e)
				{
					if(downloaders.containsKey(url))
					{
						downloaders.remove(url);
					}

					failTasksFor(module);
				}

				@Override
				public void onWriteStart(long totalSize, long loadedSize)
				{
				}

				@Override
				public void onWriteProgress(long totalSize, long previousTotalSize, long progress)
				{
					// Example: totalSize 200, previousTotalSize 150 and progress 50 give
					// (200-150+50)/200*100 = 50 percent, truncated to an int.
					progressMap.put(module, (int) ((float) (totalSize - previousTotalSize + progress) / totalSize * 100));
					updateProgress();
				}

				@Override
				public void onWriteFinish(long totalSize, long previousTotalSize, long progress)
				{
					boolean zipValid;
					if(downloaders.containsKey(url))
					{
						downloaders.remove(url);
					}

					//检测文件是否完整MD5加密校验
					File file = new File(filePath);
					if(file.exists())
					{
						try
						{
							// The zip name up to its first dot must equal the file's lowercase hex
							// MD5; on a mismatch the file is deleted.
							zipValid = zipName.substring(0, zipName.indexOf(".")).equals(computeMd5(file));
							if(!zipValid)
							{
								Log.d("ModuleManager_MD5", "MD5 Checkout failure ");
								file.delete();
							}
							else
							{
								Log.d("ModuleManager_MD5", "MD5 Checkout Success ");
							}
						}
						catch(FileNotFoundException e)
						{
							zipValid = false;
							e.printStackTrace();
						}
					}
					else
					{
						// With no file on disk the checksum step is skipped and the unzip result
						// decides.
						zipValid = true;
					}


					boolean unzipSuccess = zipValid && unzipModule(filePath, module.getModuleDicPath());

					// The zip is removed after extraction whatever the outcome.
					if(file.exists())
					{
						file.delete();
					}

					if(unzipSuccess)
					{
						module.updateVersionCode(module.getCurrentVersionCode());
						// Completes every waiting task whose modules are now all usable, not only
						// the tasks that hold this module.
						succeedReadyTasks();
					}
					else
					{
						// Failure wipes the module's content and fails each pending task that
						// includes this module.
						clearModule(module);
						failTasksFor(module);
					}
				}
			});
		}

		// The result reflects the module's state at the moment the download call returns.
		doneSuccess = module.isUsable();

		return doneSuccess;
	}

	/**
	 * 计算出该文件的MD5值
	 *
	 * @param file
	 *        要校验的文件
	 *
	 * @return MD5校验码
	 *
	 * @throws java.io.FileNotFoundException
	 */
	public static String computeMd5(File file) throws FileNotFoundException
	{
		String md5Result = null;
		MappedByteBuffer byteBuffer = null;
		// Opened before the try, so a missing file throws FileNotFoundException to the caller
		// instead of returning null.
		FileInputStream fis = new FileInputStream(file);

		try
		{
			FileChannel fileChannel = fis.getChannel();
			byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()); //取得整个文件区域.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(byteBuffer);
			// Signum 1 keeps the digest non-negative, and %032x pads with leading zeros to 32
			// lowercase hex digits.
			BigInteger bigIntegerResult = new BigInteger(1, messageDigest.digest());
			md5Result = String.format("%032x", bigIntegerResult);
		}
		catch (Exception e)
		{
			// Any hashing error is swallowed and null is returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return md5Result;
	}

	private boolean unzipModule(String path, String destination)
	{
		return AssetUtils.extractZip(BaseApplication.getApplication().getApplicationContext(), false, path, destination, "");
	}

	/**
	 * 返回当前下载的进度
	 */
	public int getProgress(ModuleEnum[] modules)
	{
		int progress = 0;
		if(modules == null)
		{
			for(int i=0; i<this.modules.size(); ++i)
			{
				progress += progressMap.get(this.modules.get(i));
			}

			progress /= this.modules.size();
		}
		else
		{
			for(int i=0; i<modules.length; ++i)
			{
				progress += progressMap.get(modules[i]);
			}

			progress /= modules.length;
		}

		return progress;
	}

	public boolean download(ModuleCallback callback, ModuleEnum[] target)
	{
		try
		{
			// Clones the target so later changes to the caller's array do not affect the task.
			ModuleEnum[] modulesToDownload = target == null ? modules.toArray(new ModuleEnum[modules.size()]) : target.clone();
			DownloadTask task = new DownloadTask(callback, modulesToDownload);
			synchronized (tasks)
			{
				tasks.add(task);
			}

			for(int i=0; i<modulesToDownload.length; ++i)
			{
				final ModuleEnum module = modulesToDownload[i];
				if(!module.isNeedDownload())
				{
					progressMap.put(module, 100);
				}
			}

			// Passing the original target, where null means all modules, checks the same set as
			// modulesToDownload.
			if(allUsable(target))
			{
				task.setDone(true);
				callback.onComplete(true);
				return true;
			}

			// Downloads run in array order and stop at the first module that reports failure.
			for(int i=0; i<modulesToDownload.length; ++i)
			{
				final ModuleEnum module = modulesToDownload[i];
				boolean result = downloadModule(task, module);
				if(!result)
				{
					task.setCancelled(false);
					return false;
				}
			}

			return allUsable(target);
		}
		finally
		{
			// Runs on every exit path and drops every task that shares this callback, including
			// ones registered by other calls.
			removeTask(callback);
		}
	}

	public void removeTask(ModuleCallback callback)
	{
		synchronized (tasks)
		{
			for(int i=0; i<tasks.size(); ++i)
			{
				DownloadTask task = tasks.get(i);
				if(task.getCallback().equals(callback))
				{
					// Decrementing i keeps the next task from being skipped after the removal
					// shifts the list.
					tasks.remove(i--);
				}
			}
		}
	}

	public void cancelDownloads(ModuleCallback callback)
	{
		synchronized (tasks)
		{
			for(int i=0; i<tasks.size(); ++i)
			{
				DownloadTask task = tasks.get(i);
				if(task.getCallback().equals(callback))
				{
					task.setCancelled(true);

					for(int j=0; j<task.getModules().length; ++j)
					{
						ModuleEnum module = task.getModules()[j];
						String url = module.getUrl();
						// Requests are shared by URL, so this cancels a module's download even
						// when another task also waits on it.
						if(downloaders.get(url) != null)
						{
							downloaders.get(url).cancel();
						}
					}
				}
			}
		}
	}

	private void updateProgress()
	{
		synchronized (tasks)
		{
			for(int i=0; i<tasks.size(); ++i)
			{
				DownloadTask task = tasks.get(i);
				if(!task.isDone())
				{
					int progress = getProgress(task.getModules());
					task.getCallback().onProgress(progress);
				}
			}
		}
	}

	private void failTasksFor(ModuleEnum module)
	{
		synchronized (tasks)
		{
			for(int i=0; i<tasks.size(); ++i)
			{
				final DownloadTask task = tasks.get(i);
				synchronized (tasks.get(i))
				{
					if(!task.isDone() && task.containsModule(module))
					{
						task.setDone(true);
						task.getCallback().onComplete(false);
						// removeTask re-enters the tasks lock on the same thread, which Java
						// permits; because the list has changed, i = -1 restarts the scan from
						// index 0.
						removeTask(task.getCallback());
						i = -1;
					}
				}
			}
		}
	}

	private void succeedReadyTasks()
	{
		synchronized (tasks)
		{
			for(int i=0; i<tasks.size(); ++i)
			{
				final DownloadTask task = tasks.get(i);
				synchronized (tasks.get(i))
				{
					// allModulesUsable is false for a task with a null module array, so such a
					// task is never completed here.
					if(!task.isDone() && task.allModulesUsable())
					{
						task.setDone(true);
						task.getCallback().onComplete(true);
						removeTask(task.getCallback());
						i = -1;
					}
				}
			}
		}
	}

	public boolean allUsable(ModuleEnum[] target)
	{
		boolean result = true;

		// A null target checks every module, and an empty array returns true.
		ModuleEnum[] modulesToDownload = target == null ? modules.toArray(new ModuleEnum[modules.size()]) : target.clone();
		for(ModuleEnum module : modulesToDownload)
		{
			if(!module.isUsable())
			{
				result = false;
				break;
			}
		}

		return result;
	}
}
