/*
 * Finds a file name not yet taken in a directory by inserting a counter before the extension;
 * getUniqueFileName runs the loop, and appendSuffix splits the name with getBaseName and
 * getExtension, both of which key on the last dot.
 */
package com.renvozo.net;

import java.io.File;

public class FileNameUtils {

    /**
     * directory is joined to the name with no separator, so it must end with one; if a.txt exists
     * it tries a_1.txt, then a_2.txt, always suffixing the original name, and returns the first
     * free one.
     */
    public static String getUniqueFileName(String directory, String fileName) {
        File file = new File(directory + fileName);
        int index = 1;
        String fileNameNew = fileName;
        while (file.exists()) {

            fileNameNew = appendSuffix(fileName, "_" + index);

            file = new File(directory + fileNameNew);

            index++;
        }
        return fileNameNew;
    }

    public static String appendSuffix(String fileName, String suffix) {
        String baseName = getBaseName(fileName);
        if (baseName == null) {
            // no extension: append the suffix to the whole name
            return fileName + suffix;
        }
        baseName += suffix;
        String extention = getExtension(fileName);
        return baseName + "." + extention;
    }

    public static String getBaseName(String fileName) {
        String result = null;
        if (fileName != null && !"".equals(fileName)) {
            // A dot at index 0, as in .profile, counts as no extension, so the result is null and
            // appendSuffix gives .profile_1.
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > 0) {
                result = fileName.substring(0, dotIndex);
            }
        }
        return result;
    }

    public static String getExtension(String fileName) {
        String result = null;
        if (fileName != null && !"".equals(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > 0 && dotIndex + 1 <= fileName.length()) {
                result = fileName.substring(dotIndex + 1, fileName.length());
            }
        }
        return result;
    }
}
