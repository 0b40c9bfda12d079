/*
 * Shares one lazily created Gson instance. fromJson parses into any given Type and returns null
 * when parsing throws, so callers must check for null.
 */
package com.renvozo.webview.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
	private static Gson gson = null;

	private static void initGson() {
		if (gson == null) {
			synchronized (GsonUtil.class) {
				if (gson == null) {
					gson = new Gson();
				}
			}
		}
	}

	public static Gson getGson() {
		initGson();
		return gson;
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		T product = null;
		try {
			product = getGson().fromJson(json, typeOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}
}
