/*
 * Maps between Locales and the integer language codes listed below, and switches the app's
 * resources to a chosen language. LOCALES is indexed by code, with slot 0 null for "follow
 * system". toLanguageType searches the table from a Locale to a code. updateLanguage goes from a
 * code to a Locale, sets the JVM default locale, and updates both the given context's resources
 * and the application's.
 */
package com.renvozo.library.util.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

import java.util.Locale;

/**
 * 语言代码: 跟随系统 0, 简体中文 1, 繁体中文 2, 英语 3, 韩语 4, 日语 5, 泰语 6, 印尼语 7, 越南语 8, 印地语 9.
 */
public class LanguageUtil {

    private static final Locale[] LOCALES = {
            null, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH, Locale.KOREAN, Locale.JAPANESE,
            new Locale("th"), new Locale("id"), new Locale("vi"), new Locale("hi")
    };

    /**
     * 语言对应的代码; 不在上表中的语言返回 0.
     */
    static int toLanguageType(Locale locale) {
        if (locale == null) {
            return 0;
        }
        String language = locale.getLanguage();
        // Chinese is split by script first, then by region: zh-Hant, or zh in TW, HK or MO, gives
        // 2, and any other zh gives 1.
        if ("zh".equals(language)) {
            String script = locale.getScript();
            if ("Hans".equals(script)) {
                return 1;
            }
            if ("Hant".equals(script)) {
                return 2;
            }
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 2 : 1;
        }
        // 新旧 ISO 代码(如 id/in)经 Locale 统一后再比较
        language = new Locale(language).getLanguage();
        // Starts at 3 because slot 0 is null, and the two Chinese slots share "zh" and are handled
        // above.
        for (int i = 3; i < LOCALES.length; i++) {
            if (LOCALES[i].getLanguage().equals(language)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 系统语言代码.
     */
    public static int getSystemLanguage() {
        return toLanguageType(Resources.getSystem().getConfiguration().locale);
    }

    /**
     * 应用当前界面语言代码.
     */
    public static int getLanguageType() {
        Context context = BaseApplication.getApplication();
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return toLanguageType(locale);
    }

    /**
     * 把应用资源切换到语言代码 language; 0 为跟随系统.
     */
    public static void updateLanguage(Context context, int language) {
        // Any code outside 1 to LOCALES.length - 1, including 0 and negative numbers, falls back
        // to the system locale.
        Locale locale = language > 0 && language < LOCALES.length ? LOCALES[language]
                : Resources.getSystem().getConfiguration().locale;
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application's resources are updated too when they are separate from the given
        // context's, so strings loaded through the application context also follow the change.
        if (app != null && app != context) {
            apply(app.getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        config.setLocale(locale);
        resources.updateConfiguration(config, metrics);
    }
}
