/*
 * Runs file downloads in a background Android service, one DownloadTask thread per notification
 * id, each shown as a progress notification with pause/resume and cancel buttons. Callers use
 * startDownload, which packs the URL, target path and listener class name into an Intent;
 * onStartCommand turns that Intent into a DownloadTask stored in downloadTasks under its id. Each
 * task posts what-codes to its own Handler, which updates the notification, calls the optional
 * DownloadProcessListener and broadcasts Message codes to every Messenger registered through the
 * bound binder. Notification buttons come back as service Intents carrying "id:action" under
 * ACTION_KEY, which onStartCommand routes to the stored task's cancel or pauseOrResume.
 */
package com.renvozo.net.download;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.net.FileNameUtils;
import com.renvozo.netlib.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The instance state (tasks, clients, path) lives as long as this service object, while
 * nextNotificationId is static and so is shared by every start request in the process.
 */
public class DownloadService extends Service {

	/**
	 * DownloadProgress starts at UNSTART; the code here only ever sets SUCCESS, both on a finished
	 * download and when an existing target file is kept.
	 */
	public enum DownloadState {
		UNSTART, FAILURE, SUCCESS, DOWNLOADING, PAUSED
	}

	/**
	 * Extra key for the "notificationId:action" strings that notification buttons send back to
	 * onStartCommand.
	 */
	private static final String ACTION_KEY = "com.renvozo.netlib.download.msg";
	/**
	 * what-codes accepted by ClientHandler; a client sends them with its own Messenger in replyTo.
	 */
	private static final int MSG_REGISTER = 1;
	private static final int MSG_UNREGISTER = 2;
	private static final String TAG = "NetLib_DownloadService";
	/**
	 * Starts at 6000 and is advanced only when a start Intent is actually sent, so a failed
	 * network check does not use up an id; being static, it restarts from 6000 in a new process.
	 */
	private static int nextNotificationId = 6000;
	private NotificationManager notificationManager;
	/**
	 * Keyed by notification id; cancel removes the entry and pauseOrResume swaps in a replacement
	 * task under the same key.
	 */
	private SparseArray<DownloadTask> downloadTasks = new SparseArray<>();
	/**
	 * Messengers of bound clients; sendToClients drops any whose send throws RemoteException.
	 */
	private final ArrayList<Messenger> clients = new ArrayList<>();
	private final Messenger messenger = new Messenger(new ClientHandler());

	private String downloadPath;
	private String defaultFileName = "示例应用下载文件.file";

	/**
	 * Payload of the handler's what=5 message; a 100/100 instance is used to signal completion
	 * because it yields exactly 100 percent.
	 */
	class DownloadProgress {
		public DownloadProgress(long tb, long db) {
			totalBytes = tb;
			downloadedBytes = db;
		}

		public DownloadState state = DownloadState.UNSTART;
		public long totalBytes;
		public long downloadedBytes;
	}

	/**
	 * Returns the notification id that identifies the download, or -1 when no connected network is
	 * found, in which case only a toast is shown and the service is not started.
	 */
	public static int startDownload(Context context, String url,
			String downloadPath, boolean overrideExisting,
			MessengerHolder messenger,
			Class<? extends DownloadProcessListener> processListenerClass) {
		int notificationId;
		if (!isNetworkAvailable(context)) {
			// In landscape the custom right-aligned toast from showToast is used; in portrait a
			// standard short Toast.
			if (isLandscape(context)) {
				showToast(
						context,
						context.getResources().getString(
								R.string.meitu_netlib_network_disabled));
			} else {
				Toast.makeText(
						context.getApplicationContext(),
						context.getResources()
								.getString(
										R.string.meitu_netlib_network_disabled),
						Toast.LENGTH_SHORT).show();
			}
			notificationId = -1;
		} else {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("notificationId", nextNotificationId);
			intent.putExtra("downloadPath", downloadPath);
			intent.putExtra("extra_overwrite", overrideExisting);

			// The holder's Messenger goes along so onStartCommand can reply to it with message
			// 60001.
			if (messenger != null) {
				intent.putExtra("extra_messager", messenger.getMessenger());
			}

			if (processListenerClass != null) {
				// The listener is later built by Class.newInstance in createListener, which cannot
				// instantiate an interface, so this is rejected up front.
				if (processListenerClass.isInterface()) {
					throw new IllegalArgumentException(
							"OnDownloadProcessListener参数不能被实例化，请检查是否实现接口方法");
				}
				intent.putExtra("processListenerClassName",
						processListenerClass.getName());
			}

			context.startService(intent);
			// The id returned is the one just put into the Intent; the counter moves on only
			// afterwards.
			notificationId = nextNotificationId;
			nextNotificationId++;
		}
		return notificationId;
	}

