/*
 * Holds one context in a volatile static field, so a value set on one thread is seen on others;
 * get returns null before attach.
 */
package compat;

import android.content.Context;

/**
 * Keeps the application context from attachBaseContext on, for code (content providers) that runs
 * before Application.onCreate.
 */
public final class ContextInitializer {
    private static volatile Context sContext;

    private ContextInitializer() {
    }

    public static void attach(Context application) {
        sContext = application;
    }

    public static Context get() {
        return sContext;
    }
}
