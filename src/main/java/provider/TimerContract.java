/*
 * Holds the content URI and column names of the clock store's timer presets table; the class only
 * carries constants and cannot be instantiated.
 */
package provider;

import android.net.Uri;

/** The timer presets table of the clock store (the same table as AlarmContract.timersUri). */
public final class TimerContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.coloros.alarmclock.alarmclock/timers");
    /**
     * These columns line up one to one with the fields of TimerRecord.
     */
    public static final String ID = "_id";
    public static final String DESCRIPTION = "description";
    public static final String DURATION = "duration";
    public static final String FLAG = "flag";
    public static final String SELECTED = "selected";
    public static final String RING = "ring";
    public static final String RING_NAME = "ringName";

    private TimerContract() {
    }
}
