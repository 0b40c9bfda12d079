/*
 * Runtime annotation on types that describes a material table: its name, alias and version, each
 * under several attribute names, plus flags for JSON-fed, standalone and main tables. All
 * attributes default to empty, zero or false, so a type sets only the spellings it uses.
 */
package com.renvozo.meitupic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 素材数据表定义：表名、别名以及建表时的数据库版本
 * (name/tableName, alias/tableAlias/shortName/code, version/id/typeId 各为同一属性的不同写法)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MaterialType {
    String name() default "";

    String tableName() default "";

    String alias() default "";

    String tableAlias() default "";

    String shortName() default "";

    String code() default "";

    int version() default 0;

    int id() default 0;

    int typeId() default 0;

    /** 行数据来自接口 JSON 的主表 */
    boolean fromJson() default false;

    /** 不依附于其它表的主表 */
    boolean standalone() default false;

    /** 主表 */
    boolean enabled() default false;
}
