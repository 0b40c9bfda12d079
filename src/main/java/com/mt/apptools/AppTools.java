/*
 * Static helpers for an Android app: tracking version changes in SharedPreferences, building alert
 * dialogs, querying installed packages, installing APKs, starting downloads and opening a store
 * page. Version checks write prefs and set the two DefaultSettings fields for other code to read.
 * The dialog helpers share one flow: an AlertDialogBuilder gets text and buttons, then create(1)
 * or create(2) picks the one- or two-button form. Downloads go from startDownload through a chain
 * of checks to DownloadService. Its DownloadCallback then toggles the shared downloadIdle flag and
 * hands a finished file to installApk.
 */
package com.mt.apptools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.core.JNIConfig;
import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.net.FileNameUtils;
import com.renvozo.net.download.DownloadInfo;
import com.renvozo.net.download.DownloadService;
import com.mt.mtxx.compat.DefaultSettings;

import java.io.File;
import java.lang.reflect.Field;

public class AppTools {
	/**
	 * Shared download state: DownloadCallback sets it false on start and true on complete or
	 * cancel, and each DownloadService.startDownload call receives its value at call time.
	 */
	private static boolean downloadIdle = true;

	/**
	 * 检查版本更新信息
	 * @return 1 首次运行，2 版本已变化，0 版本未变化或出错
	 */
	public static int checkVersionChange(Context context) {
		// Branches, with the running versionCode 120: no isFirstRun flag gives 1 and stores 120 as
		// both codes. A stored code of 110 gives 2, sets lastVersionCode to 110 and versioncode to
		// 120, and removes "110follow". A stored 120 gives 0 and reads lastVersionCode back.
		int ret = 0;
		SharedPreferences sharedPreferences = null;
		PackageInfo packInfo = null;

		try {
			sharedPreferences = context.getSharedPreferences("software_information", 0); //保存旧版本信息
			int versionCode = 0;
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;

			int savedversioncode = sharedPreferences.getInt("versioncode", 0);

			boolean first = sharedPreferences.getBoolean("isFirstRun", true);
			if (first) {
				ret = 1;
				// Each edit is applied on its own, so the three keys are written as separate
				// commits.
				sharedPreferences.edit().putBoolean("isFirstRun", false).apply();
				sharedPreferences.edit().putInt("lastVersionCode", versionCode).apply();
				sharedPreferences.edit().putInt("versioncode", versionCode).apply();
				// On a first run both DefaultSettings fields get the current code, since no
				// earlier version exists.
				DefaultSettings.invalidId = versionCode;
				DefaultSettings.invalidIndex = versionCode;
			} else if (savedversioncode != versionCode) {
				ret = 2;
				sharedPreferences.edit().putInt("lastVersionCode", savedversioncode).apply();
				sharedPreferences.edit().putInt("versioncode", versionCode).apply();
				removeSinaFollow(context, savedversioncode);
				// After an upgrade invalidIndex holds the previous code and invalidId the new one;
				// the unchanged branch keeps that pairing by reading lastVersionCode back.
				DefaultSettings.invalidIndex = savedversioncode;
				DefaultSettings.invalidId = versionCode;
			} else {
				ret = 0;
				DefaultSettings.invalidIndex = sharedPreferences.getInt("lastVersionCode", 0);
				DefaultSettings.invalidId = versionCode;
			}

		} catch (Exception e) {
			// Any exception gives 0, and the DefaultSettings fields are left untouched if the
			// failure comes before their assignment.
			Debug.logException(e);
			ret = 0;
		}

		return ret;
	}
	
	private static void removeSinaFollow(Context context, int lastVersionCode) {
		SharedPreferences sPrefrence = context.getSharedPreferences("sina", 0);
		// The key is the old version code followed by "follow", so only the entry for the version
		// being replaced is removed.
		sPrefrence.edit().remove(lastVersionCode + "follow").apply();
	}

	/**
	 * 弹出警告框
	 */
	public static CommonAlertDialog showSingleButtonDialog(Context context, String title, String message, final DialogInterface.OnClickListener callBack) {
		// A null negative text makes showTwoButtonDialog pick the one-button form with the
		// R.string.ok label.
		CommonAlertDialog mDialog = showTwoButtonDialog(context, title, message, context.getString(R.string.ok), callBack, null, null);
		return mDialog;
	}

