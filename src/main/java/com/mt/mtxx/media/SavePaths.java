/*
 * Process-wide mutable state shared by the editing screens: last save path, share URI, image,
 * preview and crop sizes, scale, bitmap config, orientation and three temp file paths. Every field
 * is public static, so any caller reads and writes the same values.
 */
package com.mt.mtxx.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.mtxx.config.SizeConstants;
import com.renvozo.mtxx.config.StorageDirs;

@SuppressLint("SdCardPath")
public class SavePaths {
	public static String lastPath;
	public static Uri shareUri;

	public static int imageWidth = 0;
	public static int imageHeight = 0;

	public static Bitmap bitmap = null;
	public static int previewWidth = SizeConstants.sizeOneAndHalf;
	public static int previewHeight = SizeConstants.sizeOneAndHalfCopy;
	public static int cropWidth;
	public static int cropHeight;
	public static float scale;
	public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public static String meihuaTempPath = StorageDirs.getTemplateDirectory()
			+ "/goMeihuaTemp.jpg";
	public static String meirongTempPath = StorageDirs.getTemplateDirectory()
			+ "/goMeirongTemp.jpg";
	public static String sharePath = StorageDirs.getTemplateDirectory()
			+ "/share.jpg";

	public static int orientation;

	public static boolean pathsReady = false;

	// 保存key
	public static String savePathKey = "savePath";

	/**
	 * Rebuilds the three temp paths from the current template directory, using the same
	 * expressions as at class load, so call it after that directory changes.
	 */
	public static void updatePaths(String path) {
		sharePath = StorageDirs.getTemplateDirectory() + "/share.jpg";
		meihuaTempPath = StorageDirs.getTemplateDirectory()
				+ "/goMeihuaTemp.jpg";
		meirongTempPath = StorageDirs.getTemplateDirectory()
				+ "/goMeirongTemp.jpg";
	}

}
