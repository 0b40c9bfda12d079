/*
 * Supplies the TBS SDK version string reported in crash records.
 */
package com.renvozo.webcore;

/**
 * TBS SDK版本信息，字段通过反射按名称读取
 *
 */
public final class WebCoreVersion {

    public static final String a = "v3.5.0.1004_43500";
}
