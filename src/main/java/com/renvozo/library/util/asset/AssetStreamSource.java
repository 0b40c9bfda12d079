/*
 * Opens a file from the app's packaged assets through the supplied Context; the asset path is
 * fixed when the object is built.
 */
package com.renvozo.library.util.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamSource implements StreamSource {

    private final String assetPath;

    public AssetStreamSource(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public InputStream openStream(Context context) throws IOException{
        return context.getAssets().open(assetPath);
    }
}
