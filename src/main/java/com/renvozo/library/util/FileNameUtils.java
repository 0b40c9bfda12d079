package com.renvozo.library.util;

import com.renvozo.library.util.file.FileUtils;

/**
 * 由 URL 得到本地文件名.
 */
public class FileNameUtils {

    /**
     * URL 最后一段去掉扩展名与查询串, 如 http://host/a/abc.zip?x=1 得 abc; 无文件名时为空串.
     */
    public static String fromUrl(String url) {
        String name = FileUtils.getFileName(url);
        String ext = FileUtils.getExtension(name);
        return ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
    }
}
