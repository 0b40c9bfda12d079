package com.renvozo.secret;

/**
 * Stand-in for the maker's signing library (its native encoder). Plain: it decodes nothing and
 * encrypts nothing, so both calls give no value.
 */
public class MtSecret {

    public static String ToolMtEncode(String value, boolean flag) {
        return null;
    }

    public static String DesEnCrypt(String text, String key) {
        return null;
    }
}
