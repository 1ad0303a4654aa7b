/*
 * Looks up SystemProperties.get by reflection on every call, so any failure to find or call it
 * returns def.
 */
package device;

import java.lang.reflect.Method;

/**
 * Reads a system property (android.os.SystemProperties, hidden API); the default when it is unset or unreadable.
 */
public class PropertyUtils {
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, def);
            // A result that is not a String throws ClassCastException, which the RuntimeException
            // catch also turns into def.
            return value == null ? def : (String) value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }
}
