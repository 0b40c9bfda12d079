/*
 * Turns a comma-separated list of numeric share types into platforms, resolving each one through
 * CommunitySharePlatform.getPlatformByShareType.
 */
package com.renvozo.mtcommunity.share;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtcommunity.common.CommunitySharePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享平台解析器
 *
 */
public class SharePlatformParser {

    public static List<CommunitySharePlatform> parsePlatforms(String strPlatforms) {
        List<CommunitySharePlatform> platforms = null;
        if (!TextUtils.isEmpty(strPlatforms)) {
            // 逗号分隔
            String[] platformStringArrays = strPlatforms.split(",");
            // Null or empty input, and input such as "," whose split yields no pieces, returns
            // null rather than an empty list.
            if (platformStringArrays != null && platformStringArrays.length != 0) {
                platforms = new ArrayList<CommunitySharePlatform>();
                for (String temp : platformStringArrays) {
                    try {
                        // Pieces that are not plain integers, including ones with spaces, are
                        // logged and skipped, while a number with no matching platform adds null:
                        // "4,9,x" gives [SINA, null].
                        CommunitySharePlatform platform = CommunitySharePlatform.getPlatformByShareType(Integer.parseInt(temp));
                        platforms.add(platform);
                    } catch (Exception e) {
                        Debug.logException("zmmtest", e);
                    }
                }
            }
        }
        return platforms;
    }
}
