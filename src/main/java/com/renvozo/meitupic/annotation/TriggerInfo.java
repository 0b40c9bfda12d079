/*
 * Runtime field annotation whose only attribute, version, has no default, so every use must state
 * it.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在 String 常量上的触发器（或升级语句），在给定数据库版本执行
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TriggerInfo {
    int version();
}