	/**
	 * True exactly when getNetworkType returns 1, that is when an active network reports itself
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) == 1;
	}

	/**
	 * Returns -1 for no active network, a network that is not connected, or any exception; both
	 * the WAP and non-WAP branches give 1, so the result only separates connected (1) from not
	 * (-1).
	 */
	public static int getNetworkType(Context context) {
		int netType = -1;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null) {
				netType = -1;
			} else {
				if (networkInfo.isConnected()) {
					// indexOf(...) > 0 requires "wap" after the first character: an extra info of
					// "cmwap" gives index 2 and counts, while "wap" gives 0 and does not.
					boolean bWap = !TextUtils.isEmpty(networkInfo
							.getExtraInfo())
							&& networkInfo.getExtraInfo().toLowerCase()
									.indexOf("wap") > 0;
					if (bWap) {
						netType = 1;
					} else {
						netType = 1;
					}
				} else {
					netType = -1;
				}

			}
		} catch (Exception ex) {
			netType = -1;
		}
		return netType;
	}

	/**
	 * Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed; the binder
	 * returned by onBind leads to ClientHandler.
	 */
	public static boolean bindDownloadService(Context context,
			ServiceConnection connection) {
		Intent intent = new Intent(context, DownloadService.class);
		return context.bindService(intent, connection, 1);
	}

	public static void unbindDownloadService(Context context,
			ServiceConnection connection) {
		context.unbindService(connection);
	}

	/**
	 * 判断程序是后台下载服务是否在运行
	 */
	public static boolean isDownloadServiceRunning(Context context) {
		// Scans the running services for this class name with a nonzero pid; a null context or any
		// Throwable yields false.
		if (context == null) {
			return false;
		}
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				if ("com.renvozo.net.download.DownloadService".equals(
						info.service.getClassName()) && info.pid != 0) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除下载记录
	 */
	public static boolean deleteDownloadRecord(Context context, String url) {
		// The result is true only when the service is running and DownloadDatabase.hasRecord finds
		// the url; a null context, a stopped service or any Throwable gives false.
		boolean result = false;
		try {
			if (context == null) {
				return result;
			}

			boolean isRunning = DownloadService.isDownloadServiceRunning(context);
			if (isRunning) {
				DownloadDatabase database = new DownloadDatabase();
				result = database.hasRecord(context, url);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onCreate() {
		// DownloadDatabase downloads are cleared each time the service object is created, before
		// any start command reaches it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new DownloadDatabase().clearDownloads(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles three kinds of Intent: a button action under ACTION_KEY, a new download with url
		// and downloadPath, and a "downloadFailed" notice that only removes a notification.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Messenger messenger = (Messenger) extras
						.get("extra_messager");
				if (messenger != null) {
					// Any start Intent carrying a caller Messenger gets message 60001 first,
					// whatever the Intent asks for; a RemoteException is ignored.
					Message msg = Message.obtain(null, 60001, 0, 0);
					try {
						messenger.send(msg);
					} catch (RemoteException e) {
					}
				}

				String msg = extras.getString(ACTION_KEY);
				if (!TextUtils.isEmpty(msg)) {
					// The string comes from encodeAction, e.g. "6000:cancel" splits into id 6000
					// and action "cancel"; a string without a colon would make split[1] throw.
					String[] split = msg.split(":");
					int notificationId = Integer.parseInt(split[0]);
					String action = split[1].trim();
					// An id missing from downloadTasks, as in a new service instance whose map
					// starts empty while an old notification is still visible, leads to the reset
					// branch below.
					if (!TextUtils.isEmpty(action)
							&& this.downloadTasks.indexOfKey(notificationId) >= 0) {
						if ("cancel".equals(action)) {
							DownloadTask dt = this.downloadTasks
									.get(notificationId);
							dt.cancel(true);
						} else if ("continue".equals(action)) {
							Log.d(TAG, "pauseOrContinueDownload: "
									+ notificationId);
							this.resumeDownload(notificationId);
						}
					} else {
						// Resets everything: clears the database, tells the user to restart, and
						// cancelAll removes every notification this app posted, including other
						// downloads.
						new DownloadDatabase().clearDownloads(this);
						if (isLandscape(getApplicationContext())) {
							showToast(
									getApplicationContext(),
									getApplicationContext()
											.getResources()
											.getString(
													R.string.meitu_netlib_service_need_restart));
						} else {
							Toast.makeText(
									getApplicationContext(),
									getApplicationContext()
											.getResources()
											.getString(
													R.string.meitu_netlib_service_need_restart),
									Toast.LENGTH_SHORT).show();
						}
						Log.d(TAG, "cancelAll");
						this.notificationManager.cancelAll();

					}
				} else {
					String url = intent
							.getStringExtra("url");

					Log.d(TAG, "url=" + url);
					// Without a url the only work is removing the notification named by a
					// "downloadFailed" Intent; an id of -1 is skipped.
					if (url == null || url.equals("")) {
						if (intent.getBooleanExtra("downloadFailed", false)) {
							int notificationId = intent.getIntExtra(
									"notificationId", -1);
							Log.d(TAG, "notificationId=" + notificationId);
							// This local shadows the field but refers to the same system service.
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							if (notificationId != -1) {
								notificationManager.cancel(notificationId);
							}
						}
					} else {
						// This is a service-wide field, overwritten by every start; run() reads the
						// task's own directory instead.
						downloadPath = intent.getStringExtra("downloadPath");
						// Both url and downloadPath must be non-empty, otherwise the Intent is
						// silently ignored.
						if (!TextUtils.isEmpty(url)
								&& !TextUtils.isEmpty(downloadPath)) {
							// A missing id defaults to 0.
							int nId = intent.getIntExtra("notificationId", 0);
							String listener = intent
									.getStringExtra("processListenerClassName");
							// With no listener class name, Class.forName(null) throws inside
							// createListener and the task runs without a listener.
							DownloadProcessListener processListener = createListener(
									getApplicationContext(), listener);
							boolean overrideExisting = extras
									.getBoolean("extra_overwrite");
							// startDownload does not put "extra_file_type", so this is null for
							// its Intents and no FILE-TYPE header is sent.
							String fileType = extras.getString("extra_file_type");

							// Passing a null Notification makes the task a fresh download
							// (isContinue false).
							DownloadTask downloadThread = new DownloadTask(nId,
									null, url, downloadPath, defaultFileName,
									fileType, overrideExisting, processListener);
							// SparseArray.put replaces any task already stored under nId.
							downloadTasks.put(nId, downloadThread);
							Log.d(TAG, "downloadStart: " + nId);
							downloadThread.start();
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients talk to ClientHandler through this Messenger's binder.
		return this.messenger.getBinder();
	}

	/**
	 * Called only after onStartCommand confirmed the id is in downloadTasks, so dt is non-null
	 * there.
	 */
	private void resumeDownload(int notificationId) {
		DownloadTask dt = this.downloadTasks.get(notificationId);
		Log.d(TAG, "downloadThread: " + dt.getName());
		dt.pauseOrResume();
	}

	private void sendToClients(Message message) {
		// Walks backwards so that removing a dead client at index i does not shift the entries
		// still to be visited.
		int i = this.clients.size() - 1;
		while (i >= 0) {
			try {
				Messenger messenger = clients.get(i);
				messenger.send(message);
			} catch (RemoteException e) {
				clients.remove(i);
			}
			i--;
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy ");
	}

	/**
	 * Created with the service object, so it uses the looper of the thread that builds the
	 * service. MSG_REGISTER adds replyTo without a duplicate check, so a client registered twice
	 * receives each broadcast twice; MSG_UNREGISTER removes one occurrence.
	 */
	class ClientHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER:
				clients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER:
				clients.remove(msg.replyTo);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * One thread per download attempt; a paused download is never restarted on the same thread but
	 * replaced by a new DownloadTask that reuses this task's Notification, which marks it as a
	 * continuation.
	 */
	class DownloadTask extends Thread {

		public DownloadTask(int notificationId, Notification noti, String url,
				String saveFolder, String saveFileName, String saveFileType,
				boolean overrideExisting, DownloadProcessListener listener) {
			if (TextUtils.isEmpty(url)) {
				throw new IllegalArgumentException("url不能为空");
			}
			this.url = url;
			this.directory = saveFolder;
			this.fileName = saveFileName;
			this.fileType = saveFileType;
			this.overwrite = overrideExisting;
			this.listener = listener;
			this.notificationId = notificationId;
			notification = noti;
			// isContinue is true exactly when a Notification is passed in, which only
			// pauseOrResume does.
			isContinue = noti != null;
			if (isContinue) {
				notification = noti;
			}
		}

		private HttpRequest request;
		private String fileName;
		private String fileType;
		private String url;
		private String directory;
		private Notification notification = null;
		private DownloadProcessListener listener;
		private boolean isContinue;
		private int notificationId;
		private boolean overwrite = false;
		/**
		 * Written by handleProgress from each DownloadProgress message.
		 */
		long downloadedBytes = 0;
		long totalBytes = 0;
		/**
		 * Last percent shown; a resumed task starts again from 0, so its first progress report
		 * always refreshes the notification.
		 */
		private int lastPercent;
		private long lastUpdateTime = 0;

		/**
		 * Also -1 until onWriteStart sets 0; handleFailed sets 1 so the continue button then
		 * restarts the download.
		 */
		private int state = -1; // 下载的状态 0:下载,1:暂停
		private String localPath;
		private PendingIntent completeIntent;

		@Override
		public void run() {
			super.run();

			Log.d(TAG, "isContinue: " + isContinue);
			// Only a fresh download resolves its file name, which may open a network connection
			// via fetchRemoteFileName on this thread, and posts the first notification; a resumed
			// task keeps the name it was given.
			if (!isContinue) {
				fileName = resolveFileName(this.directory, url);
				this.showInitialNotification(this.notificationId);
			}
			localPath = (TextUtils.isEmpty(this.directory) ? this.fileName : this.directory);

			// Example: directory "/sdcard/dl" (no dot, not existing) with fileName "a.apk" becomes
			// "/sdcard/dl/a.apk"; "/sdcard/dl/" gets just the name appended, giving the same path.
			if (isDirectoryPath(localPath)) {
				String tailChar = "/";
				if (localPath.endsWith("/")) {
					tailChar = fileName;
				} else
					tailChar += fileName;

				localPath += tailChar;
			}

			File file = new File(localPath);
			// A missing parent is created and the existing-file check is skipped, since the file
			// cannot exist yet; otherwise an existing file on a fresh, non-overwriting start is
			// reported as a finished download without any transfer.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			} else if (file != null && file.exists() && !isContinue && !overwrite) {
				DownloadProgress dp = new DownloadProgress(100, 100);
				dp.state = DownloadState.SUCCESS;
				Message msg = new Message();
				msg.what = 5;
				msg.obj = dp;
				this.handler.sendMessage(msg);
				return;
			}
			// The transfer writes to localPath + "_temp"; a fresh start deletes a leftover temp
			// file, while a resumed task keeps the partial one.
			File tempFile = new File(localPath + "_temp");
			if (tempFile != null && tempFile.exists() && !isContinue) {
				tempFile.delete();
			}
			// what=2 runs handleStarted on the handler's thread.
			this.handler.sendEmptyMessage(2);

			// The task only keeps the request once the download has started
			final HttpRequest httpRequest = new HttpRequest();
			httpRequest.setUrl(url);
			if (fileType != null) {
				httpRequest.addHeader("FILE-TYPE", fileType);
			}
			httpRequest.setContext(BaseApplication.getApplication());

			Log.d(TAG, "this.overwrite && !this.isContinue ");

			HttpClient.getInstance().download(httpRequest,
					new HttpCallback(localPath + "_temp") {

						@Override
						public void onException(HttpRequest request, int code,
								Exception e) {
							// Only codes outside 200..206 are reported; e.g. 404 becomes what=3
							// with arg1 404, which handleFailed reads.
							if (code > 206 || code < 200) {
								Message msg = handler.obtainMessage(3);
								msg.arg1 = code;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onWriteStart(long totalSize, long beginOffset) {
							// state becomes 0 (downloading) only once writing begins.
							DownloadTask.this.request = httpRequest;
							DownloadTask.this.state = 0;
						}

						@Override
						public void onWriteProgress(long totalSize,
								long restSize, long pauseIndex) {
							DownloadProgress dp;
							// Downloaded bytes are totalSize - restSize + pauseIndex; e.g. total
							// 1000, rest 400, pauseIndex 0 gives 600 bytes, which handleProgress
							// shows as 60%.
							dp = new DownloadProgress(totalSize, totalSize
									- restSize + pauseIndex);
							Message msg = new Message();
							msg.what = 5;
							msg.obj = dp;
							handler.sendMessage(msg);
						}

						@Override
						public void onWriteFinish(long totalSize, long restSize,
								long pauseIndex) {
							// copyFileSafely leaves an existing destination untouched, so
							// overwrite must delete the old file first for the new one to replace
							// it.
							if (overwrite) {
								new File(localPath).delete();
							}
							// A failed move and copy posts what=3 with arg1 0, and the database
							// record is kept.
							if (!copyFileSafely(localPath + "_temp", localPath)) {
								handler.sendEmptyMessage(3);
								return;
							}
							// The 100/100 progress drives handleProgress to 100%, which schedules
							// the completion notification.
							DownloadProgress dp = new DownloadProgress(100, 100);
							dp.state = DownloadState.SUCCESS;
							Message msg = new Message();
							msg.what = 5;
							msg.obj = dp;
							handler.sendMessage(msg);
							new DownloadDatabase().removeDownload(DownloadService.this, url);
						}
					});
		}

		/**
		 * Returns true without touching anything when desPath already exists; otherwise it tries a
		 * move, falls back to copying and then deleting the source, and returns false only when
		 * that copy throws IOException.
		 */
		protected boolean copyFileSafely(String oriPath, String desPath) {
			File desFile = new File(desPath);
			if (!desFile.exists()) {
				try {
					FileUtils.moveFile(new File(oriPath), desFile);
				} catch (Exception e1) {
					Debug.printStackTrace(e1);
					try {
						FileUtils.copyFile(oriPath, desPath);
					} catch (IOException e) {
						Debug.printStackTrace(e);
						return false;
					}
					StorageUtils.deleteDirectory(oriPath);
				}
			}
			return true;
		}

		/**
		 * Removes the task from the map first, cancels the request if writing has started, then
		 * what=6 lets handleCancelled remove the notification and record and notify listener and
		 * clients.
		 */
		public void cancel(boolean canRemoveDownload) {
			DownloadService.this.downloadTasks.remove(this.notificationId);
			if (this.request != null) {
				this.request.cancel();
			}
			this.handler.sendEmptyMessage(6);
		}

		public void pauseOrResume() {

			// state 1 (paused or failed): a new task sharing this Notification replaces this one
			// in the map and continues the download; the old object is set to 0.
			if (this.state == 1) {
				Log.d(TAG, "downloadState == 1");
				downloadTasks.remove(notificationId);
				DownloadTask downloadThread = new DownloadTask(notificationId,
						notification, url, directory, fileName, fileType,
						overwrite, listener);
				downloadTasks.put(notificationId, downloadThread);
				downloadThread.start();
				this.state = 0;
			} else {
				// Any other state pauses: the request, if already stored by onWriteStart, is
				// cancelled and state becomes 1.
				Log.d(TAG, "downloadState == 0");
				if (request != null) {
					this.request.cancel();
				}
				this.state = 1;
			}
			// Switches the button icon between pause and continue to match the new state.
			this.refreshNotificationButton();
		}

		/**
		 * buildNotification with buttons also posts the notification itself through
		 * showNotification.
		 */
		private void showInitialNotification(int notificationId) {
			notification = this.buildNotification(fileName, true,
					notificationId, 0);
		}

		/**
		 * With buttons the notification is ongoing on newer SDKs, gets continue and cancel
		 * PendingIntents and is posted at once; without buttons it is auto-cancel, has no buttons
		 * and is only returned, not posted.
		 */
		private Notification buildNotification(String title,
				boolean withButtons, int notificationId, int progress) {
			Context context = getApplicationContext();
			Notification notification = new Notification(
					android.R.drawable.stat_sys_download, getResources()
							.getString(
									R.string.meitu_netlib_service_started),
					System.currentTimeMillis());

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.meitu_netlib_download_notification);
			contentView.setProgressBar(R.id.progress_bar,
					100, progress, false);
			// Types 1 and 2 put the label before the percentage
			int languageType = AppConfig.getInstance().getAppLanguage(
					DownloadService.this.getApplicationContext(), true);
			// E.g. progress 0 gives "0% " followed by the label for other languages, or the label
			// followed by "0%" for types 1 and 2.
			String progressText = languageType != 2 && languageType != 1
					? String.valueOf(progress)
							+ "% "
							+ getResources().getString(
									R.string.noti_has_downloaded)
					: getResources().getString(
							R.string.noti_has_downloaded)
							+ progress + "%";
			contentView.setTextViewText(
					R.id.tv_progress,
					progressText);
			contentView.setTextViewText(
					R.id.tv_title,
					context
							.getResources()
							.getString(
									R.string.meitu_netlib_notification_prefix)
							+ title);
			notification.contentView = contentView;

			// An empty-Intent content intent; each later refresh sets the same kind of intent
			// again.
			PendingIntent emptyIntent = PendingIntent.getActivity(context, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = emptyIntent;

			if (withButtons) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					notification.flags = Notification.FLAG_ONGOING_EVENT;
				}
				// encodeAction yields strings like "6000:continue", which onStartCommand parses
				// back.
				String actionData = this.encodeAction(notificationId, "continue");
				PendingIntent pauseResumeIntent = this
						.buildActionIntent(getApplicationContext(), actionData);
				contentView.setOnClickPendingIntent(
						R.id.btn_continue,
						pauseResumeIntent);
				contentView.setViewVisibility(
						R.id.btn_continue, View.VISIBLE);

				String cancelActionData = this.encodeAction(notificationId, "cancel");
				PendingIntent cancelIntent = this.buildActionIntent(
						getApplicationContext(), cancelActionData);
				contentView.setViewVisibility(
						R.id.btn_cancel, View.VISIBLE);
				contentView.setOnClickPendingIntent(
						R.id.btn_cancel, cancelIntent);

				this.showNotification(notification, notificationId);
			} else {
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				contentView.setViewVisibility(
						R.id.btn_continue, View.GONE);
				contentView.setViewVisibility(
						R.id.btn_cancel, View.GONE);
			}

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				this.adjustButtonsForOldSdk(contentView);
			}
			return notification;
		}

		/**
		 * The request code is the action string's hashCode, so "6000:continue" and "6000:cancel"
		 * get separate PendingIntents, while the same pair reuses one and FLAG_UPDATE_CURRENT
		 * refreshes its extras.
		 */
		public PendingIntent buildActionIntent(Context context, String action) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra(ACTION_KEY, action);
			return PendingIntent
					.getService(context, action.hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
		}

		/**
		 * The "id:action" format must match the split(":") parsing in onStartCommand.
		 */
		public String encodeAction(int notificationId, String btnAction) {
			return String.valueOf(notificationId) + ":" + btnAction;
		}

		/**
		 * A task posted with buttons is downloading, so the first icon shown is pause.
		 */
		private void showNotification(Notification notification,
				int notificationId) {
			int btnContinueId = R.id.btn_continue;
			notification.contentView.setInt(btnContinueId, "setBackgroundResource",
					R.drawable.noti_pause);
			this.adjustButtonsForOldSdk(notification.contentView);
			notificationManager.notify(notificationId, notification);
		}

		/**
		 * On GINGERBREAD_MR1 and older the continue button is removed from the layout and the
		 * cancel button is hidden but still takes its space.
		 */
		private void adjustButtonsForOldSdk(RemoteViews contentView) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				contentView.setViewVisibility(
						R.id.btn_continue, View.GONE);
				contentView.setViewVisibility(
						R.id.btn_cancel,
						View.INVISIBLE);
			}
		}

		/**
		 * Mutates the stored RemoteViews and reposts under the same id, replacing the previous
		 * progress notification.
		 */
		private void updateProgressNotification(int percent, String timeLeft) {
			RemoteViews contentView = this.notification.contentView;
			contentView.setProgressBar(R.id.progress_bar,
					100, percent, false);
			contentView.setTextViewText(R.id.tv_progress, percent + "%");
			contentView.setTextViewText(R.id.noti_remain, timeLeft);
			contentView.setTextViewText(
					R.id.tv_title,
					getResources()
							.getString(
									R.string.meitu_netlib_notification_prefix)
							+ this.fileName);
			PendingIntent emptyIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, new Intent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = emptyIntent;
			notificationManager.notify(notificationId, notification);
		}

		private void showCompleteNotification() {

			// The MIME type comes from the file extension; no extension leaves it as "", and an
			// unknown extension gives null from MimeTypeMap.
			String type = FileNameUtils.getExtension(this.localPath);
			String mimeType = "";
			if (!TextUtils.isEmpty(type)) {
				mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(type);
			}

			File file = new File(this.localPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0以上需要使用此方法
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(FileProvider.getUriForFile(
						getApplicationContext(), getPackageName()
								+ ".fileProvider", file), mimeType);
			} else {
				intent.setDataAndType(Uri.fromFile(file), mimeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// The PendingIntent opens the downloaded file with ACTION_VIEW when the completion
			// notification is tapped.
			completeIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(
					DownloadService.this);
			builder.setDefaults(Notification.DEFAULT_SOUND);
			builder.setContentIntent(completeIntent);
			builder.setContentTitle(getString(R.string.download_finished));
			builder.setContentText(this.fileName);
			notification = builder.getNotification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// A listener returning true has taken over display, so the default completion
			// notification is not posted; clients still get message 30004 and the progress
			// notification is removed either way.
			boolean customNotificationShown = this.listener != null
					&& this.listener
							.onDownloadComplete(
									DownloadService.this.getApplicationContext(),
									new DownloadInfo(this.url, this.localPath,
											this.fileName, 0, notificationId));
			Message msg = Message.obtain(null, 30004, 0, 0);
			msg.setData(new DownloadInfo(this.url, this.localPath,
					this.fileName, 0, notificationId).toBundle());
			sendToClients(msg);
			notificationManager.cancel(this.notificationId);
			if (!customNotificationShown) {
				notificationManager.notify(this.notificationId, notification);
			}
		}

		/**
		 * state 1 shows the continue icon, any other state the pause icon, then the notification
		 * is reposted.
		 */
		private void refreshNotificationButton() {
			int resId = this.state == 1 ? R.drawable.noti_continue
					: R.drawable.noti_pause;
			int btnContinueId = R.id.btn_continue;
			notification.contentView.setInt(btnContinueId, "setBackgroundResource",
					resId);
			PendingIntent emptyIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, new Intent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = emptyIntent;
			notificationManager.notify(this.notificationId, notification);
		}

		/**
		 * Created along with the task, so it uses the looper of the thread that builds the task;
		 * the worker thread and HTTP callbacks post here so notification, listener and client
		 * updates all run on that looper.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					this.handleStarted(msg);
					break;
				case 3:
					this.handleFailed(msg);
					break;
				case 4:
					this.handlePathInvalid(msg);
					break;
				case 5:
					this.handleProgress(msg);
					break;
				case 6:
					this.handleCancelled(msg);
					break;
				default:
					break;
				}
			}

			private void handleProgress(Message msg) {
				// A 100/100 final message after progress has already reached 100 does not pass the
				// newPercent > lastPercent test, so the completion notification is scheduled only
				// once.
				DownloadProgress progress = (DownloadProgress) msg.obj;
				downloadedBytes = progress.downloadedBytes;
				totalBytes = progress.totalBytes;

				// Progress is stored even when no notification exists; only the display work is
				// skipped.
				if (notification == null || notification.contentView == null) {
					return;
				}

				// E.g. 600 of 1000 bytes gives 60; 0 of 0 gives NaN, which casts to 0 and so never
				// triggers an update.
				int newPercent = (int) ((float) downloadedBytes / (float) totalBytes * 100);
				// For an int, newPercent % 1 is always 0, so this reduces to "percent went up".
				boolean updateProgress = (newPercent % 1 == 0 && newPercent > lastPercent);
				if (updateProgress) {
					float speed = 0;

					if (lastUpdateTime != 0) {
						// Speed is percent per millisecond since the last update; the first update
						// has no earlier time, keeps speed 0 and so shows no remaining time.
						speed = (newPercent - lastPercent)
								/ (float) (System.currentTimeMillis() - lastUpdateTime);
					}

					lastPercent = newPercent;
					lastUpdateTime = System.currentTimeMillis();
					String timeLeft = formatRemainingTime(newPercent, speed);
					// Clients receive message 30003 with the percent in both arg1 and arg2.
					msg = Message.obtain(null, 30003,
							newPercent, newPercent);
					sendToClients(msg);
					updateProgressNotification(newPercent, timeLeft);
					// At 100% the completion notification follows 300 ms later, posted through a
					// new Handler on this same looper.
					if (newPercent >= 100) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								showCompleteNotification();
							}
						}, 300);
					}
				}

			}

			// Example: going from 10% to 20% in 5000 ms gives speed 0.002; the remaining 80 points
			// take 40000 ms, i.e. 40 s, so leftMinutes is 0 and the seconds text is used.
			private String formatRemainingTime(int newPercent, float speed) {
				String noti_remain = DownloadService.this
						.getApplicationContext().getResources()
						.getString(R.string.noti_remain);
				String noti_minute = DownloadService.this
						.getApplicationContext().getResources()
						.getString(R.string.noti_minute);
				String noti_second = DownloadService.this
						.getApplicationContext().getResources()
						.getString(R.string.noti_second);

				String timeLeft = "";
				if (speed == 0) {
					timeLeft = "";
				} else {
					float left = (100 - newPercent) / speed;
					long leftTime = (long) left;
					leftTime /= 1000;

					int leftMinutes = (int) leftTime / 60;

					if (leftMinutes > 0) {
						timeLeft = noti_remain + leftMinutes + noti_minute;
					} else {
						timeLeft = noti_remain + leftTime + noti_second;
					}
				}
				return timeLeft;
			}

			// A fresh download saves its state, informs the listener and sends 30001 to clients; a
			// resumed one only sends 30007.
			private void handleStarted(Message msg) {
				if (!isContinue) {
					new DownloadDatabase().saveState(DownloadService.this, url,
							state);
					if (listener != null) {
						listener.onDownloadStart(getApplicationContext(),
								new DownloadInfo(url, localPath, fileName, 0,
										notificationId));
					}

					msg = Message.obtain(null, 30001, 0, 0);
					msg.setData(new DownloadInfo(url, localPath, fileName, 0,
							notificationId).toBundle());
					sendToClients(msg);
				} else {
					msg = Message.obtain(null, 30007,
							0, 0);
					msg.setData(new DownloadInfo(url, localPath, fileName, 0,
							notificationId).toBundle());
					sendToClients(msg);
				}
			}

			// Sets state 1 so the continue button retries the download with a new task; clients
			// get 30002.
			private void handleFailed(Message msg) {

				if (isLandscape(getApplicationContext())) {
					DownloadService.showToast(
							getApplicationContext(),
							fileName
									+ getApplicationContext()
											.getString(
													R.string.meitu_netlib_download_failed));
				} else {
					Toast.makeText(
							getApplicationContext(),
							fileName
									+ getApplicationContext()
											.getString(
													R.string.meitu_netlib_download_failed),
							Toast.LENGTH_SHORT).show();
				}
				state = 1;
				refreshNotificationButton();

				Message failedMsg = Message.obtain(null, 30002, 0, 0);
				sendToClients(failedMsg);
				// Where adjustButtonsForOldSdk hides the continue button, or when arg1 is -4001,
				// the download is cancelled outright instead of waiting for a retry.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 || msg.arg1 == -4001) {
					cancel(false);
				}
			}

			// Only shows a toast; neither state nor notification changes.
			private void handlePathInvalid(Message msg) {
				if (isLandscape(getApplicationContext())) {
					showToast(
							getApplicationContext(),
							getApplicationContext()
									.getResources()
									.getString(
											R.string.meitu_netlib_path_invalidate));
				} else {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext()
									.getResources()
									.getString(
											R.string.meitu_netlib_path_invalidate),
							Toast.LENGTH_SHORT).show();
				}
			}

			// Clears the notification and database record before the listener and clients hear of
			// the cancel.
			private void handleCancelled(Message msg) {
				notificationManager.cancel(notificationId);
				new DownloadDatabase().removeDownload(DownloadService.this, url);

				if (listener != null) {
					listener.onDownloadCancel(
							getApplicationContext(),
							new DownloadInfo(url, localPath, fileName, 0,
									notificationId));
				}

				msg = Message.obtain(null, 30005, 0, 0);
				msg.setData(new DownloadInfo(url, localPath, fileName, 0,
						notificationId).toBundle());
				sendToClients(msg);
			}
		};
	}

	/**
	 * An empty or directory-like savePath takes the name from fetchRemoteFileName, else from the
	 * URL, else the default name, made unique within savePath; otherwise the last segment is used,
	 * e.g. "/sdcard/dl/app.apk" gives "app.apk".
	 */
	private String resolveFileName(String savePath, String url) {
		String resultName;
		if (TextUtils.isEmpty(savePath) || isDirectoryPath(savePath)) {

			String remoteFileName;
			String realName = fetchRemoteFileName((url));
			if (TextUtils.isEmpty(realName)) {
				remoteFileName = URLUtil.guessFileName(url, null, null);
			} else {
				remoteFileName = realName;
			}

			resultName = FileNameUtils.getUniqueFileName(savePath,
					TextUtils.isEmpty(remoteFileName) ? defaultFileName
							: remoteFileName);
		} else {
			resultName = new File(savePath).getName();
		}
		return resultName;
	}

	/**
	 * An existing path is judged by isDirectory; a missing one counts as a directory when its last
	 * segment has no dot, so a missing "/sdcard/v1.2" counts as a file.
	 */
	private boolean isDirectoryPath(String path) {
		File destFile = new File(path);
		boolean isDirectory;
		if (!destFile.exists()) {
			isDirectory = destFile.getName().lastIndexOf('.') == -1;
		} else {
			isDirectory = destFile.isDirectory();
		}
		return isDirectory;
	}

	/**
	 * The class needs an accessible no-argument constructor; any failure, including a null name or
	 * a missing class, returns null and the download proceeds without a listener.
	 */
	private static DownloadProcessListener createListener(Context context,
			String className) {
		DownloadProcessListener listener;
		try {
			listener = (DownloadProcessListener) Class.forName(className)
					.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			listener = null;
		}
		return listener;
	}

	public interface DownloadProcessListener {
		boolean onDownloadComplete(Context context, DownloadInfo info);

		void onDownloadCancel(Context context, DownloadInfo info);

		void onDownloadStart(Context context, DownloadInfo info);
	}

	/**
	 * Returns null for an empty url and "" when the request throws or no name is found; getURL
	 * after the response reflects any redirects HttpURLConnection followed.
	 */
	public static String fetchRemoteFileName(String url) {
		String remoteFileName = "";
		HttpURLConnection connection = null;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.connect();
			connection.getResponseCode();
			URL normalUrl = connection.getURL();
			String contentDisposition = connection
					.getHeaderField("Content-Disposition");
			if (!TextUtils.isEmpty(contentDisposition)) {
				// The header is lowercased, so the name comes back lowercase, and the greedy
				// leading .* means the last "filename=" wins; e.g. attachment; filename="App.APK"
				// gives app.apk once quotes are removed.
				Matcher m = Pattern.compile(".*filename=(.*)").matcher(
						contentDisposition.toLowerCase());
				if (m.find()) {
					remoteFileName = m.group(1);
					if (!TextUtils.isEmpty(remoteFileName)
							&& remoteFileName.contains("\"")) {
						remoteFileName = remoteFileName.replace("\"", "");
					}
					// Keep only the last path segment of the server-supplied name
					if (!TextUtils.isEmpty(remoteFileName)) {
						// Taking File.getName drops any directory part, e.g. "../x/app.apk"
						// becomes "app.apk".
						remoteFileName = new File(remoteFileName).getName();
					}
				}
			} else if (realUrl != null) {
				remoteFileName = URLUtil.guessFileName(normalUrl.toString(),
						null, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return remoteFileName;
	}

	/**
	 * Only ORIENTATION_LANDSCAPE gives true; portrait and any other value give false.
	 */
	public static boolean isLandscape(Context context) {
		Configuration mConfiguration = context.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * Shows a custom toast at the right edge, vertically centred, with an x offset of 90 dp
	 * converted to pixels (density 2.0 gives 180 px); any exception is logged and no toast
	 * appears.
	 */
	public static void showToast(Context context, String message) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(ResourceHelper.getLayoutResId(context,
					"meitu_netlib_toast_view"), null);

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL,
					(int) (getDensity(context) * 90), 0);
			toast.setView(view);
			TextView text = (TextView) view.findViewById(ResourceHelper
					.getIdResId(context, "toast_text"));
			text.setText(message);
			toast.show();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Display density of the application context, used to turn dp values into pixels.
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return dm.density;
	}

}
