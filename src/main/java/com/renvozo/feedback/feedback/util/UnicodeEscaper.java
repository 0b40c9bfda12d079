package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

/**
 * 编码标准转化工具类
 */
public class UnicodeEscaper {

    /**
     * 将字符串转化成Unicode编码
     */
    public static String escapeUnicode(final String src) {
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            if (src.charAt(i) < 0x10) {
                tmp.append("\\u000");
            } else if (src.charAt(i) < 0x100) {
                tmp.append("\\u00");
            } else if (src.charAt(i) < 0x1000) {
                tmp.append("\\u0");
            } else {
                tmp.append("\\u");
            }
            tmp.append(Integer.toHexString(src.charAt(i)));
        }
        return tmp.toString();
    }

    /**
     * 将Unicode编码的字符串转化成utf8字符串
     */
    public static String unescapeUnicode(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        StringBuffer tmp = new StringBuffer();
        int start = 0;
        int end = 0;
        final String token = "\\u";
        end = src.indexOf(token, start);
        if (end == -1)
            return src;
        try {
            while (end != -1) {
                tmp.append(src.substring(start, end));
                start = end + 2;
                int i = Integer.parseInt(src.substring(start, start + 4), 16);
                tmp.append((char) i);
                start += 4;
                end = src.indexOf(token, start);
            }

            // 最后一个转义序列之后的位置
            int last = src.lastIndexOf(token) + 6;
            // 追加其后剩余的字符
            if (last < src.length()) {
                tmp.append(src.substring(last, src.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.error("StringEscapeUtils", "反解析Unicode编码字符串时出现异常");
            tmp.append(src.substring(end));
        }
        return tmp.toString();
    }

    /**
     * Determine if a given character is valid in an XML 1.0 document. If
     * XML 1.1 is in use, the range [0x1-0x1f] should really be only the numeric
     * entities [0x9, 0xa, 0xd].
     */
    public static boolean isValidXmlChar(char ch) {
        return (ch == 0x9) ||
                (ch == 0xA) ||
                (ch == 0xD) ||
                (ch >= 0x20 && ch <= 0xD7FF) ||
                (ch >= 0xE000 && ch <= 0xFFFD) ||
                (ch >= 0x10000 && ch <= 0x10FFFF);
    }

    /**
     * Find any characters in this string that are not valid in an XML
     * document and escape them as unicode.
     */
    public static String escapeInvalidXmlChars(String str) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (isValidXmlChar(ch))
                sb.append(ch);
            else {
                // Surrogate halves and 0xFFFE/0xFFFF fail the check, so one supplementary
                // character becomes two escapes.
                sb.append(UnicodeEscaper.escapeUnicode(ch + ""));
            }
        }

        return sb.toString();
    }

}
