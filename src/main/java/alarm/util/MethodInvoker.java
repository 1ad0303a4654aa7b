/*
 * Reflection wrapper that turns every reflective failure into a logged null.
 */
package alarm.util;

import java.lang.reflect.Method;

import log.Logger;

/**
 * Calls a public method by name.
 */
public final class MethodInvoker {
    private MethodInvoker() {
    }

    /** Calls cls.name(types) on target with args; returns its result, or null when it fails (logged). */
    public static Object invokeMethod(Class<?> cls, String name, Class<?>[] types, Object target, Object... args) {
        try {
            // getMethod sees only public methods, inherited ones included. An exception thrown by
            // the called method arrives as InvocationTargetException and also yields null, just as
            // a method returning null or void does.
            Method method = cls.getMethod(name, types);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            Logger.warn("MethodInvoker", "invoke " + cls.getSimpleName() + "." + name + ": " + e);
            return null;
        }
    }
}
