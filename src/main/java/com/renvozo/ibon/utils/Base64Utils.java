package com.renvozo.ibon.utils;

import android.util.Base64;

/**
 * Base64 of the upload chunks and of the QR code picture (no line breaks).
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
