/*
 * Chooses between a full reschedule and a next-alert refresh in AlarmStateManager.
 */
package alarms;

import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

/**
 * Sets the alarms again after a boot or a clock change.
 */
public class AlarmRescheduler {
    /** With force, the schedules that are not snoozed are made again from now; else only the next alert is set. */
    public void reschedule(Context context, Boolean force) {
        // Boolean.TRUE.equals treats a null force as false without unboxing it.
        if (Boolean.TRUE.equals(force)) {
            AlarmStateManager.onTimeChanged(context, "reschedule");
        } else {
            AlarmStateManager.updateNextAlert(context);
        }
    }
}
