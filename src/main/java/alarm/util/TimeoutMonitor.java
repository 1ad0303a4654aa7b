package alarm.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import log.Logger;

/**
 * A watchdog for slow work: begin marks a start under a tag, end logs how long it took and warns past its time
 * limit.
 */
public final class TimeoutMonitor {
    private static final long DEFAULT_TIMEOUT_MS = 10_000L;
    private static final Map<String, long[]> STARTS = new HashMap<>();

    private TimeoutMonitor() {
    }

    public static void begin(Context context, String tag) {
        beginWithTimeout(context, tag, DEFAULT_TIMEOUT_MS);
    }

    public static synchronized void beginWithTimeout(Context context, String tag, long timeoutMs) {
        STARTS.put(tag, new long[]{SystemClock.elapsedRealtime(), timeoutMs});
    }

    public static synchronized void end(Context context, String tag) {
        long[] start = STARTS.remove(tag);
        if (start == null) {
            return;
        }
        long took = SystemClock.elapsedRealtime() - start[0];
        if (took > start[1]) {
            Logger.warn("TimeoutMonitor", tag + " took " + took + " ms, over " + start[1] + " ms");
        } else {
            Logger.debug("TimeoutMonitor", tag + " took " + took + " ms");
        }
    }
}
