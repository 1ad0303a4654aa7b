/*
 * Clears fired schedules from the schedule table only when no alarm is currently held as ringing,
 * then has AlarmStateManager recompute the next alert from what remains.
 */
package alarm.util;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import alarm.AlarmSchedule;
import alert.CurrentAlarmHolder;
import app.alarm.data.AlarmContract;

/**
 * The queue of fired alarms waiting for an answer. Clearing it (when none rings) drops the fired schedules so
 * each alarm gets its next ring.
 */
public final class AlarmQueueHelper {
    private AlarmQueueHelper() {
    }

    public static void clearQueue(Context context) {
        // While a current schedule is held (an alarm rings), the table is left untouched so that
        // alarm's row survives.
        if (CurrentAlarmHolder.getCurrentSchedule() != null) {
            return;
        }
        // Deletes every row whose alarm_state equals STATE_FIRED, whichever alarm it belongs to.
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, "alarm_state=?",
                new String[]{String.valueOf(AlarmSchedule.STATE_FIRED)});
        // Runs after the delete so the next alert is computed from the remaining schedules only.
        AlarmStateManager.updateNextAlert(context);
    }
}
