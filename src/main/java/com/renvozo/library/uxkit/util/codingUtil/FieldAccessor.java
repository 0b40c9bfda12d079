/*
 * Finds the first field marked EssenceField for a category and reads it from target objects,
 * either as its value or as its Essence digest.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.reflect.Field;

/**
 * 按类别读取一个类中由 {@link EssenceField} 标记的字段
 */
public class FieldAccessor {
    private final Field field;

    private FieldAccessor(Field field) {
        this.field = field;
    }

    public static FieldAccessor of(Class<?> cls, String category) {
        // Searches from cls upward and stops at the first match. If nothing matches, the accessor
        // holds a null field and get always returns null.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                EssenceField ef = f.getAnnotation(EssenceField.class);
                if (ef != null && Essence.matches(category, ef.value(), ef.key(), ef.category())) {
                    f.setAccessible(true);
                    return new FieldAccessor(f);
                }
            }
        }
        return new FieldAccessor(null);
    }

    /**
     * @param digest true 时返回字段值的摘要，false 时返回字段值本身
     */
    public Object get(Object target, boolean digest) {
        if (field == null || target == null) {
            return null;
        }
        try {
            Object value = field.get(target);
            // The digest category is the field's first listed name, not the one passed to of. With
            // value {"a","b"}, of(cls, "b") still digests under "a".
            return digest ? Essence.digest(value, categoryOf(field)) : value;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static String categoryOf(Field f) {
        EssenceField ef = f.getAnnotation(EssenceField.class);
        // Checks value first, then key, then category.
        for (String[] names : new String[][]{ef.value(), ef.key(), ef.category()}) {
            if (names.length > 0) {
                return names[0];
            }
        }
        return "";
    }
}
