/*
 * Static setters that write how an alert was answered and how a restore stands into the alarm
 * preference store through PrefUtils, always using the application instance as context.
 */
package alarm.util;

import com.oplus.alarmclock.AlarmClockApplication;

/**
 * Alarm preferences that statistics read: how the last case-window alert was answered ("1" snooze, "2" dismiss).
 */
public final class AlarmPreferences {
    private AlarmPreferences() {
    }

    /**
     * Writes action under the key "slide_action"; callers pass the codes named above.
     */
    public static void setSlideAction(String action) {
        PrefUtils.saveAlarmString(AlarmClockApplication.getInstance(), "slide_action", action);
    }

    /** Where a restore from a backup stands (3: started), for the statistics of restores. */
    public static void setRestoreState(int state) {
        PrefUtils.saveAlarmInt(AlarmClockApplication.getInstance(), "restore_state", state);
    }
}