	/**
	 * 弹出双键警告框
	 */
	public static CommonAlertDialog showTwoButtonDialog(Context context, String title, String message, String positiveStr, final DialogInterface.OnClickListener positiveCallBack, String negativeStr,
			final DialogInterface.OnClickListener negativeCallBack) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setMessage(message).setPositiveButton(positiveStr, positiveCallBack);
		if (!TextUtils.isEmpty(negativeStr)) {
			builder.setNegativeButton(negativeStr, negativeCallBack);
		}
		builder.setTitle(title);
		// The dialog can't be dismissed by back or outside touch; only its buttons close it.
		builder.setCancelable(false);
		CommonAlertDialog u;
		// Layout follows the negative text: empty or null gives create(1), otherwise create(2).
		if (TextUtils.isEmpty(negativeStr)) {
			u = builder.create(1);
		} else {
			u = builder.create(2);
		}
		u.show();

		return u;
	}

	public static void showDialog(Context context, String title, String message, String positiveStr, final DialogInterface.OnClickListener positiveCallBack, String negativeStr,
			final DialogInterface.OnClickListener negativeCallBack) {
		// Delegates with singleOption false, so the two-button form is always built here.
		showDialogWithOptions(context, title, message, positiveStr, positiveCallBack, negativeStr, negativeCallBack, false);
	}

	public static void showDialogWithOptions(Context context, String title, String message, String positiveStr, final DialogInterface.OnClickListener positiveCallBack, String negativeStr,
			final DialogInterface.OnClickListener negativeCallBack, boolean singleOption) {

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(title).setMessage(message);
		if (!TextUtils.isEmpty(negativeStr)) {
			builder.setNegativeButton(negativeStr, negativeCallBack);
		}
		if (!TextUtils.isEmpty(positiveStr)) {
			builder.setPositiveButton(positiveStr, positiveCallBack);
		}
		// Here the layout follows the singleOption flag, not which button texts were given. A
		// button with empty text is skipped, yet create(2) can still be used.
		if(singleOption){
			builder.create(1).show();
		}else{
			builder.create(2).show();
		}
	}

	public static void showCancelableDialog(Context context, String title, String message, String positiveStr, final DialogInterface.OnClickListener positiveCallBack, String negativeStr,
			final DialogInterface.OnClickListener negativeCallBack, DialogInterface.OnCancelListener onCancelListener, boolean singleOption) {
		CommonAlertDialog u = null;

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(title).setMessage(message);
		if (!TextUtils.isEmpty(negativeStr)) {
			builder.setNegativeButton(negativeStr, negativeCallBack);
		}
		if (!TextUtils.isEmpty(positiveStr)) {
			builder.setPositiveButton(positiveStr, positiveCallBack);
		}
		if(singleOption){
			u = builder.create(1);
		}else{
			u = builder.create(2);
		}
		// The cancel listener is attached only when given; unlike showTwoButtonDialog,
		// cancelability is left at the builder's default.
		if (onCancelListener != null) {
			u.setOnCancelListener(onCancelListener);
		}
		u.show();
	}
	

	/**
	 * 通过反射将对话框的 mShowing 字段设为 !show，异常时只记录日志
	 */
	public static void setDialogShowing(DialogInterface dialog, boolean show) {
		try {
			// The field is looked up only on the direct superclass of the dialog's runtime class.
			// A deeper hierarchy raises NoSuchFieldException, which is only logged.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// The stored value is the inverse of the argument: show=false writes true into
			// mShowing.
			field.set(dialog, !show);
		} catch (SecurityException e) {
			Debug.logException(e);
		} catch (IllegalArgumentException e) {
			Debug.logException(e);
		} catch (NoSuchFieldException e) {
			Debug.logException(e);
		} catch (IllegalAccessException e) {
			Debug.logException(e);
		}
	}

	/**
	 * Determine whether a package is installed.
	 * 
	 * @return 1 if installed, otherwise 0.
	 */
	public static int isPackageInstalled(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A missing package raises NameNotFoundException, which leaves info null and yields 0.
		if (info != null)
			return 1;
		return 0;
	}

	/**
	 * Get the version code of a package.
	 * 
	 * @return The version code, or package not installed if 0.
	 */
	public static int getPackageVersionCode(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (info != null)
			return info.versionCode;
		return 0;
	}

	public static int getAppVersionCode(Context context) {
		// -1 marks the lookup failure case, distinct from the 0 that getPackageVersionCode returns
		// for a missing package.
		int versionCode = -1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void installApk(Context context, String path) {
		try {
			// With no extension the type stays empty; getMimeTypeFromExtension returns null for an
			// unknown extension.
			String type = "";
			String ext = FileNameUtils.getExtension(path);
			if (!TextUtils.isEmpty(ext)) {
				type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			}
			File file = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
				intent.setDataAndType(apkUri, type);
			} else {
				intent.setDataAndType(Uri.fromFile(file), type);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// Failures such as a path outside the provider or no matching activity are only
			// logged.
			Debug.logException(e);
		}
	}

	public static String getDownloadPath() {
		String baseLocalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
		// The external path is computed first, then replaced by the app cache dir when external
		// storage is not in the "mounted" state.
		if (!isSdCardMounted()) {
			baseLocalPath = "" + BaseApplication.getApplication().getCacheDir();
			Debug.logDebug("AppTools.getDownloadPath——no sdcard, download to ram");
		}
		return baseLocalPath;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * 开始下载 显示Toast
	 */
	public static int startDownload(Context context, String hyperlink, String fileName) {
		// Passes checkWifi as true, so on mobile data the user is asked before downloading.
		return startDownloadChecked(context, hyperlink, fileName, true);
	}

	public static int startDownloadChecked(final Context context, final String hyperlink, final String fileName, boolean checkWifi) {
		// Stays -1 on every branch except the direct download. That includes the non-Wi-Fi dialog,
		// even if the user later confirms.
		int ret = -1;
		if (context == null) {
			Debug.logMessage("startDownload context is null");
		} else if (TextUtils.isEmpty(fileName)) {
			Toast.makeText(BaseApplication.getApplication(), R.string.savepath_inable, Toast.LENGTH_SHORT).show();
		} else if (DownloadService.deleteDownloadRecord(context, hyperlink)) {
			Toast.makeText(context, R.string.downloading_progress, Toast.LENGTH_SHORT).show();
		} else if (checkWifi && !NetworkUtils.isWifi(context)) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils.showToast(R.string.feedback_error_network);
			} else {
				// The dialog is posted to the context's main looper so it is built on the UI
				// thread even when the caller runs elsewhere.
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showTwoButtonDialog(context, context.getString(R.string.network_alert), context.getString(R.string.non_wifi_alert), context.getString(R.string.continue_download),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// downloadIdle is read when the button is pressed, not
										// when the dialog was posted.
										DownloadService.startDownload(context, hyperlink, fileName, downloadIdle, null, DownloadCallback.class);
										dialog.dismiss();
									};
								}, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									};
								});
					}
				});
			}
		} else {
			ret = DownloadService.startDownload(context, hyperlink, fileName, downloadIdle, null, DownloadCallback.class);
		}
		return ret;
	}

	public static boolean checkAppLegal(final Activity activity) {
		boolean legal = false;
		if (null != activity) {
			// Starts as true, so if the native check throws (for example an UnsatisfiedLinkError)
			// the app is treated as legal after logging.
			legal = true;
			try {
				legal = JNIConfig.isApplicationLegal();
			} catch (Throwable e) {
				Debug.logThrowable(e);
			}
			// A failed check shows a single-button notice and returns false; a null activity
			// returns false with no dialog.
			if (!legal) {
				showSingleButtonDialog(activity, activity.getString(R.string.prompt), activity.getString(R.string.secure_hint), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
		return legal;
	}

	/**
	 * 在Google Play里展示该app
	 */
	public static void openAppInMarket(Context context, String packageName) {
		try {
			// getLaunchIntentForPackage returns null when the store app is absent. The
			// NullPointerException on the next line then drops into the web fallback below.
			Intent intent2 = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
			intent2.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
			intent2.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent2);
		} catch (Exception e) {
			try {
				// Google Play网页版
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Listener passed by class to DownloadService; all three callbacks write the shared
	 * downloadIdle flag.
	 */
	public static class DownloadCallback implements DownloadService.DownloadProcessListener {

		@Override
		public void onDownloadStart(Context context, DownloadInfo info) {
			downloadIdle = false;
			if (info != null) {
				Toast.makeText(context, context.getString(R.string.start_download_with_name, info.getFileName()), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public boolean onDownloadComplete(Context context, DownloadInfo info) {
			downloadIdle = true;
			// A null info or empty path returns false and installs nothing; otherwise the
			// downloaded file goes straight to installApk and true is returned.
			String fileName = info == null ? null : info.getPath();
			if (!TextUtils.isEmpty(fileName)) {
				AppTools.installApk(context, fileName);
				return true;
			}
			return false;
		}

		@Override
		public void onDownloadCancel(Context context, DownloadInfo info) {
			downloadIdle = true;
		}

	}
}
