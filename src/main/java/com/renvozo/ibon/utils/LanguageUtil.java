/*
 * Maps the app's numeric language setting to a country-phone-code asset name and to a short
 * language key. Both methods read AppConfig's language code; any code not listed falls back to
 * English.
 */
package com.renvozo.ibon.utils;

import com.renvozo.ibon.MYConfig;
import com.renvozo.mtxx.config.AppConfig;

/**
 * 语言设备工具管理类
 */
public class LanguageUtil {

    private static final String COUNTRY_CODE_ASSET_PATH_CN = "CountryPhoneCode_CN";
    private static final String COUNTRY_CODE_ASSET_PATH_TW = "CountryPhoneCode_TW";
    private static final String COUNTRY_CODE_ASSET_PATH_EN = "CountryPhoneCode_EN";
    private static final String COUNTRY_CODE_ASSET_PATH_JP = "CountryPhoneCode_JP";

    public static final String LANGUAGE_ZH_HANS = "zh"; // 简体中文
    public static final String LANGUAGE_ZH_HANT = "tw"; // 繁体中文
    public static final String LANGUAGE_EN = "en"; // 英文
    public static final String LANGUAGE_JP = "jp"; // 日语
    public static final String LANGUAGE_KOR = "kor"; // 韩语

    /**
     * @return 当前界面语言对应的国家区号资源路径
     */
    public static String getCountryCodeAssetPath() {
        // Codes 1, 2 and 5 pick Simplified, Traditional and Japanese assets. Code 4 (Korean) has
        // no asset of its own, so it gets the English one.
        int lang = AppConfig.getInstance().getAppLanguage(MYConfig.getApplication(), true);
        // 1:简体 2:繁体 5:日语
        return lang == 1 ? COUNTRY_CODE_ASSET_PATH_CN
                : (lang == 2 ? COUNTRY_CODE_ASSET_PATH_TW
                : (lang == 5 ? COUNTRY_CODE_ASSET_PATH_JP : COUNTRY_CODE_ASSET_PATH_EN));
    }

    // 界面显示 语言对应的语言字符串值
    public static String getLanguage() {
        int lang = AppConfig.getInstance().getAppLanguage(MYConfig.getApplication(), true);
        // 1:简体 2:繁体 5:日语 4:韩语
        return lang == 1 ? LANGUAGE_ZH_HANS
                : (lang == 2 ? LANGUAGE_ZH_HANT
                : (lang == 5 ? LANGUAGE_JP
                : (lang == 4 ? LANGUAGE_KOR : LANGUAGE_EN)));
    }


    public static String getMaterialLangKey() {
        // The material key is the same as the UI language key, so it follows getLanguage's
        // mapping.
        return getLanguage();
    }
}
