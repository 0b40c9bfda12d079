/*
 * Maps the app's chosen language id, or the system's when the app id is 0, to a language tag; any
 * id without a case gives "en". isSimplifiedChinese reads the app language with the other flag
 * value and checks it against id 1.
 */
package com.renvozo.util;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.mtxx.config.AppConfig;

/**
 * 根据APP当前的语言计算ISO639-1语言码.
 */


public class LocaleHelper {

    public static String getLanguageCode() {
        String code;
        int langCode = AppConfig.getInstance().getAppLanguage(BaseApplication.getBaseApplication(), false);//当前APP使用的语言
        // 0 means the app follows the system language.
        if(0 == langCode) {//使用与系统相同的语言
            langCode = LanguageUtil.getSystemLanguage();//获取系统语言ID
        }
        // Only ids 1, 2 and 6 to 9 have their own tag. For example, an id of 3 falls to the
        // default and gives "en".
        switch (langCode) {
            case 1:
                code = "zh-Hans";
                break;
            case 2:
                code = "zh-Hant";
                break;
            case 6:
                code = "th";
                break;
            case 7:
                code = "id";
                break;
            case 8:
                code = "vi";
                break;
            case 9:
                code = "hi";
                break;
            default:
                code = "en";
                break;
        }
        return code;
    }

    public static final boolean isSimplifiedChinese() {
        boolean result = false;
        // Unlike getLanguageCode, this passes true and has no fallback when the result is 0, so 0
        // gives false.
        int appLanguage = AppConfig.getInstance().getAppLanguage(BaseApplication.getBaseApplication(), true);
        if (appLanguage == 1) {//简体中文
            result = true;
        }
        return result;
    }
}
