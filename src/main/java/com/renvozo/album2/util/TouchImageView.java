/*
 * Adds only a context constructor to PhotoView; all zoom and drag handling is inherited.
 */
package com.renvozo.album2.util;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * 可双指缩放、拖动的大图 (PhotoView)
 */
public class TouchImageView extends PhotoView {

    public TouchImageView(Context context) {
        super(context);
    }
}
