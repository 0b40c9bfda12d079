/*
 * Runtime annotation on fields that describes a database column and its JSON key, with a
 * primary-key flag, the schema version that added it, a default value and an optional query
 * expression. Every attribute has a default, so an annotated field sets only what it needs.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表字段定义
 * name/columnName 为字段名，jsonKey/alias 为接口 JSON 中的键名；
 * column 在没有给出字段名时为字段名，否则为 JSON 键名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnInfo {
    String name() default "";

    String columnName() default "";

    String column() default "";

    String jsonKey() default "";

    String alias() default "";

    boolean primaryKey() default false;

    /** 字段加入时的数据库版本 */
    int version() default 0;

    String defaultValue() default "";

    /** 查询时代替 "别名.字段名" 的表达式 */
    String queryExpression() default "";
}
