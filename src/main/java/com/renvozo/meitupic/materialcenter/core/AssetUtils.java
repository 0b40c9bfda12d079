/*
 * Reads text assets and unpacks zip archives, taken from the app's assets or from a file path,
 * into a target directory. readAssetFile buffers a whole asset and URL-decodes it as UTF-8,
 * returning null on any failure. extractZip streams each entry and keeps only those whose names
 * start with one of the given prefixes. It drops any entry whose canonical path leaves the target
 * directory, creates directory entries, and rewrites a file only when it is missing or differs in
 * size or timestamp from the entry. Every entry passes the private isInsideDir check before
 * extractZip creates or writes anything for it.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetUtils {

    /**
     * 读取res/assets目录下的资源
     */
    static String readAssetFile(Context context, String alternativeId) {
        String resultText = null;
        InputStream is = null;
        try {
            AssetManager as = context.getAssets();
            is = as.open(alternativeId);
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int read = 0;
            while ((read = is.read(buff)) != -1) {
                sb.write(buff, 0, read);
            }
            // sb.toString() uses the platform default charset before URL decoding, so a '+' in the
            // asset text comes back as a space, and a malformed %-escape throws, which the catch
            // turns into a null result.
            resultText = URLDecoder.decode(sb.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultText;
    }

    /**
     * Returns true when every wanted entry is in place, and false on bad arguments, a directory
     * that cannot be made, or any read or write error; with isAlternativeUnzip the zip is opened
     * from assets, and a missing asset counts as success.
     */
    public static boolean extractZip(Context context, boolean isAlternativeUnzip, String zipFilePath,
                                     String decompressPath,
                                     String unzipDirPrefixes) {
        if (context == null || TextUtils.isEmpty(decompressPath) ||
                TextUtils.isEmpty(zipFilePath)) {
            return false;
        }

        boolean result = true;

        String[] unzipPrefixes = null;
        // A null or empty prefix string means every entry is extracted.
        boolean unzipFullZip = TextUtils.isEmpty(unzipDirPrefixes);
        if (!unzipFullZip) {
            // Prefixes are split on File.pathSeparator, which is ':' on Android, so
            // "filter/:sticker/" keeps only entries starting with "filter/" or "sticker/".
            unzipPrefixes = unzipDirPrefixes.split(File.pathSeparator);
        }

        File decompressDir = new File(decompressPath);
        if (!decompressDir.exists() && !decompressDir.mkdirs()) {
            Debug.log("MaterialCenter", "素材中心升级:解压目录不存在并且创建失败");
            return false;
        }
        ZipInputStream zipInputStream = null;
        FileOutputStream out = null;
        try {
            if (isAlternativeUnzip) {
                zipInputStream =
                        new ZipInputStream(context.getAssets().open(zipFilePath));
            } else {
                zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
            }
            ZipEntry entry;
            // getNextEntry skips any unread data of the previous entry, so entries that are
            // filtered out or already up to date need no explicit closeEntry.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                boolean isUnzip = false;
                String currentZipItemName = entry.getName();
                if (currentZipItemName == null) {
                    continue;
                }

                if (unzipPrefixes == null) {
                    isUnzip = true;
                } else {
                    for (String prefix : unzipPrefixes) {
                        if (prefix != null) {
                            if (currentZipItemName.startsWith(prefix)) {
                                isUnzip = true;
                                break;
                            }
                        }
                    }
                }
                if (!isUnzip) {
                    continue;
                }
                String filePath = decompressPath + File.separator + currentZipItemName;
                // Canonical paths resolve "..", so an entry such as "../x" under /data/out becomes
                // /data/x and is skipped rather than written outside decompressDir; an IOException
                // here reaches the outer catch and yields false.
                if (!isInsideDir(decompressDir, new File(filePath))) {
                    Debug.log("MaterialCenter", "skip zip entry outside decompress dir: " + currentZipItemName);
                    continue;
                }
                if (entry.isDirectory()) {
                    File dir = new File(filePath);
                    // A plain file standing where a directory entry belongs is deleted and
                    // replaced by a directory; if either step fails the method returns false, and
                    // the outer finally still closes the zip stream.
                    if (dir.exists()) {
                        if (!dir.isDirectory()) {
                            if (dir.delete()) {
                                if (!dir.mkdirs()) {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    } else {
                        boolean isSucceed = dir.mkdirs();
                        if (!isSucceed) {
                            return false;
                        }
                    }
                    continue;
                }
                try {
                    long modified = entry.getTime();
                    File file = new File(filePath);
                    // Parent directories are made here for archives that list files without their
                    // directory entries; the mkdirs result is not checked, so a failure shows up
                    // as an exception when the output stream is opened.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    // Example: an entry of 1200 bytes with time T over an existing 1200-byte file
                    // last modified at T is left untouched, while a zero or negative entry time
                    // forces a rewrite on every run.
                    if (!file.exists() || entry.getSize() != file
                            .length() || modified <= 0 || modified != file
                            .lastModified()) {
                        out = new FileOutputStream(file, false);
                        byte[] buffer = new byte[32768];
                        int length;
                        while ((length = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, length);
                        }
                        out.flush();
                        zipInputStream.closeEntry();
                        // Stamping the entry time onto the file is what lets the next run skip it
                        // through the check above; a failed stamp is only logged.
                        if (!file.setLastModified(modified)) {
                            Debug.log("MaterialCenter", "setLastModified Fail");
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Resetting out to null keeps the next entry's finally block from closing
                        // this stream a second time.
                        out = null;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // A FileNotFoundException before the stream exists, when reading from assets, means
            // the bundled zip is absent; this is treated as nothing to extract and returns true.
            if (isAlternativeUnzip && zipInputStream == null && e instanceof FileNotFoundException) {
                result = true;
            } else {
                result = false;
            }
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/out2 from matching the base
        // /data/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
