/*
 * Builds absolute paths for new JPEG files and creates the parent folder when it is missing; no
 * image file is created here. The two camera builders choose a folder the same way: the save path
 * from the web view's shared H5 config when it is set and non-empty, otherwise a Camera folder
 * inside the public DCIM directory. One builder names the file by the current time and the other
 * by an MD5 digest of a caller-given name written in base 36. A third builder puts time-stamped
 * images in a WebView folder under the app's external files directory.
 */
package com.renvozo.webview.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.WebH5Config;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraPathUtil {

    public static String createCameraFilePath() {
        String parentPath;
        WebH5Config h5Config = CommonWebView.getWebH5Config();
        if (h5Config != null && !TextUtils.isEmpty(h5Config.getSavePath())) {
            parentPath = h5Config.getSavePath();
        } else {
            parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
        }

        if (!FileUtils.isFileExist(parentPath)) {
            FileUtils.createDir(parentPath);
        }

        // The name has second precision, in the form MT_yyyyMMdd_HHmmss.jpg, so two calls within
        // the same second return the same path.
        String currentTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        return parentPath + File.separator + "MT_" + currentTime + ".jpg";
    }

    /**
     * A given fileName always maps to the same path, so repeated calls point at one file. The name
     * itself never appears in the path, only its digest does.
     */
    public static String createNamedCameraPath(String fileName) {

        String parentPath;
        WebH5Config h5Config = CommonWebView.getWebH5Config();
        if (h5Config != null && !TextUtils.isEmpty(h5Config.getSavePath())) {
            parentPath = h5Config.getSavePath();
        } else {
            parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
        }

        if (!FileUtils.isFileExist(parentPath)) {
            FileUtils.createDir(parentPath);
        }

        // The digest of the caller's name makes the file name deterministic, so the same input
        // reuses the same file.
        return parentPath + File.separator + "MT_" + hashToBase36(fileName) + ".jpg";

    }

    public static String createWebViewImagePath() {
        // This folder is app-specific external storage rather than the shared DCIM tree used by
        // the camera builders.
        String parentPath = StorageUtils.getExternalFilesDirPath(BaseApplication.getApplication()) + File.separator + "WebView";

        if (!FileUtils.isFileExist(parentPath)) {
            FileUtils.createDir(parentPath);
        }

        // The name uses milliseconds since the epoch, so calls made at least a millisecond apart
        // get distinct names.
        return parentPath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The name's bytes come from the platform default charset, and the digest is 16 bytes.
     * BigInteger reads those bytes as a signed two's-complement number, so abs() drops any minus
     * sign. The base-36 text has at most 25 characters and no leading zeros, so its length varies.
     */
    static String hashToBase36(String str) {
        byte[] result = md5(str.getBytes());

        return new BigInteger(result).abs().toString(36);
    }

    /**
     * Returns the 16-byte MD5 digest of data, or null when the runtime has no MD5 algorithm.
     */
    private static byte[] md5(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(data);

            return md.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
