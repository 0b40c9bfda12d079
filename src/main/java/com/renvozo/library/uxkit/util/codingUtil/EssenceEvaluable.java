/*
 * Runtime class marker read by Essence.isEvaluable. A marked class, or any subclass of it, is
 * digested member by member when the category appears in one of the four lists or equals
 * primaryCategory.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个类的"本质"（状态摘要）可按所列类别计算，见 {@link FieldChangeWatcher}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EssenceEvaluable {
    String[] value() default {};

    String[] key() default {};

    String[] entityKey() default {};

    String[] categories() default {};

    /**
     * 主类别
     */
    String primaryCategory() default "";
}
