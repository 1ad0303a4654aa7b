// Stand-in for the vendor wrapper API's com.oplus.wrapper.graphics.Canvas: frees the framework Canvas
// caches through the hidden static methods of android.graphics.Canvas.
package com.oplus.wrapper.graphics;

import java.lang.reflect.Method;

public class Canvas {
    public static void freeCaches() {
        invoke("freeCaches");
    }

    public static void freeTextLayoutCaches() {
        invoke("freeTextLayoutCaches");
    }

    private static void invoke(String name) {
        try {
            Method m = android.graphics.Canvas.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new NoSuchMethodError(name);
        }
    }
}
