/*
 * Wraps an object or a class for reflective access to declared fields and methods. FieldAccessor
 * and MethodInvoker are inner classes that read the enclosing target and class, look up their
 * member when constructed, and force accessibility on each use; a null target means static
 * members. Lookups use getDeclared*, so inherited members are not found, and lookup or access
 * failures surface as IllegalArgumentException.
 */
package com.renvozo.fastdns.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {
    private Object target;
    private Class targetClass;

    /**
     * of(null) throws, since the constructor then has no class to use.
     */
    public static Reflector of(Object obj) {
        return new Reflector(obj, null);
    }

    @SuppressWarnings("unchecked")
    public static Reflector forName(String className) {
        try {
            Class clazz = Class.forName(className);
            return new Reflector(null, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Reflector forClass(Class<?> clazz) {
        return new Reflector(null, clazz);
    }

    @SuppressWarnings("unchecked")
    public Reflector(Object obj, Class clazz) {
        // At least one argument must be non-null. When an object is given, its runtime class is
        // used and clazz is ignored.
        if (obj != null || clazz != null) {
            this.target = obj;
            this.targetClass = obj != null ? obj.getClass() : clazz;
        } else {
            throw new IllegalArgumentException("Obj and clazz must not be null!");
        }
    }

    public FieldAccessor field(String filedName) {
        return new FieldAccessor(filedName);
    }

    public MethodLocator methodNamed(String methodName) {
        return new MethodLocator(methodName);
    }

    public MethodInvoker method(String methodName, Class<?>[] paramaterTypes) {
        return new MethodInvoker(methodName, paramaterTypes);
    }

    ///////////////////////////////////////////    basic class     /////////////////////////////////////////////////////

    public class FieldAccessor {
        private final Field javaField;

        @SuppressWarnings("unchecked")
        public FieldAccessor(String filedName) {
            try {
                this.javaField = targetClass.getDeclaredField(filedName);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void makeAccessible() {
            this.javaField.setAccessible(true);
        }

        public void set(Object value) {
            try {
                makeAccessible();
                this.javaField.set(target, value);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
         */
        public <T> T get() {
            try {
                makeAccessible();
                return (T) this.javaField.get(target);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * Wraps the field's value in a new Reflector. A null value makes that constructor throw,
         * which surfaces as IllegalArgumentException.
         */
        public Reflector getWrapped() {
            try {
                makeAccessible();
                return of(this.javaField.get(target));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public class MethodLocator {
        private final String methodName;

        public MethodLocator(String methodName) {
            this.methodName = methodName;
        }

        /**
         * Same result as method(name, types) on the enclosing Reflector; this only defers
         * supplying the parameter types.
         */
        public MethodInvoker locate(Class<?>[] paramaterTypes) {
            return new MethodInvoker(methodName, paramaterTypes);
        }
    }

    public class MethodInvoker {

        private final Method javaMethod;

        public MethodInvoker(String methodName, Class<?>[] paramaterTypes) {
            try {
                this.javaMethod = targetClass.getDeclaredMethod(methodName, paramaterTypes);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void makeAccessible() {
            this.javaMethod.setAccessible(true);
        }

        /**
         * Failures are not thrown: the wrapping IllegalArgumentException is returned as the
         * result, so callers must check the returned object's type.
         */
        public Object invoke(Object... paramaterValue) {
            Object result;
            try {
                makeAccessible();
                result = this.javaMethod.invoke(target, paramaterValue);
            } catch (Exception e) {
                result = new IllegalArgumentException(e);
            }
            return result;
        }
    }
}
