/*
 * Wraps one partial wake lock that is created on first use and shared by all callers. Every
 * acquire goes through hold with a timeout, so the lock lapses by itself if release never comes.
 */
package helper;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while a timer counts down its last seconds in-process. */
public final class AlertDelayHelper {
    private static final String TAG = "AlertDelayHelper";
    /**
     * Ten minutes, the hold used by acquire.
     */
    private static final long MAX_HOLD = 10 * 60 * 1000L;
    private static PowerManager.WakeLock sLock;

    private AlertDelayHelper() {
    }

    private static synchronized void hold(Context context, long millis) {
        if (sLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // The lock is not reference-counted: a repeated acquire only resets the timeout, and
            // one release frees it.
            sLock.setReferenceCounted(false);
        }
        sLock.acquire(millis);
    }

    /** Held across the in-process alert of a timer that ends within 5 s, plus a second of slack. */
    public static void prepareShortAlert(Context context, long delayMillis) {
        // Example: a 4000 ms delay holds the lock for 5000 ms.
        hold(context, delayMillis + 1000L);
    }

    public static void acquire(Context context) {
        hold(context, MAX_HOLD);
    }

    public static synchronized void release() {
        if (sLock != null && sLock.isHeld()) {
            sLock.release();
        }
    }
}
