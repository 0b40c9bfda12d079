/*
 * Filesystem helpers: instance methods list, sort and walk directories, and static methods clear
 * directories, delete files and store objects with Java serialization. The static rootPath is
 * reset at class load to the external storage root with a trailing slash, and getParentDirectory
 * falls back to it. listFolders combines FolderFilter, which keeps visible subdirectories, with
 * sortNames for case-insensitive order. Most methods catch exceptions, log them and return null,
 * false or the default.
 */
package com.mt.apptools;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件工具
 */
@SuppressLint("SdCardPath")
public class FileUtils {
	static String logTag = "file";
	
	public static String rootPath = "/sdcard/";

	static {
		// The runtime external storage path replaces the literal default, and the trailing slash
		// matches what getParentDirectory returns.
		rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * 获取指定path下所有子目录名
	 */
	public String[] listFolders(String path) {
		// Stays null for a null, empty or nonexistent path, or when listing fails.
		String[] names = null;
		Debug.logWithTag(logTag, "getFolders->path=" + path);
		try {
			File dir = null;
			if (path != null && !"".equals(path)) {
				dir = new File(path);
			}
			if (dir != null && dir.exists()) {
				names = dir.list(new FolderFilter());
				if (names != null) names = sortNames(names);
			}
		} catch (Exception e) {
			Debug.logException(e);
		}

		return names;
	}

	public String getParentFolderName(String path) {
		String parentFolderName = "";
		int lastSlash = 0;
		String tempStr = "";
		// Example: "/sdcard/DCIM/Camera/x.jpg" cuts to "/sdcard/DCIM/Camera", then yields
		// "Camera". A path without "/" makes substring(0, -1) throw, and nothing here catches it.
		lastSlash = path.lastIndexOf("/");
		tempStr = path.substring(0, lastSlash);
		Debug.logWithTag(logTag, "lastSprit=" + lastSlash + " tempStr=" + tempStr + "\"");
		lastSlash = tempStr.lastIndexOf("/");
		tempStr = tempStr.substring(lastSlash + 1, tempStr.length());
		Debug.logWithTag(logTag, "lastSprit=" + lastSlash + " tempStr=" + tempStr);
		parentFolderName = tempStr;
		return parentFolderName;
	}

	public String getParentDirectory(String path) {
		String dirName = rootPath; // 保持默认不怎么变化

		if (path != null) {
			try {
				File dir = new File(path);

				if (dir != null && dir.exists()) {
					// Example: "/sdcard" has parent "/", giving "//", which File normalizes to
					// "/", so rootPath is returned instead.
					dirName = dir.getParent() + "/";
					dir = new File(dirName);

					// 如果往上一层超过根目录则不再往上
					if (dir == null || !dir.exists() || dir.getPath().equals("") || dir.getPath().equals("/")) {
						dirName = rootPath;
					}
				}
			} catch (Exception e) {
				Debug.logException(e);
				dirName = rootPath;
			}
		}

		return dirName;
	}

	/**
	 * Example: {"b","C","a"} becomes {"C","a","b"} after the natural sort, then {"a","b","C"}
	 * after the case-insensitive passes. Names equal ignoring case keep their natural-sort order,
	 * because swaps happen only on a strictly greater comparison.
	 */
	public String[] sortNames(String[] fileNameArr) {
		String[] returnFileNames = null;
		try {
			List<String> names = new ArrayList<String>();
			// 将原始list 转换为 string list
			for (int i = 0; i < fileNameArr.length; i++) {
				names.add(fileNameArr[i]);
			}
			// sort
			Collections.sort(names);
			// 重新设置到fileNames
			returnFileNames = names.toArray(new String[fileNameArr.length]);

			// 冒泡排序
			{
				int i, j, k;
				for (i = 0; i < returnFileNames.length; i++) {
					for (j = 0; j < returnFileNames.length - 1; j++) {
						if (returnFileNames[j].compareToIgnoreCase(returnFileNames[j + 1]) > 0) {
							k = j;
							String temp = returnFileNames[k + 1];
							returnFileNames[k + 1] = returnFileNames[k];
							returnFileNames[k] = temp;
						}
					}
				}
			}

		} catch (Exception e) {
			Debug.logException(e);
			returnFileNames = null;
		}
		return returnFileNames;
	}

	public static class FolderFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			try {
				// Hidden entries and plain files are rejected, so only visible subdirectories
				// pass.
				File file = new File(dir + "/" + filename);
				if (file != null && file.exists() && file.isDirectory() && !file.isHidden()) {
					return true;
				}
			} catch (Exception e) {
				Debug.logException(e);
			}
			return false;
		}
	}

	/**
	 * 删除目录下的所有文件，但保留目录
	 */
	public static boolean clearDirectory(String dir) {
		boolean result = false;
		try {
			File file = new File(dir);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					// Only direct children are deleted; File.delete fails on a non-empty
					// subdirectory, and such failures don't change the true result.
					f.delete();
				}
				result = true;
			}
		} catch (Exception e) {
			Debug.logException(e);
		}
		return result;
	}

	/**
	 * 将对象存储在指定的file文件中
	 */
	public static boolean saveObject(Serializable toSave, String path) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = new File(path);
			if(!file.exists()){
				// An existing file is overwritten, since FileOutputStream truncates it.
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(toSave);
			oos.flush();
			// True is returned after flush; the stream is closed in the finally block.
			return true;
		} catch (Exception e) {
			Debug.logException(e);
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Serializable loadObject(String path) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				// Null covers both a missing file and any read or deserialization failure, so
				// callers can't tell them apart.
				return null;
			}

			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Serializable obj = (Serializable) ois.readObject();
			return obj;
		} catch (Exception e) {
			Debug.logException(e);
		} finally {
			// Closing the object stream also closes the file stream beneath it, so fis is closed
			// directly only when the object stream was never created.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
