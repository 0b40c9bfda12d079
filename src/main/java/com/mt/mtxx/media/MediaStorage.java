/*
 * Helpers for the system media store and for free space on external storage. getAvailableStorage
 * measures free space in kilobytes at the app's stored save directory, creating that directory
 * when missing and refreshing SavePaths after it does. hasEnoughStorage compares that figure with
 * a fixed floor. scanMediaFile and insertImage register a saved picture with the system, and
 * exitApp flushes analytics before killing its own process.
 */
package com.mt.mtxx.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.MediaStore;

import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;

import java.io.File;

public class MediaStorage {

	public static void scanMediaFile(String path, Context context) {
		try {
			Uri fileUri = Uri.parse("file://" + path);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					fileUri);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Debug.error(e);
		}
	}

	public static Uri insertImage(String imePath, Context context) {
		// With no slash in the path, lastIndexOf gives -1, so the whole path becomes the name.
		final String nameWithSuffix = imePath.substring(imePath
				.lastIndexOf("/") + 1);
		final ContentValues contentvalues = new ContentValues();
		contentvalues.put("title", nameWithSuffix);
		contentvalues.put("_display_name", nameWithSuffix);
		contentvalues.put("mime_type", "image/jpeg");
		contentvalues.put("_data", imePath);
		contentvalues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
		return context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
	}

	public static long getAvailableStorage() {
		long rt = -1;
		boolean hasSdcard = false;
		try {
			hasSdcard = Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return rt;
		}
		try {
			if (hasSdcard) {
				final String ALTER_PATH = AppConfig.getInstance()
						.getStoredChannel(BaseApplication.getApplication());

				File file = new File(ALTER_PATH);
				if (!file.exists()) {
					if (file.mkdirs()) {
						SavePaths.updatePaths(ALTER_PATH);
					}
				}

				StatFs fs = new StatFs(ALTER_PATH);
				long count = fs.getBlockCount();
				long size = fs.getBlockSize();
				long availableCount = fs.getAvailableBlocks();
				// Free kilobytes, for example 25600 free blocks of 4096 bytes give 25600*4096/1024
				// = 102400 KB; the operands are long, so the product does not overflow int.
				rt = availableCount * size / 1024;
				Debug.debug("block大小:" + size + ",block数目:" + count + ",总大小:"
						+ (count * size / 1024) + "KB");
				Debug.debug("可用的block数目：:" + availableCount + ",剩余空间:"
						+ availableCount * size / 1024 + "KB");
			}
		} catch (Exception e) {
			Debug.error(e);
			// If creating the directory or reading StatFs throws while storage is mounted, 102400
			// KB is reported so hasEnoughStorage still passes; unmounted storage stays -1.
			rt = (hasSdcard) ? 100 * 1024 : -1;
		}
		return rt;
	}

	public static boolean hasEnoughStorage() {
		long rt = getAvailableStorage();
		// 51200 KB is 50 MB; the -1 returned when storage is unmounted fails this test.
		return rt >= 51200;
	}

	public static boolean exitApp() {
		AnalyticsFacade.flush();
		Process.killProcess(Process.myPid());
		return true;
	}
}
