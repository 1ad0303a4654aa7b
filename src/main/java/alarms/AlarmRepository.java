package alarms;

import android.content.ContentUris;
import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import java.util.List;

import alarm.AlarmSchedule;
import app.alarm.data.AlarmContract;

/**
 * The alarms' schedules (the schedules table), as the receivers and the AIDL service read them.
 */
public class AlarmRepository {
    /** Every schedule with its alarm, earliest first. */
    public static List<AlarmSchedule> getSchedules(Context context) {
        return AlarmStateManager.getSchedules(context);
    }

    public static long getTriggerTime(AlarmSchedule schedule) {
        return schedule.getAlarmTime();
    }

    /** Removes the schedule that has rung; its alarm gets its next ring with the next update. */
    public static void clearCurrentSchedule(Context context, long scheduleId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(AlarmContract.ScheduleColumns.schedulesUri,
                scheduleId), null, null);
        AlarmStateManager.updateNextAlert(context);
    }
}
