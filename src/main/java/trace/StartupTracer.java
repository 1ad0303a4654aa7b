/*
 * Each mark opens and at once closes a trace section named after its stage, so it shows as an
 * instant. It also logs the time since boot.
 */
package trace;

import android.os.SystemClock;
import android.os.Trace;

import log.Logger;

/**
 * Marks start-up stages (1 = boot completed) in the system trace and the log.
 */
public final class StartupTracer {
    private StartupTracer() {
    }

    public static void mark(int stage) {
        Trace.beginSection("clock_startup_" + stage);
        Logger.debug("StartupTracer", "stage " + stage + " at " + SystemClock.elapsedRealtime());
        Trace.endSection();
    }
}
