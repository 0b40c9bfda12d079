/*
 * Looks up named parameter dictionaries in two bundled plist assets. The key "相机" reads the camera
 * plist and any other non-empty key reads the image plist. Each plist's first entry is parsed at
 * most once and kept in a static field. Each entry found is also cached by key. Empty keys, keys
 * not found and any exception give null. A failed parse leaves its field null, so the next call
 * parses again.
 */
package com.renvozo.app.params;

import android.text.TextUtils;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.util.HashMap;

public class BuiltinParams
{
	private static final java.lang.String TAG = BuiltinParams.class.getSimpleName();
	
	private static HashMap <java.lang.String, MteDict> cache = new HashMap <java.lang.String, MteDict>();
	
	private static MteDict imageDict = null;
	private static MteDict cameraDict = null;
	
	public static MteDict loadParam(java.lang.String key)
	{
		MteDict param = null;
		
		if (!TextUtils.isEmpty(key))
		{
			try
			{
				// A cache hit skips both the plist fields and the parse.
				if (cache.keySet().contains(key))
				{
					param = cache.get(key);
				}
				else
				{
					MteDict plist = null;
					
					if ("相机".equals(key))
					{
						if (null == cameraDict)
						{
							plist = (MteDict) new MtePlistParser().parse("meitu_camera_function__builtin_params.plist", BaseApplication.getApplication().getAssets()).objectForIndex(0);
							cameraDict = plist;
						}
						else
						{
							plist = cameraDict;
						}
					}
					else
					{
						if (null == imageDict)
						{
							plist = (MteDict) new MtePlistParser().parse("meitu_image_function__builtin_params.plist", BaseApplication.getApplication().getAssets()).objectForIndex(0);
							imageDict = plist;
						}
						else
						{
							plist = imageDict;
						}
					}
					
					// A null dictionary or an entry of another type throws here, and the catch
					// turns that into null.
					param = (MteDict) plist.objectForKey(key);
					
					// Misses are not cached, so an absent key is looked up in the held dictionary
					// on every call.
					if (param != null)
					{
						cache.put(key, param);
					}
				}
			}
			catch (Exception e)
			{
				Debug.error(TAG, e);
				param = null;
			}
		}
		
		return param;
	}
}
