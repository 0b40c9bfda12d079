/*
 * Loads a thumbnail into an ImageView, sized to a square of the thumbnail dimension in pixels,
 * with the empty-photo drawable shown while loading and on failure.
 */
package com.renvozo.album2.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.res.R;

/**
 * 相册列表与网格的缩略图加载
 */
public class AlbumImageLoader {

    public static void loadThumbnail(Context context, Uri uri, ImageView view) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageLoader.with(context)
                .load(uri)
                .placeholder(R.drawable.empty_photo)
                .error(R.drawable.empty_photo)
                .override(size, size)
                .into(view);
    }
}
