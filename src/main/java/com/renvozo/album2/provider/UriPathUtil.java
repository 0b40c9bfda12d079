/*
 * Resolves a Uri to a filesystem path string by passing it and the context to UriUtils.getPath.
 */
package com.renvozo.album2.provider;

import android.content.Context;
import android.net.Uri;

import com.renvozo.library.util.file.UriUtils;

public class UriPathUtil
{

  public static String resolvePath( Context context, Uri uri )
  {
    return UriUtils.getPath( context, uri );
  }
}
