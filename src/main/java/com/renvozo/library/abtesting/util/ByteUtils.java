/*
 * Converts between ints, byte arrays and hex strings, and joins byte arrays. Each byte is masked
 * with 0xFF before use, so signed Java bytes count as 0 to 255.
 */
package com.renvozo.library.abtesting.util;

import android.text.TextUtils;

public class ByteUtils {

    /**
     * Folds the bytes into an int in the chosen order. For {0x01, 0x02}, big-endian gives (1 << 8)
     * + 2 = 258, and little-endian gives 1 + (2 << 8) = 513.
     */
    public static int bytesToInt(byte[] bytes, boolean isBigEndian) {
        int value = 0;
        if (isBigEndian) {
            for (byte b : bytes) {
                value = (value << 8) + (b & 0xFF);
            }
        } else {
            for (int shift = 0; shift < bytes.length; shift++) {
                value += (bytes[shift] & 0xFF) << (shift * 8);
            }
        }
        return value;
    }

    public static byte[] intToBytes(int value, boolean isBigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            int index;
            if (isBigEndian) {
                index = bytes.length - 1 - i;
            } else {
                index = i;
            }
            // Byte i always takes bits 8*i to 8*i+7, and endianness only decides its slot. For 258
            // (0x0102), big-endian gives {0,0,1,2} and little-endian gives {2,1,0,0}.
            int offset = 8 * i;
            bytes[index] = (byte) ((value >> offset) & 0xff);
        }
        return bytes;
    }

    public static byte[] hexToBytes(String hexValue) {
        int len = hexValue.length();
        // Empty input or an odd length returns null rather than a partial array.
        if (TextUtils.isEmpty(hexValue) || len % 2 != 0) {
            return null;
        }

        byte[] algorithm = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters makes one byte, with the first digit shifted left four bits:
            // "1f" gives (1 << 4) + 15 = 31.
            algorithm[i / 2] = (byte) ((Character.digit(hexValue.charAt(i), 16) << 4)
                    + Character.digit(hexValue.charAt(i + 1), 16));
        }
        return algorithm;
    }

    /**
     * Null arrays are skipped in both the sizing pass and the copy pass, so concat(a, null, b)
     * equals a followed by b. With no arguments the result is an empty array.
     */
    public static byte[] concat(byte[]... bytes) {
        int dataLen = 0;
        for (byte[] b : bytes) {
            if (b != null) {
                dataLen += b.length;
            }
        }
        int pos = 0;
        byte[] data = new byte[dataLen];
        for (byte[] b : bytes) {
            if (b != null) {
                System.arraycopy(b, 0, data, pos, b.length);
                pos += b.length;
            }
        }
        return data;
    }

    public static String bytesToHex(byte[] data, boolean withSplitter) {
        String result = null;
        // Null or empty data returns null, not an empty string.
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                String hex = Integer.toHexString(b & 0xFF);
                if (withSplitter) {
                    sb.append("0x");
                }
                // toHexString drops leading zeros, so a byte below 0x10 gets a pad: 0x05 becomes
                // "05", or "0x05 " with the splitter.
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
                if (withSplitter) {
                    sb.append(" ");
                }
            }
            result = sb.toString();
        }
        return result;
    }

}
