/*
 * Resolves resource names to ids in the app's own package through Resources.getIdentifier, one
 * method each for id, layout and drawable; an unknown name yields 0.
 */
package com.renvozo.net.download;

import android.content.Context;

public class ResourceHelper {

	public static int getIdResId(Context pContext, String resourceId) {
		return pContext.getResources().getIdentifier(resourceId, "id",
				pContext.getPackageName());
	}

	public static int getLayoutResId(Context pContext, String resourceId) {
		return pContext.getResources().getIdentifier(resourceId, "layout",
				pContext.getPackageName());
	}

	public static int getDrawableResId(Context pContext, String resourceId) {
		return pContext.getResources().getIdentifier(resourceId, "drawable",
				pContext.getPackageName());
	}

}
