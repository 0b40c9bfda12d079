/*
 * Adds a secret and a timestamp to params when they hold a non-empty token, and leaves params
 * unchanged otherwise. The secret is the token encrypted by MtSecret.DesEnCrypt with a key built
 * from the token's md5 and the hour.
 */
package com.renvozo.pushagent.getui.api;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.Md5Util;
import com.renvozo.secret.MtSecret;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RequestSigner {
    public static void sign(final RequestParams params) {
        final String token = params.getValue("token");
        if (!TextUtils.isEmpty(token)) {
            final String md5_temp = Md5Util.md5(token);
            final StringBuffer stringBuffer1 = new StringBuffer();
            // Takes the characters at indices 2, 4, 7, 9, 12 and 22 of the md5 string; with the
            // two-digit hour appended, the key is eight characters long.
            stringBuffer1.append(md5_temp.charAt(2)).append(md5_temp.charAt(4))
                    .append(md5_temp.charAt(7)).append(md5_temp.charAt(9)).append(md5_temp.charAt(12))
                    .append(md5_temp.charAt(22));
            // One clock reading feeds both the hour and the timestamp, so they agree. The
            // timestamp is in whole seconds, e.g. t = 5999 ms gives 5.
            final long t = System.currentTimeMillis();
            Debug.debug("RequestParametersUtil", "timestamp值：" + t / 1000L);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            final String hour = dateFormat.format(new Date(t));
            // DES key: six characters of the token's md5 followed by the current hour in GMT+8
            final String key = stringBuffer1.toString() + hour;
            final String des = MtSecret.DesEnCrypt(token, key);
            params.addString("secret", des);
            params.addLong("timestamp", t / 1000L);
        }
    }
}
