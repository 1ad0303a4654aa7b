/*
 * Splits a length in seconds into hours, minutes and seconds for the picker; a null picker is
 * ignored and a negative length is treated as 0.
 */
package utils;

import com.coloros.alarmclock.widget.OplusTimePickerCustomClock;

/** Sets the timer picker from a length in seconds. */
public final class ForegroundStateHolder {
    private ForegroundStateHolder() {
    }

    /** 3723 s shows as 1 h 2 min 3 s. */
    public static void setPickerTime(OplusTimePickerCustomClock picker, long seconds) {
        if (picker == null) {
            return;
        }
        long s = Math.max(0L, seconds);
        picker.setTime((int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60));
    }
}
