/*
 * Keeps a numeric language code read from a string resource and maps it to a java.util.Locale;
 * AppConfig.applyLanguage calls initLanguage after each language change.
 */
package com.renvozo.mtxx.config;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.res.R;

import java.util.Locale;

public class LocaleHelper {

	private static int language = 1;
	
	/**
	 * Codes 1, 2 and 3 map to simplified Chinese, traditional Chinese and English; any other code
	 * also gives English.
	 */
	public static Locale getLocale(){
		Locale locale;
		switch (language) {
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 3:
			locale = Locale.ENGLISH;
			break;
		default:
			locale = Locale.ENGLISH;
			break;
		}
		return locale;
	}
	
	public static void initLanguage(){
		try {
			String code = BaseApplication.getApplication().getResources().getString(R.string.locale_language);
			// If parsing fails, the previous code stays, starting from 1.
			language = Integer.parseInt(code);
		} catch (Exception e) {
			// 读取失败时保留当前语言
		}
	}
	
	public static String getLocaleTag(){
		return BaseApplication.getApplication().getResources().getConfiguration().locale.toString();
	}
	
}
