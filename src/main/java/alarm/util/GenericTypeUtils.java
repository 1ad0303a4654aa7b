/*
 * Walks a class hierarchy upward from an object's runtime class to find the concrete class bound
 * to a generic superclass's type parameter. It lets code that only holds an instance recover a
 * type that a subclass named in its extends clause.
 */
package alarm.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments a subclass gives its generic superclass.
 */
public final class GenericTypeUtils {
    private GenericTypeUtils() {
    }

    /** The class of type argument index of the nearest parameterized superclass of obj's class. */
    public static Class<?> getGenericClass(Object obj, int index) {
        Class<?> cls = obj.getClass();
        // The nearest ancestor that binds the index to a Class or a parameterized type wins. A
        // level with too few arguments, or with a type variable or wildcard at that index, is
        // skipped, and reaching Object throws.
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (index < args.length) {
                    Type arg = args[index];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    // Example: for Base<String, List<Integer>>, index 0 yields String and index 1
                    // yields the raw List.
                    if (arg instanceof ParameterizedType) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalArgumentException("No type argument " + index + " on " + obj.getClass());
    }
}
