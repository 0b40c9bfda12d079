/*
 * Turns a count into short display text: plain digits below 100000, and above that a number with a
 * unit taken from string resources. The unit set depends on whether the locale is Simplified
 * Chinese.
 */
package com.renvozo.meitupic.framework.util2;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.res.R;
import com.renvozo.util.LocaleHelper;

/**
 * 需要统一计数的格式化
 */
public class CountFormatter {

    /**
     * 点赞数或者评论数等的格式化，如五百显示500
     */
    public static String formatCount(long count) {
        String countStr;
        // Negative counts show as "0", and 99999 still shows as "99999".
        if (count < 0) {
            countStr = String.valueOf(0);
        } else if (count < 100000) {
            countStr = String.valueOf(count);
        } else  if (LocaleHelper.isSimplifiedChinese()) {
            if (count <= 99999999) {
                // Scales by ten thousand: 150000 passes 15.0, and any ".0" in the formatted text
                // is then removed.
                countStr = BaseApplication.getApplication().getString(R.string.community_wan, count / 10000f).replace(".0", "");
            } else {
                String substring;
                float f = count / 100000000f;
                substring = BaseApplication.getApplication().getString(R.string.community_yi, f);
                // The last character of the formatted text is taken as the unit. It is cut off,
                // trailing zeros are trimmed, and then it is put back on the end.
                String wan = substring.substring(substring.length() - 1);
                substring = substring.replace(wan, "");
                if (substring.endsWith("0")) {
                    substring = substring.substring(0, substring.length() - 1);
                }
                if (substring.endsWith("0")) {
                    substring = substring.replace(".0", "");
                }
                countStr = substring + wan;
            }
        } else { // 非中文默认K 与 M
            // Thousands are used up to 99999999, so five million is scaled to 5000.0 rather than
            // to millions.
            if (count <= 99999999) {
                countStr = BaseApplication.getApplication().getString(R.string.community_kilo, count / 1000f).replace(".0", "");
            } else {
                String substring;
                // Above that, millions are used: 200000000 passes 200.0, which is trimmed in the
                // same way as the Chinese branch.
                float f = count / 1000000f;
                substring = BaseApplication.getApplication().getString(R.string.community_milliom, f);
                String wan = substring.substring(substring.length() - 1);
                substring = substring.replace(wan, "");
                if (substring.endsWith("0")) {
                    substring = substring.substring(0, substring.length() - 1);
                }
                if (substring.endsWith("0")) {
                    substring = substring.replace(".0", "");
                }
                countStr = substring + wan;
            }
        }
        return countStr;
    }
}
