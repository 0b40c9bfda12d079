/*
 * Album result callback that passes every result unchanged to IntentLauncher.handleAlbumResult.
 */
package com.renvozo.meitupic.framework.navigation;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.album2.util.AlbumResultCallback;

public class AlbumResultHandler extends AlbumResultCallback {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IntentLauncher.handleAlbumResult(activity, requestCode, resultCode, data);
    }
}
