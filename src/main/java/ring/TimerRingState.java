/*
 * Keeps the ringing timer's id, duration and flag in static fields guarded by the class lock;
 * tryStartRinging claims the slot and clearRinging frees it.
 */
package ring;

/** Which timer is ringing: only one timer rings at a time. */
public final class TimerRingState {
    private static String sRingingId;
    private static long sDuration;
    private static int sFlag;

    private TimerRingState() {
    }

    /** Takes the ringing slot for this timer; false when another timer holds it. */
    public static synchronized boolean tryStartRinging(String id, long duration, int flag) {
        // A repeat claim by the timer that already holds the slot succeeds and overwrites its
        // duration and flag.
        if (sRingingId != null && !sRingingId.equals(id)) {
            return false;
        }
        sRingingId = id;
        sDuration = duration;
        sFlag = flag;
        return true;
    }

    public static synchronized String getRingingTimerId() {
        return sRingingId;
    }

    public static synchronized long getRingingDuration() {
        return sDuration;
    }

    public static synchronized void clearRinging() {
        sRingingId = null;
        sDuration = 0L;
        sFlag = 0;
    }
}
