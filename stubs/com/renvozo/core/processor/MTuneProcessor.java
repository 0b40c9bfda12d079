package com.renvozo.core.processor;


/**
 * Stand-in for the maker's GL read-back (image SDK). Plain: the picture is left as it is; there is no GL frame buffer to read.
 */
public class MTuneProcessor {

    public static boolean nGetNativeBitmapByReadPixelsFromFbo(long nativeBitmap, int frameBuffer, int x, int y, int width, int height) {
        return false;
    }
}
