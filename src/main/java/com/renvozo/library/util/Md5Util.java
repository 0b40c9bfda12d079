/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes; null input, or a runtime without an
 * MD5 provider, yields null.
 */
package com.renvozo.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要.
 */
public class Md5Util {

    /**
     * 字符串(UTF-8)的 MD5, 32 位小写十六进制; text 为 null 时返回 null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each digest byte becomes two hex digits, high nibble first. Masking with 0xf
                // drops the sign extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
