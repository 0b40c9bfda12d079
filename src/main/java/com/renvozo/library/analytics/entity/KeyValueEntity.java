package com.renvozo.library.analytics.entity;

/**
 * key value pairs
 */

public class KeyValueEntity {
    /**
     * This is a mutable pair with no validation; key and value start as null.
     */
    public String key;
    public String value;
}
