/*
 * Process-wide volatile flag for the timer service; after each process start it is false until
 * setStarted(true) is called.
 */
package util;

/** Whether the timer's foreground service has been started. */
public final class ForegroundStateHolder {
    private static volatile boolean sStarted;

    private ForegroundStateHolder() {
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static void setStarted(boolean started) {
        sStarted = started;
    }
}
