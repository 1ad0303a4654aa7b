/*
 * Thin static wrappers, one for each android.util.Log level, each passing the tag through
 * unchanged.
 */
package log;

import android.util.Log;

/**
 * The app's one logger: static calls over android.util.Log, the tag as given.
 */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        // Log.e appends the throwable's stack trace.
        Log.e(tag, String.valueOf(msg), t);
    }
}
