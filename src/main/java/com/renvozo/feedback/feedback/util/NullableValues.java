/*
 * Turns boxed values that may be null into primitives, using zero, false or a caller-given default
 * for null, so that callers such as ChatUploader never unbox a null.
 */
package com.renvozo.feedback.feedback.util;

public class NullableValues {
    
    public static int unboxInt(Integer i) {
        return (i == null) ? 0 : i.intValue();
    }

    public static int unboxIntOrDefault(Integer i, int defaultV) {
        return (i != null) ? i.intValue() : defaultV;
    }

    public static boolean unboxBoolean(Boolean b) {
        return (b == null) ? false : b.booleanValue();
    }

    public static boolean unboxBooleanOrDefault(Boolean b, boolean defaultV) {
        return (b != null) ? b.booleanValue() : defaultV;
    }

    public static float unboxFloatOrDefault(Float f, float defaultV) {
        return (f != null) ? f.floatValue() : defaultV;
    }
    
}
