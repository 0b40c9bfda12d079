/*
 * Holds the digest that Essence returns for a null value.
 */
package com.renvozo.library.uxkit.util.codingUtil;

public class EssenceConstants {
    /**
     * 空值的摘要
     */
    public static final int NULL_HASH = 0;
}
