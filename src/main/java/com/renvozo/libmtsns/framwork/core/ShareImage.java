package com.renvozo.libmtsns.framwork.core;

import android.graphics.Bitmap;

public class ShareImage {
    /**
     * Argument type taken by FacebookShare.PhotoParamsBuilder.
     */
    public ShareImage(Bitmap bitmap){

    }
}
