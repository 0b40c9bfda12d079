/*
 * Abstracts where a readable stream comes from, given an Android Context.
 */
package com.renvozo.library.util.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {

    public InputStream openStream(Context context) throws IOException;
}
