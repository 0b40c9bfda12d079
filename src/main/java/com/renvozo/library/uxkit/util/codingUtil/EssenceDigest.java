/*
 * Runtime marker for zero-argument methods. Essence.digestMembers digests their return value when
 * the requested category appears in any of the four name lists.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记返回所列类别摘要（int）的方法，它代替对象的字段参与计算
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EssenceDigest {
    String[] value() default {};

    String[] key() default {};

    String[] category() default {};

    String[] field() default {};
}
