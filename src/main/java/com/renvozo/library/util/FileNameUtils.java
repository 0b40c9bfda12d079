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
        if (url == null) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        String ext = FileUtils.getExtension(name);
        return ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
    }
}
