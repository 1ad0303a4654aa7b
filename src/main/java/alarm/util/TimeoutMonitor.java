/*
 * Static maps keyed by step name hold each step's start time and its pending warning. start fills
 * both and posts the warning on the main looper; end removes both and cancels the warning. STARTS
 * is the lock for both maps, so begin and end may be called from different threads.
 */
package alarm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import log.Logger;

/**
 * Watches how long a start-up step takes: begin/end bracket a step (a warning is logged when it runs
 * past its timeout, default 10 s); beginWithTimeout ends the step on its own when the main thread first
 * falls idle, i.e. when start-up work on it is done.
 */
public final class TimeoutMonitor {
    private static final String TAG = "TimeoutMonitor";
    private static final long DEFAULT_TIMEOUT = 10_000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Long> STARTS = new HashMap<>();
    private static final Map<String, Runnable> WARNINGS = new HashMap<>();

    private TimeoutMonitor() {
    }

    public static void begin(Context context, String name) {
        start(name, DEFAULT_TIMEOUT);
    }

    public static void beginWithTimeout(Context context, String name, long timeoutMs) {
        start(name, timeoutMs);
        // The idle hook is installed only when called on the main thread; anywhere else the caller
        // must call end itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(() -> {
                end(context, name);
                // Returning false removes the idle handler after its first run.
                return false;
            });
        }
    }

    /** Ends the step; returns how long it took in ms (-1 if it was not begun). */
    public static long end(Context context, String name) {
        Long start;
        Runnable warning;
        synchronized (STARTS) {
            start = STARTS.remove(name);
            warning = WARNINGS.remove(name);
        }
        if (warning != null) {
            MAIN.removeCallbacks(warning);
        }
        if (start == null) {
            return -1;
        }
        // Elapsed realtime keeps counting through deep sleep. Example: a start at 5,000 and an end
        // at 7,500 give 2500 ms.
        long took = SystemClock.elapsedRealtime() - start;
        Logger.debug(TAG, name + " took " + took + " ms");
        return took;
    }

    private static void start(String name, long timeoutMs) {
        Runnable warning = () -> Logger.warn(TAG, name + " still running after " + timeoutMs + " ms");
        synchronized (STARTS) {
            STARTS.put(name, SystemClock.elapsedRealtime());
            // Beginning the same name again restarts its clock and cancels the older warning, so
            // only the latest timeout can fire.
            Runnable old = WARNINGS.put(name, warning);
            if (old != null) {
                MAIN.removeCallbacks(old);
            }
        }
        MAIN.postDelayed(warning, timeoutMs);
    }
}
