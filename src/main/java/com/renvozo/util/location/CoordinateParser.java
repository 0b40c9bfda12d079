package com.renvozo.util.location;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 度分秒形式的经纬度坐标解析
 */
public class CoordinateParser {

    /**
     * 解析 dms 字符串为 double 型小数, 保留两位小数
     *
     * @param dms 度/分/秒 形式的经纬度坐标字符串
     * @return 解析为 double 型小数 (parse err -> 0.00)
     * @implNote 坐标是 ddd/1,mm/1,ss/1 形式的字符串, 把每个分量的 分子/分母 取出来相除, 然后加权求和
     */
    public static double parseDmsToDecimal(String dms) {
        double decimal = 0.0;
        if (!TextUtils.isEmpty(dms)) {
            try {
                String[] split = dms.split(",");
                double deg = 0, min = 0, sec = 0;
                int splitLen = split.length;
                if (splitLen > 0) {
                    String[] rawDeg = split[0].split("/");
                    // A missing component counts as 0 and an unparsable denominator as 1. A part
                    // with no "/" throws, and the whole result is then 0.0.
                    deg = parseDoubleOr(rawDeg[0].trim(), 0.0D) / parseDoubleOr(rawDeg[1].trim(), 1.0D);
                }
                if (splitLen > 1) {
                    String[] rawMin = split[1].split("/");
                    min = parseDoubleOr(rawMin[0].trim(), 0.0D) / parseDoubleOr(rawMin[1].trim(), 1.0D);
                }
                if (splitLen > 2) {
                    String[] rawSec = split[2].split("/");
                    sec = parseDoubleOr(rawSec[0].trim(), 0.0D) / parseDoubleOr(rawSec[1].trim(), 1.0D);
                }
                // Degrees plus minutes/60 plus seconds/3600, rounded half up to two places:
                // "12/1,30/1,36/1" gives 12 + 0.5 + 0.01 = 12.51. No sign is applied. A zero
                // denominator yields infinity, which BigDecimal rejects, so the result is 0.0.
                decimal = new BigDecimal(sec / 3600D + (min / 60D + deg))
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                // ignore: NF for cast, AIOOB for arr
            } catch (Throwable e) {
                // ignore
            }
        }
        return decimal;
    }

    /**
     * 解析字符串为 double 型, 解析失败返回 def value
     *
     * @param s        字符串
     * @param defValue s 解析失败时的 double 型缺省值
     * @return s 解析为 double 型, errors -> def value
     */
    private static double parseDoubleOr(String s, double defValue) {
        // A null or unparsable s returns defValue unchanged.
        try {
            defValue = Double.parseDouble(s);
        } catch (Throwable t) {
            // ignore, nothing to do
        }
        return defValue;
    }
}
