/*
 * Computes an int digest of an object for one category name. digest dispatches by type: null gives
 * NULL_HASH, and collections, maps and arrays combine their elements' digests. Classes marked
 * EssenceEvaluable for the category go through digestMembers, and anything else falls back to
 * hashCode. digestMembers walks the class chain and folds in marked zero-argument methods and
 * marked fields, recursing through digest, so nested marked objects and containers are digested
 * deeply.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * 按类别计算对象的摘要：{@link EssenceEvaluable} 类取其 {@link EssenceField} 字段与
 * {@link EssenceDigest} 方法的值，集合与数组取各元素，其他对象取 hashCode
 */
final class Essence {

    private Essence() {
    }

    /**
     * True when category appears in any of the given lists; empty lists never match.
     */
    static boolean matches(String category, String[]... names) {
        for (String[] list : names) {
            for (String name : list) {
                if (name.equals(category)) {
                    return true;
                }
            }
        }
        return false;
    }

    static int digest(Object value, String category) {
        if (value == null) {
            return EssenceConstants.NULL_HASH;
        }
        if (value instanceof Collection) {
            int h = 1;
            for (Object item : (Collection<?>) value) {
                // Order matters, as in List.hashCode: for elements with digests 1 and 2 the result
                // is 31 * (31 + 1) + 2 = 994.
                h = 31 * h + digest(item, category);
            }
            return h;
        }
        if (value instanceof Map) {
            int h = 0;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Entries are summed, so the result does not depend on iteration order, as with
                // Map.hashCode.
                h += digest(e.getKey(), category) ^ digest(e.getValue(), category);
            }
            return h;
        }
        if (value.getClass().isArray()) {
            int h = 1;
            // Array.get boxes elements, so primitive arrays are handled too.
            for (int i = 0; i < Array.getLength(value); i++) {
                h = 31 * h + digest(Array.get(value, i), category);
            }
            return h;
        }
        if (!isEvaluable(value.getClass(), category)) {
            return value.hashCode();
        }
        return digestMembers(value, value.getClass(), category);
    }

    /**
     * 只看 cls 类层级上被标记的成员
     */
    static int digestMembers(Object value, Class<?> cls, String category) {
        // Does not check EssenceEvaluable on cls; only the member annotations decide what counts.
        int h = 1;
        // In each class, declared methods are folded in before declared fields, starting at cls
        // and stopping before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EssenceDigest d = m.getAnnotation(EssenceDigest.class);
                if (d != null && m.getParameterTypes().length == 0
                        && matches(category, d.value(), d.key(), d.category(), d.field())) {
                    // A member that cannot be read or invoked is skipped and leaves h unchanged.
                    try {
                        m.setAccessible(true);
                        h = 31 * h + digest(m.invoke(value), category);
                    } catch (Exception ignored) {
                    }
                }
            }
            for (Field f : c.getDeclaredFields()) {
                EssenceField ef = f.getAnnotation(EssenceField.class);
                if (ef != null && matches(category, ef.value(), ef.key(), ef.category())) {
                    try {
                        f.setAccessible(true);
                        h = 31 * h + digest(f.get(value), category);
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
        }
        return h;
    }

    private static boolean isEvaluable(Class<?> cls, String category) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            EssenceEvaluable e = c.getAnnotation(EssenceEvaluable.class);
            // A superclass annotation also makes its subclasses evaluable, since the walk goes up
            // the chain.
            if (e != null && (matches(category, e.value(), e.key(), e.entityKey(), e.categories())
                    || category.equals(e.primaryCategory()))) {
                return true;
            }
        }
        return false;
    }
}
