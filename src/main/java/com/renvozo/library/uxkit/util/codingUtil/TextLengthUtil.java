/*
 * Estimates the display width of a string by weighting each UTF-16 char and subtracting one per
 * emoji-pattern match, and adds two small string checks. getLength and getPreciseLength share the
 * weighting: narrow chars count 0.5 or 1 and all others count 1 or 2, depending on
 * numberCnAutoBreak. getLength then rounds the total up.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 文本长度统计工具类，表情字符通过正则匹配后从长度中扣减。
 ***
 */

public class TextLengthUtil {

    /**
     * Shared by both length methods. It matches surrogate pairs in the two listed ranges and
     * single chars from U+2600 to U+27FF.
     */
    private static Pattern emojiPattern;

    static {
        emojiPattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
    }

    /**
     * numberCnAutoBreak 为true时，半角字符按0.5个字符处理，其他字符按1个字符处理。
     * numberCnAutoBreak 为false时，半角字符按1个字符处理，其他字符按2个字符处理。
     * 每匹配到一个表情，长度再减1，结果向上取整。
     *
     * @param str 待统计的字符串
     * @return 字符数
     * @see #getPreciseLength(String, boolean)
     */
    public static int getLength(String str, boolean numberCnAutoBreak) {
        float value = 0;
        // str must not be null, and an empty string gives 0.
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            // A surrogate pair is weighed per char, so with numberCnAutoBreak true a matched emoji
            // adds 2 and the match takes 1 back, netting 1.
            boolean result = isAsciiChar(ch) && !isCjkChar(ch) && !isWideSymbol(ch) && !isHangulChar(ch);
            if (result) {
                if (numberCnAutoBreak) {
                    value += 0.5;
                } else {
                    value++;
                }
            } else {
                if (numberCnAutoBreak) {
                    value++;
                } else {
                    value += 2;
                }
            }
        }

        Matcher matcher = emojiPattern.matcher(str);
        while (matcher.find()) {
            value -= 1;
        }

        // Rounds up: "ab中" with true gives 0.5 + 0.5 + 1 = 2, and "a" alone gives 0.5, returned as
        // 1.
        return (int) Math.ceil(value);
    }

    public static float getPreciseLength(String str, boolean numberCnAutoBreak) {
        float value = 0;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            boolean result = isAsciiChar(ch) && !isCjkChar(ch) && !isWideSymbol(ch) && !isHangulChar(ch);
            if (result) {
                if (numberCnAutoBreak) {
                    value += 0.5;
                } else {
                    value++;
                }
            } else {
                if (numberCnAutoBreak) {
                    value++;
                } else {
                    value += 2;
                }
            }
        }

        Matcher matcher = emojiPattern.matcher(str);
        while (matcher.find()) {
            value -= 1;
        }

        return value;
    }

    /**
     * 判断是否是简单文本（即无@、#、空格、冒号等特殊字符）
     */
    public static boolean isSimpleText(String text) {
        if (!text.contains(" ") && !text.contains("@") && !text.contains("#") && !text.contains(":") && !text.contains("：")) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String str){
        if (str.isEmpty()) {
            return false;
        }

        // Compiled on every call. With empty input excluded above, only strings made entirely of
        // ASCII digits pass, so "0123" is true and "-1" is false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private static boolean isAsciiChar(int ch) {
        // Printable ASCII plus 0x7F, the half-width forms 0xFF61-0xFF9F and '\n' count as narrow;
        // tab and other control chars get the wide weight.
        return (ch >= 0x20 && ch <= 0x7F) || (ch >= 0xFF61 && ch <= 0xFF9F) || (ch == '\n');
    }

    private static boolean isCjkChar(int ch) {
        return ch >= 0x4E00 && ch <= 0x9FBB;
    }

    private static boolean isHangulChar(int ch) {
        return (ch >= 0x3130 && ch <= 0x318F)
                || (ch >= 0xAC00 && ch <= 0xD7A3);
    }

    private static boolean isWideSymbol(int ch) {
        return ch >= 0x0800 && ch <= 0x4E00;
    }
}
