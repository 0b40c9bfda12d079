/*
 * Supplies the ordered share-target identifiers; both orders hold the same eight entries.
 */
package com.renvozo.util;

public class SharePlatforms {

    private static final String LINE = "Line";

    private static final String INSTAGRAM = "Instagram";

    private static final String FACEBOOK = "Facebook";

    private static final String WECHAT_MONMENTS = "WeChat_Moments";

    private static final String WECHAT_FRIEND = "WeChat_Friend";

    private static final String WEIBO = "WeiBo";

    private static final String QZONE = "QQ_Zone";

    private static final String QQ = "SHARE_ITEM_QQ";

    public static String[] getSharePlatforms(int source) {
        // A source of 1 leads with the five entries from WECHAT_MONMENTS to QQ; any other value
        // leads with INSTAGRAM, FACEBOOK and LINE.
        if (source == 1) {
            return new String[]{WECHAT_MONMENTS, WECHAT_FRIEND, WEIBO, QZONE, QQ, INSTAGRAM, FACEBOOK, LINE};
        } else {
            return new String[]{INSTAGRAM, FACEBOOK, LINE, WECHAT_MONMENTS, WECHAT_FRIEND, WEIBO, QZONE, QQ};
        }
    }
}
