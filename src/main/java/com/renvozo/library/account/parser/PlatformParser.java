/*
 * Static parse from a platform string; it returns null for any input.
 */
package com.renvozo.library.account.parser;

import com.renvozo.library.account.bean.AccountSdkPlatform;

public class PlatformParser {

    public static AccountSdkPlatform parse(String platform) {
        return null;
    }
}
