/*
 * Starts background services at most once per process: the first start() sets the flag and creates
 * the app's background handler, later calls return at once, and isStarted reports whether that has
 * happened.
 */
package bootstrap;

import com.oplus.alarmclock.AlarmClockApplication;

import log.Logger;

/**
 * Starts the app's background service thread (once per process); alerts and start-up both call it.
 */
public final class ServiceBootstrap {
    private static volatile boolean sStarted;

    private ServiceBootstrap() {
    }

    public static void start() {
        if (sStarted) {
            return;
        }
        sStarted = true;
        AlarmClockApplication.getBackgroundHandler();
        Logger.info("ServiceBootstrap", "background services started");
    }

    public static boolean isStarted() {
        return sStarted;
    }
}
