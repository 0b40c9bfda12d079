/*
 * Runtime field marker. Essence and FieldAccessor include a field when the category appears in any
 * of its three lists, and FieldAccessor digests with the first listed name.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记参与所列类别摘要计算的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EssenceField {
    String[] value() default {};

    String[] key() default {};

    String[] category() default {};
}
