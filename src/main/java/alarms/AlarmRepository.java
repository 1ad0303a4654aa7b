/*
 * Thin static facade over AlarmStateManager for reading schedules and refreshing the next alert.
 */
package alarms;

import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import java.util.List;

import alarm.AlarmSchedule;

/**
 * The alarms' schedules (the schedules table), as the receivers and the AIDL service read them.
 */
public class AlarmRepository {
    /** Every schedule with its alarm, earliest first. */
    public static List<AlarmSchedule> getSchedules(Context context) {
        return AlarmStateManager.getSchedules(context);
    }

    public static long getTriggerTime(AlarmSchedule schedule) {
        // The trigger time is the schedule's stored alarm time, passed through unchanged.
        return schedule.getAlarmTime();
    }

    /**
     * The schedule has been snoozed or dismissed (AlarmService ends the ring and moves or removes its row):
     * the next alert is set again; a snoozed row stays.
     */
    public static void clearCurrentSchedule(Context context, long scheduleId) {
        // Only the next alert is recomputed here; the schedule row itself is not touched.
        AlarmStateManager.updateNextAlert(context);
    }
}
