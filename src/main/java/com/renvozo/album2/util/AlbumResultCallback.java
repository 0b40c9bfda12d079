package com.renvozo.album2.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Album result callback. AlbumActivity creates it by the class name passed in
 * EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME (no-argument constructor) and hands it every result it
 * sets, with the request code passed in EXTRA_REQUEST_CODE.
 */
public abstract class AlbumResultCallback {

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
